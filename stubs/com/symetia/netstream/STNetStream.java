/*
 * The channel field, -1 while closed, is the only open state: each call but openStream fails with
 * -1 until an open succeeds. switchStream reopens the recorded channel with the new stream type,
 * which sends the size message again.
 */
package com.symetia.netstream;

import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDevice;
import com.symetia.rmmiddleware.RMNetSDK;

import org.json.JSONException;
import org.json.JSONObject;

import standin.platform.Snapshot;

/**
 * Stand-in for the recorder SDK's live stream of one channel of the logged-in device: opening asks
 * the stand-in platform for the channel's stream and reports its size (VIDEOPROPERTY) to the
 * registered stream callbacks; frames are not decoded. Answers 0 = done, -1 = no such stream.
 */
public class STNetStream {

    private final STNetDevice device;
    private int channel = -1;
    private int width;
    private int height;

    public STNetStream(STNetDevice device) {
        this.device = device;
    }

    public synchronized int openStream(int ch, STEnumType.STStreamType streamType, NativeSurfaceView surfaceView) {
        JSONObject answer = device.request("stream/open", "ch", ch, "type", streamType);
        int errorCode = answer == null ? -1 : answer.optInt("ERRORCODE", -1);
        if (errorCode != 0) {
            return errorCode;
        }
        channel = ch;
        width = answer.optInt("WIDTH");
        height = answer.optInt("HEIGHT");
        RMNetSDK.streamMessage(videoProperty(ch, width, height));
        return 0;
    }

    public synchronized int closeStream() {
        if (channel < 0) {
            return -1;
        }
        channel = -1;
        return 0;
    }

    public synchronized int pauseStream(boolean pause) {
        return channel < 0 ? -1 : 0;
    }

    public synchronized int openSound() {
        return channel < 0 ? -1 : 0;
    }

    public synchronized int closeSound() {
        return channel < 0 ? -1 : 0;
    }

    public synchronized int switchStream(STEnumType.STStreamType streamType) {
        return channel < 0 ? -1 : openStream(channel, streamType, null);
    }

    public synchronized int switchSurface(NativeSurfaceView surfaceView) {
        return channel < 0 || surfaceView == null ? -1 : 0;
    }

    public synchronized STResponseData grabLocalPicture(String dir) {
        String path = channel < 0 ? null : Snapshot.write(dir, channel, width, height);
        if (path == null) {
            return new STResponseData(-1, "{}");
        }
        try {
            JSONObject param = new JSONObject().put("CH", channel).put("picName", path);
            return new STResponseData(0, new JSONObject().put("PARAM", param).toString());
        } catch (JSONException e) {
            return new STResponseData(-1, "{}");
        }
    }

    private static String videoProperty(int ch, int width, int height) {
        return "{\"KEY\":\"VIDEOPROPERTY\",\"PARAM\":{\"CH\":" + ch + ",\"WIDTH\":" + width + ",\"HEIGHT\":" + height + "}}";
    }
}

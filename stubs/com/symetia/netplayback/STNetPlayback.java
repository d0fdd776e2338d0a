package com.symetia.netplayback;

import com.symetia.common.STDownLoadType;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDevice;
import com.symetia.rmmiddleware.RMNetSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.platform.Snapshot;

/**
 * Stand-in for the recorder SDK's remote playback of the logged-in device: opening asks the
 * stand-in platform for the recordings of the channels in the mask from the start time on, reports
 * each channel's size (VIDEOPROPERTY), then plays the recorded time: a FRAMEINFO with the frame's
 * time (yyyyMMddHHmmss) for every second played, faster or slower by the speed, skipping the gaps
 * between recordings, until the last one ends. Frames are not decoded. Answers 0 = done, -1 = not
 * open.
 */
public class STNetPlayback {

    private static final String TIME_FORMAT = "yyyyMMddHHmmss";

    private final STNetDevice device;
    private final List<long[]> segments = new ArrayList<>();
    private final List<int[]> channels = new ArrayList<>();
    private Thread player;
    private long current;
    private int speed = 1;
    private boolean paused;
    private int frameId;

    public STNetPlayback(STNetDevice device) {
        this.device = device;
    }

    public int MVSPOpenPlayback(int channelMask, int userId, STEnumType.STStreamType streamType, STDownLoadType downLoadType,
                                NativeSurfaceView[] surfaceViews, String beginTime, STSearchDiskType diskType, List<MVSPTimeSeg> timeSegs) {
        return open(channelMask, beginTime, beginTime.substring(0, 8) + "235959");
    }

    public int openPlayback(int channelMask, STEnumType.STStreamType streamType, NativeSurfaceView[] surfaceViews,
                            String beginTime, String endTime, STSearchDiskType diskType) {
        return open(channelMask, beginTime, endTime);
    }

    private int open(int channelMask, String beginTime, String endTime) {
        stopRemotePlay();
        JSONObject answer = device.request("playback/open", "mask", channelMask, "begin", beginTime, "end", endTime);
        if (answer == null || answer.optInt("ERRORCODE", -1) != 0) {
            return answer == null ? -1 : answer.optInt("ERRORCODE", -1);
        }
        try {
            synchronized (this) {
                JSONArray list = answer.getJSONArray("CHANNELS");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject ch = list.getJSONObject(i);
                    channels.add(new int[]{ch.getInt("CH"), ch.getInt("WIDTH"), ch.getInt("HEIGHT")});
                    RMNetSDK.playbackMessage(ch.getInt("CH"), new JSONObject().put("KEY", "VIDEOPROPERTY").put("PARAM", ch).toString());
                }
                list = answer.getJSONArray("TIMESEGLIST");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject seg = list.getJSONObject(i);
                    segments.add(new long[]{seg.getLong("STARTTIME"), seg.getLong("ENDTIME")});
                }
                current = parse(beginTime);
                paused = false;
                player = new Thread(this::play, "standin-playback");
                player.setDaemon(true);
                player.start();
            }
        } catch (JSONException | ParseException e) {
            return -1;
        }
        return 0;
    }

    private void play() {
        Thread self = Thread.currentThread();
        while (true) {
            String time;
            int channel;
            long sleep;
            synchronized (this) {
                if (player != self) {
                    return;
                }
                sleep = speed > 0 ? 1000 / speed : 1000L * -speed;
                if (!paused) {
                    long at = playable(current);
                    if (at < 0) {
                        player = null;
                        return;
                    }
                    current = at + 1;
                    time = new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(at * 1000));
                    channel = channels.isEmpty() ? 0 : channels.get(0)[0];
                    RMNetSDK.playbackMessage(channel, "{\"KEY\":\"FRAMEINFO\",\"PARAM\":{\"TIME\":\"" + time + "\",\"FRAMEID\":" + (++frameId) + "}}");
                }
            }
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The first recorded second at or after the given one, or -1 when no recording is left. */
    private long playable(long second) {
        long best = -1;
        for (long[] seg : segments) {
            if (seg[1] >= second && (best < 0 || Math.max(seg[0], second) < best)) {
                best = Math.max(seg[0], second);
            }
        }
        return best;
    }

    public synchronized int remotePlayHighSpeed(int speed) {
        if (speed == 0) {
            return -1;
        }
        this.speed = speed;
        return player == null ? -1 : 0;
    }

    public synchronized int remotePlaySeek(String time) {
        if (player == null) {
            return -1;
        }
        try {
            current = parse(time);
            return 0;
        } catch (ParseException e) {
            return -1;
        }
    }

    public synchronized int remotePlayPause(boolean pause) {
        paused = pause;
        return player == null ? -1 : 0;
    }

    public synchronized int stopRemotePlay() {
        boolean open = player != null;
        player = null;
        segments.clear();
        channels.clear();
        speed = 1;
        return open ? 0 : -1;
    }

    public synchronized int openSound(int channel) {
        return player == null ? -1 : 0;
    }

    public synchronized int closeSound() {
        return player == null ? -1 : 0;
    }

    public synchronized int switchSurface(int channel, NativeSurfaceView surfaceView) {
        return player == null || surfaceView == null ? -1 : 0;
    }

    public synchronized STResponseData grabLocalPlaybackPicture(int channelMask, String dir) {
        StringBuilder pictures = new StringBuilder();
        for (int[] ch : channels) {
            String path = ((channelMask >> ch[0]) & 1) == 0 ? null : Snapshot.write(dir, ch[0], ch[1], ch[2]);
            if (path != null) {
                pictures.append(pictures.length() == 0 ? "" : ",").append("{\"picName\":").append(JSONObject.quote(path)).append('}');
            }
        }
        return new STResponseData(pictures.length() == 0 ? -1 : 0, "{\"picInfos\":[" + pictures + "]}");
    }

    private static long parse(String time) throws ParseException {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime() / 1000;
    }
}

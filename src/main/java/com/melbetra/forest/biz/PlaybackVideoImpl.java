/*
 * Handles remote video playback over mNetDevice: STNetSearch finds recordings by month and by day,
 * and STNetPlayback opens, controls and stops a session. The isPlay flag lets speed changes, seek
 * and pause act only between openPlayBack and stop. Speed is held as an index into ITEM, a fixed
 * table running from 1/16 to 16 times. The index starts at normal speed (index 4) and stop resets
 * it there. Image captures are parsed from the playback's JSON response with Gson.
 */
package com.melbetra.forest.biz;

import com.google.gson.Gson;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.common.STDownLoadType;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.netplayback.STNetPlayback;
import com.symetia.netsearch.STNetSearch;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackVideoImpl implements IPlaybackVideoBiz {

    private static PlaybackVideoImpl instance;
    private static final String TAG = PlaybackVideoImpl.class.getSimpleName();

    private PlaybackVideoImpl() {
        // Field initialisers run before the constructor body, so mStNetPlayback is already set
        // when this line logs it.
        LogManager.d(TAG, "mStNetPlayback PlaybackVideoImpl hashcode is " + mStNetPlayback.hashCode());
    }

    public static PlaybackVideoImpl getInstance() {
        if (instance == null) {
            synchronized (PlaybackVideoImpl.class) {
                if (instance == null) {
                    instance = new PlaybackVideoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Playback and search are both built on mNetDevice, so they share the same device connection.
     */
    private final STNetPlayback mStNetPlayback = new STNetPlayback(mNetDevice);

    private final STNetSearch stNetSearch = new STNetSearch(mNetDevice);
    private boolean isPlay;
    /**
     * Index into ITEM; 4 selects the entry 1, which is normal speed.
     */
    private int mCurrentItem = 4;
    /**
     * Negative entries mean slow play: -4 is shown as 1/4 by getPlaySpeedStr and sent as -4 to
     * remotePlayHighSpeed.
     */
    private final static int[] ITEM = new int[]{-16, -8, -4, -2, 1, 2, 4, 8, 16};
    private final Gson mGson = new Gson();

    @Override
    public int queryByMonth(String month, String channelNoStrings) {
        STResponseData stResponseData = stNetSearch.searchMVSPCalendarByMonth(0, 0, 0, month, channelNoStrings);
        String resultStr = stResponseData.getResponseStr();
        // Returns 0 for an empty reply, a missing PARAM or CALENDARS key, a first calendar without
        // RESULT, or bad JSON. An empty CALENDARS array throws inside the try and also ends as 0.
        // Otherwise it returns the first calendar's RESULT.
        if (StringUtil.isEmpty(resultStr)) {
            return 0;
        }
        try {
            JSONObject object = new JSONObject(resultStr);
            if (!object.has("PARAM")) return 0;
            JSONObject jsonParam = object.getJSONObject("PARAM");
            if (!jsonParam.has("CALENDARS")) return 0;
            JSONArray calendarsArray = jsonParam.getJSONArray("CALENDARS");
            JSONObject obj = calendarsArray.getJSONObject(0);
            if (!obj.has("RESULT")) return 0;
            return obj.getInt("RESULT");
        } catch (JSONException e) {
            LogManager.e(TAG, "searchVideoCalendarByNormal " + e.getMessage());
        }
        return 0;
    }

    @Override
    public String searchFileListByDay(String day, String channelNo) {
        STResponseData stResponseData = stNetSearch.searchMVSPCalendarByDay(0, 0, 0, 0, day, channelNo);
        String resultStr = stResponseData.getResponseStr();
        // A null reply or a missing key returns null, but a JSON parse error returns an empty
        // string, so callers see both.
        if (resultStr == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(resultStr);
            if (!object.has("PARAM")) return null;
            JSONObject jsonParam = object.getJSONObject("PARAM");
            if (!jsonParam.has("TIMESEGLIST")) return null;
            // The segment list is returned as raw text for the caller to parse.
            return jsonParam.getString("TIMESEGLIST");
        } catch (JSONException e) {
            LogManager.e(TAG, "searchFileListByDay " + e.getMessage());
        }
        return "";
    }

    @Override
    public void openPlayBack(int carId, int channelMask, STEnumType.STStreamType stMvspTypeSub, NativeSurfaceView[] surfaceViews, String beginTimeStr, Object timeSegs) {
        // isPlay becomes true before the open call, whatever that call's outcome, and this allows
        // seek, pause and speed changes.
        isPlay = true;
        // A List is cast to MVSPTimeSeg segments and opened with the channel mask. Anything else
        // is cast to String and opened without the mask, so a value that is neither a List nor a
        // String throws ClassCastException.
        if (timeSegs instanceof List) {
            mStNetPlayback.MVSPOpenPlayback(carId, channelMask, stMvspTypeSub, STDownLoadType.PLAYBACK, surfaceViews, beginTimeStr, STSearchDiskType.DISK, MangroveUtils.castList(timeSegs, MVSPTimeSeg.class));
        } else {
            mStNetPlayback.openPlayback(carId, stMvspTypeSub, surfaceViews, beginTimeStr, (String) timeSegs, STSearchDiskType.DISK);
        }
    }

    @Override
    public void openVoice(int channelNo) {
        mStNetPlayback.openSound(channelNo);
    }

    @Override
    public void closeVoice() {
        mStNetPlayback.closeSound();
    }

    @Override
    public void stop() {
        // Resetting to index 4 makes the next session start at normal speed.
        mCurrentItem = 4;
        isPlay = false;
        mStNetPlayback.stopRemotePlay();
    }

    @Override
    public void fastForward() {
        if (isPlay) {
            // Stops at the last entry: once at index 8 (16x), further calls do nothing.
            if (mCurrentItem < ITEM.length - 1) {
                mCurrentItem++;
                setSpeed(ITEM[mCurrentItem]);
            }
        }
    }

    @Override
    public void slowPlay() {
        if (isPlay) {
            // Stops at index 0, which is 1/16 speed.
            if (0 != mCurrentItem) {
                mCurrentItem--;
                setSpeed(ITEM[mCurrentItem]);
            }
        }
    }

    /**
     * The rate is sent straight on without updating mCurrentItem, so after a direct call
     * getPlaySpeed still reports the indexed rate.
     */
    @Override
    public void setSpeed(int selectSpeedItem) {
        mStNetPlayback.remotePlayHighSpeed(selectSpeedItem);
    }


    @Override
    public int getPlaySpeed() {
        return ITEM[mCurrentItem];
    }

    @Override
    public String getPlaySpeedStr() {
        // For example, index 2 holds -4 and gives "1/4", and index 6 holds 4 and gives "4".
        if (ITEM[mCurrentItem] < 0) {
            return "1/" + Math.abs(ITEM[mCurrentItem]);
        }
        return String.valueOf(ITEM[mCurrentItem]);
    }

    @Override
    public int seek(String timeStr) {
        // Returns -1 without contacting the device when no session is open.
        if (!isPlay) return -1;
        return mStNetPlayback.remotePlaySeek(timeStr);
    }

    @Override
    public void pause(boolean pauseState) {
        if (!isPlay) return;
        LogManager.d(TAG, "MultiPlayPause(" + pauseState + ")");
        mStNetPlayback.remotePlayPause(pauseState);
    }

    @Override
    public BackCapture captureImage(int multiPlayCarId, String imagePath) {
        STResponseData stResponseData = mStNetPlayback.grabLocalPlaybackPicture(multiPlayCarId, imagePath);
        // A null response gives an empty BackCapture instead of null.
        if (stResponseData == null) {
            return new BackCapture();
        }
        // Gson returns null when the response string is null or empty.
        return mGson.fromJson(stResponseData.getResponseStr(), BackCapture.class);
    }

    @Override
    public void switchSurface(int serialNo, NativeSurfaceView msurface) {
        // Unlike the control methods, this does not check isPlay.
        mStNetPlayback.switchSurface(serialNo, msurface);
    }
}

/*
 * Declares remote playback for one vehicle. Recordings are found with a month query and a per-day
 * file search, and openPlayBack starts playback onto surface views. Calls for sound, speed, seek,
 * pause, capture and surface switching then control that session, and stop ends it.
 */
package com.melbetra.forest.biz;

import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;

public interface IPlaybackVideoBiz extends IBaseBiz{

    int queryByMonth(String month, String channelNoStrings);
    String searchFileListByDay(String day, String channelNo);

    void openPlayBack(int carId, int channelMask, STEnumType.STStreamType stMvspTypeSub, NativeSurfaceView[] surfaceViews, String beginTimeStr, Object timeSegs);

    void openVoice(int channelNo);

    void closeVoice();

    void stop();

    void fastForward();

    void slowPlay();

    void setSpeed(int selectSpeedItem);

    int getPlaySpeed();

    String getPlaySpeedStr();

    int seek(String timeStr);

    void pause(boolean pauseState);

    BackCapture captureImage(int multiPlayCarId, String imagePath);

    void switchSurface(int serialNo, NativeSurfaceView msurface);
}

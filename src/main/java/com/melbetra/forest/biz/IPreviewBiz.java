package com.melbetra.forest.biz;

import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;

/**
 * 为大屏实况提供支持
 */

public interface IPreviewBiz extends IBaseBiz {

    /**
     * 打开视频流
     * @param channel 通道
     * @param streamType 码流类型
     * @param surface NativeSurfaceView
     * @param checkEncrypt 是否加密
     */
    void openStream(int channel, STEnumType.STStreamType streamType, NativeSurfaceView surface, boolean checkEncrypt);

    /**
     * 关闭视频流
     *
     * @param channel 通道
     */
    int closeStream(int channel);

    /**
     * 切码流
     *
     * @param channel      通道
     * @param stMvspTypeSub 码流类型
     * @param isEncrypt    是否加密
     */
    void switchStream(int channel, STEnumType.STStreamType stMvspTypeSub, boolean isEncrypt);

    /**
     * 切换surface
     *
     * @param channel            通道
     * @param surface             NativeSurfaceView
     * @param stMvspTypeMain       宏码流类型
     * @param bShowInitSurfaceView 是否显示 初始化的 Surface
     */
    void changedSurface(int channel, NativeSurfaceView surface, STEnumType.STStreamType stMvspTypeMain, boolean bShowInitSurfaceView);


    /**
     * 开启声音
     *
     * @param channel 通道
     */
    void openVoice(int channel);


    /**
     * 关闭语音
     */
    void closeVoice();

    /**
     * 暂停或者继续预览
     *
     * @param stpRemoteHandle 恢复
     */
    int pauseVideo(int channel, boolean stpRemoteHandle);

    /**
     * 捕获图片
     * @param channel 通道
     * @param filePath 路径
     * @return
     */
    BackCapture.PicInfo captureImage(int channel, String filePath);

    /**
     * 停止
     * @param channel
     */
    int stop(int channel);
}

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
     * @param carId 车辆id
     * @param streamType 码流类型
     * @param surface NativeSurfaceView
     * @param checkEncrypt 是否加密
     */
    void openStream(int carId, STEnumType.STStreamType streamType, NativeSurfaceView surface, boolean checkEncrypt);

    /**
     * 关闭视频流
     *
     * @param carid 车辆id
     */
    int closeStream(int carid);

    /**
     * 切码流
     *
     * @param carId        车辆id
     * @param stMvspTypeSub 码流类型
     * @param isEncrypt    是否加密
     */
    void switchStream(int carId, STEnumType.STStreamType stMvspTypeSub, boolean isEncrypt);

    /**
     * 切换surface
     *
     * @param carId              车辆id
     * @param surface             NativeSurfaceView
     * @param stMvspTypeMain       宏码流类型
     * @param bShowInitSurfaceView 是否显示 初始化的 Surface
     */
    void changedSurface(int carId, NativeSurfaceView surface, STEnumType.STStreamType stMvspTypeMain, boolean bShowInitSurfaceView);


    /**
     * 开启声音
     *
     * @param carId 车辆id
     */
    void openVoice(int carId);


    /**
     * 关闭语音
     */
    void closeVoice();

    /**
     * 暂停或者继续预览
     *
     * @param stpRemoteHandle 恢复
     */
    int pauseVideo(int carId, boolean stpRemoteHandle);

    /**
     * 捕获图片
     * @param carid 车辆id
     * @param filePath 路径
     * @return
     */
    BackCapture.PicInfo captureImage(int carid, String filePath);

    /**
     * 停止
     * @param carid
     */
    int stop(int carid);
}

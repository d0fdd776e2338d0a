/*
 * Plays live video for a fixed set of channels, holding one STNetStream per channel id in a map
 * that is built once when the instance is created. getInstance keeps a single instance and builds
 * a new one only when the requested channel count changes. Each operation looks up the stream by
 * channel id and does nothing, or returns -1 or an empty PicInfo, when the channel was not in the
 * list. Streams are built from mNetDevice, a field of BaseBiz, so it must be set before the first
 * getInstance call.
 */
package com.melbetra.forest.biz;

import com.google.gson.Gson;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netstream.STNetStream;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理实时浏览的页面交互
 */
public class PreviewBizImpl extends BaseBiz implements IPreviewBiz {

    private final String TAG = PreviewBizImpl.class.getSimpleName();
    private static PreviewBizImpl instance;
    /**
     * Static so that getInstance can compare a requested channel count with the count of the
     * current instance.
     */
    private static int mChannelNum;
    /**
     * Keys are channel ids from the constructor's list. The map is filled only there, so lookups
     * for any other id return null.
     */
    private final Map<Integer, STNetStream> stNetStreamMap = new ConcurrentHashMap<>();
    /**
     * Kept as passed in; closeVoice walks this list rather than the map.
     */
    private final List<Integer> mChannelList;
    private final Gson mGson = new Gson();

    /**
     * 私有化构造函数
     */
    private PreviewBizImpl(int channelNum, List<Integer> channelList) {
        mChannelNum = channelNum;
        mChannelList = channelList;
        //为每个通道创建网络流播放控制类
        for (Integer channelId : mChannelList) {
            // A channel id that appears twice in the list still ends up with one stream, because
            // put replaces the earlier entry.
            stNetStreamMap.put(channelId, new STNetStream(mNetDevice));
        }
    }


    /**
     * 初始化当前设备通道集合
     *
     * @return PreviewBizImpl
     */
    public static PreviewBizImpl getInstance(int channelNum, List<Integer> channelList) {
        // Only the count is compared: getInstance(4, [1,2,3,4]) followed by getInstance(4,
        // [5,6,7,8]) returns the first instance, still mapped to channels 1 to 4.
        if (instance == null || mChannelNum != channelNum) {
            instance = new PreviewBizImpl(channelNum, channelList);
        }
        return instance;
    }

    /**
     * 开启视频
     *
     * @param channel              通道数
     * @param streamType           码流类型
     * @param nativeSurfaceView    surface view
     * @param isKeepNativePosition 需要最大化吗？
     */
    @Override
    public void openStream(int channel, STEnumType.STStreamType streamType, NativeSurfaceView nativeSurfaceView, boolean isKeepNativePosition) {
        LogManager.d(TAG, "openStream channel is " + channel);
        STNetStream stNetStream = stNetStreamMap.get(channel);
        // A surface whose native pointer is 0 counts as not ready, and the call returns without
        // opening anything.
        if (stNetStream == null || nativeSurfaceView == null || nativeSurfaceView.getNativePoint() == 0) {
            return;
        }
        stNetStream.openStream(channel, streamType, nativeSurfaceView);
    }

    /**
     * 停止视频
     *
     * @param channel 通道数
     */
    @Override
    public int stop(int channel) {
        LogManager.d(TAG, "closeStream channel is " + channel);
        STNetStream stNetStream = stNetStreamMap.get(channel);
        if (stNetStream == null) {
            // -1 means the channel is unknown; any other value is whatever closeStream returned.
            return -1;
        }
        return stNetStream.closeStream();

    }

    /**
     * 重新播放视频
     *
     * @param channel 通道数
     * @param play    是否播放
     * @return 返回是否播放成功
     */
    @Override
    public int pauseVideo(int channel, boolean play) {
        //根据通道获取网络流播放控制类
        STNetStream stNetStream = stNetStreamMap.get(channel);
        if (stNetStream == null) {
            return -1;
        }
        // The play flag goes to pauseStream unchanged, so one method both pauses and resumes.
        return stNetStream.pauseStream(play);
    }

    /**
     * 关闭视频
     *
     * @param channel 通道数
     */
    @Override
    public int closeStream(int channel) {
        //根据当前的通道数 获取 相应的网络流播放控制类
        STNetStream stNetStream = stNetStreamMap.get(channel);
        if (stNetStream == null) {
            return -1;
        }

        // Sound is closed before the stream, unlike stop, which closes only the stream.
        stNetStream.closeSound();
        return stNetStream.closeStream();
    }

    /**
     * 抓图
     *
     * @param chn              通道
     * @param streamServerPath 主机路径
     */
    @Override
    public BackCapture.PicInfo captureImage(int chn, String streamServerPath) {
        //根据通道获取stNetStream的值
        STNetStream stNetStream = stNetStreamMap.get(chn);
        if (stNetStream == null) {
            // An empty PicInfo, rather than null, is returned for an unknown channel.
            return new BackCapture.PicInfo();
        }
        STResponseData stResponseData = stNetStream.grabLocalPicture(streamServerPath);
        try {
            // Only the "PARAM" object of the response JSON is mapped; for {"PARAM":{...}} Gson
            // fills PicInfo from the inner object alone.
            JSONObject jsonObject = new JSONObject(stResponseData.getResponseStr()).getJSONObject("PARAM");
            return mGson.fromJson(jsonObject.toString(), BackCapture.PicInfo.class);
        } catch (JSONException e) {
            LogManager.e(TAG, e.getMessage());
            LogManager.d(TAG, "capture captureImage channel is " + chn);
        }
        // Reached only after a JSONException, so callers get an empty PicInfo instead of an
        // exception.
        return new BackCapture.PicInfo();
    }


    /**
     * 切换码流
     *
     * @param channel    通道
     * @param mStreamType 码流
     */
    @Override
    public void switchStream(int channel, STEnumType.STStreamType mStreamType, boolean fullScreen) {
        STNetStream stNetStream = stNetStreamMap.get(channel);
        if (stNetStream == null) {
            return;
        }
        // Only the stream type changes; the surface stays the same.
        stNetStream.switchStream(mStreamType);
    }

    /**
     * 切换SurfaceView
     *
     * @param chn               通道
     * @param newNativeSurface  要切换的local
     * @param mStreamType       码流
     * @param isKeepNativePosition 全屏还是小屏
     */
    @Override
    public void changedSurface(int chn, NativeSurfaceView newNativeSurface, STEnumType.STStreamType mStreamType, boolean isKeepNativePosition) {
        //根据通道获取网络流播放类
        STNetStream stNetStream = stNetStreamMap.get(chn);
        // The surface is checked before the stream lookup result.
        if (newNativeSurface.getNativePoint() == 0 || stNetStream == null) {
            return;
        }
        //修改当前的码流
        stNetStream.switchStream(mStreamType);
        //切换到其它控件
        stNetStream.switchSurface(newNativeSurface);
    }

    /**
     * 开启音频
     *
     * @param channel 通道
     */
    @Override
    public void openVoice(int channel) {
        LogManager.d("setSound", "openVoice == " + channel);
        STNetStream stNetStream = stNetStreamMap.get(channel);
        if (stNetStream == null) {
            return;
        }
        stNetStream.openSound();
    }

    /**
     * 关闭音频
     */
    @Override
    public void closeVoice() {
        // Walks every configured channel and skips ids that have no stream.
        for (Integer channelId : mChannelList) {
            STNetStream stNetStream = stNetStreamMap.get(channelId);
            if (stNetStream == null) {
                continue;
            }
            stNetStream.closeSound();
        }
    }
}

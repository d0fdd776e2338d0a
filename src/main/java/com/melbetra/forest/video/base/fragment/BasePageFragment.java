/*
 * Gives video page fragments a shared contract. Subclasses supply their surface and channel-name
 * views, frame highlighting, channel renaming and size changes. This class answers surface
 * creation and frame focus by posting EventBus events: a PlayChannelEvent for the channel, or a
 * FocusEvent with 0 and the channel.
 */
package com.melbetra.forest.video.base.fragment;

import android.view.SurfaceHolder;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.listener.OnSurfaceViewListener;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePageFragment extends BaseFragment implements OnSurfaceViewListener
        , VideoSurfaceView.OnVideoFrameDoubleTapListener, VideoSurfaceView.OnVideoFrameFocusListener {

    /**
     * T is inferred from the caller's assignment and the cast is unchecked, so a wrong target type
     * fails with a ClassCastException at the call site.
     */
    public abstract <T> T getVideoSurfaceViews();

    public abstract <T> T getChannelNameTextViews();

    public abstract void setCheckedChannelFrameColor(int channel);//设置镜头选中的画框颜色

    public abstract void restoreCheckedChannelFrameColor(int channel);//恢复镜头选中的画框颜色

    /**
     * 重置通道的名称
     */
    public abstract void resetChannelName(String channelName, int channel, int position);//重置单个通道的名称

    /**
     * change video size with ratio（与屏幕高宽比相关）
     *
     * @param position 通道位置，-1 为全部
     * @param type     画面比例类型
     * @param ratio    视频宽高比
     */
    public abstract void onChangeVideoSize(int position, int type, float ratio);

    @Override
    public void surfaceCreated(int channel, SurfaceHolder holder) {
        EventBus.getDefault().post(new MessageEvent.PlayChannelEvent(channel));
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        EventBus.getDefault().post(new MessageEvent.FocusEvent(0, channel));
    }
}

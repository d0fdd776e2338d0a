/*
 * Shows one channel in a single cell. newInstance stores the channel and its display index, and
 * initViews wires the bound surface view to them and to this fragment's callbacks. The fragment
 * stays registered on EventBus from onCreate to onDestroy, so a SurfaceStatus event can switch the
 * double-tap callback on or off. Size changes are posted through mVideoSizeHandler, while the
 * highlight and rename calls do nothing here.
 */
package com.melbetra.forest.video.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnScaleListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * des:单通道视频
 */
public class FragmentSingleVideo extends BasePageFragment implements OnScaleListener {
    private static final String TAG = FragmentSingleVideo.class.getSimpleName();
    private static String CHANNEL = "channel";
    private static String CHANNEL_INDEX = "channelIndex";
    /**
     * mChannel is handed to the surface view; mChannelIndex only sets the label, shown one higher.
     */
    private int mChannel, mChannelIndex;

    @BindView(R.id.video_img_ch)
    public VideoSurfaceView videoSurfaceView;

    @BindView(R.id.tv_single_channel)
    public TextView mChannelText;

    @BindView(R.id.tv_single_channelname)
    public TextView mChannelNameText;

    @BindView(R.id.lay_channle)
    public LinearLayout mChannelLay;
    private int mVideoScale = 3;
    private final Handler mVideoSizeHandler = new Handler();
    /**
     * Kept so that the latest SurfaceStatus, which may arrive before the views exist, is applied
     * when initViews runs.
     */
    private boolean isUseDouble = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();
        initArguments();
        // Registering in onCreate means a sticky SurfaceStatus can be delivered before the views
        // are bound; setSurfaceStatus handles that case.
        registerEventBus();
    }
    //参数传递，获取Channel的参数
    private void initArguments() {
        if (getArguments() == null) {
            return;
        }
        mChannel = getArguments().getInt(CHANNEL);
        mChannelIndex = getArguments().getInt(CHANNEL_INDEX);
    }
    //布局展示调用传递参数
    public static FragmentSingleVideo newInstance(int channel, int channelIndex) {
        FragmentSingleVideo fragment = new FragmentSingleVideo();
        Bundle args = new Bundle();
        args.putInt(CHANNEL, channel);
        args.putInt(CHANNEL_INDEX, channelIndex);
        fragment.setArguments(args);
        return fragment;
    }

    //缩放状态改变, 普通不会自动改变
    @Override
    public void onChangeVideoSize(int position, int type, float ratio) {
        // Does nothing until the view is bound, or after the fragment leaves its Activity.
        if (videoSurfaceView == null || getActivity() == null) {
            return;
        }
        WindowManager windowManager = getActivity().getWindowManager();
        boolean isNull = windowManager == null;
        if (isNull) {
            return;
        }
        // Type and ratio come straight from the caller; unlike the grid page, mVideoScale is not
        // updated here.
        mVideoSizeHandler.post(() -> VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.SINGLE, type, ratio, videoSurfaceView));
    }

    @Override
    public VideoSurfaceView getVideoSurfaceViews() {
        return videoSurfaceView;
    }

    @Override
    public TextView getChannelNameTextViews() {
        return mChannelNameText;
    }
    //双击回调
    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // Asks for the grid unless the app is outside single mode and has only one channel; in
        // that case double taps are ignored.
        if (mGlobalDataUtils.getVideoFrameType() == VideoFrameType.SINGLE || GlobalDataUtils.sCurrMaxChannels != 1) {
            eventPostMsg(new MessageEvent.DoubleTapEvent(channel, VideoFrameType.GROUP_FOUR));
        }
    }

    @Override
    public void initViews(View v) {
        // A null listener turns double tap off while isUseDouble is false.
        videoSurfaceView.setVideoFrameDoubleTapListener(isUseDouble ? this : null);
        videoSurfaceView.setVideoFrameFocusListener(this);
        mChannelText.setText(String.valueOf(mChannelIndex + 1));
        videoSurfaceView.setChannel(mChannel);
        videoSurfaceView.setOnSurfaceViewListener(this);
    }

    //由其他事件触发处理，主要进行开关双击事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void setSurfaceStatus(MessageEvent.SurfaceStatus surfaceStatus) {
        isUseDouble = surfaceStatus.isUseDouble();
        // The view is still null when the event arrives before binding; isUseDouble then waits for
        // initViews to apply it.
        if (videoSurfaceView != null) {
            videoSurfaceView.setVideoFrameDoubleTapListener(isUseDouble ? this : null);
        }
    }

    @Override
    public void doBusiness(Context context) {
        if (getActivity() == null) {
            return;
        }
        // The first sizing uses the scale read in onCreate and ratio 0.
        VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.SINGLE, mVideoScale, 0, videoSurfaceView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here to match the registration in onCreate.
        unRegisterEventBus();
    }

    @Override
    public int bindLayout() {
        return R.layout.video_view;
    }

    @Override
    public void resetChannelName(String customName, int channel,int position) {

    }

    @Override
    public void restoreCheckedChannelFrameColor(int channelPosition) {

    }

    @Override
    public void setCheckedChannelFrameColor(int channelPosition) {

    }
}

/*
 * Shows one page of the multi-channel grid, with four or nine video cells, and routes size,
 * highlight and name changes to those cells. newInstance packs three things into arguments: the
 * page number, a map from channel number to cell column, and the cells per page. onCreate reads
 * them back along with the saved scale. bindLayout picks the four- or nine-cell layout, and for
 * nine it swaps in the nine-entry id arrays that initViews then uses to find and wire each cell
 * the map names. Later calls post their view changes through mGroupVideoHandler and index the cell
 * arrays by column, or by a position reduced modulo the cells per page.
 */
package com.melbetra.forest.video.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnScaleListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * des: 多路视频
 */
public class FragmentGroupVideo extends BasePageFragment implements OnScaleListener {

    private static final String TAG = FragmentGroupVideo.class.getSimpleName();
    private static final String PARAM_CHANNEL_LIST = "channelList";//数据列表
    private static final String PARAM_PAGE = "page";//页数
    private static final String PARAM_MAX_CHANNEL = "maxChannelByPage";//最大的单页视频
    /**
     * Scale type passed to VideoUtils.setChannelImgSize; replaced in onCreate by the stored
     * preference and again by each onChangeVideoSize call.
     */
    private int mVideoScale = 3;//视频缩放比例
    private TextView[] mChannelNameTextViews;
    private VideoSurfaceView[] mVideoSurfaceViews;
    private LinearLayout[] mFrameLayouts;
    /**
     * Channel number to cell column (0 up to cells per page minus one) for the channels on this
     * page; cells without an entry leave null slots in the view arrays.
     */
    private Map<Integer, Integer> mChannelsMap;
    /**
     * Map keys copied into a list in the map's iteration order; its index i drives the channel
     * label numbering in initViews.
     */
    private List<Integer> mChannelsIndexList;
    private int mCurrentPage = 0;//当前页
    /**
     * Cells per page and the length of every view array; 4 selects the four-cell layout in
     * bindLayout and any other value the nine-cell one.
     */
    private int mMaxChannelsBypage = 4;//单屏幕视频数量
    //默认四路的控件id
    private int[] mVideoViewIds = new int[]{R.id.video_img_ch1, R.id.video_img_ch2, R.id.video_img_ch3, R.id.video_img_ch4};
    private int[] mVideoLayIds = new int[]{R.id.lay_channle1, R.id.lay_channle2, R.id.lay_channle3, R.id.lay_channle4};
    private int[] mChannelTextIds = new int[]{R.id.tv_group_channel1, R.id.tv_group_channel2, R.id.tv_group_channel3, R.id.tv_group_channel4};
    private int[] mChannelNameTextIds = new int[]{R.id.tv_group_devicename1, R.id.tv_group_devicename2, R.id.tv_group_devicename3, R.id.tv_group_devicename4};

    //参数的封装
    public static FragmentGroupVideo newInstance(int page, Map<Integer, Integer> channelsMap, int maxChannelByPage) {
        FragmentGroupVideo fragment = new FragmentGroupVideo();
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGE, page);
        // Stored as Serializable, so the caller must pass a Map implementation that is
        // serializable or this cast throws.
        args.putSerializable(PARAM_CHANNEL_LIST, (Serializable) channelsMap);
        args.putInt(PARAM_MAX_CHANNEL, maxChannelByPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before any view code runs, because the view methods below rely on
        // mChannelsMap and mMaxChannelsBypage.
        initArguments();
        mVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();//视频缩放比例
    }

    private void initArguments() {
        Bundle arguments = getArguments();
        // Without arguments the fields keep their defaults and mChannelsMap stays null.
        if (arguments == null) {
            return;
        }
        mChannelsMap = (Map<Integer, Integer>) arguments.getSerializable(PARAM_CHANNEL_LIST);
        mCurrentPage = arguments.getInt(PARAM_PAGE);
        mMaxChannelsBypage = arguments.getInt(PARAM_MAX_CHANNEL);
    }
    //初始化本页每个通道的视频控件
    @Override
    public void initViews(View v) {
        // Requires initArguments to have set mChannelsMap; a null map throws here.
        Set<Integer> keys = mChannelsMap.keySet();//通道号
        mVideoSurfaceViews = new VideoSurfaceView[mMaxChannelsBypage];
        mChannelNameTextViews = new TextView[mMaxChannelsBypage];
        TextView[] channelTextViews = new TextView[mMaxChannelsBypage];//展示View
        mFrameLayouts = new LinearLayout[mMaxChannelsBypage];
        mChannelsIndexList = new ArrayList<>(keys);//通道号
        int column;
        // Only channels present in the map get a cell wired and made visible; the other cells keep
        // the layout's own visibility.
        for (int i = 0; i < mChannelsIndexList.size(); i++) {
            //mChannelsIndexList通道号的列表
            Integer channel = mChannelsIndexList.get(i);//通道号
            // The column picks both the array slot and the view id, so a map value of 2 wires the
            // third cell with the third set of ids.
            column = mChannelsMap.get(channel);//列号
            mFrameLayouts[column] = v.findViewById(mVideoLayIds[column]);
            mVideoSurfaceViews[column] = v.findViewById(mVideoViewIds[column]);
            // The surface view learns its channel and sends surface, double-tap and focus
            // callbacks back to this fragment.
            mVideoSurfaceViews[column].setChannel(mChannelsIndexList.get(i));//设置通道
            mVideoSurfaceViews[column].setOnSurfaceViewListener(this);//设置监听,根据通道进行surfView的播放
            mVideoSurfaceViews[column].setVideoFrameDoubleTapListener(this);
            mVideoSurfaceViews[column].setVideoFrameFocusListener(this);
            VideoSurfaceView videoSurfaceView = mVideoSurfaceViews[column];
            channelTextViews[i] = v.findViewById(mChannelTextIds[i]);
            // Label numbering runs on across pages: page 1 with 4 cells per page and i = 0 shows
            // "5".
            channelTextViews[i].setText(String.valueOf(mCurrentPage * mMaxChannelsBypage + i + 1));
            mChannelNameTextViews[column] = v.findViewById(mChannelNameTextIds[column]);
            // Sizing needs an Activity; when detached the cell keeps the layout's size. Ratio 0 is
            // passed for this first sizing.
            if (getActivity() != null) {
                VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.GROUP_FOUR, mVideoScale, 0, mVideoSurfaceViews[column]);//最小
            }
            mFrameLayouts[column].setVisibility(View.VISIBLE);
            videoSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置通道名称,由编辑界面确定好
     */
    @Override
    public void resetChannelName(String chName, int channel, int position) {
        // Position indexes the name array directly, so it must be below the cells per page; a slot
        // whose cell was never wired is skipped.
        if (mChannelNameTextViews != null && mChannelNameTextViews[position] != null) {
            mGroupVideoHandler.post(() -> {
                // An empty name clears the label; otherwise the zero-based channel is shown one
                // higher, e.g. "Hall" with channel 2 gives "Hall - 3".
                if (StringUtil.isEmpty(chName)) {//判断是否为空
                    mChannelNameTextViews[position].setText("");
                } else {
                    //chName 前缀
                    mChannelNameTextViews[position].setText(String.format("%s - %s", chName, channel + 1));
                }
            });
        }
    }
    /**
     * 返回布局
     */
    @Override
    public int bindLayout() {
        //根据单页视频数确定布局
        if (mMaxChannelsBypage == 4) {//四路
            // Any value other than 4 falls through to the nine-cell branch.
            return R.layout.video_group;
        } else {
            //九路
            initNineChannelView();
            return R.layout.video_group_bynine;
        }
    }
    /**
     * 获取VideoView的显示布局
     */
    @Override
    public VideoSurfaceView[] getVideoSurfaceViews() {
        return mVideoSurfaceViews;
    }
    /**
     * 获取textview视频修改的布局
     */
    @Override
    public TextView[] getChannelNameTextViews() {
        return mChannelNameTextViews;
    }
    /**
     * 切换Surface的颜色
     */
    @Override
    public void setCheckedChannelFrameColor(int channelPosition) {
        // Nothing is highlighted while the page has no channels.
        if (mChannelsMap == null || mChannelsMap.size() == 0) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, mChannelsMap.toString());
        // Reduces a global position to a cell slot, e.g. position 6 with 4 cells per page
        // highlights slot 2.
        int checkedSlot = channelPosition % mMaxChannelsBypage;
        if (mVideoSurfaceViews != null && mVideoSurfaceViews[checkedSlot] != null) {
            // The change is posted to mGroupVideoHandler rather than run directly, so it happens
            // on that handler's looper thread.
            mGroupVideoHandler.post(() -> mFrameLayouts[checkedSlot].setBackgroundResource(R.drawable.shape_channel_bg));
        }
    }
    /**
     * 切换Surface的颜色恢复
     */
    @Override
    public void restoreCheckedChannelFrameColor(int channelPosition) {
        // Uses the same slot rule as setCheckedChannelFrameColor and puts the cell back to the
        // plain background color.
        int checkedSlot = channelPosition % mMaxChannelsBypage;
        if (mVideoSurfaceViews != null && mVideoSurfaceViews[checkedSlot] != null) {
            mGroupVideoHandler.post(() -> mFrameLayouts[checkedSlot].setBackgroundResource(R.color.channel_bg_color));
        }
    }
    /**
     * 实现了surfaceview的双击
     */
    @Override
    public void onVideoFrameDoubleTapListener(int position) {
        // A double tap in the grid asks for the single-channel view of that position;
        // FragmentSingleVideo asks for the grid in turn.
        eventPostMsg(new MessageEvent.DoubleTapEvent(position, VideoFrameType.SINGLE));
    }
    /**
     * 根据序列号改变视频大小
     */
    @Override
    public void onChangeVideoSize(int position, int type, float ratio) {
        // Returns early before views are built or after detach, since sizing needs the channel
        // list and an Activity.
        if (mChannelsMap == null || mChannelsMap.size() == 0 ||mChannelsIndexList==null|| getActivity() == null) {
            return;
        }
        WindowManager windowManager = getActivity().getWindowManager();
        boolean isNull = windowManager == null;
        if (isNull) {
            return;
        }
        LogUtils.INSTANCE.d("mChannelsMap ","isNull is "+isNull);
        // Stored so that later sizing uses the latest type.
        this.mVideoScale = type;
        // Position -1 resizes every wired cell; any other value resizes one cell, and only if the
        // position lies inside the channel list.
        if (-1 == position) {//调整所有
            int channel;
            for (int i = 0; i < mChannelsIndexList.size(); i++) {
                channel = mChannelsIndexList.get(i);
                // Here the slot comes from the channel number modulo the cells per page, e.g.
                // channel 5 with 4 cells per page resizes slot 1.
                int index = channel % mMaxChannelsBypage;
                if (mVideoSurfaceViews[index] != null) {
                    mGroupVideoHandler.post(() -> VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.GROUP_FOUR, type, ratio, mVideoSurfaceViews[index]));
                }
            }
        } else {
            if (mChannelsIndexList.size() > position && mChannelsIndexList.get(position) != null) {
                // Here the slot comes from the position instead, e.g. position 2 with 4 cells per
                // page resizes slot 2.
                int index = position % mMaxChannelsBypage;
                if (mVideoSurfaceViews.length > index && mVideoSurfaceViews[index] != null) {
                    mGroupVideoHandler.post(() -> VideoUtils.setChannelImgSize(getActivity(), VideoFrameType.GROUP_FOUR, type, ratio, mVideoSurfaceViews[index]));
                }
            }
        }
    }

    @Override
    public void doBusiness(Context context) {

    }

    /**
     * Replaces all four id arrays with nine-entry versions, indexed the same way by cell column.
     */
    private void initNineChannelView() {
        mVideoViewIds = new int[]{R.id.video_img_ch1, R.id.video_img_ch2, R.id.video_img_ch3, R.id.video_img_ch4, R.id.video_img_ch5, R.id.video_img_ch6, R.id.video_img_ch7, R.id.video_img_ch8, R.id.video_img_ch9};
        mVideoLayIds = new int[]{R.id.lay_channle1, R.id.lay_channle2, R.id.lay_channle3, R.id.lay_channle4, R.id.lay_channle5, R.id.lay_channle6, R.id.lay_channle7, R.id.lay_channle8, R.id.lay_channle9};
        mChannelTextIds = new int[]{R.id.tv_group_channel1, R.id.tv_group_channel2, R.id.tv_group_channel3, R.id.tv_group_channel4, R.id.tv_group_channel5, R.id.tv_group_channel6, R.id.tv_group_channel7, R.id.tv_group_channel8, R.id.tv_group_channel9};
        mChannelNameTextIds = new int[]{R.id.tv_group_devicename1, R.id.tv_group_devicename2, R.id.tv_group_devicename3, R.id.tv_group_devicename4, R.id.tv_group_devicename5, R.id.tv_group_devicename6, R.id.tv_group_devicename7, R.id.tv_group_devicename8, R.id.tv_group_devicename9};
    }

    /**
     * Created while the fragment is constructed, so it posts to the looper of the constructing
     * thread.
     */
    private final Handler mGroupVideoHandler = new Handler();
}

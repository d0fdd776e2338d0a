/*
 * Hosts the multi-channel grid as a ViewPager with one FragmentGroupVideo per page. initArguments
 * turns the channel count and cells per page into a page count and a last-page size. The adapter
 * builds every page up front from VideoUtils channel maps and keeps them in mFragmentGroupList.
 * onPageSelected records the current page in mCurrentPosition and posts page events. The size,
 * highlight and name calls from OnScaleListener are forwarded only to the page at that index.
 */
package com.melbetra.forest.video.base.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnPreviewPageChangeListener;
import com.melbetra.forest.listener.OnScaleListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.VideoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 多路视频播放
 * des:ViewPager 视频播放，进行视频布局，滑动进行实时切换
 * 使用ViewPager监听滑动的状态 实现了接口（动态设置整个Surface视频View的大小，实现对页面的改变）
 *  @PageChangeEvent.class 自定义事件，页面切换时发送
 */

public class FragmentGroupViewPager extends BaseFragmentViewPager implements OnScaleListener, OnPreviewPageChangeListener {

    private static final String TAG = "FragmentgGroupViewPager";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_DEVNAME = "devname";
    private static final String PARAM_CHANNELNUMS = "channelNums";
    private static final String PARAM_CHANNEL_STATUS = "channelstatus";
    private static final String PARAM_MAX_CHANNEL = "maxChannelByPage";
    private static final String PARAM_PLAY_DEVICIE = "playDevice";
    private int mCurrentPage;//默认显示的页码
    /**
     * One entry per page, filled by the adapter constructor and updated by instantiateItem; null
     * until initViews creates the adapter, which the forwarding methods check for.
     */
    private List<BasePageFragment> mFragmentGroupList;//多路视频界面
    @BindView(R.id.pager)
    public ViewPager mPager;
    /**
     * Channels on the last page, or -1 when the channels divide evenly into pages; -1 is the same
     * marker passed for full pages.
     */
    private int mCountLastPage;//最后一页的视频数
    private VideoUtils mVideoUtils;//封装的多路视频数据
    /**
     * Index into mFragmentGroupList of the page that receives forwarded calls.
     */
    private int mCurrentPosition;//当前的播放的页数(已经选择角标的页数)
    private int mMaxChannelsBypage = 4;//单页视频数
    private int mPages;//一共有多少页
    /**
     * Must be ordered by page and then cell, since onPageSelected reads the first channel of page
     * n at index n times cells per page.
     */
    private List<ChannelInfo> mChannelInfos;//通道信号/状态信号的集合

    /**
     * 多路视频播放
     *
     * @param devname
     * @param channelNums
     * @param currentPage
     * @return
     */
    public static FragmentGroupViewPager newInstance(String devname, int channelNums, int currentPage, List<ChannelInfo> channelInfos, int maxChannelByPage) {
        FragmentGroupViewPager fragment = new FragmentGroupViewPager();
        Bundle args = new Bundle();
        args.putString(PARAM_DEVNAME, devname);
        args.putInt(PARAM_CHANNELNUMS, channelNums);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putSerializable(PARAM_CHANNEL_STATUS, (Serializable) channelInfos);
        args.putInt(PARAM_MAX_CHANNEL, maxChannelByPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
        mVideoUtils = VideoUtils.getInstance();
    }

    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        int channelNums = arguments.getInt(PARAM_CHANNELNUMS);//通道数
        mMaxChannelsBypage = arguments.getInt(PARAM_MAX_CHANNEL);//单页最大视频数
        // Page count rounds up: 10 channels at 4 per page gives ceil(2.5) = 3 pages.
        mPages = (int) Math.ceil(channelNums * 1.0f / mMaxChannelsBypage);//页数个数
        mCurrentPage = arguments.getInt(PARAM_CURRENT_PAGE);//从默认页面进行滑动
        // 10 channels at 4 per page leaves 2 on the last page; 8 channels gives -1.
        mCountLastPage = channelNums % mMaxChannelsBypage == 0 ? -1 : channelNums % mMaxChannelsBypage;//最后一页的视频数,整除时为-1
        mChannelInfos = (List<ChannelInfo>) arguments.getSerializable(PARAM_CHANNEL_STATUS);
    }
    /**
     * 改变当前页的视频大小
     */
    @Override
    public void onChangeVideoSize(int position, int type, float ratio) {
        if(mFragmentGroupList==null){
            return;
        }
        // Only the current page is resized; the other pages keep their present size.
        BasePageFragment fragmentGroupVideo = mFragmentGroupList.get(mCurrentPosition);
        if (fragmentGroupVideo == null){
            return;
        }
        fragmentGroupVideo.onChangeVideoSize(position, type, ratio);
    }
    /**
     * viewpager实现滑动监听
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Posted on every scroll callback, so it fires many times during a single swipe.
        eventPostMsg(new MessageEvent.PageEvent(0, position));
    }
    /**
     * viewPager实现选中监听
     */
    @Override
    public void onPageSelected(int position) {
        // Forwarded calls from now on go to this page.
        mCurrentPosition = position;
        int group = mMaxChannelsBypage;//分屏
        // Reports the first channel of the new page, e.g. page 2 with 4 per page reads
        // mChannelInfos index 8.
        eventPostMsg(new MessageEvent.PageChangeEvent(VideoFrameType.GROUP_FOUR, mChannelInfos.get(position * group).getChannel(), position));
        eventPostMsg(new MessageEvent.PageEvent(1, position));
    }
    /**
     * 初始化viewpager
     */
    @Override
    public void initViews(View v) {
        MyFragmentStatePagerAdapter adapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(adapter);//适配器
        mPager.setCurrentItem(mCurrentPage);//跳转默认页面
        // The listener is added only after setCurrentItem, so onPageSelected is not called for the
        // starting page and mCurrentPosition is set by hand.
        mCurrentPosition = mCurrentPage;
        // A limit equal to the page count keeps every page alive, so each list entry keeps its
        // views while off screen.
        mPager.setOffscreenPageLimit(mPages);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    /**
     * 安卓8以上进行滑动的特殊动画处理
     * @param context
     */
    @Override
    public void doBusiness(Context context) {
        // The custom transformer is applied only on API 26 and above; older versions use the
        // default page animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPager.setPageTransformer(true, new ScrollOffsetTransformer());
        }
    }
    /**
     * 返回子页面列表
     */
    @Override
    public List<BasePageFragment> getFragmentList() {
        return mFragmentGroupList;
    }

    /**
     * 恢复视频lay布局显示的颜色
     *
     * @param checkedChannel
     */
    @Override
    public void restoreCheckedChannelFrameColor(int checkedChannel) {
        if(mFragmentGroupList==null){
            return;
        }
        // Forwarded only to the current page; highlights on other pages stay as they are.
        BasePageFragment fragmentGroupVideo = mFragmentGroupList.get(mCurrentPosition);
        if (fragmentGroupVideo == null) return;
        fragmentGroupVideo.restoreCheckedChannelFrameColor(checkedChannel);
    }
    /**
     * 设置视频lay布局显示的颜色
     *
     */
    @Override
    public void setCheckedChannelFrameColor(int checkedChannel) {
        if(mFragmentGroupList==null){
            return;
        }
        BasePageFragment fragmentGroupVideo = mFragmentGroupList.get(mCurrentPosition);
        if (fragmentGroupVideo == null) return;
        fragmentGroupVideo.setCheckedChannelFrameColor(checkedChannel);
    }
    /**
     * 实现子Fragment的视频名称的变换
     */
    @Override
    public void resetChannelName(String customName, int checkedChannel, int position) {
        if(mFragmentGroupList==null){
            return;
        }
        BasePageFragment fragmentGroupVideo = mFragmentGroupList.get(mCurrentPosition);
        if (fragmentGroupVideo == null) return;
        fragmentGroupVideo.resetChannelName(customName, checkedChannel, position);
    }

    @Override
    public int bindLayout() {
        return R.layout.video_pager;
    }

    /**
     * 通过pager适配器进行页面实例化
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            // Every page is created here, once, before the pager asks for any item.
            List<BasePageFragment> list = new ArrayList<>(mPages);
            int maxChannelByCurrentpage;//当前页的视频数,-1为满页
            for (int i = 0; i < mPages; i++) {
                // Only the last page gets the partial count; earlier pages pass -1.
                if (i == mPages - 1) {
                    maxChannelByCurrentpage = mCountLastPage;
                } else {
                    maxChannelByCurrentpage = -1;
                }
                // Page i gets its own channel-to-column map, which FragmentGroupVideo uses to wire
                // its cells.
                BasePageFragment fragmentGroupVideo = FragmentGroupVideo.newInstance(i, mVideoUtils.getChannelsMap(i, maxChannelByCurrentpage, mMaxChannelsBypage),mMaxChannelsBypage);
                list.add(fragmentGroupVideo);
            }
            // Wrapped so that set calls from instantiateItem and reads from the forwarding methods
            // go through one lock.
            mFragmentGroupList = Collections.synchronizedList(list);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentGroupList.get(position);
        }

        /**
         * After a restore the adapter hands out the page it restored instead of calling getItem, so
         * the list takes that page and the calls forwarded to it reach the one on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BasePageFragment fragment = (BasePageFragment) super.instantiateItem(container, position);
            mFragmentGroupList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Equals mPages, since the constructor adds one entry per page.
            return mFragmentGroupList.size();
        }
    }


}

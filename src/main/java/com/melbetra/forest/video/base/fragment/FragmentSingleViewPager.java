/*
 * Single-channel pager: onCreate reads the channel count, the start page and the channel list from
 * its arguments and builds one FragmentSingleVideo per channel. initViews puts these pages in a
 * state pager adapter that shows them in the same order. Page changes are broadcast as events that
 * carry the list position and the channel number taken from the channel list. Size changes arrive
 * through onChangeVideoSize and are passed on to the matching pages.
 */
package com.melbetra.forest.video.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单画面视频：每页一个通道，滑动切换通道
 */
public class FragmentSingleViewPager extends BaseFragmentViewPager implements ViewPager.OnPageChangeListener {

    private static final String PARAM_CHANNELNUMS = "channelNums";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_CHANNEL_STATUS = "channelstatus";
    private int mChannelCount;
    private int mCurrentPosition;
    private List<ChannelInfo> mChannelInfos;
    private List<BasePageFragment> mFragmentList;

    /**
     * The list is stored as Serializable, so it must be a serializable List implementation such as
     * ArrayList.
     */
    public static FragmentSingleViewPager newInstance(int channelNums, int currentPage, List<ChannelInfo> channelInfos) {
        FragmentSingleViewPager fragment = new FragmentSingleViewPager();
        Bundle args = new Bundle();
        args.putInt(PARAM_CHANNELNUMS, channelNums);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putSerializable(PARAM_CHANNEL_STATUS, (Serializable) channelInfos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the page list stays null, and onChangeVideoSize checks for that.
        if (arguments == null) {
            return;
        }
        mChannelCount = arguments.getInt(PARAM_CHANNELNUMS);
        mCurrentPosition = arguments.getInt(PARAM_CURRENT_PAGE);
        mChannelInfos = (List<ChannelInfo>) arguments.getSerializable(PARAM_CHANNEL_STATUS);
        List<BasePageFragment> list = new ArrayList<>(mChannelCount);
        // Page i shows the channel at list position i, so channelInfos needs at least channelNums
        // entries.
        for (int i = 0; i < mChannelCount; i++) {
            list.add(FragmentSingleVideo.newInstance(mChannelInfos.get(i).getChannel(), i));
        }
        // Wrapped because the same list is handed out by getFragmentList and updated by the
        // adapter.
        mFragmentList = Collections.synchronizedList(list);
    }

    @Override
    public void initViews(View view) {
        ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt page for that position rather than creating one.
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            // a restored page is handed out in place of getItem's, so the list takes it
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BasePageFragment fragment = (BasePageFragment) super.instantiateItem(container, position);
                mFragmentList.set(position, fragment);
                return fragment;
            }
        });
        // Set before the page change listener is added, so the initial position posts no page
        // events.
        pager.setCurrentItem(mCurrentPosition);
        // every channel's surface stays created, as the video fragment looks them up by position
        pager.setOffscreenPageLimit(Math.max(1, mChannelCount));
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void doBusiness(Context context) {
    }

    @Override
    public int bindLayout() {
        return R.layout.video_pager;
    }

    @Override
    public List<BasePageFragment> getFragmentList() {
        return mFragmentList;
    }

    /**
     * Position -1 resizes every channel, any other the channel at that list position.
     */
    @Override
    public void onChangeVideoSize(int position, int type, float ratio) {
        if (mFragmentList == null) {
            return;
        }
        // For example, position 2 resizes only page 2, and -1 with four pages resizes all four;
        // each page receives its own index.
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (position == -1 || position == i) {
                mFragmentList.get(i).onChangeVideoSize(i, type, ratio);
            }
        }
    }

    @Override
    public void setCheckedChannelFrameColor(int channel) {
    }

    @Override
    public void restoreCheckedChannelFrameColor(int channel) {
    }

    @Override
    public void resetChannelName(String channelName, int channel, int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Posted on every scroll callback with code 0; onPageSelected posts code 1 when a new page
        // is selected.
        eventPostMsg(new MessageEvent.PageEvent(0, position));
    }

    @Override
    public void onPageSelected(int position) {
        // Kept so that a rebuilt view opens on the page selected last.
        mCurrentPosition = position;
        // For example, position 1 holding channel 5 posts a change for channel 5 at position 1,
        // then page event 1 for position 1.
        eventPostMsg(new MessageEvent.PageChangeEvent(VideoFrameType.SINGLE, mChannelInfos.get(position).getChannel(), position));
        eventPostMsg(new MessageEvent.PageEvent(1, position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

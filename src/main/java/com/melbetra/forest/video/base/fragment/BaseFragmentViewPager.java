/*
 * Contract for the video pagers: subclasses expose their page list and their hooks for channel
 * frames and names, and through OnScaleListener they must also handle video size changes.
 */
package com.melbetra.forest.video.base.fragment;

import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.listener.OnScaleListener;

import java.util.List;

/**
 * 视频页的ViewPager：每页是一个 BasePageFragment（单画面或分组画面）
 */
public abstract class BaseFragmentViewPager extends BaseFragment implements OnScaleListener {

    public abstract List<BasePageFragment> getFragmentList();

    public abstract void setCheckedChannelFrameColor(int channel);

    public abstract void restoreCheckedChannelFrameColor(int channel);

    public abstract void resetChannelName(String channelName, int channel, int position);
}

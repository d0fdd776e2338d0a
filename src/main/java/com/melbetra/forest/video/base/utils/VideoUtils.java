/*
 * Helpers for a video screen: text for dates and second counts, sizing a channel view from screen
 * metrics and an aspect mode, ordering channels and mapping a page of them to slots, and page dots
 * in a radio group. getAllChannels clears and refills the singleton's four lists, and
 * getChannelsMap reads the combined list, so it returns an empty map until getAllChannels has
 * filled that list. The static setChannelImgSize reads GlobalDataUtils statics, not the instance's
 * bottomHeight.
 */
package com.melbetra.forest.video.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoUtils {

    private static final String TAG = VideoUtils.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile VideoUtils instance = null;

    private int bottomHeight;
    private List<ChannelInfo> mPlayChannelsList = new ArrayList<ChannelInfo>();     //  用于保存正在录像的通道信息
    private List<ChannelInfo> mStopChannelsList = new ArrayList<ChannelInfo>();     //  用于保存当前未录像的通道信息
    /**
     * Holds channels whose time is -1; they go last in the combined list.
     */
    private List<ChannelInfo> mEnableChannelList = new ArrayList<ChannelInfo>();
    private List<ChannelInfo> mAllChannelsList = new ArrayList<ChannelInfo>();      //  用于排序通道

    private VideoUtils() {

    }

    public static VideoUtils getInstance() {
        if (null == instance) {
            synchronized (VideoUtils.class) {
                if (null == instance) {
                    instance = new VideoUtils();
                }
            }
        }

        return instance;
    }

    /**
     * Joins the year unpadded, month and day padded to two digits, with middle between them; for
     * example year 5, month 3, day 7 with "-" gives "5-03-07 " plus time, and an empty middle
     * drops the space before time as well.
     */
    public String getPlayTime(int year, int month, int day, String time, String middle) {
        StringBuilder sb = new StringBuilder();
        sb.append(year + middle);
        sb.append(String.format(Locale.getDefault(), "%02d", month) + middle);
        sb.append(String.format(Locale.getDefault(), "%02d", day));
        if (!"".equals(middle)) {
            sb.append(" " + time);
        } else {
            sb.append(time);
        }

        return sb.toString();
    }

    /**
     * Each field comes from the rounded total, so 3725.4 rounds to 3725 and gives hour 1, minute
     * 2, second 5, or "01:02:05" with ":" as mark. Exactly 24 hours shows as 00, but larger hours
     * are not wrapped: 90000 gives 25.
     */
    public static String getSecond2Timestamp(float seconds, String mark) {
        int sec = Math.round(seconds) % 60;
        int minute = Math.round(seconds) / 60 % 60;
        int hour = Math.round(seconds) / 60 / 60;
        return String.format(Locale.getDefault(), "%02d", hour == 24 ? 0 : hour) + mark + String.format(Locale.getDefault(), "%02d", minute) + mark +
                String.format(Locale.getDefault(), "%02d", sec);
    }

    public static boolean isPortrait(Context mContext) {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    /**
     * 根据视频帧的频道类型设置Channel的宽高
     *
     * @param context
     * @param type    视频帧的频道类型
     */
    public static void setChannelImgSize(Activity context, VideoFrameType type, int sizeType, float ratio, View view) {
        // When the activity is gone or has no display, the view keeps its old layout params.
        if (null == context || context.isFinishing() || context.isDestroyed() ||
                null == context.getWindowManager() || null == context.getWindowManager().getDefaultDisplay()) {
            return;
        }

        int width;
        int height;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        int statusBarHeight = getStatusBarHeight(context);
        int bottomHeight = GlobalDataUtils.sBottomHeight;

        // Side of the channel grid: 4 gives 2, 9 gives 3, 5 truncates to 2. A channel count of 0
        // gives 0, and the GROUP_FOUR divisions below then throw ArithmeticException.
        int sqrMax = (int) Math.pow(GlobalDataUtils.sCurrMaxChannels, .5);
        height = height - statusBarHeight;
        // In grid mode one seek-bar height is removed per row and the rest is split into cells, so
        // 1080 pixels wide with sqrMax 2 gives 540 per cell. In single mode the seek bar is
        // removed once and the bottom allowance doubles, which only the portrait branch uses.
        if (VideoFrameType.GROUP_FOUR == type) {
            height = (int) (height - context.getResources().getDimension(R.dimen.seeker_thumb_height) * sqrMax);
            width = width / sqrMax;
            height = height / sqrMax;
        } else {
            height = (int) (height - context.getResources().getDimension(R.dimen.seeker_thumb_height));
            bottomHeight = bottomHeight * 2;
        }

        // Mode 0 is 4:3, 1 is 16:9, 2 is square; mode 3 keeps the passed ratio but falls back to
        // 4:3 on 0, and any other mode keeps the passed ratio.
        switch (sizeType) {
            case 0:

                ratio = 4.f / 3.f;
                break;

            case 1:

                ratio = 16.f / 9.f;
                break;

            case 2:

                ratio = 1.f;
                break;

            case 3:
                if (0.f == ratio) {
                    ratio = 4.f / 3.f;
                }
                break;

            default:

                break;
        }
        // The params are changed in place and set back, so the view must already have layout
        // params.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Landscape: if the area is wider than the ratio, height fills and width follows it;
        // otherwise width fills. For a 1920 by 1000 area at 16:9, 1.78 is below 1.92, so width is
        // about 1777 less padding and height 1000.
        if (!isPortrait(context)) {
            height = (int) (height - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
            // Ratio 1 fills the whole area less padding rather than forcing a square; the exact
            // comparison only holds for modes 2 and 3.
            if (1.f == ratio) {
                params.width = (int) (width - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
                params.height = height;
            } else {
                if (ratio < (width * 1.f / height)) {
                    params.width = (int) (height * ratio - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
                    params.height = height;
                } else {
                    params.width = (int) (width - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
                    params.height = (int) (width / ratio);
                }
            }
        } else {
            // The top bar height is shared across grid rows but taken whole in single mode, then
            // the bottom allowance and one padding per row are removed.
            if (VideoFrameType.GROUP_FOUR == type) {
                height = (int) (height - context.getResources().getDimension(R.dimen.realtime_top_height) / sqrMax);
            } else {
                height = (int) (height - context.getResources().getDimension(R.dimen.realtime_top_height));
            }
            height = (int) (height - bottomHeight - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
            if (1.f == ratio) {
                params.width = (int) (width - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
                params.height = height;
            } else {
                // Portrait screen with a wide area left: the wider side fills first, and the
                // width-fill case subtracts four paddings whatever sqrMax is.
                if (width > height) {
                    if ((width * 1.f / height) > ratio) {
                        params.width = (int) (height * ratio - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
                        params.height = (int) (height - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
                    } else {
                        params.width = (int) (width - context.getResources().getDimension(R.dimen.channel_padding) * 4.f);
                        params.height = (int) (width / ratio);
                    }
                } else {
                    // Tall area: width fills and height follows it, so 1080 wide at 16:9 gives
                    // about 607 before padding.
                    if (height >= width) {
                        params.width = (int) (width - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
                        params.height = (int) (width / ratio - context.getResources().getDimension(R.dimen.channel_padding) * sqrMax);
                    }
                }
            }
        }
        view.setLayoutParams(params);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and gives 0 when no such
     * resource exists, so no height is then removed for it.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Maps the channel numbers of the given page, with pages of maxCount, to their slot index. An
     * itemCount of -1 means a full page. Returns an empty map before getAllChannels has filled the
     * list. Indexes past the list end throw.
     */
    public Map<Integer, Integer> getChannelsMap(int page, int itemCount, int maxCount) {
        Map<Integer, Integer> channelMap = new LinkedHashMap<>();
        int index = 0;
        if (itemCount == -1) {
            itemCount = maxCount;
        }
        if (null == mAllChannelsList || 0 == mAllChannelsList.size()) {
            return channelMap;
        }

        // Page 1 with maxCount 4 and itemCount 3 reads list positions 4, 5 and 6 and maps their
        // channels to slots 0, 1 and 2. A repeated channel number keeps its first position in the
        // map but takes the later slot.
        for (int i = page * maxCount; i < (page * maxCount + itemCount); i++) {
            channelMap.put(mAllChannelsList.get(i).getChannel(), index++ % maxCount);
        }

        return channelMap;
    }

    /**
     * Sorts channels by getTime: 0 goes to the stopped list, -1 to the enabled list, any other
     * value to the playing list. The returned list is the instance's own, so a later call changes
     * what earlier callers hold.
     */
    public List<ChannelInfo> getAllChannels(Map<Integer, ChannelInfo> channelMap) {
        mPlayChannelsList.clear();
        mStopChannelsList.clear();
        mEnableChannelList.clear();
        mAllChannelsList.clear();
        for (int i : channelMap.keySet()) {
            if (0 == channelMap.get(i).getTime()) {
                mStopChannelsList.add(channelMap.get(i));
            } else if (-1 == channelMap.get(i).getTime()) {
                mEnableChannelList.add(channelMap.get(i));
            } else {
                mPlayChannelsList.add(channelMap.get(i));
            }
        }
        // Only the playing channels are sorted, by ChannelInfo's natural order; the other two
        // lists keep the map's iteration order.
        Collections.sort(mPlayChannelsList);

        // The order is playing, then stopped, then -1 channels, and getChannelsMap pages through
        // it in that order.
        mAllChannelsList.addAll(mPlayChannelsList);
        mAllChannelsList.addAll(mStopChannelsList);
        mAllChannelsList.addAll(mEnableChannelList);
        return mAllChannelsList;
    }

    public void addVideoTips(Context context, RadioGroup radioGroup, int count) {
        // Old dots are removed first so repeated calls do not pile up; a count of 0 leaves the
        // group empty.
        radioGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton rb = new RadioButton(context);
            rb.setBackgroundResource(R.drawable.btn_channel_selector);
            // A transparent button drawable hides the radio circle, so only the selector
            // background shows as the dot.
            rb.setButtonDrawable(context.getResources().getDrawable(R.color.transparent));
            // Dot size is 15 times the density, so a density of 1.5 gives 22.
            int size = (int) (15 * context.getResources().getDisplayMetrics().density);
            radioGroup.addView(rb, size, size);
        }
    }
}

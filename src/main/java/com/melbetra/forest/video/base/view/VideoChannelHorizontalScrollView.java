/*
 * Scrolls a horizontal strip of video channels in pages of four. setPagesScrollParms must be
 * called first to set the page width and the page count; until then both are 0. While scrolling,
 * computeScroll maps the scroll offset to mCurrentPage, and onScrollPages steps that page left or
 * right and scrolls to where it starts. Two helpers switch touch interception on and off for the
 * parent and grandparent.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.symetia.rmmapdemo.utils.LogManager;

/**
 * 视频通道列表滚动控件类
 */

public class VideoChannelHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG = "VideoChannelHorizontalScrollView";

	/**
	 * Pixel width of one page; page n starts at n times this value.
	 */
	private int mPageScrollWidth;
	/**
	 * Updated by computeScroll from the live offset and by onScrollPages; kept between 0 and
	 * mPages - 1 by both.
	 */
	private int mCurrentPage = 0;
	private int mPages = 0;

	public static final int SCROLLPAGES_LEFT = 1;
	public static final int SCROLLPAGES_RIGHT = 2;

	public VideoChannelHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoChannelHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public VideoChannelHorizontalScrollView(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void computeScroll() {
		// The loop checks positions 0 to mPages - 2 only, so an offset at or past the start of the
		// last page, or a negative one, leaves mCurrentPage unchanged.
		if (mPages > 1) {
			int x = getScrollX();
			int position = 0;
			LogManager.d(TAG, "computeScroll()  getScrollX()=" + x);
			while (position < mPages - 1) {
				// A scroll offset maps to page position until it passes three fifths of the way
				// from that page's start to the next. With a width of 500, x = 250 stays on page 0
				// and x = 300 counts as page 1; x = 550 stays on page 1.
				if (x >= position * mPageScrollWidth
						&& x < position * mPageScrollWidth + mPageScrollWidth * 3 / 5) {
					mCurrentPage = position;
					break;
				} else if (x >= position * mPageScrollWidth + mPageScrollWidth * 3 / 5
						&& x < (position + 1) * mPageScrollWidth) {
					mCurrentPage = position + 1;
					break;
				} else {
					position += 1;
				}
			}
		}
		super.computeScroll();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/*
	 * 相应前阻断
	 */
	public void disallowInterceptTouchEventByViewParent() {
		// Stops the parent and grandparent from taking over the gesture, so horizontal drags stay
		// with this view; the walk stops at the first null parent.
		ViewParent parent = getParent();

		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
			parent = parent.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	/*
	 * 允许相应
	 */
	public void allowInterceptTouchEventByViewParent() {
		// Gives interception back to the same two ancestors that the disallow method blocked.
		ViewParent parent = getParent();

		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(false);
			parent = parent.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	/*
	 * 设置滚动相关参数
	 */
	public void setPagesScrollParms(int pageScrollWidth, int channelCount) {
		mPageScrollWidth = pageScrollWidth;
		// Rounds the channel count up to whole pages of four: 8 channels give 2 pages, 9 give 3,
		// and 0 gives 0.
		if (channelCount % 4 == 0) {
			mPages = channelCount / 4;
		} else {
			mPages = channelCount / 4 + 1;
		}
		LogManager.d(TAG, "mPages = " + mPages + "  mChannelCout = " + channelCount ); 
	}

	/*
	 * 按方向翻页
	 */
	public void onScrollPages(int whichWay) {
		// Only exactly one page returns early; with 0 pages, right leaves the page as it is and
		// still scrolls.
		if (mPages == 1) {
			return;
		}

		LogManager.d(TAG, "mCurrentPage = " + mCurrentPage);

		// Both directions clamp the page and then always scroll, so a press at an edge snaps back
		// to that page's start; with width 500, page 1 of 3 and right, the page becomes 2 and
		// scrollTo(1000, 0) runs. Any other whichWay value does nothing.
		if (whichWay == SCROLLPAGES_LEFT) {
			if (mCurrentPage > 0) {
				mCurrentPage = mCurrentPage - 1;
			}
			scrollTo(mCurrentPage * mPageScrollWidth, 0);
		} else if (whichWay == SCROLLPAGES_RIGHT) {
			if (mCurrentPage < mPages - 1) {
				mCurrentPage = mCurrentPage + 1;
			}
			scrollTo(mCurrentPage * mPageScrollWidth, 0);
		}
	}

}

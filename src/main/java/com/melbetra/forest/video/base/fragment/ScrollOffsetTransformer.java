/*
 * Shrinks and fades pages by their distance from the centre, capped at one page away.
 */
package com.melbetra.forest.video.base.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画：离开中间的页面随滑动距离缩小、变淡
 */
public class ScrollOffsetTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // For example, position 0.5 gives scale 0.925 and alpha 0.75; at ±1 or beyond, the values
        // are 0.85 and 0.5.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - offset * (1f - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - offset / 2);
    }
}

package com.melbetra.forest.listener;

import android.support.v4.view.ViewPager;

/**
 * 预览视频翻页
 */
public interface OnPreviewPageChangeListener extends ViewPager.OnPageChangeListener {
}

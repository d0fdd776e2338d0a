/*
 * Full-screen popup that pages through the given image urls and keeps a "current/total" counter in
 * step with the pager. A tap on an image dismisses it, and showPopupWindow toggles between showing
 * and dismissing.
 */
package com.melbetra.forest.activesafe.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbetra.forest.adapter.ImagePagerAdapter;
import com.melbetra.forest.base.view.HackyViewPager;
import com.melbetra.forest.redforest.R;

/**
 * 全屏浏览证据图片：左右滑动翻页，点击图片关闭
 */
public class ImageBrowseWindow extends PopupWindow {

    private final TextView mIndexText;
    private final int mCount;

    /**
     * position is the zero-based index of the first image shown; the last super argument, true,
     * makes the popup focusable so it receives key input such as back.
     */
    public ImageBrowseWindow(Activity activity, int position, String[] urls) {
        super(activity.getLayoutInflater().inflate(R.layout.pop_window_image_browse, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mCount = urls.length;
        View view = getContentView();
        mIndexText = view.findViewById(R.id.tv_image_browse_index);
        HackyViewPager pager = view.findViewById(R.id.pager_image_browse);
        ImagePagerAdapter adapter = new ImagePagerAdapter(activity, urls);
        adapter.setOnImageClickListener(this::dismiss);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showIndex(page);
            }
        });
        pager.setCurrentItem(position);
        // setCurrentItem reports no page change when the item stays the same, as with position 0,
        // so the counter is set directly here.
        showIndex(position);
        setBackgroundDrawable(new ColorDrawable(0xFF000000));
    }

    private void showIndex(int page) {
        // Shows the one-based page over the total: page 0 of 3 urls reads "1/3".
        mIndexText.setText(String.format("%s/%s", page + 1, mCount));
    }

    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
}

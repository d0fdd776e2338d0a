/*
 * Serves a list of ImageViews as ViewPager pages using the View-container overloads of
 * `PagerAdapter`. Every position is mapped to an image by modulo of the list size. For example,
 * with 3 images, position 7 shows image 1. Each image view is itself the page key, so
 * `isViewFromObject` compares references.
 */
package com.melbetra.forest.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.symetia.rmmapdemo.utils.LogManager;

import java.util.List;

public class SlipViewPageAdapter extends PagerAdapter {

  private static final String TAG = SlipViewPageAdapter.class.getSimpleName();
  /**
   * The page views themselves. They are added to and removed from the pager directly.
   */
  private List<ImageView> mImageViews;

  public SlipViewPageAdapter(List<ImageView> imageViews) {
    this.mImageViews = imageViews;
  }

  // 重载PagerAdapter的四个方法
  @Override
  public int getCount() {
    // The page count equals the number of images, so positions run from 0 to size minus 1.
    return mImageViews.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  //销毁条目和instantiateItem()方法相对应
  @Override
  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView(mImageViews.get(position % mImageViews.size()));
  }

  @Override
  public Object instantiateItem(View container, int position) {
    // 把当前的View添加进定义的Container中
    try {
      ((ViewPager) container).addView(mImageViews.get(position % mImageViews.size()),
          0);
    } catch (Exception e) {
      // A failed `addView`, for example when the view still has a parent, is only logged. The same
      // view is still returned as the page key.
      LogManager.e(TAG, "Exception is " + e.getMessage());
    }
    return mImageViews.get(position % mImageViews.size());
  }


}

/*
 * Pages through a fixed set of images in a ViewPager. One page view is built per URL in the
 * constructor, and each page's image starts loading at once. `instantiateItem` and `destroyItem`
 * only attach and detach these prebuilt views, so each page is created once for the adapter's
 * lifetime. In portrait, each image is sized to screen width with a 4:3 aspect. Any image tap is
 * forwarded to an optional `OnImageClickListener`.
 */
package com.melbetra.forest.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlideUtils;
import com.melbetra.forest.video.base.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

  /**
   * One prebuilt page per URL, in URL order. Its size always equals `urls.length`.
   */
  private List<View> dataList = new ArrayList<>();
  private String[] urls;
  private OnImageClickListener onImageClickListener;

  /**
   * Every page is inflated and starts loading up front, so memory and network use grow with the
   * number of URLs rather than with the pages shown.
   */
  public ImagePagerAdapter(Activity activity, String[] urls) {
    super();
    this.urls = urls;
    LayoutInflater inflater = activity.getLayoutInflater();
    for (String url : urls) {
      View view = inflater.inflate(R.layout.item_pager_image, null, false);
      ImageView item = (ImageView) view.findViewById(com.simple.spiderman.R.id.image);
      GlideUtils.getInstance().loadImage(url, item);
      ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
      // In portrait the image is forced to screen width with height at 0.75 of it. For example,
      // 1080 px wide gives 810 px high. Landscape keeps the layout's own size.
      if (VideoUtils.isPortrait(activity)) {
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = (int) (layoutParams.width * 0.75);
        item.setLayoutParams(layoutParams);
      }
      // The listener is read when the tap happens, so `setOnImageClickListener` may be called
      // after construction.
      item.setOnClickListener(view1 -> {
        if (null != onImageClickListener) {
          onImageClickListener.onClick();
        }
      });
      dataList.add(view);
    }
  }

  public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
    this.onImageClickListener = onImageClickListener;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }

  @Override
  public void finishUpdate(View container) {
    ((ViewPager) container).getCurrentItem();
  }

  @Override
  public int getCount() {
    // Matches `dataList.size()` because the constructor adds exactly one view per URL.
    return urls.length;
  }

  /**
   * Reattaches the prebuilt view for this position rather than creating one. The returned view is
   * also the page's key for `isViewFromObject`.
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ((ViewPager) container).addView(dataList.get(position), 0);
    return dataList.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view.equals(object);
  }

  /**
   * No page state is saved or restored, so the pager rebuilds from the URLs alone.
   */
  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {

  }

  @Override
  public Parcelable saveState() {
    return null;
  }

  @Override
  public void startUpdate(View container) {

  }

  public interface OnImageClickListener {
    void onClick();
  }
}

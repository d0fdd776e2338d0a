/*
 * Pages through a fixed set of images for landscape display. One page view is built and starts
 * loading per URL in the constructor. The pager then attaches and detaches those same views as
 * pages come and go. Tapping an image opens an `ImageBrowseWindow` over the full URL set, starting
 * at the tapped index, anchored on that page's view. Unlike the portrait adapter, image size is
 * left to the layout.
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

import com.melbetra.forest.activesafe.view.ImageBrowseWindow;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerLandAdapter extends PagerAdapter {

  /**
   * Prebuilt pages in URL order, one per URL.
   */
  private List<View> dataList = new ArrayList<>();
  private String[] urls;

  public ImagePagerLandAdapter(Activity activity, String[] urls) {
    super();
    this.urls = urls;
    LayoutInflater inflater = activity.getLayoutInflater();
    for (int i = 0; i < urls.length; i++) {
      View view = inflater.inflate(R.layout.item_pager_image_land, null, false);
      ImageView item = (ImageView) view.findViewById(com.simple.spiderman.R.id.image);
      GlideUtils.getInstance().loadImage(urls[i], item);
      // Effectively-final copy of the loop index, so each click lambda keeps its own page index.
      // For example, the third image opens the browser at index 2.
      int position = i;
      item.setOnClickListener(view1 -> {
        ImageBrowseWindow imageBrowseWindow = new ImageBrowseWindow(activity, position, urls);
        imageBrowseWindow.showPopupWindow(view);
      });
      dataList.add(view);
    }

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
    return urls.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Adds the same prebuilt view each time the page is shown. `destroyItem` must have removed it
    // first, or the view would still have a parent.
    container.addView(dataList.get(position), 0);
    return dataList.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view.equals(object);
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {

  }

  /**
   * Returning null means the pager keeps no adapter state across recreation.
   */
  @Override
  public Parcelable saveState() {
    return null;
  }

  @Override
  public void startUpdate(View container) {

  }
}

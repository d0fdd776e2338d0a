/*
 * Binds the pager view from the inflated layout into FragmentGroupViewPager.mPager, failing if
 * R.id.pager is absent. unbind clears that field and this binding, and a second unbind throws
 * IllegalStateException.
 */
package com.melbetra.forest.video.base.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class FragmentGroupViewPager_ViewBinding implements Unbinder {
  private FragmentGroupViewPager target;

  public FragmentGroupViewPager_ViewBinding(FragmentGroupViewPager target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FragmentGroupViewPager target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
  }
}

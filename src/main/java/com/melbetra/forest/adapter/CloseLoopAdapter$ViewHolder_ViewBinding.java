/*
 * Binds a close-loop alarm row's views into its holder and later releases them. The constructor
 * looks up each required view in the inflated row and stores it in the matching holder field.
 * Thirteen fields are bound. `image` and `tv_time` are resolved through the `com.simple.spiderman`
 * R class, and the rest through the app's own R class. `unbind` is the only way back, and it may
 * run once per binding.
 */
package com.melbetra.forest.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.simple.spiderman.R;

public class CloseLoopAdapter$ViewHolder_ViewBinding implements Unbinder {

  /**
   * Holder being filled. It is set to null by `unbind`, which is how a repeated `unbind` call is
   * detected.
   */
  private CloseLoopAdapter.ViewHolder target;

  /**
   * `findRequiredView` fails at bind time if an id is absent from `source`, so the row layout must
   * contain every id listed here. The quoted field names only label the error message.
   */
  public CloseLoopAdapter$ViewHolder_ViewBinding(CloseLoopAdapter.ViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.mCloseLoopImage = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.lay_close_loop_img, "field 'mCloseLoopImage'");
    target.mAlarmTypeText = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_alarm_type, "field 'mAlarmTypeText'", TextView.class);
    target.tv_deal_status = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_deal_status, "field 'tv_deal_status'", TextView.class);
    target.tv_car_infor = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_car_infor, "field 'tv_car_infor'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_speed = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_speed, "field 'tv_speed'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.tv_address, "field 'tv_address'", TextView.class);
    target.arrowRightImage = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.iv_arrow_right, "field 'arrowRightImage'", ImageView.class);
    target.arrowRightLay = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.rl_item_arrow_right, "field 'arrowRightLay'");
    target.safeLayView = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.lay_sofe_item, "field 'safeLayView'");
    target.fastDealView = Utils.findRequiredViewAsType(source, com.melbetra.forest.redforest.R.id.iv_fast_deal, "field 'fastDealView'", ImageView.class);
    target.fastDealLay = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.rl_item_fast_deal, "field 'fastDealLay'");
  }

  @Override
  public void unbind() {
    // Copies to a local before clearing the field, so the holder's fields can still be reached
    // after `this.target` is set to null.
    CloseLoopAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second `unbind` hits the null check above and throws instead of silently
    // nulling again.
    this.target = null;

    // Drops every view reference so the holder no longer keeps the row's view tree reachable.
    target.image = null;
    target.mCloseLoopImage = null;
    target.mAlarmTypeText = null;
    target.tv_deal_status = null;
    target.tv_car_infor = null;
    target.tv_time = null;
    target.tv_speed = null;
    target.tv_address = null;
    target.arrowRightImage = null;
    target.arrowRightLay = null;
    target.safeLayView = null;
    target.fastDealView = null;
    target.fastDealLay = null;
  }
}

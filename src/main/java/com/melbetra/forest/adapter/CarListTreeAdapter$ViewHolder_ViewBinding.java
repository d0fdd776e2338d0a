/*
 * Binds and releases the view fields of CarListTreeAdapter.ViewHolder. The constructor looks up
 * each view by id in the row view and stores it in the holder. unbind clears those fields and may
 * run only once.
 */
package com.melbetra.forest.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class CarListTreeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CarListTreeAdapter.ViewHolder target;

  public CarListTreeAdapter$ViewHolder_ViewBinding(CarListTreeAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent from the row layout or
    // the view is not of the expected type.
    target.carMark = Utils.findRequiredViewAsType(source, R.id.car_mark, "field 'carMark'", CheckBox.class);
    target.rootIcon = Utils.findRequiredViewAsType(source, R.id.id_treenode_icon, "field 'rootIcon'", ImageView.class);
    target.carLogo = Utils.findRequiredViewAsType(source, R.id.id_treenode_logo, "field 'carLogo'", ImageView.class);
    target.carCodeName = Utils.findRequiredViewAsType(source, R.id.id_treenode_label, "field 'carCodeName'", TextView.class);
    target.mTreeView = Utils.findRequiredView(source, R.id.treeview_item, "field 'mTreeView'");
  }

  @Override
  public void unbind() {
    CarListTreeAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carMark = null;
    target.rootIcon = null;
    target.carLogo = null;
    target.carCodeName = null;
    target.mTreeView = null;
  }
}

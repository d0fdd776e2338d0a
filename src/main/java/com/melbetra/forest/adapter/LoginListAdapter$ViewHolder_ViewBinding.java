/*
 * Binds a login history row's name label and delete button into its holder. `unbind` clears both
 * fields and throws if it is called a second time.
 */
package com.melbetra.forest.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class LoginListAdapter$ViewHolder_ViewBinding implements Unbinder {

  private LoginListAdapter.ViewHolder target;

  /**
   * Both ids are required. Binding fails immediately if the row layout lacks either one.
   */
  public LoginListAdapter$ViewHolder_ViewBinding(LoginListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.recordName = Utils.findRequiredViewAsType(source, R.id.login_record_name, "field 'recordName'", TextView.class);
    target.delRecord = Utils.findRequiredViewAsType(source, R.id.login_delete_record, "field 'delRecord'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated `unbind` is caught by the null check above.
    this.target = null;

    target.recordName = null;
    target.delRecord = null;
  }
}

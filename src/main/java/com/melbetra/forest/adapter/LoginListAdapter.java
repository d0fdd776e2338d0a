/*
 * Lists saved login records, either servers or users, in a drop-down style list with a delete
 * button per row. Rows are recycled through a ButterKnife-bound holder. The label is taken from
 * the record's type: server name for `ServerEntity`, user name for `UserEntity`. A delete tap
 * reports the row position to an optional `DeleteItemListener`, which decides what to remove.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbetra.forest.listener.DeleteItemListener;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.redforest.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginListAdapter<T> extends BaseAdapter {

  private final Context context;
  /**
   * Backing records. They may be of either entity type, and the type is checked per row at bind
   * time.
   */
  private List<T> mAdapterList;
  private DeleteItemListener mDeleteItemListener;

  public LoginListAdapter(Context context, List<T> adapterList) {
    this.context = context;
    this.mAdapterList = adapterList;
  }

  public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
    this.mDeleteItemListener = deleteItemListener;
  }

  @Override
  public int getCount() {
    return mAdapterList.size();
  }

  @Override
  public Object getItem(int position) {
    return mAdapterList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are just positions, so they change when records are removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.login_item, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Any record type other than the two entities gets an empty label.
    T o = mAdapterList.get(position);
    String name = "";
    if (o instanceof ServerEntity) {
      name = ((ServerEntity) o).getServerName();
    } else if (o instanceof UserEntity) {
      name = ((UserEntity) o).getUserName();
    }
    holder.recordName.setText(name);
    // The listener is looked up at tap time, so deletes are dropped while none is set. The
    // captured position is the one bound most recently to this row view.
    holder.delRecord.setOnClickListener(v -> {
      if (mDeleteItemListener == null) {
        return;
      }
      mDeleteItemListener.onDeleteItem(position);
    });

    // The row position is also stored in a map on the delete button's tag, under the key
    // `position`.
    final Map<String, Object> map = new HashMap<>();
    map.put("position", position);
    holder.delRecord.setTag(map);
    return convertView;
  }

  /**
   * Replaces only the list reference. Rows on screen change on the list's next redraw.
   */
  public void setAdapterList(List<T> adapterList) {
    this.mAdapterList = adapterList;
  }

  static class ViewHolder {
    @BindView(R.id.login_record_name) public TextView recordName;
    @BindView(R.id.login_delete_record) public ImageView delRecord;

    public ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }

}

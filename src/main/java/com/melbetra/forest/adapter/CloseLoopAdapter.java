/*
 * Renders a list of close-loop alarm records into rows, one `PathMap` per row, with recycled row
 * views. Each `getView` reads fields such as `hasEvidence`, `handle`, `alarmType`, `carLicense`
 * and `driverName` from the record and fills the holder's views. It also wires click areas to one
 * shared `OnCloseLoopListener`. The `isCollect` flag is shared by all rows and switches the
 * quick-deal icon and status visibility. `setCollect` redraws every row when it changes.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlideUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.StringUtil;

import java.util.List;

public class CloseLoopAdapter extends VTBaseAdapter {

  /**
   * Log tag for the per-row trace in `getView`.
   */
  private static final String TAG = CloseLoopAdapter.class.getSimpleName();
  private final Context mContext;
  /**
   * Collect mode for the whole list. It is read on every bind and passed through to the quick-deal
   * callback.
   */
  private boolean isCollect;
  /**
   * Optional callback. It is read at click time, so it may be set after rows are shown, and clicks
   * are ignored while it is null.
   */
  private OnCloseLoopListener onCloseLoopListener;

  public CloseLoopAdapter(Context context, List<PathMap> listEntity) {
    super(context, listEntity);
    this.mContext = context;
  }

  /**
   * Triggers a full rebind because every visible row's icon and visibility depend on this flag.
   */
  public void setCollect(boolean isCollected) {
    isCollect = isCollected;
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LogUtils.INSTANCE.d(TAG, "getView");
    ViewHolder viewHolder = null;
    // A new row is inflated only when there is nothing to recycle. Otherwise the holder stored in
    // the tag is reused, and every view below is reset for the new position.
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_close_loop, null);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // The arrow shows only when the record's `hasEvidence` equals 1. Any other value hides it.
    boolean hasEvidence = (datas.get(position).getInt("hasEvidence") == 1);
    viewHolder.arrowRightImage.setVisibility(hasEvidence ? View.VISIBLE : View.GONE);
    // The arrow area, the item body and the thumbnail all report the same
    // `safetyCenterListener(position)`. Rebinding a recycled row replaces these listeners, so each
    // click carries the row's current position.
    viewHolder.arrowRightLay.setOnClickListener(view -> {
      if (null != onCloseLoopListener) {
        onCloseLoopListener.safetyCenterListener(position);
      }
    });
    viewHolder.safeLayView.setOnClickListener(view -> {
      if (null != onCloseLoopListener) {
        onCloseLoopListener.safetyCenterListener(position);
      }
    });
    viewHolder.image.setOnClickListener(view -> {
      if (null != onCloseLoopListener) {
        onCloseLoopListener.safetyCenterListener(position);
      }
    });
    // In collect mode the quick-deal button shows the collect icon instead of the quick-deal icon.
    viewHolder.fastDealView.setImageResource(
        isCollect ? R.drawable.safety_collect_select : R.drawable.fast_deal);
    // The position is stored on the button's tag, and the same view is handed to
    // `fastDealListener` on click.
    viewHolder.fastDealView.setTag(position);
    // Effectively-final copy, so the lambda below can capture the holder.
    ViewHolder finalViewHolder = viewHolder;
    viewHolder.fastDealLay.setOnClickListener(view -> {
      if (null != onCloseLoopListener) {
        onCloseLoopListener.fastDealListener(position, finalViewHolder.fastDealView, isCollect);
      }
    });
    String imgUrl = datas.get(position).getString("img");
    // A placeholder is set before the async load, so a recycled row does not keep showing the
    // previous record's picture while the new URL loads.
    viewHolder.image.setImageResource(R.drawable.image_empty);
    GlideUtils.getInstance().loadImage(imgUrl, viewHolder.image);
    // `alarmType` is read as a float and truncated to an int for the name lookup. For example, 3.0
    // becomes 3.
    viewHolder.mAlarmTypeText.setText(StringUtil.getAlarmName(mContext,
        (int) datas.get(position).getFloat("alarmType")));
    // A handled record (`handle` == 1) shows the checked icon and shows quick-deal only in collect
    // mode. An unhandled record shows the alarm icon and always shows quick-deal.
    if (datas.get(position).getInt("handle") == 1) {
      drawableLeft(viewHolder.tv_deal_status, R.drawable.img_safety_checked);
      viewHolder.fastDealView.setVisibility(isCollect ? View.VISIBLE : View.GONE);
    } else {
      drawableLeft(viewHolder.tv_deal_status, R.drawable.img_safety_alarm);
      viewHolder.fastDealView.setVisibility(View.VISIBLE);
    }
    // The status text is hidden in collect mode whatever the handled state.
    viewHolder.tv_deal_status.setVisibility(isCollect ? View.GONE : View.VISIBLE);

    String carInfor = datas.get(position).getString("carLicense");
    String driver_name;
    // A null `driverName` falls back to the localized no-driver string. An empty string is shown
    // as is.
    if (datas.get(position).getString("driverName") == null) {
      driver_name = mContext.getResources().getString(R.string.gpsback_no_driver);
    } else {
      driver_name = datas.get(position).getString("driverName");
    }
    // For example, licence `A123` with driver `Lee` gives `A123( Lee )`.
    viewHolder.tv_car_infor.setText(String.format(
        "%s( %s )",
        carInfor, driver_name));
    viewHolder.tv_time.setText(
        datas.get(position).getString("startTime"));
    // The localized label is followed by the raw speed string and the KM/H unit, for example
    // `<label> 60 KM/H`.
    String speed = String.format("%s %s KM/H",
        mContext.getResources().getString(R.string.evidence_speed),
        datas.get(position).getString("speed"));
    viewHolder.tv_speed.setText(speed);
    viewHolder.tv_address.setText(datas.get(position).getString("location"));
    return convertView;
  }

  /**
   * Places the drawable at the text's start edge at its intrinsic size, with 10 px of padding
   * between icon and text.
   */
  private void drawableLeft(TextView view, int drawableIn) {
    final Drawable drawable = mContext.getResources().getDrawable(drawableIn);
    view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    view.setCompoundDrawablePadding(10);
  }

  /**
   * Holds one row's views. ButterKnife fills the annotated fields through the matching generated
   * binding class.
   */
  static class ViewHolder {
    @BindView(com.simple.spiderman.R.id.image)public ImageView image;
    @BindView(R.id.lay_close_loop_img)public View mCloseLoopImage;
    @BindView(R.id.tv_alarm_type)public TextView mAlarmTypeText;
    @BindView(R.id.tv_deal_status)
    public TextView tv_deal_status;
    @BindView(R.id.tv_car_infor)
    public TextView tv_car_infor;
    @BindView(com.simple.spiderman.R.id.tv_time)
    public TextView tv_time;
    @BindView(R.id.tv_speed)
    public TextView tv_speed;
    @BindView(R.id.tv_address)
    public TextView tv_address;
    @BindView(R.id.iv_arrow_right)
    public ImageView arrowRightImage;
    @BindView(R.id.rl_item_arrow_right)
    public View arrowRightLay;
    @BindView(R.id.lay_sofe_item)
    public View safeLayView;
    @BindView(R.id.iv_fast_deal)
    public ImageView fastDealView;
    @BindView(R.id.rl_item_fast_deal)
    public View fastDealLay;

    public ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }

  public void setOnCloseLoopListener(OnCloseLoopListener onCloseLoopListener) {
    this.onCloseLoopListener = onCloseLoopListener;
  }

  /**
   * Row actions reported to the screen that owns the list. Positions index into the adapter's data
   * list.
   */
  public interface OnCloseLoopListener {
    /**
     * 快速处理
     */
    void fastDealListener(int position, View view, boolean isCollect);

    /**
     * 查看安全中心详情
     */
    void safetyCenterListener(int position);
  }
}

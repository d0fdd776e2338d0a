/*
 * A popup shown under an anchor view that offers two quick actions for one connected-car entry:
 * sending text or starting an intercom. The constructor inflates the layout and sizes the window
 * to a quarter of the screen width and twice a dimension resource in height. It then wires the two
 * buttons, and each one dismisses the popup before passing the stored entity to the listener.
 * showPopupWindow toggles: it shows the popup when hidden and dismisses it when showing.
 */
package com.melbetra.forest.activesafe.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.redforest.R;

public class FastDealWindow extends PopupWindow {

    private static final String TAG = FastDealWindow.class.getSimpleName();
    private View mFastDealView;
    private Activity mContext;

    private ConnectedCarInfoEntity mInfoEntity;

    private OnFastDealListener onFastDealListener;

    public void setOnFastDealListener(OnFastDealListener onFastDealListener) {
        this.onFastDealListener = onFastDealListener;
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; the Activity supplies
     * the window manager used for sizing in init.
     */
    FastDealWindow(Context context, ConnectedCarInfoEntity infoEntity) {
        mContext = (Activity) context;
        this.mInfoEntity = infoEntity;
        init();
    }

    private void init() {
        mFastDealView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_window_fastdeal, null);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The cast applies before the doubling, so a dimension of 45.6 px becomes 45 and then 90.
        int height = (int) mContext.getResources().getDimension(R.dimen.alarm_all_height) * 2;
        // 设置view
        super.setContentView(mFastDealView);
        // 设置宽和高
        super.setWidth(width / 4);
        super.setHeight(height);
        // 设置点击外部界面dismiss
        super.setTouchable(true);
        super.setOutsideTouchable(true);
        // 设置背景，点击外部不会接受事件
        super.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画
        super.setAnimationStyle(R.style.markPopWindow);
        super.update();
        initViews();
    }

    private void initViews() {
        // The listener field is read at click time, so a listener set after construction still
        // gets clicks; with no listener a click only closes the popup.
        mFastDealView.findViewById(R.id.btn_fastdeal_text).setOnClickListener(view -> {
            dismiss();
            if (onFastDealListener != null)
                onFastDealListener.onSendText(mInfoEntity);
        });
        mFastDealView.findViewById(R.id.btn_fastdeal_talk).setOnClickListener(view -> {
            dismiss();
            if (onFastDealListener != null)
                onFastDealListener.onInterCom(view, mInfoEntity);
        });
    }

    /**
     * 显示popWindow
     */
    public void showPopupWindow(View view) {
        // The offsets are 20 px right of and below the anchor's bottom-left corner, so a second
        // call on the same anchor closes the popup.
        if (!this.isShowing())
            //设置显示位置
            showAsDropDown(view, 20, 20);
        else dismiss();
    }

    public interface OnFastDealListener {

        void onSendText(ConnectedCarInfoEntity entity);

        void onInterCom(View view, ConnectedCarInfoEntity entity);
    }
}

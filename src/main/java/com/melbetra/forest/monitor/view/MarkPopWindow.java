/*
 * Shows a bottom popup, full screen width and half its height, with a vehicle's name, speed, time,
 * alarm and address, plus action entries whose visibility follows user permissions and setup
 * flags. Entry clicks are forwarded to an OnActionListener that the owner sets; several entries
 * also dismiss the popup and post a HideMarkerOuter event on EventBus. After construction,
 * updateView, updateLocation and setPosition refresh the shown data. Navigation opens a
 * MapNavPopWindow only once setPosition has stored coordinates that are not both zero, and dismiss
 * also closes that window.
 */
package com.melbetra.forest.monitor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.version.VersionHolder;
import com.symetia.rmmapdemo.utils.LogManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 车标对话框
 */
public class MarkPopWindow extends PopupWindow implements View.OnTouchListener {
    private static final String TAG = MarkPopWindow.class.getSimpleName();

    private final Activity mContext;
    private final ConnectedCarInfoEntity mInfoEntity;
    private final Node mNode;

    private View mMarkerPopView;
    private TextView mPositionTextView;
    private TextView speedTextView;
    private TextView alarmTextView;
    private LinearLayout alarmLayout;
    private TextView timeTextView;
    private double lat;
    private double lng;

    private OnActionListener onActionListener;
    private MapNavPopWindow mapNavPopWindow;

    /**
     * init runs here, so the views exist and updateView has filled them before the constructor
     * returns.
     */
    MarkPopWindow(Activity context, ConnectedCarInfoEntity infoEntity, Node node) {
        super();
        mContext = context;
        mInfoEntity = infoEntity;
        mNode = node;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMarkerPopView = inflater.inflate(R.layout.map_mark_pop_window, null);
        // The listener is never removed, so it logs the laid-out size after every layout pass, not
        // just the first.
        mMarkerPopView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int width = mMarkerPopView.getWidth();
            int height = mMarkerPopView.getHeight();
            LogManager.d(TAG, "width == " + width + ", height == " + height);
        });
        DisplayMetrics outMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        // No measure pass has run on the freshly inflated view yet, so this logs 0.
        LogManager.d(TAG, "getMeasuredHeight == " + mMarkerPopView.getMeasuredHeight());
        setContentView(mMarkerPopView);
        // On a 1080x2340 display the popup is 1080 wide and 1170 high.
        setWidth(width);
        setHeight(((int) (height * 0.5)));
        setTouchable(true);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.markPopWindow);
        update();
        initViews();
    }

    private void initViews() {
        TextView titleText = mMarkerPopView.findViewById(R.id.pop_title);
        titleText.setText(mInfoEntity.getDeviceName());

        mPositionTextView = mMarkerPopView.findViewById(R.id.pop_position_content);
        speedTextView = mMarkerPopView.findViewById(R.id.pop_speed_content);
        alarmTextView = mMarkerPopView.findViewById(R.id.pop_alarmtype_content);
        alarmLayout = mMarkerPopView.findViewById(R.id.alarmtime_layout);
        timeTextView = mMarkerPopView.findViewById(R.id.pop_time_content);
        // Speed, time and alarm are filled from the constructor's entity; the address stays empty
        // until updateLocation is called.
        updateView(mInfoEntity);

        LinearLayout popPlaybackLayout = mMarkerPopView.findViewById(R.id.lay_pop_playback);
        // Playback is hidden when the active safety port is -1, or when the user has neither the
        // open-back nor the track-back permission; otherwise it is shown.
        popPlaybackLayout.setVisibility((-1 == ServerUtils.getInstance().getActiveSafetyPort() ||
                (!UserPower.Companion.get().isOpenBack() && !UserPower.Companion.get().isTrackBack())) ?
                View.GONE : View.VISIBLE);
        popPlaybackLayout.setOnClickListener(view -> {
            // Every action is a no-op until setOnActionListener has been called.
            if (onActionListener == null) {
                return;
            }
            onActionListener.onPlayBack(mNode);
        });
        LinearLayout popSendTextLayout = mMarkerPopView.findViewById(R.id.lay_pop_sendtext);
        popSendTextLayout.setVisibility(UserPower.Companion.get().isSendText() ? View.VISIBLE : View.GONE);
        popSendTextLayout.setOnClickListener(view -> {
            if (onActionListener == null) {
                return;
            }
            onActionListener.onSendText(mInfoEntity);
        });
        LinearLayout popCaptureLayout = mMarkerPopView.findViewById(R.id.lay_pop_capture);
        // The capture entry is always hidden and gets no click handler.
        popCaptureLayout.setVisibility(View.GONE);
        LinearLayout popTalkLayout = mMarkerPopView.findViewById(R.id.lay_pop_talk);
        popTalkLayout.setVisibility(UserPower.Companion.get().isTalk() ? View.VISIBLE : View.GONE);
        //设置交谈点击
        popTalkLayout.setOnClickListener(view -> {
            if (onActionListener == null) {
                return;
            }
            onActionListener.onInterCom(popTalkLayout, mInfoEntity);
        });

        View videoLayout = mMarkerPopView.findViewById(R.id.rl_real_video);
        videoLayout.setVisibility(UserPower.Companion.get().isOpenVideo() ? View.VISIBLE : View.GONE);
        Button videoButton = mMarkerPopView.findViewById(R.id.btn_map_pop_video);
        videoButton.setOnClickListener(v -> {
            // The popup closes even when no listener is set, because dismiss runs before the null
            // check.
            dismiss();
            if (onActionListener == null) {
                return;
            }
            onActionListener.onPlayVideo(mInfoEntity);
        });
        mMarkerPopView.setOnTouchListener(this);
        // Both top views close the popup and post HideMarkerOuter for EventBus subscribers.
        mMarkerPopView.findViewById(R.id.tv_marker_top_empty).setOnClickListener(view -> {
            dismiss();
            EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        });
        mMarkerPopView.findViewById(R.id.tv_marker_top_view).setOnClickListener(view -> {
            dismiss();
            EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        });

        mMarkerPopView.findViewById(R.id.lay_pop_navigation).setVisibility(
                VersionHolder.INSTANCE.getSetup().showMapNavigation() ? View.VISIBLE : View.GONE);
        // Dismissing first also closes any open navigation window; showMapNavPopWindow then shows
        // it again.
        mMarkerPopView.findViewById(R.id.lay_pop_navigation).setOnClickListener(view -> {
            dismiss();
            EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
            //地图导航
            showMapNavPopWindow();
        });
    }

    /**
     * 地图导航
     */
    private void showMapNavPopWindow() {
        // Only the pair (0, 0) is skipped, which is also the default before setPosition is called;
        // a position such as (0, 116.4) still opens navigation.
        if (0D == lat && 0D == lng) {
            return;
        }
        // The navigation window is built anew each time with the latest coordinates and address.
        mapNavPopWindow = new MapNavPopWindow(mContext, lat, lng, mPositionTextView.getText().toString());
        mapNavPopWindow.showPopupWindow();
    }

    /**
     * 隐藏地图导航
     */
    private void dismissMapNavPopWindow() {
        if (mapNavPopWindow != null && mapNavPopWindow.isShowing()) {
            mapNavPopWindow.dismiss();
        }
    }

    @SuppressLint("DefaultLocale")
    void updateView(ConnectedCarInfoEntity infoEntity) {
        // The raw speed is divided by 10 and printed through %s, then " KM/H" is appended. This
        // happens before the null check below.
        String strSpeed = String.format("%s KM/H", infoEntity.getSpeed() / 10);
        // Returns while the text fields are not yet found; alarmTextView is not part of this
        // check.
        if (speedTextView == null || timeTextView == null || alarmLayout == null) {
            return;
        }
        LogManager.d("updateView", "mInfoEntity == " + infoEntity.toString());
        // Each update is posted to the view's message queue, so callers on other threads do not
        // touch the views directly, and the text changes only after the current UI message
        // finishes.
        speedTextView.post(() -> speedTextView.setText(strSpeed));
        // A time of "0" is shown as empty text.
        timeTextView.post(() -> timeTextView.setText("0".equals(infoEntity.getTime()) ? "" : infoEntity.getTime()));
        alarmLayout.post(() -> {
            // An alarm type of -1 means no alarm. The alarm row is visible only when the type is
            // not -1 and StringUtil returns a non-empty name for it.
            boolean alarmFlag = -1 != infoEntity.getAlarmType();
            String alarmName = StringUtil.getAlarmName(mContext, infoEntity.getAlarmType());
            alarmLayout.setVisibility(alarmFlag && StringUtil.isNotEmpty(alarmName) ? View.VISIBLE : View.GONE);
            alarmTextView.setText(alarmName);
        });
    }

    void updateLocation(String locationName) {
        // Posted like the fields in updateView. This text is also the address later handed to the
        // navigation window.
        mPositionTextView.post(() -> mPositionTextView.setText(locationName));
    }

    void setPosition(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Toggles: a call while the popup is showing dismisses it instead of showing it again.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The navigation window is closed first so it does not stay on screen after the marker
        // popup goes.
        dismissMapNavPopWindow();
        super.dismiss();
    }

    void setOnActionListener(OnActionListener actionListener) {
        onActionListener = actionListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        LogManager.d(TAG, "onTouch");
        // Returning false leaves the touch unconsumed, so the child views' click listeners still
        // receive it.
        return false;
    }

    /**
     * Callbacks come from click handlers on the popup's views, and only after setOnActionListener
     * has supplied an implementation.
     */
    public interface OnActionListener {
        /**
         * 对讲回调
         *
         * @param view v
         * @param carInfo 车辆信息
         */
        void onInterCom(View view, ConnectedCarInfoEntity carInfo);

        /**
         * 实时视频
         *
         * @param carInfo 车辆信息
         */
        void onPlayVideo(ConnectedCarInfoEntity carInfo);

        /**
         * 发送文字
         *
         * @param carInfo 车辆信息
         */
        void onSendText(ConnectedCarInfoEntity carInfo);

        /**
         * 回放
         *
         * @param node 车辆信息
         */
        void onPlayBack(Node node);
    }
}

package com.melbetra.forest.activesafe.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.redforest.R;

/**
 * Links the fragment's annotated fields and click handlers to views in the inflated layout. The
 * constructor binds every view, and unbind() clears every reference. Each listener field is kept
 * only so that unbind() can detach its listener.
 */
public class ActiveSafetyFragment_ViewBinding implements Unbinder {
    private ActiveSafetyFragment target;
    private View view7f080042;
    private View view7f080045;
    private View view7f080135;
    private View view7f0800af;
    private View view7f0801a2;
    private View view7f0801a8;
    private View view7f0801ab;
    private View view7f0801a6;
    private View view7f0801a9;
    private View view7f0801a4;
    private View view7f0801a7;
    private View view7f0801a3;
    private View view7f0801aa;
    private View view7f0801a5;
    private View view7f0801a1;
    private View view7f08003c;

    /**
     * Every lookup is "required", so a layout that lacks any of these ids fails here, naming the
     * field or method in the message. Nothing is ever bound halfway. Call this only after the
     * fragment's view has been inflated into source.
     */
    public ActiveSafetyFragment_ViewBinding(final ActiveSafetyFragment target, View source) {
        this.target = target;

        View view;
        target.mRefreshListView = Utils.findRequiredViewAsType(source, R.id.active_safety_listview, "field 'mRefreshListView'", PullToRefreshListView.class);
        target.mSearchLayout = Utils.findRequiredView(source, R.id.lay_search, "field 'mSearchLayout'");
        target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEdit'", EditText.class);
        target.mFilterHandledBox = Utils.findRequiredViewAsType(source, R.id.checkbox_filter_handled, "field 'mFilterHandledBox'", CheckBox.class);
        target.mAlarmTypeRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_alarmtype, "field 'mAlarmTypeRadioGroup'", RadioGroup.class);
        target.mAlarmTypeView = Utils.findRequiredView(source, R.id.hs_alarm_type, "field 'mAlarmTypeView'");
        // The variable view is reused for each click target. Each one is copied into its own field
        // right away, because unbind() needs every instance and not just the last.
        view = Utils.findRequiredView(source, R.id.btn_evidence_center, "method 'evidenceCenter'");
        view7f080042 = view;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so a fast double tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.evidenceCenter(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_favorite, "method 'favorite'");
        view7f080045 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.favorite(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.linear_empty, "method 'linearEmpty'");
        view7f080135 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.linearEmpty(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.evidence_search_imageview, "method 'searchEvidence'");
        view7f0800af = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchEvidence(p0);
            }
        });
        // The alarm-type buttons each carry their own click handler, not a group checked-change
        // callback. Each handler receives the clicked view.
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_all_type, "method 'searchByAllType'");
        view7f0801a2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByAllType(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_forward_collision, "method 'searchByForwardCollision'");
        view7f0801a8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByForwardCollision(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_vehicle_deviation, "method 'searchByVehicleDeviation'");
        view7f0801ab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByVehicleDeviation(p0);
            }
        });
        // The method string must match the handler name on the fragment, spelling included.
        // Renaming only one side breaks the lookup message, not the binding.
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_early_vehicle_distance, "method 'searchByEarchVehicleDistance'");
        view7f0801a6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByEarchVehicleDistance(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_pedestrian_collision, "method 'searchByPedestrianCollision'");
        view7f0801a9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByPedestrianCollision(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_change_early, "method 'searchByChangeEarly'");
        view7f0801a4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByChangeEarly(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_fatigue_driving, "method 'searchByFatigueDriving'");
        view7f0801a7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByFatigueDriving(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_callphone, "method 'searchByCallPhone'");
        view7f0801a3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByCallPhone(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_smoking, "method 'searchBySmoking'");
        view7f0801aa = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchBySmoking(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_distraction, "method 'searchByDistraction'");
        view7f0801a5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByDistraction(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_abnormal, "method 'searchByAbnormal'");
        view7f0801a1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByAbnormal(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_active_safety_custom, "method 'showTimerSelect'");
        view7f08003c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showTimerSelect(p0);
            }
        });
    }

    /**
     * Calling this a second time throws, because target was set to null on the first call. The
     * fragment should therefore unbind exactly once per view lifetime.
     */
    @Override
    public void unbind() {
        ActiveSafetyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the views are released, so any later unbind() hits the guard
        // above and does not touch null view fields.
        this.target = null;
        target.mRefreshListView = null;
        target.mSearchLayout = null;
        target.mSearchEdit = null;
        target.mFilterHandledBox = null;
        target.mAlarmTypeRadioGroup = null;
        target.mAlarmTypeView = null;
        // Each listener is detached before its field is dropped. Otherwise the view would still
        // hold the anonymous listener, and through it the fragment, after unbinding.
        view7f080042.setOnClickListener(null);
        view7f080042 = null;
        view7f080045.setOnClickListener(null);
        view7f080045 = null;
        view7f080135.setOnClickListener(null);
        view7f080135 = null;
        view7f0800af.setOnClickListener(null);
        view7f0800af = null;
        view7f0801a2.setOnClickListener(null);
        view7f0801a2 = null;
        view7f0801a8.setOnClickListener(null);
        view7f0801a8 = null;
        view7f0801ab.setOnClickListener(null);
        view7f0801ab = null;
        view7f0801a6.setOnClickListener(null);
        view7f0801a6 = null;
        view7f0801a9.setOnClickListener(null);
        view7f0801a9 = null;
        view7f0801a4.setOnClickListener(null);
        view7f0801a4 = null;
        view7f0801a7.setOnClickListener(null);
        view7f0801a7 = null;
        view7f0801a3.setOnClickListener(null);
        view7f0801a3 = null;
        view7f0801aa.setOnClickListener(null);
        view7f0801aa = null;
        view7f0801a5.setOnClickListener(null);
        view7f0801a5 = null;
        view7f0801a1.setOnClickListener(null);
        view7f0801a1 = null;
        view7f08003c.setOnClickListener(null);
        view7f08003c = null;
    }
}

/*
 * Connects an ActiveSafetyFragment to its inflated layout. The constructor looks up six views and
 * stores them in the fragment's fields. It then attaches a click listener to sixteen more views,
 * each forwarding the clicked view to one fragment method. Those sixteen views are also kept in
 * this object's own fields so that unbind can detach their listeners. unbind clears the fragment's
 * fields and this object's view references, and it may run only once.
 */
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

public class ActiveSafetyFragment_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the fragment's fields; unbind sets it to null, and that null is
     * what marks the bindings as already cleared.
     */
    private ActiveSafetyFragment target;
    /**
     * This and the following View fields are kept only so unbind can remove the click listeners;
     * the fragment never sees them.
     */
    private View evidenceCenterView;
    private View favoriteView;
    private View emptyView;
    private View searchView;
    private View allTypeView;
    private View forwardCollisionView;
    private View vehicleDeviationView;
    private View vehicleDistanceView;
    private View pedestrianCollisionView;
    private View changeEarlyView;
    private View fatigueDrivingView;
    private View callPhoneView;
    private View smokingView;
    private View distractionView;
    private View abnormalView;
    private View timeSelectView;

    /**
     * Every lookup fails at once with an exception if its id is not in source, and the quoted
     * description names the field or method in the message. So the layout must contain all
     * twenty-two ids, or binding stops at the first missing one.
     */
    public ActiveSafetyFragment_ViewBinding(final ActiveSafetyFragment target, View source) {
        this.target = target;

        View view;
        // The AsType lookups also check the widget class, so a layout whose view has another type
        // fails here instead of at first use in the fragment.
        target.mRefreshListView = Utils.findRequiredViewAsType(source, R.id.active_safety_listview, "field 'mRefreshListView'", PullToRefreshListView.class);
        // These two are bound as plain View, so the fragment can only use View methods on them
        // without casting.
        target.mSearchLayout = Utils.findRequiredView(source, R.id.lay_search, "field 'mSearchLayout'");
        target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEdit'", EditText.class);
        target.mFilterHandledBox = Utils.findRequiredViewAsType(source, R.id.checkbox_filter_handled, "field 'mFilterHandledBox'", CheckBox.class);
        target.mAlarmTypeRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_alarmtype, "field 'mAlarmTypeRadioGroup'", RadioGroup.class);
        target.mAlarmTypeView = Utils.findRequiredView(source, R.id.hs_alarm_type, "field 'mAlarmTypeView'");
        // Each click binding follows the same three steps: look up the view into the reused local,
        // remember it in a field for unbind, then attach the listener.
        view = Utils.findRequiredView(source, R.id.btn_evidence_center, "method 'evidenceCenter'");
        evidenceCenterView = view;
        // Butter Knife's debouncing listener keeps one shared enabled flag for all of its
        // instances. After a click is handled, further clicks on any debounced view, not just this
        // one, are dropped until the main thread resets the flag.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed straight through, so the fragment method receives the
                // button itself.
                target.evidenceCenter(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_favorite, "method 'favorite'");
        favoriteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.favorite(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.linear_empty, "method 'linearEmpty'");
        emptyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.linearEmpty(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.evidence_search_imageview, "method 'searchEvidence'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchEvidence(p0);
            }
        });
        // The alarm-type radio buttons get click listeners rather than checked-change listeners.
        // Their search methods therefore also run when the user taps a button that is already
        // checked.
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_all_type, "method 'searchByAllType'");
        allTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByAllType(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_forward_collision, "method 'searchByForwardCollision'");
        forwardCollisionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByForwardCollision(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_vehicle_deviation, "method 'searchByVehicleDeviation'");
        vehicleDeviationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByVehicleDeviation(p0);
            }
        });
        // The id and field of this button speak of vehicle distance, but the handler is
        // searchByFrontDistance; follow the handler name when tracing this filter into the
        // fragment.
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_early_vehicle_distance, "method 'searchByFrontDistance'");
        vehicleDistanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByFrontDistance(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_pedestrian_collision, "method 'searchByPedestrianCollision'");
        pedestrianCollisionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByPedestrianCollision(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_change_early, "method 'searchByChangeEarly'");
        changeEarlyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByChangeEarly(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_fatigue_driving, "method 'searchByFatigueDriving'");
        fatigueDrivingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByFatigueDriving(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_callphone, "method 'searchByCallPhone'");
        callPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByCallPhone(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_smoking, "method 'searchBySmoking'");
        smokingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchBySmoking(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_distraction, "method 'searchByDistraction'");
        distractionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByDistraction(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rb_alarmtype_abnormal, "method 'searchByAbnormal'");
        abnormalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByAbnormal(p0);
            }
        });
        // The custom-time button is stored as timeSelectView and opens the fragment's
        // showTimerSelect.
        view = Utils.findRequiredView(source, R.id.btn_active_safety_custom, "method 'showTimerSelect'");
        timeSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showTimerSelect(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before any other work, so a
        // second call throws instead of touching views that were already released.
        ActiveSafetyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clearing the fragment's fields keeps the fragment from holding the old view tree after
        // its views are gone.
        target.mRefreshListView = null;
        target.mSearchLayout = null;
        target.mSearchEdit = null;
        target.mFilterHandledBox = null;
        target.mAlarmTypeRadioGroup = null;
        target.mAlarmTypeView = null;
        // Each listener is removed before the reference is dropped, so the views no longer hold
        // the anonymous listeners. These fields are all non-null here because the constructor
        // either set every one of them or threw.
        evidenceCenterView.setOnClickListener(null);
        evidenceCenterView = null;
        favoriteView.setOnClickListener(null);
        favoriteView = null;
        emptyView.setOnClickListener(null);
        emptyView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        allTypeView.setOnClickListener(null);
        allTypeView = null;
        forwardCollisionView.setOnClickListener(null);
        forwardCollisionView = null;
        vehicleDeviationView.setOnClickListener(null);
        vehicleDeviationView = null;
        vehicleDistanceView.setOnClickListener(null);
        vehicleDistanceView = null;
        pedestrianCollisionView.setOnClickListener(null);
        pedestrianCollisionView = null;
        changeEarlyView.setOnClickListener(null);
        changeEarlyView = null;
        fatigueDrivingView.setOnClickListener(null);
        fatigueDrivingView = null;
        callPhoneView.setOnClickListener(null);
        callPhoneView = null;
        smokingView.setOnClickListener(null);
        smokingView = null;
        distractionView.setOnClickListener(null);
        distractionView = null;
        abnormalView.setOnClickListener(null);
        abnormalView = null;
        timeSelectView.setOnClickListener(null);
        timeSelectView = null;
    }
}

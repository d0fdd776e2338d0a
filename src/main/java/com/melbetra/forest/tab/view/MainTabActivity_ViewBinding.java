/*
 * Connects MainTabActivity's layout views to its fields and routes their events to its methods,
 * searching whatever root view it is given. The constructor looks up each view by id and assigns
 * it to the activity. It installs click listeners that call searchEdit, searchByKey and refresh,
 * and points all five tab radio buttons at OnCheckedChangeListener. Views that carry listeners are
 * also kept in this object's own fields so unbind can detach them. unbind may run only once;
 * afterwards every field it bound on the activity is null.
 */
package com.melbetra.forest.tab.view;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.redforest.R;

public class MainTabActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; it becomes null once unbind has run, which is how a second unbind call
     * is detected.
     */
    private MainTabActivity target;

    /**
     * These views received a listener and are kept only so unbind can remove it, because unbind
     * nulls the activity's own fields before it gets to the listeners.
     */
    private View searchImageView;
    private View searchEditText;
    private View refreshButton;
    private View realTimeButton;
    private View realBackButton;
    private View sofetyButton;
    private View realVideoButton;
    private View settingButton;

    /**
     * Binds against the window's decor view, so every id is searched across the whole window; the
     * activity's content must already be set or the required lookups fail.
     */
    public MainTabActivity_ViewBinding(MainTabActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainTabActivity_ViewBinding(final MainTabActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired call throws if the id is missing from source, and the quoted text
        // names the field or method in that error; castView fails the same way when the view is
        // not of the requested class.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        view = Utils.findRequiredView(source, R.id.carlist_search_et, "field 'mSearchEditText' and method 'searchEdit'");
        target.mSearchEditText = Utils.castView(view, R.id.carlist_search_et, "field 'mSearchEditText'", EditText.class);
        searchEditText = view;
        // The debouncing listener drops clicks that arrive before it re-enables itself on the main
        // thread, so a quick double tap calls searchEdit once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchEdit(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.carlist_search_imageview, "field 'mSearchImageView' and method 'searchByKey'");
        target.mSearchImageView = Utils.castView(view, R.id.carlist_search_imageview, "field 'mSearchImageView'", ImageView.class);
        searchImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchByKey(p0);
            }
        });
        target.mSearchListView = Utils.findRequiredViewAsType(source, R.id.car_search_listView, "field 'mSearchListView'", ListView.class);
        target.mTreeListView = Utils.findRequiredViewAsType(source, R.id.car_listView, "field 'mTreeListView'", PullToRefreshListView.class);
        view = Utils.findRequiredView(source, R.id.carlist_refresh, "field 'mRefreshButton' and method 'refresh'");
        target.mRefreshButton = Utils.castView(view, R.id.carlist_refresh, "field 'mRefreshButton'", Button.class);
        refreshButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.refresh(p0);
            }
        });
        // The five tab buttons share one checked-change handler, which tells them apart by id.
        CompoundButton.OnCheckedChangeListener tabListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // Fires for unchecks as well as checks: switching tabs in the radio group gives
                // one call with p1 true for the new tab and one with p1 false for the tab being
                // left, so the activity must act on p1.
                target.OnCheckedChangeListener(p0, p1);
            }
        };
        view = Utils.findRequiredView(source, R.id.rb_realtime, "field 'mRealTimeButton' and method 'OnCheckedChangeListener'");
        target.mRealTimeButton = Utils.castView(view, R.id.rb_realtime, "field 'mRealTimeButton'", RadioButton.class);
        realTimeButton = view;
        ((CompoundButton) view).setOnCheckedChangeListener(tabListener);
        view = Utils.findRequiredView(source, R.id.rb_realback, "field 'mRealBackButton' and method 'OnCheckedChangeListener'");
        target.mRealBackButton = Utils.castView(view, R.id.rb_realback, "field 'mRealBackButton'", RadioButton.class);
        realBackButton = view;
        ((CompoundButton) view).setOnCheckedChangeListener(tabListener);
        view = Utils.findRequiredView(source, R.id.rb_sofety, "field 'mSofetyButton' and method 'OnCheckedChangeListener'");
        target.mSofetyButton = Utils.castView(view, R.id.rb_sofety, "field 'mSofetyButton'", RadioButton.class);
        sofetyButton = view;
        ((CompoundButton) view).setOnCheckedChangeListener(tabListener);
        view = Utils.findRequiredView(source, R.id.rb_realvideo, "field 'mRealVideoButton' and method 'OnCheckedChangeListener'");
        target.mRealVideoButton = Utils.castView(view, R.id.rb_realvideo, "field 'mRealVideoButton'", RadioButton.class);
        realVideoButton = view;
        ((CompoundButton) view).setOnCheckedChangeListener(tabListener);
        view = Utils.findRequiredView(source, R.id.rb_setting, "field 'mSettingButton' and method 'OnCheckedChangeListener'");
        target.mSettingButton = Utils.castView(view, R.id.rb_setting, "field 'mSettingButton'", RadioButton.class);
        settingButton = view;
        ((CompoundButton) view).setOnCheckedChangeListener(tabListener);
        // Bound as a plain View with no cast, so any view type at this id is accepted.
        target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
        target.mTabRadioGroup = Utils.findRequiredViewAsType(source, R.id.tab_radio_group, "field 'mTabRadioGroup'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        // target is copied to a local before the field is nulled, so a repeated call throws
        // instead of clearing twice, while the local still reaches the activity's fields.
        MainTabActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDrawerLayout = null;
        target.mSearchEditText = null;
        target.mSearchImageView = null;
        target.mSearchListView = null;
        target.mTreeListView = null;
        target.mRefreshButton = null;
        target.mRealTimeButton = null;
        target.mRealBackButton = null;
        target.mSofetyButton = null;
        target.mRealVideoButton = null;
        target.mSettingButton = null;
        target.mProgressView = null;
        target.mTabRadioGroup = null;

        // The tab buttons are stored as plain View, so they are cast back to CompoundButton to
        // clear their listeners.
        searchEditText.setOnClickListener(null);
        searchEditText = null;
        searchImageView.setOnClickListener(null);
        searchImageView = null;
        refreshButton.setOnClickListener(null);
        refreshButton = null;
        ((CompoundButton) realTimeButton).setOnCheckedChangeListener(null);
        realTimeButton = null;
        ((CompoundButton) realBackButton).setOnCheckedChangeListener(null);
        realBackButton = null;
        ((CompoundButton) sofetyButton).setOnCheckedChangeListener(null);
        sofetyButton = null;
        ((CompoundButton) realVideoButton).setOnCheckedChangeListener(null);
        realVideoButton = null;
        ((CompoundButton) settingButton).setOnCheckedChangeListener(null);
        settingButton = null;
    }
}

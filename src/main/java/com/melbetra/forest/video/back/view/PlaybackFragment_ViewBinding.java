/*
 * Wires a PlaybackFragment to its layout: the constructor looks up each required view by id,
 * stores it in the fragment's fields and attaches debouncing click listeners that forward to the
 * fragment's handler methods. The four clicked views are also kept here so that unbind can detach
 * their listeners. Unbind runs after the constructor and only once; it nulls the fragment's fields
 * and the listener references.
 */
package com.melbetra.forest.video.back.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;
import com.symetia.calendar.view.CalendarView;

/**
 * Binds the calendar screen's views and its four click handlers; unbind undoes all of it once.
 */
public class PlaybackFragment_ViewBinding implements Unbinder {
    private PlaybackFragment target;

    /**
     * Kept only so unbind can remove the listeners; the fragment's own fields may point to the
     * same views.
     */
    private View playView;
    private View gpsView;
    private View dateView;
    private View menuView;

    public PlaybackFragment_ViewBinding(final PlaybackFragment target, View source) {
        // The target reference doubles as the bound flag: unbind sets it to null and refuses to
        // run again.
        this.target = target;

        View view;
        target.mDeviceNameText = Utils.findRequiredViewAsType(source, R.id.tv_playback_device_name, "field 'mDeviceNameText'", TextView.class);
        // findRequiredView throws an exception naming this field and method when the layout lacks
        // the id, so a layout mismatch shows up at bind time.
        view = Utils.findRequiredView(source, R.id.btn_playback_video, "field 'mPlayButton' and method 'playBackVideo'");
        target.mPlayButton = Utils.castView(view, R.id.btn_playback_video, "field 'mPlayButton'", Button.class);
        playView = view;
        // The debouncing listener drops a click that comes right after another, so a quick double
        // tap does not start playback twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBackVideo(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_playback_gps, "field 'mGpsPlayButton' and method 'playBackGps'");
        target.mGpsPlayButton = Utils.castView(view, R.id.btn_playback_gps, "field 'mGpsPlayButton'", Button.class);
        gpsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBackGps(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_playback_current_date, "field 'mDateButton' and method 'playBackSelectedDate'");
        target.mDateButton = Utils.castView(view, R.id.btn_playback_current_date, "field 'mDateButton'", Button.class);
        dateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playBackSelectedDate(p0);
            }
        });
        target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendarView'", CalendarView.class);
        target.mPlayBackVideoView = Utils.findRequiredView(source, R.id.ll_playback_video, "field 'mPlayBackVideoView'");
        target.mPlayBackTrackView = Utils.findRequiredView(source, R.id.ll_playback_gps, "field 'mPlayBackTrackView'");
        // The menu button is bound only to a click method, with no field.
        view = Utils.findRequiredView(source, R.id.title_video_left_menu, "method 'toggleMenu'");
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toggleMenu(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PlaybackFragment target = this.target;
        // A second unbind fails here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDeviceNameText = null;
        target.mPlayButton = null;
        target.mGpsPlayButton = null;
        target.mDateButton = null;
        target.mCalendarView = null;
        target.mPlayBackVideoView = null;
        target.mPlayBackTrackView = null;

        // Clearing the listeners drops the anonymous classes that hold the fragment, so the views
        // no longer reference it.
        playView.setOnClickListener(null);
        playView = null;
        gpsView.setOnClickListener(null);
        gpsView = null;
        dateView.setOnClickListener(null);
        dateView = null;
        menuView.setOnClickListener(null);
        menuView = null;
    }
}

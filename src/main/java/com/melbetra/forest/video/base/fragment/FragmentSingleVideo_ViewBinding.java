/*
 * Butter Knife style binding for a single-channel page: the constructor fills the fragment's four
 * view fields from the layout, and unbind clears them so the fragment stops holding the views.
 * There are no click listeners to detach.
 */
package com.melbetra.forest.video.base.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.view.VideoSurfaceView;

/**
 * Binds the single channel's surface, labels and frame to the fragment and clears them on unbind.
 */
public class FragmentSingleVideo_ViewBinding implements Unbinder {
  private FragmentSingleVideo target;

  public FragmentSingleVideo_ViewBinding(FragmentSingleVideo target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout mismatch
    // fails when the page is bound.
    target.videoSurfaceView = Utils.findRequiredViewAsType(source, R.id.video_img_ch, "field 'videoSurfaceView'", VideoSurfaceView.class);
    target.mChannelText = Utils.findRequiredViewAsType(source, R.id.tv_single_channel, "field 'mChannelText'", TextView.class);
    target.mChannelNameText = Utils.findRequiredViewAsType(source, R.id.tv_single_channelname, "field 'mChannelNameText'", TextView.class);
    target.mChannelLay = Utils.findRequiredViewAsType(source, R.id.lay_channle, "field 'mChannelLay'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FragmentSingleVideo target = this.target;
    // Unbinding twice fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoSurfaceView = null;
    target.mChannelText = null;
    target.mChannelNameText = null;
    target.mChannelLay = null;
  }
}

/*
 * Wires six views in source to click handlers on SingleCenterServerFragment: open all channels,
 * video scale, menu toggle, voice, and video left and right. Each listener is a
 * DebouncingOnClickListener that forwards the clicked view to the fragment method. No fields are
 * bound on the fragment. Each view is kept in a field only so unbind can detach its listener.
 */
package com.melbetra.forest.singleCenter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.test.lakemvspplus.redforest.R;

public final class SingleCenterServerFragment_ViewBinding implements Unbinder {
   private SingleCenterServerFragment target;

   private View openAllView;

   private View videoScaleView;

   private View toggleMenuView;

   private View openVoiceView;

   private View videoLeftView;

   private View videoRightView;

   public SingleCenterServerFragment_ViewBinding(final SingleCenterServerFragment target, View source) {
      this.target = target;

      // One local is reused for every lookup. The per-handler fields keep the references that
      // unbind needs.
      View view;
      view = Utils.findRequiredView(source, R.id.btn_open_all, "method 'openAllChannel'");
      openAllView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.openAllChannel(p0);
         }
      });
      // The right header icon is bound to videoScale, and the left one below it to toggleMenu.
      view = Utils.findRequiredView(source, R.id.header_right_iv, "method 'videoScale'");
      videoScaleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.videoScale(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.header_left_iv, "method 'toggleMenu'");
      toggleMenuView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.toggleMenu(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_open_voice, "method 'openVoice'");
      openVoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.openVoice(p0);
         }
      });
      // These two ids come from the com.melbetra.forest.redforest R class, not the imported one.
      // All six must exist in the inflated layout, or construction throws.
      view = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.video_left, "method 'videoLeft'");
      videoLeftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.videoLeft(p0);
         }
      });
      view = Utils.findRequiredView(source, com.melbetra.forest.redforest.R.id.video_right, "method 'videoRight'");
      videoRightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.videoRight(p0);
         }
      });
   }

   @Override
   public void unbind() {
      // A binding can be cleared once. A second call finds target null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;

      // Detaching each listener drops the anonymous classes' hold on the fragment, since each
      // captures target.
      openAllView.setOnClickListener(null);
      openAllView = null;
      videoScaleView.setOnClickListener(null);
      videoScaleView = null;
      toggleMenuView.setOnClickListener(null);
      toggleMenuView = null;
      openVoiceView.setOnClickListener(null);
      openVoiceView = null;
      videoLeftView.setOnClickListener(null);
      videoLeftView = null;
      videoRightView.setOnClickListener(null);
      videoRightView = null;
   }
}

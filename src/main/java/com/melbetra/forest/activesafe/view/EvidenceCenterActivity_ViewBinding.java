/*
 * Links EvidenceCenterActivity to its layout. The constructor looks up each view by id, stores it
 * in the activity's fields, and forwards clicks and check changes to the activity's collect,
 * headerLeft and onCheckedChanged methods. unbind reverses this: it nulls those fields and
 * detaches every listener it set, so the activity holds no view references once unbound. The four
 * view fields exist only so that unbind can reach the views whose listeners must be removed.
 */
package com.melbetra.forest.activesafe.view;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class EvidenceCenterActivity_ViewBinding implements Unbinder {
    private EvidenceCenterActivity target;

    private View collectView;
    private View headerLeftView;
    private View videoButton;
    private View imageButton;

    /**
     * Uses the window's decor view as the root, so an id anywhere in the activity's window can be
     * found.
     */
    public EvidenceCenterActivity_ViewBinding(EvidenceCenterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each findRequiredView call throws when the id is missing from source, so a layout lacking
     * any of these ids fails here rather than later through a null field. The description string
     * names the field or method in that error.
     */
    public EvidenceCenterActivity_ViewBinding(final EvidenceCenterActivity target, View source) {
        this.target = target;

        View view;
        target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.linear_bottom, "field 'mBottomLayout'", LinearLayout.class);
        // header_right_iv is used twice: it fills mCollectImageView and, through the debouncing
        // listener, calls collect, with rapid repeated clicks filtered out.
        view = Utils.findRequiredView(source, R.id.header_right_iv, "field 'mCollectImageView' and method 'collect'");
        target.mCollectImageView = Utils.castView(view, R.id.header_right_iv, "field 'mCollectImageView'", ImageView.class);
        collectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.collect(p0);
            }
        });
        target.mEvidenceRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup_evidence, "field 'mEvidenceRadioGroup'", RadioGroup.class);
        target.mEvidenceVideoAndMapView = Utils.findRequiredViewAsType(source, R.id.evidenceVideoAndMapView, "field 'mEvidenceVideoAndMapView'", EvidenceVideoAndMapView.class);
        target.mLinearContentLeft = Utils.findRequiredViewAsType(source, R.id.linear_content_left, "field 'mLinearContentLeft'", LinearLayout.class);
        target.mLinearContentRight = Utils.findRequiredViewAsType(source, R.id.linear_content_right, "field 'mLinearContentRight'", LinearLayout.class);
        target.mLinearContentBottom = Utils.findRequiredViewAsType(source, R.id.linear_content_bottom, "field 'mLinearContentBottom'", LinearLayout.class);
        target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.linear_image, "field 'mLinearImage'", LinearLayout.class);
        target.mScrollViewImage = Utils.findRequiredViewAsType(source, R.id.scrollView_image, "field 'mScrollViewImage'", ScrollView.class);
        target.mProgressView = Utils.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
        view = Utils.findRequiredView(source, R.id.header_left_iv, "method 'headerLeft'");
        headerLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.headerLeft(p0);
            }
        });
        // rbtn_video and rbtn_image share the activity's onCheckedChanged, which tells them apart
        // by the CompoundButton passed in. Switching between them inside the radio group fires it
        // twice: once with false for the button losing the check, and once with true for the one
        // gaining it.
        view = Utils.findRequiredView(source, R.id.rbtn_video, "method 'onCheckedChanged'");
        videoButton = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChanged(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.rbtn_image, "method 'onCheckedChanged'");
        imageButton = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChanged(p0, p1);
            }
        });
    }

    /**
     * target is cleared first, so a second call fails at the null check instead of repeating the
     * work. Listeners are set to null before the view references are dropped, because afterwards
     * nothing could reach those views to detach them.
     */
    @Override
    public void unbind() {
        EvidenceCenterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBottomLayout = null;
        target.mCollectImageView = null;
        target.mEvidenceRadioGroup = null;
        target.mEvidenceVideoAndMapView = null;
        target.mLinearContentLeft = null;
        target.mLinearContentRight = null;
        target.mLinearContentBottom = null;
        target.mLinearImage = null;
        target.mScrollViewImage = null;
        target.mProgressView = null;

        collectView.setOnClickListener(null);
        collectView = null;
        headerLeftView.setOnClickListener(null);
        headerLeftView = null;
        ((CompoundButton) videoButton).setOnCheckedChangeListener(null);
        videoButton = null;
        ((CompoundButton) imageButton).setOnCheckedChangeListener(null);
        imageButton = null;
    }
}

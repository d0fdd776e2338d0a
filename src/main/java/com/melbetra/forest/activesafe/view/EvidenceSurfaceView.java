/*
 * Inflates layout_evidence_surface into this frame and exposes its XSurfaceView for playback, with
 * a placeholder image and a status text layered over it. Every setter posts its change through
 * View.post. The change therefore runs on the main thread whatever thread calls it, and changes
 * run in the order they were posted.
 */
package com.melbetra.forest.activesafe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;

/**
 * 证据视频画面：XSurfaceView 上叠加占位图和加载进度文字
 */
public class EvidenceSurfaceView extends FrameLayout {

    private final XSurfaceView mSurfaceView;
    private final ImageView mImageView;
    private final TextView mTextView;

    public EvidenceSurfaceView(Context context) {
        this(context, null);
    }

    public EvidenceSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_evidence_surface, this);
        mSurfaceView = findViewById(R.id.evidence_surface);
        mImageView = findViewById(R.id.evidence_surface_image);
        mTextView = findViewById(R.id.evidence_surface_text);
    }

    public XSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * 开始加载：显示占位图和“加载中”
     */
    public void setTextLoading() {
        post(() -> {
            mImageView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(R.string.evidence_loading);
        });
    }

    /**
     * Because changes run in posting order, calling hideImage after setTextLoading leaves the
     * image hidden, even when both are posted before either runs.
     */
    public void hideImage() {
        post(() -> mImageView.setVisibility(View.GONE));
    }

    public void showText() {
        post(() -> mTextView.setVisibility(View.VISIBLE));
    }

    public void hideText() {
        post(() -> mTextView.setVisibility(View.GONE));
    }

    public void setText(String text) {
        post(() -> mTextView.setText(text));
    }
}

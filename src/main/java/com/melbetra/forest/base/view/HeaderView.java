/*
 * Provides a reusable title bar: a RelativeLayout that inflates view_header into itself. It
 * applies the title text, left and right icons, icon visibility and a background color from
 * HeaderView XML attributes. Every constructor goes through initViews, and the child views are
 * public fields so callers can change them after construction.
 */
package com.melbetra.forest.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;

public class HeaderView extends RelativeLayout {

    public RelativeLayout mHeaderView;
    public ImageView mLeftImageView;
    public TextView mTitleText;
    public ImageView mRightImageView;

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public HeaderView(Context context) {
        super(context);
        // Created from code, so no XML attribute set is passed.
        initViews(null);
    }

    private void initViews(AttributeSet attrs) {
        // The attributes are read before inflating and are recycled at the end of this method once
        // all values are taken.
        TypedArray attributesArray = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);

        // With this view as the root, the layout's children are added into HeaderView itself, so
        // the lookups below search this view.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_header, this);
        mHeaderView = headerView.findViewById(R.id.header_view);
        mLeftImageView = headerView.findViewById(com.test.lakemvspplus.redforest.R.id.header_left_iv);
        mTitleText = headerView.findViewById(R.id.header_center_title);
        mRightImageView = headerView.findViewById(com.test.lakemvspplus.redforest.R.id.header_right_iv);

        if (attributesArray == null){
            return;
        }

        // A missing title gives null, which TextView shows as empty text.
        String title = attributesArray.getString(R.styleable.HeaderView_headerTitle);

        Drawable leftDrawable = attributesArray.getDrawable(R.styleable.HeaderView_headerLeftIcon);
        Drawable rightDrawable = attributesArray.getDrawable(R.styleable.HeaderView_headerRightIcon);
        // The background defaults to black when the attribute is absent.
        int backgroundColor = attributesArray.getColor(R.styleable.HeaderView_headerBackground, Color.BLACK);

        // Both icons default to visible; false sets INVISIBLE, which keeps their layout space,
        // rather than GONE.
        boolean leftVisibility = attributesArray.getBoolean(R.styleable.HeaderView_headerLeftVisible, true);
        boolean rightVisibility = attributesArray.getBoolean(R.styleable.HeaderView_headerRightVisible, true);

        this.mTitleText.setText(title);
        this.mLeftImageView.setImageDrawable(leftDrawable);
        this.mLeftImageView.setVisibility(leftVisibility ? VISIBLE : INVISIBLE);
        this.mRightImageView.setImageDrawable(rightDrawable);
        this.mRightImageView.setVisibility(rightVisibility ? VISIBLE : INVISIBLE);
        this.mHeaderView.setBackgroundColor(backgroundColor);
        // Returns the TypedArray to the system once the last value has been read; it must not be
        // used after this.
        attributesArray.recycle();
    }
}

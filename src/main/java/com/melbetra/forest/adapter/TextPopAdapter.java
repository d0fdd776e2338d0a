/*
 * Binds each string to a swipeable row that shows the text and a delete button in the background.
 * The button's height is set to the text row's measured height once layout has run. The adapter
 * tracks which row's DragView is open, so opening or rebinding one row animates the previously
 * opened row closed. Foreground and background taps are passed, with the row position, to the
 * listener set through setOnDragListener.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbetra.forest.monitor.view.DragView;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.LogUtils;

import java.util.List;

public class TextPopAdapter extends CommonAdapter<String> {
    private DragView.OnDragListener onDragListener;
    /**
     * The one row currently swiped open, or null; it is shared by every bound row so that only one
     * stays open.
     */
    private DragView mDragViewOpened;

    public TextPopAdapter(Context context, List<String> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }


    @Override
    public void convert(ViewHolder holder, String text, int position) {

        View convertView = holder.getConvertView();

        TextView textView = convertView
                .findViewById(R.id.text_item_tv);
        textView.setText(text);

        final Button button = convertView.findViewById(R.id.text_btn_delete);
        // Match the delete button's height to the measured text row
        textView.post(() -> {
            int textViewH = textView.getMeasuredHeight();
            button.setHeight(textViewH);
            LogUtils.INSTANCE.d("TextPopAdapter", "textViewH = " + textViewH);
        });
        DragView dragView = convertView
                .findViewById(R.id.text_drag_view);
        // A recycled row may now hold a different DragView, so the row left open is closed rather
        // than kept open while scrolled away.
        if (mDragViewOpened != null && mDragViewOpened != dragView) {
            mDragViewOpened.closeAnim();
        }
        dragView.setOnDragStateListener(new DragView.DragStateListener() {

            @Override
            public void onClosed(DragView dragView) {

            }

            @Override
            public void onOpened(DragView dragView) {
                // Opening a second row closes the first one before it takes its place as the open
                // row.
                if (mDragViewOpened != null && mDragViewOpened != dragView) {
                    mDragViewOpened.closeAnim();
                }
                mDragViewOpened = dragView;
            }

            @Override
            public void onForegroundViewClick(DragView dragView,
                                              View foregroundView) {
                // setOnDragListener must have been called before any row is tapped, because the
                // listener is used here without a null check.
                onDragListener.onForegroundClick(position);
            }

            @Override
            public void onBackgroundViewClick(DragView dragView,
                                              View backgroundView) {
                onDragListener.onBackgroundClick(position);
            }
        });

    }


    public void setOnDragListener(DragView.OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }
}

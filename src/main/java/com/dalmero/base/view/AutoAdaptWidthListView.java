/*
 * Sizes a ListView's width to its widest adapter row. During measurement it builds and measures
 * each row, takes the largest width plus horizontal padding, and forces that as an exact width.
 * getTotalHeight estimates height from a fixed per-row dimension times the row count.
 */
package com.dalmero.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dalmero.base.R;

public class AutoAdaptWidthListView extends ListView {

    public AutoAdaptWidthListView(Context context) {
        super(context);
    }

    public AutoAdaptWidthListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoAdaptWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, rows measuring 120 and 180 px with 8 px padding on each side give an exact
        // width of 196.
        int width = getMaxWidthOfChildren();
        width += getPaddingLeft() + getPaddingRight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getTotalHeight() {
        // Uses a fixed row height rather than measuring rows, so rows of other heights make this
        // estimate wrong. Requires a non-null adapter.
        int count = getAdapter().getCount();
        int height = getResources().getDimensionPixelSize(R.dimen.float_drag_controller_size) * count;
        height += getPaddingTop() + getPaddingBottom();
        return height;
    }

    private int getMaxWidthOfChildren() {
        int maxWidth = 0;
        for (int i = 0, count = getAdapter().getCount(); i < count; i++) {
            View view = getAdapter().getView(i, null, this);
            // A spec of 0 is size 0 in UNSPECIFIED mode, so each row reports its natural width.
            view.measure(
                    0,
                    0);
            if (view.getMeasuredWidth() > maxWidth) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        return maxWidth;
    }
}

/*
 * Each extra state is an inflated layout stored in a sparse array by state number and added as a
 * hidden child. showState walks all children and shows only those matching the state. Any child
 * missing from the array counts as state 0.
 */
package com.dalmero.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 按状态切换内容的布局，状态 0 为布局里原有的内容
 */
public class StateLayout extends FrameLayout {
    private final SparseArray<View> stateViews = new SparseArray<>();
    private int currentState = 0;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes the earlier view first. addStateView alone would overwrite the array entry but leave
     * the old child behind, which would then count as state 0.
     */
    public void setStateView(int state, int layoutId) {
        View old = stateViews.get(state);
        if (old != null) {
            removeView(old);
        }
        addStateView(state, layoutId);
    }

    public void addStateView(int state, int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setVisibility(GONE);
        stateViews.put(state, view);
        addView(view);
    }

    public void showState(int state) {
        currentState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int index = stateViews.indexOfValue(child);
            // Example: after addStateView(2, id), showState(2) shows that view and hides the
            // original children, and showState(0) reverses it.
            int childState = index < 0 ? 0 : stateViews.keyAt(index);
            child.setVisibility(childState == state ? VISIBLE : GONE);
        }
    }

    public int getCurrentState() {
        return currentState;
    }
}

/*
 * Makes a floating container that the finger can drag anywhere on screen below the status bar.
 * When released, it slides to the nearer left or right edge. It intercepts every touch, so its
 * children never receive events, and all handling happens in onTouchEvent. Screen size and status
 * bar height are read once at construction and cached. The last raw touch point and a dragging
 * flag carry state from down to move to up.
 */
package com.dalmero.base.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dalmero.comment.util.ScreenUtil;

public class DragFloatActionLinearLayout extends FrameLayout {

    private boolean dragging;

    private int lastX;
    private int lastY;
    private int screenWidth;
    private int screenHeight;
    private int topBoundary;
    private Context context;
    private double halfScreenWidth;

    /**
     * 该构造函数用于通过Java代码新建实例时使用
     */
    public DragFloatActionLinearLayout(Context context) {
        super(context);
        initMetrics(context);
    }

    /**
     * 该构造函数用于从布局中inflate布局时使用
     */
    public DragFloatActionLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 该构造函数用于带样式属性创建实例时使用
     */
    public DragFloatActionLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMetrics(context);
    }

    /**
     * The context must be an Activity, because it is cast to one to read screen metrics.
     */
    private void initMetrics(Context context) {
        this.context = context;
        screenWidth = ScreenUtil.getScreenWidth((Activity) getContext());
        halfScreenWidth = ((1.0 * screenWidth) / 2);
        screenHeight = ScreenUtil.getScreenHeight((Activity) getContext());
        topBoundary = ScreenUtil.getStatusBarHeight(getContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every gesture from the children, so this view handles all of them.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int ea = event.getAction();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (ea & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestors such as scrolling parents from taking over the gesture mid-drag.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rawX;
                lastY = rawY;
                break;
            // 拖拽移动逻辑，手指移动的时候不断更新坐标
            case MotionEvent.ACTION_MOVE:
                int dx = rawX - lastX;
                int dy = rawY - lastY;
                // 移动距离小于10时不视为拖拽
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // lastX and lastY are only updated once the threshold is reached, so small moves
                // add up: 6 px then another 6 px gives dx 12, and a drag starts.
                if (distance >= 10) {
                    dragging = true;
                    float xDistance = getX() + dx;
                    float yDistance = getY() + dy;

                    // Clamps x to [0, screenWidth - width] and y to [topBoundary, screenHeight -
                    // height], keeping the whole view on screen.
                    if (xDistance < 0) {
                        xDistance = 0;
                    } else if (xDistance > screenWidth - getWidth()) {
                        xDistance = screenWidth - getWidth();
                    }
                    if (yDistance < topBoundary) {
                        yDistance = topBoundary;
                    } else if (yDistance + getHeight() > screenHeight) {
                        yDistance = screenHeight - getHeight();
                    }
                    setX(xDistance);
                    setY(yDistance);
                    lastX = rawX;
                    lastY = rawY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPressed(false);
                    // Compares the left edge with half the screen width. With a 1080 px screen, an
                    // x of 600 is past 540, so the view slides by 1080 - width - 600 to sit flush
                    // right.
                    if (getX() > halfScreenWidth) {
                        this.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(screenWidth - getWidth() - getX()).start();
                    } else {
                        // Otherwise it animates x back to 0, the left edge, over the same 500 ms
                        // deceleration.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        animator.setDuration(500);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.start();
                    }
                }
                // Cleared on every up, so a tap without movement never triggers the edge snap.
                dragging = false;
                break;
        }
        // Passes the event on for pressed state and click handling. It always returns true so the
        // view keeps receiving the rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }
}

/*
 * Shows a caller-supplied view inside a non-focusable popup over an activity's decor view, and
 * lets the user drag it, snap it to the nearest screen side and have it tuck half out of sight
 * after a pause. The Builder gathers the activity, view, size and click listener, and the
 * constructor creates the popup and reads the screen size and insets. show() must run before any
 * touch handling, because it installs this object as the view's touch listener. offsetX and
 * offsetY hold the popup's current top-left position, and every move and snap frame writes them
 * through updatePosition. Dismissal clears the popup reference, so a dismissed instance cannot be
 * shown again.
 */
package com.dalmero.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.ScreenUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FloatDragPopupWindow implements View.OnTouchListener, PopupWindow.OnDismissListener {

    /**
     * Source-only holder for the four screen-side constants; edge stores one of them to tell the
     * auto-hide step which way to shift the view.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Edge {
        int TOP = 1;
        int BOTTOM = 2;
        int LEFT = 3;
        int RIGHT = 4;
    }

    private View dragView;
    private PopupContainer popupWindow;
    private Activity activity;
    private int popupWidth, popupHeight;
    private int screenWidth, screenHeight;
    private int topInset, bottomInset;
    private View.OnClickListener clickListener;
    private Drawable background;

    /**
     * Current popup top-left in screen pixels; starts at the Builder's values and is read by the
     * snap logic on release.
     */
    private int offsetX, offsetY;

    /**
     * Last raw touch point; it is reset after each accepted move, so each move step is measured
     * from the previous one rather than from the original press.
     */
    private float touchDownX, touchDownY;
    private boolean dragging;

    private int edge = Edge.LEFT;

    /**
     * Runs one second after the view settles. It clears the margins, then shifts the view by half
     * its width or height toward the stored edge and dims it to half opacity. For LEFT with a 120
     * px wide view, the left margin becomes -60.
     */
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPopupShowing()) {
                updateMargins(0, 0, 0, 0);

                int x = 0;
                int y = 0;

                switch (edge) {
                    case Edge.LEFT:
                        x = -dragView.getWidth() / 2;
                        break;
                    case Edge.TOP:
                        y = -dragView.getHeight() / 2;
                        break;
                    case Edge.RIGHT:
                        x = dragView.getWidth() / 2;
                        break;
                    case Edge.BOTTOM:
                        y = dragView.getHeight() / 2;
                        break;
                    default:
                        break;
                }

                updateMargins(x, y, 0, 0);
                dragView.setAlpha(0.5f);
            }
        }
    };

    private FloatDragPopupWindow(Builder builder) {
        this.activity = builder.activity;
        this.dragView = builder.view;
        this.popupWidth = builder.width;
        this.popupHeight = builder.height;
        this.background = builder.background;
        this.clickListener = builder.clickListener;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        initPopup();
    }

    /**
     * Called once from the constructor to cache screen size and both insets; touch-down later
     * refreshes all of these except the bottom inset.
     */
    private void initPopup() {
        popupWindow = new PopupContainer(dragView, popupWidth, popupHeight);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setOnDismissListener(this);
        popupWindow.setOutsideTouchable(false);

        screenWidth = ScreenUtil.getScreenWidth((Context) activity);
        screenHeight = ScreenUtil.getScreenHeight((Context) activity);

        topInset = ScreenUtil.getTopInset(activity);
        bottomInset = ScreenUtil.getBottomInset(activity);
    }

    /**
     * Returns without effect if the popup is already dismissed, already showing, or in the middle
     * of a drag. The showing is posted to the decor view, so it runs later on the UI thread and
     * not within this call; the popup opens at 0,0 and moves at once to the stored offsets.
     */
    public void show() {
        if (popupWindow == null) {
            Logger.d("show floatDragPopupWindow, but currentPopupWindow is null.");
            return;
        }
        if (isPopupShowing() || dragging) {
            return;
        }
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

                updatePosition(offsetX, offsetY);

                dragView.setOnTouchListener(FloatDragPopupWindow.this);
                dragView.setOnClickListener(clickListener);

                scheduleAutoHide();
            }
        });
    }

    /**
     * Restarts the one-second auto-hide countdown; removing any pending run first means repeated
     * calls leave only one scheduled.
     */
    public void scheduleAutoHide() {
        if (dragView != null) {
            dragView.removeCallbacks(autoHideRunnable);
            dragView.postDelayed(autoHideRunnable, 1000);
        }
    }

    /**
     * Undoes the auto-hide by cancelling a pending run, clearing the shift margins and restoring
     * full opacity, so every touch starts on the fully visible view.
     */
    private void resetDragState() {
        dragView.removeCallbacks(autoHideRunnable);
        updateMargins(0, 0, 0, 0);
        dragView.setAlpha(1f);
    }

    /**
     * Reports false while the activity is finishing, even if the popup window itself is still
     * showing.
     */
    public boolean isPopupShowing() {
        if (activity.isFinishing()) {
            return false;
        }
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * With the reference dropped, later show() calls log and return, and isPopupShowing() reports
     * false.
     */
    @Override
    public void onDismiss() {
        popupWindow = null;
    }

    public View getDragView() {
        return dragView;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen-relative, so they stay steady while the popup moves under the
        // finger.
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Screen metrics are read again on each press, so a size change between gestures
                // is picked up.
                screenWidth = ScreenUtil.getScreenWidth((Context) activity);
                screenHeight = ScreenUtil.getScreenHeight((Context) activity);
                topInset = ScreenUtil.getTopInset(activity);

                resetDragState();

                touchDownX = rawX;
                touchDownY = rawY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A drag ends with a 600 ms snap to one screen side; a press without a drag
                    // only restarts the auto-hide countdown.
                    dragView.setPressed(false);

                    dragging = false;

                    // initX/toX and initY/toY are the gaps to the left/right and top/bottom sides,
                    // and the axis with the smaller gap wins, ties going to horizontal. Example:
                    // on a 1080x1920 screen with a 150 px view at (200, 900), the gaps are 200 and
                    // 730 across and 900 and 870 down. minDiffX 200 is below minDiffY 870, and 200
                    // is not past 540, so x animates from 200 to 0 with edge LEFT.
                    int maxWidth = screenWidth;
                    int maxHeight = screenHeight;

                    float initY = offsetY;
                    float toY = maxHeight - offsetY - dragView.getHeight();

                    float initX = offsetX;
                    float toX = maxWidth - offsetX - dragView.getWidth();

                    float minDiffX = initX <= toX ? initX : toX;
                    float minDiffY = initY <= toY ? initY : toY;

                    // 虚拟键盘检测失败的可能
                    if (maxHeight == topInset) {
                        // toY is rewritten as the bottom snap target only after minDiffY has used
                        // its gap value. When the screen height equals the top inset, the bottom
                        // inset is left out; otherwise the view stops above the bottom inset.
                        toY = maxHeight - dragView.getHeight();
                    } else {
                        toY = maxHeight - dragView.getHeight() - bottomInset;
                    }

                    ValueAnimator valueAnimator;

                    if (minDiffX <= minDiffY) {
                        // x 如果在屏幕左面则退到左面；在屏幕右边面则退到右面
                        if (offsetX > maxWidth / 2) {
                            // Past the horizontal midpoint, for example offsetX 600 on a 1080 px
                            // screen, the target is the screen width minus the view width.
                            edge = Edge.RIGHT;
                            valueAnimator = ValueAnimator.ofFloat(initX, maxWidth - dragView.getWidth());
                        } else {
                            edge = Edge.LEFT;
                            valueAnimator = ValueAnimator.ofFloat(initX, 0);
                        }
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float currentX = (float) animation.getAnimatedValue();
                                // Each frame moves x only and keeps the current offsetY; going
                                // through updatePosition leaves offsetX equal to the target when
                                // the animation ends.
                                updatePosition((int) currentX, offsetY);
                            }
                        });
                    } else {
                        // y 如果在屏幕顶部则退到顶部；在屏幕底部则退到底部
                        if (offsetY > maxHeight / 2) {
                            edge = Edge.BOTTOM;
                            valueAnimator = ValueAnimator.ofFloat(initY, toY);
                        } else {
                            edge = Edge.TOP;
                            valueAnimator = ValueAnimator.ofFloat(initY, 0);
                        }
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float currentY = (float) animation.getAnimatedValue();
                                updatePosition(offsetX, (int) currentY);
                            }
                        });
                    }

                    // The auto-hide countdown starts only when the snap animation ends, so the
                    // view does not shift while it is still moving.
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            scheduleAutoHide();
                        }
                    });
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    valueAnimator.setDuration(600);
                    valueAnimator.start();
                } else {
                    // 隐藏悬浮窗
                    scheduleAutoHide();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are taken from the last accepted point. Below 10 px the event is ignored
                // and the point is kept, so small slow moves add up until they pass the threshold,
                // and a press that never passes it is not a drag.
                float moveX = rawX - touchDownX;
                float moveY = rawY - touchDownY;

                int distance = (int) (Math.sqrt(moveX * moveX + moveY * moveY));
                if (distance < 10) {
                    break;
                }
                dragging = true;

                // 横向可移动的最大坐标
                int replaceWidth = screenWidth - dragView.getWidth();
                // 当前屏幕高度
                int replaceHeight = screenHeight;

                // Clamping tests the finger's raw position, not the view's. While the finger is
                // left of 0 or right of the screen width minus the view width, the popup is pinned
                // to that boundary; otherwise it moves by the delta from its current offset. The
                // vertical check works the same way against the screen height minus the view
                // height.
                if (rawX < 0) {
                    rawX = 0;
                } else if (rawX > replaceWidth) {
                    rawX = replaceWidth;
                } else {
                    rawX = offsetX + moveX;
                }

                if (rawY < 0) {
                    rawY = 0;
                } else if (rawY + dragView.getHeight() > replaceHeight) {
                    rawY = replaceHeight - dragView.getHeight();
                } else {
                    rawY = offsetY + moveY;
                }

                updatePosition((int) rawX, (int) rawY);

                touchDownX = event.getRawX();
                touchDownY = event.getRawY();

                break;
        }
        // Returning false leaves the event to the view's own handling, which is what delivers the
        // click listener set in show().
        return false;
    }

    /**
     * Replaces the view's layout params with new FrameLayout params of its current width and
     * height, so a call with all zeros clears any earlier shift.
     */
    private void updateMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dragView.getWidth(), dragView.getHeight());
        params.setMargins(left, top, right, bottom);
        dragView.setLayoutParams(params);
    }

    /**
     * The only place the offsets change; the popup window is moved to the same values, so the
     * fields and the window stay in step.
     */
    private void updatePosition(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        popupWindow.update(offsetX, offsetY, -1, -1);
    }

    /**
     * Defaults are wrap-content size, a transparent background and a start position of (0, 300);
     * only the view, the size and the click listener can be changed here.
     */
    public static class Builder {

        private Activity activity;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private Drawable background = new ColorDrawable(Color.TRANSPARENT);
        private View.OnClickListener clickListener;
        private int offsetX = 0, offsetY = 300;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public FloatDragPopupWindow build() {
            return new FloatDragPopupWindow(this);
        }
    }

}

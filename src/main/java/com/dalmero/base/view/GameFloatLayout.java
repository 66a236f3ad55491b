/*
 * Builds a full-size transparent overlay that holds one drag container with a round controller
 * image inside, and forwards clicks on that container to a listener the caller sets. The
 * controller's size comes from a dimension resource, and the image and the container share one
 * layout params object, so they share that size. Clicks reach the caller's listener only through
 * onClick here, which always passes the container as the clicked view.
 */
package com.dalmero.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalmero.base.R;
import com.dalmero.comment.util.Logger;

public class GameFloatLayout extends FrameLayout implements View.OnClickListener {

    private DragFloatActionLinearLayout floatDragLayout;
    private OnClickListener gameControllerClickListener;

    public GameFloatLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GameFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundResource(R.color.base_transparent);

        int controllerSize = getResources().getDimensionPixelSize(R.dimen.float_drag_controller_size);
        Logger.d("FloatDragLayout size=" + controllerSize);
        LayoutParams params = new LayoutParams(controllerSize, controllerSize);

        CircleTextImageView circleTextImageView = new CircleTextImageView(getContext());
        circleTextImageView.setBackgroundResource(R.color.base_transparent);
        circleTextImageView.setImageResource(R.mipmap.fab_mini);
        circleTextImageView.setLayoutParams(params);

        floatDragLayout = new DragFloatActionLinearLayout(getContext());
        floatDragLayout.setBackgroundResource(R.color.base_transparent);
        floatDragLayout.setLayoutParams(params);

        // Gravity is set after setLayoutParams on the same shared object, which is then passed
        // again to addView. With no horizontal gravity, the container sits at the start edge,
        // centred vertically.
        params.gravity = Gravity.CENTER_VERTICAL;

        floatDragLayout.addView(circleTextImageView);
        addView(floatDragLayout, params);

        floatDragLayout.setOnClickListener(this);
    }

    /**
     * A null listener is logged but still stored; this clears any earlier listener, and clicks are
     * then ignored.
     */
    public void setOnGameControllerClickListener(OnClickListener gameControllerClickListener) {
        if (null == gameControllerClickListener) {
            Logger.error("GameFloatLayout setOnGameControllerClickListener is null.");
        }
        this.gameControllerClickListener = gameControllerClickListener;
    }

    @Override
    public void onClick(View v) {
        if (null != gameControllerClickListener) {
            gameControllerClickListener.onClick(floatDragLayout);
        }
    }

    /**
     * Gives callers the container that receives both drags and clicks.
     */
    public View getFloatDragLayout() {
        return floatDragLayout;
    }
}

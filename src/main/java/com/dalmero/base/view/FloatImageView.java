/*
 * Shows an image as a draggable top-level window. initWindow fetches the window manager, reads the
 * screen size, sets the image and fills layoutParams for a non-focusable phone-type window
 * anchored top-left at half the screen height. The caller then adds the view using
 * getWindowManagerParams(). Each touch move beyond 10 px shifts the window by that delta and
 * pushes the change through updateViewLayout.
 */
package com.dalmero.base.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dalmero.base.R;

public class FloatImageView extends CircleTextImageView {
    /**
     * 系统窗体的管理者
     */
    private WindowManager windowManager;

    /**
     * 窗体的参数
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * 当前悬浮窗的状态
     */
    boolean dragged = false;

    /**
     * 记录按下时候的屏幕坐标
     * */
    private int downRawX, downRawY;

    private int screenHeight, screenWidth;

    private int imageResId = R.mipmap.fab_mini;

    private int edgeInset = 20;

    public FloatImageView(Context context) {
        super(context);
        initWindow(context);
    }

    /**
     * This constructor does not call initWindow, so an inflated view has no window manager or
     * window parameters until initWindow is called.
     */
    public FloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWindow(Context context){
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        // 屏幕宽度
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        setImageResource(imageResId);

        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams.format = PixelFormat.RGBA_8888;

        // Not focusable and not touch-modal, so touches outside this window pass to the windows
        // behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x =0;

        // The start y is half the screen height, counted from the top because of the top-left
        // gravity, e.g. 960 on a 1920 px screen.
        layoutParams.y = screenHeight>>1;

        layoutParams.width= WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;

    }

    public void setImgResource(int resId){
        imageResId = resId;
        setImageResource(resId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标,即以屏幕左上角为原点
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downRawX = rawX;
                downRawY = rawY;

                break;
            case MotionEvent.ACTION_MOVE:

                // X轴移动距离
                int x = rawX - downRawX;
                // Y轴移动距离
                int y = rawY - downRawY;
                int moveLength = (int) Math.sqrt(x*x+y*y);

                // At 10 px or less the stored point is kept, so small moves add up before the
                // window jumps.
                if(moveLength>10){
                    layoutParams.x = layoutParams.x + x;
                    layoutParams.y = layoutParams.y + y;
                    downRawX = rawX;
                    downRawY = rawY;
                    windowManager.updateViewLayout(this, layoutParams);
                }

                break;
            default:
                break;
        }

        // The superclass still receives every event, and returning true claims the whole gesture
        // for this view.
        super.onTouchEvent(event);
        return true;
    }

    public WindowManager.LayoutParams getWindowManagerParams() {
        return layoutParams;
    }
}

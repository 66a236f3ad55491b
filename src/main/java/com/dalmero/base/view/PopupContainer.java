/*
 * Turning clipping off lets the window be placed partly past the screen edges rather than pushed
 * back inside.
 */
package com.dalmero.base.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 悬浮按钮的容器，可以有一半移出屏幕
 */
public class PopupContainer extends PopupWindow {

    public PopupContainer(View contentView, int width, int height) {
        super(contentView, width, height);
        setClippingEnabled(false);
    }
}

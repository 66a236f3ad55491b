/*
 * Draws the image cropped to a circle and, when text is set, writes that text in white across the
 * middle. onDraw rebuilds the circular clip path on every draw, so a change of size needs no extra
 * step.
 */
package com.dalmero.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片，可在中间写字
 */
public class CircleTextImageView extends ImageView {
    private final Path clipPath = new Path();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public CircleTextImageView(Context context) {
        super(context);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side, so the circle always fits: a 200 by 100 view gets
        // centre (100, 50) and radius 50.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip is set before super.onDraw, so the image itself is drawn inside the circle.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (text != null) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(getHeight() / 3f);
            // Ascent is negative, so subtracting ascent and descent and halving puts the middle of
            // the text at the middle of the view. The text size is a third of the height.
            canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
        }
    }

    public void setText(String text) {
        this.text = text;
        // Triggers onDraw again so the new text shows; null hides the text.
        invalidate();
    }
}

/*
 * Clips what ImageView draws to a rectangle with 8 dp rounded corners, rebuilt at every draw so it
 * follows the view's current size.
 */
package com.dalteren.airepair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners.
 */
public class CornerImageView extends ImageView {
    private Path path = new Path();
    private RectF rect = new RectF();
    private float radius;

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip comes before super.onDraw so the picture is cut; the background, drawn before
        // onDraw, is not.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}

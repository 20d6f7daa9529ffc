// Stand-in for BifacialView (com.ebr163.bifacialview), which no registry here serves: two pictures
// split by a vertical line, the left one on its left, the right one on its right; a drag moves the line.
package com.ebr163.bifacialview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BifacialView extends View {
    private Drawable drawableLeft;
    private Drawable drawableRight;
    /** Where the line is, as a part of the width. */
    private float split = 0.5f;
    private Paint linePaint = new Paint();

    public BifacialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setDrawableLeft(Drawable drawable) {
        drawableLeft = drawable;
        requestLayout();
        invalidate();
    }

    public void setDrawableRight(Drawable drawable) {
        drawableRight = drawable;
        invalidate();
    }

    /** Unless the layout fixes it, the height follows the left picture's proportions. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && drawableLeft != null
                && drawableLeft.getIntrinsicWidth() > 0) {
            height = width * drawableLeft.getIntrinsicHeight() / drawableLeft.getIntrinsicWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        split = Math.min(1, Math.max(0, event.getX() / getWidth()));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineX = (int) (getWidth() * split);
        if (drawableLeft != null) {
            canvas.save();
            canvas.clipRect(0, 0, lineX, getHeight());
            drawableLeft.setBounds(0, 0, getWidth(), getHeight());
            drawableLeft.draw(canvas);
            canvas.restore();
        }
        if (drawableRight != null) {
            canvas.save();
            canvas.clipRect(lineX, 0, getWidth(), getHeight());
            drawableRight.setBounds(0, 0, getWidth(), getHeight());
            drawableRight.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(lineX, 0, lineX, getHeight(), linePaint);
    }
}

/*
 * Draws a round-capped grey track, an orange fill for progress out of max, and the whole-number
 * percentage at the right edge, with the bar shortened to leave room for the text.
 */
package com.dalteren.airepair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with its percentage written to the right of the bar.
 */
public class CustomHorizontalProgres extends View {
    private int max = 100;
    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public CustomHorizontalProgres(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 20 dp unless the parent's spec fixes or caps it.
        int height = (int) (20 * density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division truncates: progress 1 of max 3 shows 33%, and a max of 0 shows 0%
        // instead of dividing by zero.
        String text = (max > 0 ? progress * 100 / max : 0) + "%";
        float textWidth = paint.measureText(text);
        // The bar ends 8 dp before the text. For example, at width 300 px, density 2 and text 40
        // px wide, barEnd is 244, and progress 50 of 100 fills to 122.
        float barEnd = getWidth() - textWidth - 8 * density;
        float centerY = getHeight() / 2f;
        float reached = max > 0 ? barEnd * progress / max : 0;
        paint.setStrokeWidth(4 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawLine(2 * density, centerY, barEnd, centerY, paint);
        paint.setColor(Color.parseColor("#FF6A3D"));
        // Skipped while the fill would end at or before the 2 dp start, so zero progress draws no
        // dot from the round cap.
        if (reached > 2 * density) {
            canvas.drawLine(2 * density, centerY, reached, centerY, paint);
        }
        paint.setColor(Color.parseColor("#333333"));
        // Subtracting half of descent plus ascent (ascent is negative) centres the text vertically
        // on the bar.
        canvas.drawText(text, getWidth() - textWidth, centerY - (paint.descent() + paint.ascent()) / 2, paint);
    }
}

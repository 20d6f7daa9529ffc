/*
 * Keeps both handles as fractions of the video length, from 0 to 1, with start never past end.
 * Touches map to a fraction of the track, and each time is its fraction multiplied by the
 * duration, so both times read 0 until setVideoUri gives a length. The track is inset by half a
 * handle at each side so both handles fit at its ends.
 */
package com.dalteren.airepair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the length of a video with two handles: dragging them chooses the start and the end
 * of the part to keep. Times are in milliseconds.
 */
public class VideoSeekBar extends View {
    private float duration;
    private float startFraction;
    private float endFraction = 1;
    /** 0 = no handle held, 1 = the start handle, 2 = the end handle. */
    private int dragging;
    private float handleWidth;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void reset() {
        duration = 0;
        startFraction = 0;
        endFraction = 1;
        dragging = 0;
        invalidate();
    }

    /**
     * Sets the length and puts the handles back around the whole video; for example, with 60000 ms
     * getEndTime returns 60000.
     */
    public void setVideoUri(boolean isLocal, String uri, float videoDuration) {
        duration = videoDuration;
        startFraction = 0;
        endFraction = 1;
        invalidate();
    }

    /**
     * For example, a start handle a quarter of the way along a 60000 ms video gives 15000.
     */
    public float getStartTime() {
        return startFraction * duration;
    }

    public float getEndTime() {
        return endFraction * duration;
    }

    public void destroy() {
        reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        return handleWidth / 2;
    }

    private float trackWidth() {
        // At least 1 px, so the touch mapping never divides by zero before layout or in a view
        // narrower than a handle.
        return Math.max(1, getWidth() - handleWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, at width 300 px and density 2 the handles are 24 px and the track starts at
        // 12 px and is 276 px wide. A touch at x 150 gives 0.5, and touches past either end clamp
        // to 0 or 1.
        float f = Math.min(1, Math.max(0, (event.getX() - trackLeft()) / trackWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The handle nearer to the finger is taken; on a tie the one the finger lies beyond.
                float toStart = Math.abs(f - startFraction);
                float toEnd = Math.abs(f - endFraction);
                // When the handles sit together the distances tie, so a touch left of them takes
                // the start handle and any other touch takes the end handle, which lets the two be
                // pulled apart.
                dragging = toStart < toEnd || (toStart == toEnd && f < startFraction) ? 1 : 2;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // Clamping against the other handle keeps start at or before end.
                    startFraction = Math.min(f, endFraction);
                } else if (dragging == 2) {
                    endFraction = Math.max(f, startFraction);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                break;
        }
        // Consuming every event, including DOWN, is what makes the view receive the later MOVE and
        // UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getHeight() * 0.2f;
        float bottom = getHeight() * 0.8f;
        float startX = trackLeft() + startFraction * trackWidth();
        float endX = trackLeft() + endFraction * trackWidth();
        paint.setColor(Color.parseColor("#555555"));
        canvas.drawRect(trackLeft(), top, trackLeft() + trackWidth(), bottom, paint);
        paint.setColor(Color.parseColor("#66FF6A3D"));
        canvas.drawRect(startX, top, endX, bottom, paint);
        paint.setColor(Color.parseColor("#FF6A3D"));
        canvas.drawRect(startX - handleWidth / 2, 0, startX + handleWidth / 2, getHeight(), paint);
        canvas.drawRect(endX - handleWidth / 2, 0, endX + handleWidth / 2, getHeight(), paint);
    }
}

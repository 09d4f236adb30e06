/*
 * Draws the dial from min, max and progress, and maps each drag point to a progress value by its
 * angle around the centre. The listener is optional, and each callback is skipped while it is
 * null. A disabled view ignores touches.
 */
package com.ralravan.panelclient.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial: its arc runs over 300 degrees from the lower left, clockwise, and its progress
 * goes from android:min to android:max. A touch reports the start, each new progress while it
 * drags (as setProgress reports it), and its end to the {@link CrollerListener}.
 */
public class Croller extends View {
    /**
     * Angles follow Android's canvas convention: 0 degrees points right and angles grow clockwise,
     * so 120 degrees lies at the lower left.
     */
    private static final float START_ANGLE = 120f;
    private static final float SWEEP = 300f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final int min;
    private final int max;
    private int progress;
    private int progressPrimaryColor = Color.parseColor("#2196F3");
    private int indicatorColor = Color.WHITE;
    private String label = "";
    private CrollerListener listener;

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indices read below follow this array's order: max is at 0 and min at 1, defaulting
        // to 100 and 0.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.min});
        max = a.getInt(0, 100);
        min = a.getInt(1, 0);
        a.recycle();
        // Progress starts at min without a report, so a later setProgress(min) also reports
        // nothing.
        progress = min;
    }

    public void setOnCrollerChangeListener(CrollerListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the progress; a changed progress is reported to the listener, as a drag reports it. */
    public void setProgress(int progress) {
        // Out-of-range values are clamped; with 0 to 100, setProgress(150) becomes 100, and if
        // progress is already 100 nothing is drawn or reported.
        int value = Math.max(min, Math.min(max, progress));
        if (value == this.progress) {
            return;
        }
        this.progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, value);
        }
    }

    public void setProgressPrimaryColor(int color) {
        progressPrimaryColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is square: its width sets both sides, and the height spec is ignored.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    /** The progress under a point, by its angle round the centre. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // This is the angle measured from the arc's start. A touch straight above the centre has
        // an angle of -90, so (-90 - 120 + 720) % 360 = 150, halfway along the sweep, which gives
        // 50 on a 0 to 100 dial.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        // The gap spans 300 to 360 degrees, so its middle is at 330. A touch at 340 snaps to the
        // start and gives min, while one at 310 snaps to the end and gives max.
        if (fromStart > SWEEP) {
            // in the gap at the bottom: the nearer end
            fromStart = fromStart > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        return min + (int) Math.round(fromStart / SWEEP * (max - min));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTracking(this);
                }
                // Returning true on the down event makes the view receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTracking(this);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        arc.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, paint);
        // The sweep is 0 when max is not above min, which avoids dividing by zero.
        float sweep = max > min ? SWEEP * (progress - min) / (max - min) : 0;
        paint.setColor(progressPrimaryColor);
        canvas.drawArc(arc, START_ANGLE, sweep, false, paint);
        double knob = Math.toRadians(START_ANGLE + sweep);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor);
        // The knob sits on the arc's centre line at the end of the progress arc.
        canvas.drawCircle((float) (getWidth() / 2f + Math.cos(knob) * arc.width() / 2),
                (float) (getHeight() / 2f + Math.sin(knob) * arc.height() / 2), stroke / 2, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getWidth() / 8f);
        // The label uses the indicator colour, which the paint still holds from the knob.
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f, paint);
    }
}

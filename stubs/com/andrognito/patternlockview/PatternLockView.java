/*
 * Stand-in for the PatternLockView library (com.andrognito.patternlockview), which no registry
 * serves: a square grid of dots that reports the dots a touch passes over and shows the
 * correct (0) and wrong (2) states. Only the members the app calls are here.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotCount = 3;
    private int dotNormalSize = 20;
    private int dotSelectedSize = 48;
    private int pathWidth = 6;
    private int viewMode;
    private int correctStateColor = Color.WHITE;
    private boolean inputEnabled = true;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        invalidate();
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setDotNormalSize(int size) {
        dotNormalSize = size;
    }

    public void setDotSelectedSize(int size) {
        dotSelectedSize = size;
    }

    public void setPathWidth(int width) {
        pathWidth = width;
    }

    /**
     * This stub ignores the aspect-ratio settings, and onMeasure always makes the view a square as
     * wide as offered; the library uses these settings when measuring.
     */
    public void setAspectRatioEnabled(boolean enabled) {
    }

    public void setAspectRatio(int aspectRatio) {
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public int getPatternViewMode() {
        return viewMode;
    }

    /**
     * Dot and path-end animation durations are ignored because the stub draws without animation,
     * unlike the library, which animates selected dots.
     */
    public void setDotAnimationDuration(int duration) {
    }

    public void setPathEndAnimationDuration(int duration) {
    }

    public void setCorrectStateColor(int color) {
        correctStateColor = color;
    }

    /**
     * Stealth mode is ignored and the path is always drawn; in the library, stealth mode hides the
     * drawn pattern.
     */
    public void setInStealthMode(boolean stealth) {
    }

    /**
     * No haptic feedback is ever given here, unlike the library, which can give it as dots are
     * picked.
     */
    public void setTactileFeedbackEnabled(boolean enabled) {
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    private float cellSize() {
        return (float) getWidth() / dotCount;
    }

    private Dot dotAt(float x, float y) {
        float cell = cellSize();
        int column = (int) (x / cell);
        int row = (int) (y / cell);
        if (column < 0 || row < 0 || column >= dotCount || row >= dotCount) {
            return null;
        }
        float dx = x - (column + 0.5f) * cell;
        float dy = y - (row + 0.5f) * cell;
        return dx * dx + dy * dy <= (cell / 3) * (cell / 3) ? new Dot(row, column) : null;
    }

    private boolean isSelected(int row, int column) {
        for (Dot dot : pattern) {
            if (dot.row == row && dot.column == column) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = 0;
                for (PatternLockViewListener listener : listeners) {
                    listener.onStarted();
                }
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                Dot dot = dotAt(event.getX(), event.getY());
                if (dot != null && !isSelected(dot.row, dot.column)) {
                    pattern.add(dot);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onProgress(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) {
                        listener.onCleared();
                    }
                } else {
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(new ArrayList<>(pattern));
                    }
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        int stateColor = viewMode == 2 ? Color.RED : correctStateColor;
        paint.setStrokeWidth(pathWidth);
        paint.setColor(stateColor);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * cell, (a.row + 0.5f) * cell,
                    (b.column + 0.5f) * cell, (b.row + 0.5f) * cell, paint);
        }
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                boolean selected = isSelected(row, column);
                paint.setColor(selected ? stateColor : Color.GRAY);
                canvas.drawCircle((column + 0.5f) * cell, (row + 0.5f) * cell,
                        (selected ? dotSelectedSize : dotNormalSize) / 2f, paint);
            }
        }
    }
}

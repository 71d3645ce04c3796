/*
 * A custom View that draws a horizontal track with two circular thumbs, used to pick a sub-range
 * of the values given to the constructor. The selection is held as two fractions with
 * normalizedMin <= normalizedMax, both in 0..1. Touches turn screen x into a fraction, the setters
 * turn values into one, and toValue maps fractions back for the listener. onTouchEvent picks a
 * thumb on ACTION_DOWN and moves it through trackTouch on each move and on release; only
 * trackTouch calls the listener, and only when a rounded value changed.
 */
package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs that select a range between absMin and absMax.
 * Values are reported in the constructor's units.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * These values say which thumb the current gesture drags; THUMB_NONE means no gesture is under
     * way.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    /**
     * The range ends are stored as doubles, so the arithmetic works for any Number type.
     */
    private final double absMinValue;
    private final double absMaxValue;

    /** Thumb positions as fractions 0..1 of the range. */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;

    /**
     * Sizes are in pixels, scaled from dp by the screen density; at density 2 the thumb radius is
     * 24 px and the track is 8 px high.
     */
    private final float density;
    private final float thumbRadius;
    private final float trackHeight;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set on ACTION_DOWN and cleared by release(); onDraw draws this thumb at full size.
     */
    private int pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absMin, T absMax, Context context) {
        super(context);
        this.absMinValue = absMin.doubleValue();
        this.absMaxValue = absMax.doubleValue();

        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        trackHeight = 4 * density;

        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        thumbPaint.setColor(Color.WHITE);
        thumbEdgePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        thumbEdgePaint.setStyle(Paint.Style.STROKE);
        thumbEdgePaint.setStrokeWidth(2 * density);

        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Moves the lower thumb; the listener is not told.
     */
    public void setSelectedMinValue(T value) {
        // Clamped to normalizedMax so the lower thumb never passes the upper one; a value below
        // absMin clamps to 0.
        normalizedMin = Math.min(toNormalized(value.doubleValue()), normalizedMax);
        invalidate();
    }

    /**
     * Moves the upper thumb; the listener is not told.
     */
    public void setSelectedMaxValue(T value) {
        // Clamped to normalizedMin so the upper thumb never passes the lower one; a value above
        // absMax clamps to 1.
        normalizedMax = Math.max(toNormalized(value.doubleValue()), normalizedMin);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 200 dp width is used only when the parent sets no width constraint.
        int width = (int) (200 * density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Take all the width offered, so the bar spans its row.
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The height fits a full thumb plus 8 dp above and below, plus padding; at density 2 that
        // is 48 + 32 = 80 px before padding.
        int height = (int) (2 * thumbRadius + 16 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = trackLeft();
        float right = trackRight();
        float minX = toScreenX(normalizedMin);
        float maxX = toScreenX(normalizedMax);

        canvas.drawRect(left, centerY - trackHeight / 2, right, centerY + trackHeight / 2, trackPaint);
        // The selected part is drawn over the grey track, and the thumbs are drawn last so they
        // sit on top of both.
        canvas.drawRect(minX, centerY - trackHeight / 2, maxX, centerY + trackHeight / 2, rangePaint);
        drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        // An idle thumb is 85% of thumbRadius, so a 24 px radius gives 20.4 px, growing to 24 px
        // while pressed.
        float radius = pressed ? thumbRadius : thumbRadius * 0.85f;
        canvas.drawCircle(x, y, radius, thumbPaint);
        canvas.drawCircle(x, y, radius, thumbEdgePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch is left to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the gesture while a thumb is
                    // dragged; release() hands control back.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The thumb jumps to the touch point at once instead of waiting for the first
                // move.
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no pressed thumb is still consumed, so the rest of the gesture stays
                // with this view.
                if (pressedThumb != THUMB_NONE) {
                    trackTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != THUMB_NONE) {
                    trackTouch(event.getX());
                    // A gesture that held a thumb counts as a click, keeping click listeners and
                    // accessibility in step with the drag.
                    performClick();
                }
                release();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the position reached so far but frees the thumb and
                // the parent.
                release();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void release() {
        pressedThumb = THUMB_NONE;
        setPressed(false);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    /**
     * The thumb closer to x; when both sit together, the one on the side x lies.
     */
    private int nearestThumb(float x) {
        float minX = toScreenX(normalizedMin);
        float maxX = toScreenX(normalizedMax);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        // Equal distances happen when the thumbs overlap or x lies exactly midway. A touch past
        // the upper thumb picks it and anything else picks the lower one, so overlapping thumbs
        // can be pulled apart to either side; with thumbs at 100 and a touch at 130, THUMB_MAX is
        // picked.
        if (toMin == toMax) {
            return x > maxX ? THUMB_MAX : THUMB_MIN;
        }
        return toMin < toMax ? THUMB_MIN : THUMB_MAX;
    }

    /**
     * Moves the pressed thumb to x and tells the listener when a value changed.
     */
    private void trackTouch(float x) {
        // The old values are read before the move so the listener hears only real changes.
        double position = toNormalizedX(x);
        T oldMin = toValue(normalizedMin);
        T oldMax = toValue(normalizedMax);
        if (pressedThumb == THUMB_MIN) {
            // Each thumb is clamped against the other, so a drag past the partner stops at its
            // position.
            normalizedMin = Math.min(position, normalizedMax);
        } else if (pressedThumb == THUMB_MAX) {
            normalizedMax = Math.max(position, normalizedMin);
        }
        invalidate();
        T newMin = toValue(normalizedMin);
        T newMax = toValue(normalizedMax);
        // Values are compared after rounding, so a drag from 1000.2 to 1000.4 sends no event.
        if ((!newMin.equals(oldMin) || !newMax.equals(oldMax)) && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, newMin, newMax);
        }
    }

    private float trackLeft() {
        // The track is inset by one thumb radius at each end, so thumbs at 0 and 1 are drawn
        // whole.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float toScreenX(double normalized) {
        return (float) (trackLeft() + normalized * (trackRight() - trackLeft()));
    }

    private double toNormalizedX(float x) {
        float width = trackRight() - trackLeft();
        // A view no wider than two thumb radii plus padding has no track, and every touch then
        // maps to 0.
        if (width <= 0) {
            return 0d;
        }
        // Touches beyond either end clamp to 0 or 1.
        return clamp((x - trackLeft()) / width);
    }

    private double toNormalized(double value) {
        double range = absMaxValue - absMinValue;
        // An empty range, where absMin equals absMax, puts every value at 0 instead of dividing by
        // zero.
        if (range == 0) {
            return 0d;
        }
        return clamp((value - absMinValue) / range);
    }

    private static double clamp(double value) {
        return Math.max(0d, Math.min(1d, value));
    }

    /**
     * A fraction of the range back in the constructor's units; the callers give whole
     * milliseconds as Integer.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // For example, absMin 0, absMax 5000 and fraction 0.25 give 1250; the result is then
        // rounded to the nearest whole number.
        double value = absMinValue + normalized * (absMaxValue - absMinValue);
        return (T) Integer.valueOf((int) Math.round(value));
    }

    /**
     * Called with the bar and the new rounded values after each drag step that changes one of
     * them.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}

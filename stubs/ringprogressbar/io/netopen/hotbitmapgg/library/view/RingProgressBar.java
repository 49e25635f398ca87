/*
 * Stand-in for the RingProgressBar library (io.netopen.hotbitmapgg.library.view), written for
 * this app from its call sites. It is not the library's code: only the members the app uses.
 */
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to max, with the
 * percentage written in the middle. The layout may set the library's attributes
 * {@code ringColor}, {@code ringProgressColor}, {@code ringWidth}, {@code textColor},
 * {@code textSize}, {@code max} and {@code textIsShow}; they are read by name, so any others
 * are ignored. {@link #setProgress(int)} may be called from any thread.
 */
public class RingProgressBar extends View {

    private static final Pattern DIMENSION = Pattern.compile("(-?[0-9.]+)(dip|dp|sp|px|pt|in|mm)");

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private volatile int progress;
    private volatile int max = 100;
    private boolean textShown = true;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        ringPaint.setStrokeWidth(dp(5));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF2E7D32);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        readAttributes(attrs);
        progressPaint.setStrokeWidth(ringPaint.getStrokeWidth());
    }

    /** Sets the progress, kept within 0..max, and redraws. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the value that fills the whole ring (100 unless the layout says otherwise). */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(dp(80));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f - stroke / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        int current = progress;
        canvas.drawArc(oval, -90f, 360f * current / max, false, progressPaint);
        if (textShown) {
            String text = (int) (100f * current / max) + "%";
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }

    /** Applies the library attributes found by name in the layout. */
    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            try {
                switch (attrs.getAttributeName(i)) {
                    case "ringColor":
                        ringPaint.setColor(color(attrs, i, ringPaint.getColor()));
                        break;
                    case "ringProgressColor":
                        progressPaint.setColor(color(attrs, i, progressPaint.getColor()));
                        break;
                    case "textColor":
                        textPaint.setColor(color(attrs, i, textPaint.getColor()));
                        break;
                    case "ringWidth":
                        ringPaint.setStrokeWidth(dimension(attrs, i, ringPaint.getStrokeWidth()));
                        break;
                    case "textSize":
                        textPaint.setTextSize(dimension(attrs, i, textPaint.getTextSize()));
                        break;
                    case "max":
                        max = Math.max(1, attrs.getAttributeIntValue(i, max));
                        break;
                    case "textIsShow":
                        textShown = attrs.getAttributeBooleanValue(i, textShown);
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                // An attribute in an unexpected form keeps its default.
            }
        }
    }

    private int color(AttributeSet attrs, int index, int fallback) {
        int resource = attrs.getAttributeResourceValue(index, 0);
        if (resource != 0) {
            return getContext().getColor(resource);
        }
        return attrs.getAttributeIntValue(index, fallback);
    }

    private float dimension(AttributeSet attrs, int index, float fallback) {
        int resource = attrs.getAttributeResourceValue(index, 0);
        if (resource != 0) {
            return getResources().getDimension(resource);
        }
        Matcher m = DIMENSION.matcher(String.valueOf(attrs.getAttributeValue(index)));
        if (!m.matches()) {
            return fallback;
        }
        int unit;
        switch (m.group(2)) {
            case "px": unit = TypedValue.COMPLEX_UNIT_PX; break;
            case "sp": unit = TypedValue.COMPLEX_UNIT_SP; break;
            case "pt": unit = TypedValue.COMPLEX_UNIT_PT; break;
            case "in": unit = TypedValue.COMPLEX_UNIT_IN; break;
            case "mm": unit = TypedValue.COMPLEX_UNIT_MM; break;
            default: unit = TypedValue.COMPLEX_UNIT_DIP; break;
        }
        return TypedValue.applyDimension(unit, Float.parseFloat(m.group(1)),
                getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}

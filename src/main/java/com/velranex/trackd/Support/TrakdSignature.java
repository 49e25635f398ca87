package com.velranex.trackd.Support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A finger drawing pad, placed in a layout. The quote screen loads a picture into it with
 * setSignatureBitmap, the user marks the picture up with a finger, and getSignatureBitmap returns
 * the picture with the marks for saving.
 *
 * The pad keeps everything in one bitmap the size of the view: a loaded picture is copied into it
 * at once, and each finished stroke is painted onto it. The caller's bitmap is therefore not kept
 * and may be recycled after the call. A picture set before the view has a size is held until the
 * first layout, which is why callers set it from a posted Runnable.
 */
public class TrakdSignature extends View {

    /**
     * Stroke width in dp; thick enough to read on a photo once scaled down.
     */
    private static final float STROKE_WIDTH_DP = 3f;

    /**
     * Red rounded strokes, so the marks stand out on photos and have no gaps at the joins.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filters a loaded picture when it is scaled to fit, so it does not look jagged.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The stroke under the finger; it is drawn live and copied into drawingBitmap when the finger
     * lifts.
     */
    private final Path currentPath = new Path();
    private Bitmap drawingBitmap;
    private Canvas drawingCanvas;
    /**
     * A picture given before the first layout, drawn once the view has a size.
     */
    private Bitmap pendingBitmap;
    private float lastX;
    private float lastY;
    /**
     * False while the finger has not moved since it touched down, so a tap leaves a dot.
     */
    private boolean moved;

    /**
     * The constructor used when the pad is inflated from a layout.
     */
    public TrakdSignature(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                STROKE_WIDTH_DP, getResources().getDisplayMetrics()));
    }

    /**
     * Removes the picture and every stroke, leaving an empty pad.
     */
    public void clear() {
        currentPath.reset();
        pendingBitmap = null;
        if (drawingBitmap != null) {
            drawingBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /**
     * Replaces the pad's content with the given picture, scaled to fit the view and centred;
     * strokes drawn before are dropped. Throws IllegalArgumentException for null, and the drawing
     * call throws for a recycled bitmap, so callers can show that the picture could not be
     * loaded.
     */
    public void setSignatureBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("No bitmap to show");
        }
        currentPath.reset();
        if (drawingCanvas == null) {
            pendingBitmap = bitmap;
        } else {
            drawingBitmap.eraseColor(Color.TRANSPARENT);
            drawFitted(bitmap);
        }
        invalidate();
    }

    /**
     * Returns a new bitmap the size of the view with the picture and strokes on a white
     * background. The caller owns it and may recycle it. Throws IllegalArgumentException while
     * the view has no size yet.
     */
    public Bitmap getSignatureBitmap() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (drawingBitmap != null) {
            canvas.drawBitmap(drawingBitmap, 0, 0, null);
        }
        return result;
    }

    /**
     * Makes a drawing bitmap for the new size. A picture waiting from before the first layout is
     * drawn into it; otherwise the old content is copied to the top-left corner unscaled.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = drawingBitmap;
        drawingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawingBitmap);
        if (pendingBitmap != null) {
            // The caller may have recycled its bitmap while waiting for the layout.
            if (!pendingBitmap.isRecycled()) {
                drawFitted(pendingBitmap);
            }
            pendingBitmap = null;
        } else if (old != null) {
            drawingCanvas.drawBitmap(old, 0, 0, null);
        }
        if (old != null) {
            old.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawingBitmap != null) {
            canvas.drawBitmap(drawingBitmap, 0, 0, null);
        }
        canvas.drawPath(currentPath, strokePaint);
    }

    /**
     * Draws with the first finger. The parent is asked not to intercept, so a scrolling container
     * does not steal the stroke. Touches are ignored while the pad is disabled or has no size.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || drawingCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                currentPath.reset();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are added too, so fast strokes stay smooth.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    currentPath.lineTo(x, y);
                    drawingCanvas.drawPath(currentPath, strokePaint);
                } else {
                    // With a round cap a point is drawn as a dot the width of the stroke.
                    drawingCanvas.drawPoint(lastX, lastY, strokePaint);
                }
                currentPath.reset();
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                currentPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Extends the stroke with a curve through the midpoint of the last two points, which looks
     * smoother than straight segments. Moves under one pixel are skipped.
     */
    private void addPoint(float x, float y) {
        if (Math.abs(x - lastX) < 1f && Math.abs(y - lastY) < 1f) {
            return;
        }
        currentPath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
        lastX = x;
        lastY = y;
        moved = true;
    }

    /**
     * Draws the picture as large as fits inside the view without changing its aspect ratio,
     * centred. For example, a 200x100 picture in a 100x100 view is drawn 100x50, 25 px from the
     * top.
     */
    private void drawFitted(Bitmap bitmap) {
        float scale = Math.min((float) drawingBitmap.getWidth() / bitmap.getWidth(),
                (float) drawingBitmap.getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (drawingBitmap.getWidth() - width) / 2f;
        float top = (drawingBitmap.getHeight() - height) / 2f;
        drawingCanvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), bitmapPaint);
    }
}

/*
 * Stand-in for the LoadingDots library (com.eyalbira.loadingdots), written for this app from
 * its call sites. It is not the library's code: only the members the app uses.
 */
package com.eyalbira.loadingdots;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * A row of dots that jump one after another while the view is shown: a "loading" sign. The
 * layout may set the library attributes {@code LoadingDots_dots_count} and
 * {@code LoadingDots_dots_color} (read by name); size, spacing and timing are fixed. The
 * animation runs only while the view is attached and visible, and not at all when animations
 * are switched off.
 */
public class LoadingDots extends LinearLayout {

    private static final long LOOP_MS = 1200;
    /** Share of the loop that one dot spends in the air. */
    private static final float JUMP_SHARE = 0.3f;

    private int dotCount = 3;
    private int dotColor = Color.GRAY;
    private ValueAnimator animator;

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = Math.round(dp(8));
        int space = Math.round(dp(4));
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), Math.round(dp(8))),
                getPaddingRight(), getPaddingBottom());
        for (int i = 0; i < dotCount; i++) {
            View dot = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(dotColor);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(space, 0, space, 0);
            addView(dot, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /** Runs the jump loop when the dots can be seen, stops it otherwise. */
    private void updateAnimation() {
        boolean shown = isAttachedToWindow() && isShown();
        if (shown && animator == null && ValueAnimator.areAnimatorsEnabled()) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(LOOP_MS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    placeDots((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else if (!shown) {
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        placeDots(1f);
    }

    /** Lifts each dot on a half-sine during its own slice of the loop. */
    private void placeDots(float loopFraction) {
        float height = dp(8);
        float step = (1f - JUMP_SHARE) / Math.max(1, dotCount - 1);
        for (int i = 0; i < getChildCount(); i++) {
            float local = (loopFraction - i * step) / JUMP_SHARE;
            float lift = local > 0f && local < 1f ? (float) Math.sin(Math.PI * local) : 0f;
            getChildAt(i).setTranslationY(-height * lift);
        }
    }

    /** Reads the dot count and colour by attribute name; other attributes are ignored. */
    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            try {
                String name = attrs.getAttributeName(i);
                if ("LoadingDots_dots_count".equals(name)) {
                    dotCount = Math.max(1, attrs.getAttributeIntValue(i, dotCount));
                } else if ("LoadingDots_dots_color".equals(name)) {
                    int resource = attrs.getAttributeResourceValue(i, 0);
                    dotColor = resource != 0 ? getContext().getColor(resource)
                            : attrs.getAttributeIntValue(i, dotColor);
                }
            } catch (RuntimeException e) {
                // An attribute in an unexpected form keeps its default.
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}

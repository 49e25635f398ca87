/*
 * Stand-in for the FlowingDrawer library (com.mxn.soul.flowingdrawer_core), written for this app
 * from its call sites. It is not the library's code: only the members the app uses.
 */
package com.mxn.soul.flowingdrawer_core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A left-hand drawer, inflated from the screen layouts. Its first child is the page content; the
 * other plain child (the {@code id_container_menu} frame that holds the {@link MenuFragment}) is
 * the menu, which slides in from the left over the content with the {@link FlowingView} as its
 * backdrop. The children may come in either order after the content: the menu is always drawn on
 * top of the FlowingView. While the menu is open, the content is dimmed and a tap on it closes
 * the menu.
 */
public class LeftDrawerLayout extends FrameLayout {

    private static final long ANIMATION_MS = 250;
    private static final int SCRIM_ALPHA = 0x99;
    /** Width in dp of content left visible to the right of an open menu as wide as the screen. */
    private static final int CONTENT_MARGIN_DP = 64;

    private View content;
    private View menu;
    private FlowingView flowingView;
    private MenuFragment menuFragment;
    private boolean open;
    /** 0 when closed, 1 when fully open; animated in between. */
    private float openFraction;
    private ValueAnimator animator;
    private int drawerWidth;

    public LeftDrawerLayout(Context context) {
        this(context, null);
    }

    public LeftDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sorts the inflated children into content, menu and FlowingView, and makes the menu the
     * topmost child so that the FlowingView never covers it. The menu is made clickable so that
     * touches on its empty parts do not fall through to the content below.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FlowingView) {
                if (flowingView == null) {
                    flowingView = (FlowingView) child;
                }
            } else if (content == null) {
                content = child;
            } else {
                menu = child;
            }
        }
        if (menu != null) {
            menu.setClickable(true);
            bringChildToFront(menu);
        }
        applyOpenFraction();
    }

    /** Uses the given view as the menu's backdrop (it is normally the one already inflated). */
    public void setFluidView(FlowingView view) {
        flowingView = view;
        if (view != null && menu != null && view.getParent() == this) {
            bringChildToFront(menu);
        }
        applyOpenFraction();
    }

    /** Remembers the menu fragment, which is told when the menu opens and closes. */
    public void setMenuFragment(MenuFragment fragment) {
        menuFragment = fragment;
    }

    /** Opens the menu when it is closed and closes it when it is open. */
    public void toggle() {
        if (open) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /** Slides the menu in. */
    public void openDrawer() {
        if (open || menu == null) {
            return;
        }
        open = true;
        animateTo(1f);
        if (menuFragment != null) {
            menuFragment.onOpenMenu();
        }
    }

    /** Slides the menu out; does nothing when it is already closed. */
    public void closeDrawer() {
        if (!open) {
            return;
        }
        open = false;
        animateTo(0f);
        if (menuFragment != null) {
            menuFragment.onCloseMenu();
        }
    }

    /** True from {@link #openDrawer()} until {@link #closeDrawer()}, animation or not. */
    public boolean isShownMenu() {
        return open;
    }

    /**
     * Measures as a FrameLayout, then narrows the menu and the FlowingView so that a strip of
     * content stays visible beside an open menu, and gives both the full height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menu == null) {
            return;
        }
        int margin = Math.round(CONTENT_MARGIN_DP * getResources().getDisplayMetrics().density);
        int available = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        drawerWidth = Math.min(menu.getMeasuredWidth(), Math.max(0, available - margin));
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int widthSpec = MeasureSpec.makeMeasureSpec(drawerWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menu.measure(widthSpec, heightSpec);
        if (flowingView != null && flowingView.getParent() == this) {
            flowingView.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOpenFraction();
    }

    /** Dims the content by how far the menu is open, before the menu itself is drawn. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == content && openFraction > 0f) {
            canvas.drawARGB(Math.round(SCRIM_ALPHA * openFraction), 0, 0, 0);
        }
        return more;
    }

    /** While the menu is open, takes every touch that lands to the right of it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (open && menu != null && event.getX() > drawerWidth) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    /** A tap on the dimmed content closes the menu; the content gets no touches meanwhile. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!open) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() > drawerWidth) {
            closeDrawer();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Moves the menu towards the given fraction. Without a laid-out size or with animations
     * switched off (as in tests), it jumps straight there.
     */
    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (drawerWidth == 0 || !isAttachedToWindow() || !ValueAnimator.areAnimatorsEnabled()) {
            openFraction = target;
            applyOpenFraction();
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration((long) (ANIMATION_MS * Math.abs(target - openFraction)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openFraction = (Float) animation.getAnimatedValue();
                applyOpenFraction();
            }
        });
        animator.start();
    }

    /** Places the menu and its backdrop for the current fraction; hides them when closed. */
    private void applyOpenFraction() {
        float offset = -(1f - openFraction) * drawerWidth;
        int visibility = openFraction > 0f ? VISIBLE : INVISIBLE;
        if (menu != null) {
            menu.setTranslationX(offset);
            menu.setVisibility(visibility);
        }
        if (flowingView != null) {
            flowingView.setTranslationX(offset);
            flowingView.setVisibility(visibility);
        }
        invalidate();
    }
}

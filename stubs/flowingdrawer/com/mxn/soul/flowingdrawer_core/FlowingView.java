/*
 * Stand-in for the FlowingDrawer library (com.mxn.soul.flowingdrawer_core), written for this app
 * from its call sites. It is not the library's code: only the members the app uses.
 */
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The panel behind the drawer menu. {@link LeftDrawerLayout} sizes and slides it together with
 * the menu; it paints its XML background, or plain white when the layout gives none.
 */
public class FlowingView extends View {

    public FlowingView(Context context) {
        this(context, null);
    }

    public FlowingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }
}

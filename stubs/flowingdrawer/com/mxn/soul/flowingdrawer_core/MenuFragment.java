/*
 * Stand-in for the FlowingDrawer library (com.mxn.soul.flowingdrawer_core), written for this app
 * from its call sites. It is not the library's code: only the members the app uses.
 */
package com.mxn.soul.flowingdrawer_core;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the drawer's menu fragment (the app's {@code NewMenuFragment}). The subclass returns
 * {@link #setupReveal(View)} from {@code onCreateView}; {@link LeftDrawerLayout} calls
 * {@link #onOpenMenu()} when it starts opening and {@link #onCloseMenu()} when it starts closing.
 */
public abstract class MenuFragment extends Fragment {

    /** Called when the drawer starts opening. */
    public abstract void onOpenMenu();

    /** Called when the drawer starts closing. */
    public abstract void onCloseMenu();

    /**
     * Prepares the inflated menu view for the drawer and returns the view to use as the
     * fragment's view. The drawer here slides the whole menu in, so the view needs no wrapping
     * and is returned as it is.
     */
    protected View setupReveal(View view) {
        return view;
    }
}

package com.velranex.trackd.Messaging;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into ClickListener calls with the row's
 * view and adapter position, so a list can react to rows without each ViewHolder setting its own
 * listeners. A GestureDetector tells a tap from a long press. Touches that land between rows, and
 * rows being removed (which have no adapter position), are ignored. Scrolling is not affected,
 * because no touch event is consumed.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Receives the row gestures found by RecyclerTouchListener.
     */
    public interface ClickListener {

        /**
         * Called when the finger lifts after a short tap on a row; a long press does not also
         * produce a tap.
         */
        void onClick(View view, int position);

        /**
         * Called once when a row is pressed and held.
         */
        void onLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    /**
     * The long press is resolved here, against the recyclerView given, because the detector
     * reports it while the finger is still down and no later event reaches this listener for it.
     */
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
            final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onLongClick(child, position);
                    }
                }
            }
        });
    }

    /**
     * Feeds every touch to the detector and reports a tap on the row under it. Always returns
     * false, so the RecyclerView keeps handling scrolls and flings itself.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null && clickListener != null) {
            int position = rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        return false;
    }

    /**
     * Not used: onInterceptTouchEvent never claims the gesture, so no events are routed here.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    /**
     * Nothing to release; the detector holds no state that a child's request needs to cancel.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

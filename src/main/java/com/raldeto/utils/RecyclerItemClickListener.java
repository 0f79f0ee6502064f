/*
 * Watches every touch that reaches the RecyclerView through onInterceptTouchEvent and feeds it to
 * a GestureDetector. The up event of a single tap is claimed and reported as onItemClick for the
 * row under the finger. A long press is reported through onItemLongPress. Since onLongPress is not
 * given the list, the RecyclerView seen by the last intercepted event is kept in a field for it.
 */
package com.raldeto.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on a RecyclerView's rows with the row's adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongPress(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Answering true makes the detector return true only for the up event that ends a
                // tap. Every other event passes through untouched.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The field is null until a first event has been intercepted. The long press fires
                // later from the detector, so it uses the list from the last event.
                View child = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1), for example
                    // for a row being removed.
                    RecyclerItemClickListener.this.listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        recyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
            // Returning true takes the event from the row, so views inside the row don't treat
            // this tap as their own click.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

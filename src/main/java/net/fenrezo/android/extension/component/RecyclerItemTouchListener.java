/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. Both touch hooks feed
 * one GestureDetectorCompat. Its listener finds the child under the event's coordinates and
 * reports that child's view holder and adapter position. Subclasses must implement onItemClick,
 * while onItemLongClick does nothing unless overridden. Hit testing uses the RecyclerView given to
 * the constructor rather than the one passed to each callback, so the listener should be attached
 * to that same view.
 */
package net.fenrezo.android.extension.component;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerItemTouchListener(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        // Returning false means events are never intercepted: item views keep their own touch
        // handling and the detector only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        //ignore
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh, int position);

    public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {

    }

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // A tap on empty space or a gap between items finds no child and produces no callback.
            if (childView != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                int position = recyclerView.getChildAdapterPosition(childView);
                onItemClick(vh, position);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

            // A long press outside any item is ignored in the same way.
            if (childView != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                int position = recyclerView.getChildAdapterPosition(childView);
                onItemLongClick(vh, position);
            }
        }
    }
}

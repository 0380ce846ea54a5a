/*
 * Gives a RecyclerView click callbacks by row position. addTo finds or creates the instance kept
 * in the view's tag. The constructor registers a child-attach listener that puts the shared click
 * and long-click listeners on every row view as it attaches. Those listeners look up the row's
 * adapter position at click time and pass it to whichever callback is set at that moment.
 */
package com.weltatra.yizhiliao.model;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;

/**
 * Row click and long-click listeners for a RecyclerView, attached to each row as it is laid out.
 * One instance per RecyclerView, kept in a view tag, so repeated addTo() calls share it.
 */
public class RecycleViewItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * One listener object serves every row. The position is resolved on each click, so a recycled
     * row reports its current position, not the one it had when first bound.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The view is always a direct row of recyclerView, because the listener is only
                // set in onChildViewAttachedToWindow.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter changes
                // are pending, and the callback receives it as is.
                onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return onItemLongClickListener.onItemLongClicked(recyclerView, holder.getAdapterPosition(), v);
            }
            // With no long-click callback this returns false, so the long press is not consumed
            // and other handling can still run.
            return false;
        }
    };

    private RecycleViewItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is set before the attach listener is added, so a later addTo returns this
        // instance instead of registering a second listener.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set on every attach, so new and reused rows alike get the listeners. This
                // replaces any click listener set on the row's root view elsewhere.
                view.setOnClickListener(clickListener);
                view.setOnLongClickListener(longClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * The first call creates and tags the instance, and later calls return the same one. Setting a
     * callback again replaces the previous one.
     */
    public static RecycleViewItemClickSupport addTo(RecyclerView view) {
        RecycleViewItemClickSupport support = (RecycleViewItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new RecycleViewItemClickSupport(view);
        }
        return support;
    }

    /**
     * Returns this for chaining. Passing null turns row clicks off.
     */
    public RecycleViewItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public RecycleViewItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }
}

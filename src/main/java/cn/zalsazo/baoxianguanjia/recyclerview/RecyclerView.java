/*
 * Subclass of the support RecyclerView that keeps a separate empty view in step with the adapter.
 * setAdapter moves a single data observer from the old adapter to the new one. That observer turns
 * every kind of change notification into onDataChanged, which re-runs checkIfEmpty and then tells
 * the optional listener. Only checkIfEmpty flips the visibility of the list and of the empty view.
 */
package cn.zalsazo.baoxianguanjia.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with an empty view: while the adapter has no items the empty view is shown and
 * the list hidden. A listener can also hear of every change of the adapter's data.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    protected View emptyView;
    private OnDataChangedListener mDataChangedListener;

    /**
     * One observer instance for the life of the view, so it can be unregistered from the same
     * adapter it was registered with.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onDataChanged();
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Unregistering first stops a replaced adapter from still toggling this view's visibility.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // Checked straight away, because registering an observer reports nothing about items the
        // adapter already holds.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Calling this before setAdapter works too, because checkIfEmpty does nothing until both
        // are present.
        checkIfEmpty();
    }

    public void setDataChangedListener(OnDataChangedListener listener) {
        mDataChangedListener = listener;
    }

    private void onDataChanged() {
        checkIfEmpty();
        // The listener is told after visibility has been updated, for every notification,
        // including changes that keep the item count the same.
        if (mDataChangedListener != null) {
            mDataChangedListener.onChanged();
        }
    }

    public boolean isEmpty() {
        // A null adapter counts as empty, although checkIfEmpty never reaches this case.
        return getAdapter() == null || getAdapter().getItemCount() == 0;
    }

    /**
     * Shows the empty view or the list, once both an empty view and an adapter are set.
     */
    protected void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            boolean empty = isEmpty();
            // Exactly one of the two views is shown: e.g. zero items shows emptyView and hides the
            // list, and one item does the reverse.
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    public interface OnDataChangedListener {
        void onChanged();
    }
}

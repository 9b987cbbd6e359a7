/*
 * Shows either the list or a placeholder view depending on whether the RecyclerView's adapter has
 * any items, rechecking whenever the adapter, once this observer is registered on it, reports a
 * full change, an insert or a removal.
 */
package com.jalnetro.jalnetro.other;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RVEmptyObserver extends RecyclerView.AdapterDataObserver {

    private RecyclerView recyclerView;

    private View emptyView;

    public RVEmptyObserver(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        // Sets the starting state; if no adapter is attached yet or emptyView is null, nothing
        // changes until a later callback.
        checkIfEmpty();
    }

    /**
     * After a check exactly one of the two views is visible: zero items shows emptyView and hides
     * the list, otherwise the reverse.
     */
    private void checkIfEmpty() {
        if (emptyView != null && recyclerView.getAdapter() != null) {
            final boolean isAdapterEmpty = (recyclerView.getAdapter().getItemCount() == 0);
            emptyView.setVisibility(isAdapterEmpty ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(isAdapterEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onChanged() {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        checkIfEmpty();
    }
}

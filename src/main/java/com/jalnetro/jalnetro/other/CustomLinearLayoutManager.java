package com.jalnetro.jalnetro.other;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical layout manager for a list nested inside another list: it never scrolls by itself, so
 * the outer list takes every vertical drag.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        // RecyclerView then ignores vertical drags and flings on this list, and they reach the
        // parent.
        return false;
    }
}

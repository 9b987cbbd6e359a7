/*
 * Replacement for com.github.nitrico.lastadapter.Holder (LastAdapter library, not served to this
 * build). Small working replacement: a view holder that keeps its row's binding.
 */
package com.github.nitrico.lastadapter;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class Holder<B extends ViewDataBinding> extends RecyclerView.ViewHolder {

    private final B binding;

    public Holder(B binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public B getBinding() {
        return binding;
    }
}

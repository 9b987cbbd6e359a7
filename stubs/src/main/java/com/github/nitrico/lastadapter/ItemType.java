/*
 * Replacement for com.github.nitrico.lastadapter.ItemType (LastAdapter library, not served to this
 * build). Small working replacement: a row type whose onCreate runs once for each holder made.
 */
package com.github.nitrico.lastadapter;

import androidx.databinding.ViewDataBinding;

public class ItemType<B extends ViewDataBinding> extends BaseType {

    public ItemType(int layout) {
        super(layout);
    }

    public void onCreate(Holder<B> holder) {
    }
}

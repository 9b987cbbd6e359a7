/*
 * Replacement for com.github.nitrico.lastadapter.BaseType (LastAdapter library, not served to this
 * build). Small working replacement: a row type is its layout.
 */
package com.github.nitrico.lastadapter;

public class BaseType {

    private final int layout;

    public BaseType(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }
}

/*
 * Replacement for com.github.nitrico.lastadapter.TypeHandler (LastAdapter library, not served to
 * this build). Small working replacement: picks the row type of an item.
 */
package com.github.nitrico.lastadapter;

public interface TypeHandler {

    BaseType getItemType(Object item, int position);
}

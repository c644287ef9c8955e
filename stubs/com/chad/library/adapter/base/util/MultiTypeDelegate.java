/*
 * A small working replacement for BaseRecyclerViewAdapterHelper's MultiTypeDelegate (README, stubs/):
 * the item type of each entry, and the layout registered for each type.
 */
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    /** The adapter asks for the type of an entry through this. */
    public final int typeOf(T item) {
        return getItemType(item);
    }

    /** The adapter asks for the layout of a type through this. */
    public final int layoutOf(int type) {
        return layouts.get(type);
    }
}

package com.nx.assist.log.utils;

import android.util.SparseArray;

/**
 * Builds a SparseArray in one expression: new SparseArrayEntries<E>().entry(k, v)...sparseArray().
 */
public class SparseArrayEntries<E> {
    private final SparseArray<E> mSparseArray = new SparseArray<>();

    public SparseArrayEntries<E> entry(int key, E value) {
        // Putting the same key again replaces its earlier value.
        mSparseArray.put(key, value);
        return this;
    }

    public SparseArray<E> sparseArray() {
        // The live array is returned, so later entry() calls still change it.
        return mSparseArray;
    }
}

package com.syrerix.adapter.base.holder;

import android.support.v4.util.SparseArrayCompat;

import com.syrerix.adapter.holder.ItemViewDelegate;

/** The row kinds an adapter has, keyed by view type. */
public class ItemViewDelegateManager<T> {
    public SparseArrayCompat<ItemViewDelegate<T>> viewDelegates = new SparseArrayCompat<>();
}

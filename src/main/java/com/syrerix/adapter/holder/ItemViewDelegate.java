package com.syrerix.adapter.holder;

/** One kind of row: its layout and how an item is bound into it. */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    void convert(CommonViewHolder holder, T item, int position);
}

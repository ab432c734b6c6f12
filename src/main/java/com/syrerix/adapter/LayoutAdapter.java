/*
 * Adapter for lists whose rows all use one layout: the constructor registers a single
 * ItemViewDelegate that reports layoutId and forwards binding to the abstract convert, so a
 * subclass only fills the holder. It also keeps its own context, list and inflater references
 * alongside those that MultiItemAdapter stores.
 */
package com.syrerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.syrerix.adapter.holder.CommonViewHolder;
import com.syrerix.adapter.holder.ItemViewDelegate;

import java.util.List;

public abstract class LayoutAdapter<T> extends MultiItemAdapter<T> {
    protected Context context;
    protected List<T> dataList;
    protected int layoutId;
    protected LayoutInflater inflater;

    public LayoutAdapter(final Context context, final int layoutId, final List<T> dataList) {
        super(context, dataList);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.dataList = dataList;
        // This delegate is registered in the constructor, so it is always the first one.
        // MultiItemAdapter inflates and binds every item through the last one registered.
        this.addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public final int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public final void convert(final CommonViewHolder commonViewHolder, final T t, final int n) {
                LayoutAdapter.this.convert(commonViewHolder, t, n);
            }
        });
    }

    /**
     * Called from MultiItemAdapter.onBindViewHolder with the row's item and the holder's adapter
     * position.
     */
    protected abstract void convert(final CommonViewHolder holder, final T item, final int position);
}

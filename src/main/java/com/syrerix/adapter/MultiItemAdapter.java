/*
 * RecyclerView adapter that routes rows through ItemViewDelegates stored in
 * delegates.viewDelegates under keys 0, 1, 2 and so on, in registration order. getItemViewType
 * gives every row the key of the last registered delegate. onCreateViewHolder inflates that
 * delegate's layout into a CommonViewHolder and wires row clicks to the OnItemClickListener.
 * onBindViewHolder looks the delegate up again by the holder's view type to bind the item, and
 * throws when no delegate is registered.
 */
package com.syrerix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrerix.adapter.holder.CommonViewHolder;
import com.syrerix.adapter.holder.ItemViewDelegate;
import com.syrerix.adapter.base.holder.ItemViewDelegateManager;

import java.util.List;

public class MultiItemAdapter<T> extends RecyclerView.Adapter {
    protected OnItemClickListener itemClickListener;
    protected Context appContext;
    protected List<T> items;
    /**
     * Keys are registration indices, assigned by addItemViewDelegate.
     */
    protected ItemViewDelegateManager delegates;

    @Override
    public final int getItemCount() {
        // Size of the list passed to the constructor; the adapter keeps that same list reference
        // rather than a copy of its own.
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
        final T item = this.items.get(position);
        final ItemViewDelegateManager delegateManager = this.delegates;
        // The holder's adapter position, not the bind position, is what convert and the error
        // message receive.
        final int holderPosition = commonViewHolder.getAdapterPosition();
        if (delegateManager.viewDelegates.size() <= 0) {
            throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + holderPosition
                    + " in data source");
        }
        // Binding goes through the delegate whose layout the row was inflated from.
        ((ItemViewDelegate) delegateManager.viewDelegates.get(commonViewHolder.getItemViewType())).convert(commonViewHolder, item, holderPosition);
    }

    public MultiItemAdapter(final Context appContext, final List<T> items) {
        super();
        this.appContext = appContext;
        this.items = items;
        this.delegates = new ItemViewDelegateManager<>();
    }

    @Override
    public final int getItemViewType(final int n) {
        // Without delegates, every row gets RecyclerView.Adapter's default type, 0.
        if (this.delegates.viewDelegates.size() <= 0) {
            return super.getItemViewType(n);
        }
        final ItemViewDelegateManager delegateManager = this.delegates;
        this.items.get(n);
        // The view type is the key of the last registered delegate.
        final int lastIndex = delegateManager.viewDelegates.size() - 1;
        if (lastIndex < 0) {
            throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + n
                    + " in data source");
        }
        delegateManager.viewDelegates.valueAt(lastIndex);
        // Every row gets the same type: after two registrations, keyAt(1) returns 1 for all
        // positions.
        return delegateManager.viewDelegates.keyAt(lastIndex);
    }

    /**
     * The new key is the current count, so the first delegate gets 0 and the next gets 1; returns
     * this for chaining.
     */
    public final MultiItemAdapter addItemViewDelegate(final ItemViewDelegate<T> itemViewDelegate) {
        final ItemViewDelegateManager delegateManager = this.delegates;
        final int count = delegateManager.viewDelegates.size();
        delegateManager.viewDelegates.put(count, itemViewDelegate);
        return this;
    }

    public final void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // viewType is the value that getItemViewType returned for this row.
        final int itemViewLayoutId = ((ItemViewDelegate) this.delegates.viewDelegates.get(viewType, null)).getItemViewLayoutId();
        final CommonViewHolder viewHolder = CommonViewHolder.create(this.appContext, viewGroup, itemViewLayoutId);
        // Clicks report the holder's position at click time, so rows moved since binding report
        // their new index; a row being removed can report RecyclerView.NO_POSITION (-1).
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewHolder.getAdapterPosition());
                }
            }
        });
        // Returns false in both branches, so a long press is never consumed.
        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(final View view) {
                if (itemClickListener != null) {
                    viewHolder.getAdapterPosition();
                    return false;
                }
                return false;
            }
        });
        return viewHolder;
    }

    /**
     * Receives the adapter position of a clicked row.
     */
    public interface OnItemClickListener {
        void onItemClick(final int position);
    }
}

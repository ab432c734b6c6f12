/*
 * RecyclerView holder that keeps the inflated row root and caches findViewById results per view
 * id. create inflates the layout against the parent without attaching it, leaving the attach to
 * RecyclerView.
 */
package com.syrerix.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class CommonViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    public View rootView;
    private SparseArray<View> viewCache;

    private CommonViewHolder(final Context context, final View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        this.viewCache = new SparseArray<View>();
    }

    public static CommonViewHolder create(final Context context, final ViewGroup viewGroup, final int layoutId) {
        return new CommonViewHolder(context, LayoutInflater.from(context).inflate(layoutId, viewGroup, false));
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException at the caller. A missing id caches
     * null, which get also returns, so it is searched again on each call.
     */
    public final <T extends View> T findView(final int viewId) {
        View value;
        if ((value = this.viewCache.get(viewId)) == null) {
            value = this.rootView.findViewById(viewId);
            this.viewCache.put(viewId, value);
        }
        return (T) value;
    }
}

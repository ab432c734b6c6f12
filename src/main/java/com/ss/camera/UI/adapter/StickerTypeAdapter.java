/*
 * Shows category names as labels, with the one at selectedPosition highlighted. A tap first
 * highlights that category through selectPosition. It then looks in the app's private files
 * directory for a folder named after the category. An existing folder is reported with its
 * absolute path through onFolderTypeClick; otherwise onTypeClick receives only the position.
 */
package com.ss.camera.UI.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.camera.MainActivity;

import java.io.File;

/** The sticker category strip: a downloaded category (files/Scamera/Sticker/<name>) opens its folder, the rest the built-ins. */
public final class StickerTypeAdapter extends RecyclerView.Adapter<StickerTypeAdapter.TypeHolder> {

    public interface StickerTypeListener {
        void onTypeClick(int position);

        void onFolderTypeClick(int position, String folder);
    }

    private final MainActivity activity;
    private final String[] types;
    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    private int selectedPosition;
    public StickerTypeListener listener;

    public StickerTypeAdapter(MainActivity activity, String[] types) {
        this.activity = activity;
        this.types = types;
    }

    /** Highlights the category at position. */
    public void selectPosition(int position) {
        selectedPosition = position;
        // Rebinds every item so that the old highlight is cleared along with the new one being
        // drawn.
        notifyDataSetChanged();
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeHolder(ItemViews.newLabel(activity));
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, final int position) {
        holder.label.setText(types[position]);
        ItemViews.setSelected(holder.label, position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves even when no listener is set.
                selectPosition(position);
                if (listener == null) return;
                // For category "Hearts" this is filesDir/Scamera/Sticker/Hearts; a plain file with
                // that name fails isDirectory and leads to onTypeClick.
                File folder = new File(activity.getFilesDir(), "Scamera" + File.separator + "Sticker" + File.separator + types[position]);
                if (folder.isDirectory()) listener.onFolderTypeClick(position, folder.getAbsolutePath());
                else listener.onTypeClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.length;
    }

    static final class TypeHolder extends RecyclerView.ViewHolder {
        final TextView label;

        TypeHolder(TextView itemView) {
            super(itemView);
            label = itemView;
        }
    }
}

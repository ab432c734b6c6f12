/*
 * Binds a list of folder entries to rows and passes taps on to a listener that the screen sets
 * after construction. Rows are inflated from item_picker_folder and filled in onBindViewHolder,
 * where Glide loads each cover from the entry's first image. The adapter keeps the list it is
 * given rather than a copy, so later changes to that list show only after a notify call.
 */
package com.lanbetec.editimagesingleselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.bumptech.glide.Glide;
import com.lanbetec.editimagesingleselector.entry.ImageEntry;

import java.util.ArrayList;

/**
 * The pickers' folder list: each row shows a folder's newest image, its name and its count; a tap
 * hands the folder to the listener.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {

    public interface OnEntrySelectedListener {
        void onEntrySelected(ImageEntry entry);
    }

    private final Context context;
    private final ArrayList<ImageEntry> entries;
    /**
     * Set by the screen after construction; while it is null, taps do nothing.
     */
    public OnEntrySelectedListener onEntrySelectedListener;

    public FolderAdapter(Context context, ArrayList<ImageEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_picker_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ImageEntry entry = entries.get(position);
        holder.name.setText(entry.name);
        holder.count.setText(String.valueOf(entry.images.size()));
        // Needs each entry to hold at least one image; FolderLoader only makes non-empty entries,
        // and because images are newest first, the cover is the newest image.
        Glide.with(context).load(entry.images.get(0).path).centerCrop().into(holder.cover);
        // The listener is read at tap time, so one set after binding still applies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEntrySelectedListener != null) {
                    onEntrySelectedListener.onEntrySelected(entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        Holder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_folder_cover);
            name = (TextView) view.findViewById(R.id.tv_folder_item_name);
            count = (TextView) view.findViewById(R.id.tv_folder_count);
        }
    }
}

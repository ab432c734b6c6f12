/*
 * Shows a list of Image items in a grid and keeps selectedImages, the picked images in the order
 * they were picked. A tap records the image as lastClicked, then either hands it to
 * onImageClickListener or runs toggle. toggle edits selectedImages, tells onImageSelectListener
 * and redraws every cell. Each cell finds its mark by looking its image up in selectedImages by
 * path, so two Image objects with the same path count as one picture. selectionUpdater is a hook a
 * caller runs to move the last tapped image to the end of the selection.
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
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

/**
 * The pickers' image grid. A tap goes to onImageClickListener when one is set; otherwise it
 * selects or unselects the image (one at a time when single, up to max unless max is 0). Selected
 * images are marked with their place in the order picked.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    public interface OnImageSelectListener {
        void onImageSelect(Image image, boolean selected);
    }

    public interface OnImageClickListener {
        void onImageClick(Image image);
    }

    public interface SelectionUpdater {
        void update();
    }

    private final Context context;
    private final int maxCount;
    private final boolean single;
    public ArrayList<Image> images = new ArrayList<>();
    /**
     * Public so a screen can put its own list here; the adapter then edits that list directly.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    public OnImageSelectListener onImageSelectListener;
    public OnImageClickListener onImageClickListener;
    private Image lastClicked;

    /** Puts the image last tapped at the end of the selection and redraws the marks. */
    public final SelectionUpdater selectionUpdater = new SelectionUpdater() {
        @Override
        public void update() {
            if (lastClicked != null) {
                // Example: with A, B, C selected and A tapped last, the order becomes B, C, A, so
                // A's mark changes from 1 to 3.
                int at = indexOf(lastClicked);
                if (at >= 0) {
                    selectedImages.remove(at);
                }
                selectedImages.add(lastClicked);
                if (onImageSelectListener != null) {
                    onImageSelectListener.onImageSelect(lastClicked, true);
                }
            }
            notifyDataSetChanged();
        }
    };

    public ImageAdapter(Context context, int maxCount, boolean single) {
        this.context = context;
        this.maxCount = maxCount;
        this.single = single;
    }

    /**
     * Stores the caller's list, not a copy; the selection is kept, so marks also show on images in
     * any other folder.
     */
    public void refresh(ArrayList<Image> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /** The image's place in the selection, matched by path; -1 when not selected. */
    private int indexOf(Image image) {
        for (int i = 0; i < selectedImages.size(); i++) {
            // Matches by path rather than by object identity, because a reload creates new Image
            // objects for the same files.
            if (selectedImages.get(i).path.equals(image.path)) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(Image image) {
        int at = indexOf(image);
        // An image that is already selected is removed in every mode, so the marks of later picks
        // each drop by one.
        if (at >= 0) {
            selectedImages.remove(at);
        } else if (single) {
            selectedImages.clear();
            selectedImages.add(image);
        } else if (maxCount == 0 || selectedImages.size() < maxCount) {
            selectedImages.add(image);
        } else {
            return;
        }
        if (onImageSelectListener != null) {
            // at < 0 means the image was just added, so the listener receives true; a removal
            // reports false.
            onImageSelectListener.onImageSelect(image, at < 0);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_picker_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Image image = images.get(position);
        Glide.with(context).load(image.path).centerCrop().into(holder.image);
        int at = indexOf(image);
        holder.mark.setVisibility(at >= 0 ? View.VISIBLE : View.GONE);
        // Marks count from 1: the second image picked shows 2.
        holder.mark.setText(String.valueOf(at + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before dispatch, so selectionUpdater can use it whichever path the tap
                // takes.
                lastClicked = image;
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(image);
                } else {
                    toggle(image);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView mark;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_image);
            mark = (TextView) view.findViewById(R.id.tv_select_mark);
        }
    }
}

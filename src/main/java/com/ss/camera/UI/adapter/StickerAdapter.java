/*
 * Fills a grid of images, one per entry of the public paths list, and fromAssets decides whether
 * decode reads each path from the app's assets or as a file path. Bitmaps are decoded on the
 * calling thread, once when an item is bound and again when it is tapped. The listener therefore
 * gets a newly decoded bitmap, not the one on screen. Both public fields are read at bind time, so
 * changing them shows only after the caller refreshes the adapter.
 */
package com.ss.camera.UI.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.camera.MainActivity;

import java.io.InputStream;
import java.util.List;

/** The sticker grid: one image per path, read from the assets or from files; a tap hands the sticker's bitmap on. */
public final class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap, int position);
    }

    private final MainActivity activity;
    /** True when paths name assets, false when they name files. */
    public boolean fromAssets;
    public List<String> paths;
    public StickerListener listener;

    public StickerAdapter(MainActivity activity) {
        this.activity = activity;
    }

    /** The sticker at path, or null when it cannot be read. */
    private Bitmap decode(String path) {
        // File mode passes the path straight to BitmapFactory.decodeFile, which returns null for a
        // file it cannot decode.
        if (!fromAssets) return BitmapFactory.decodeFile(path);
        try {
            InputStream in = activity.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The finally closes the asset stream whether decoding succeeds or not; a failure
                // to open or close falls to the catch and yields null.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(activity);
        // Items are 64dp tall, converted with the screen density, and fill the column's width.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new StickerHolder(image);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, final int position) {
        final String path = paths.get(position);
        // A null from decode leaves this item without an image.
        holder.image.setImageBitmap(decode(path));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker is decoded again on tap, so the listener may receive null when the
                // path cannot be read.
                if (listener != null) listener.onStickerClick(decode(path), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    static final class StickerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        StickerHolder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}

/*
 * Binds each path in paths to a page from item_gallery_page. Glide loads the file into the page's
 * image. Paths containing ".mp4" also show a play button, whose tap sends the local broadcast
 * "play_video". The broadcast carries neither the path nor the position, so its receiver must work
 * out which page is showing.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beautycam.image.photo.editor.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/** The gallery's pages: one photo or video each; a video's play button asks the gallery to play it ("play_video"). */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    private final Context context;
    /**
     * Public and kept by reference; every bind and count read it, so a change made elsewhere needs
     * a notify call before it shows.
     */
    public ArrayList<String> paths;

    public ImageAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_gallery_page, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = paths.get(position);
        Glide.with(context).load(new File(path)).into(holder.image);
        // Visibility is set on every bind because recycled holders may still carry the previous
        // page's state.
        holder.play.setVisibility(path.contains(".mp4") ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind; the intent it sends has no extras.
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("play_video"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView play;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_page_image);
            play = itemView.findViewById(R.id.gallery_page_play);
        }
    }
}

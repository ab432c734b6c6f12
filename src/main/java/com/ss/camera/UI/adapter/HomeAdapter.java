/*
 * Supplies a fixed set of eight home screen buttons, each with a label and icon taken by position
 * from two parallel arrays. The item layout is chosen from scale when a view is created. Every
 * click must first pass JPmsUtl.checkSd before HomeItemListener receives the button's position.
 */
package com.ss.camera.UI.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.dorderix.supads.activity.MainActivity;

import unnamed.JPmsUtl;

public final class HomeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * labelIds and iconIds are parallel: the same index gives one button's label and icon, and
     * both must hold eight entries to match getItemCount.
     */
    private int[] labelIds = {R.string.main_edit, R.string.main_makeup,
            R.string.main_collage, R.string.main_square,
            R.string.main_blur, R.string.main_splash,
            R.string.main_pip, R.string.main_gallery};
    private int[] iconIds = {R.drawable.camera2_ic_edit, R.drawable.camera2_ic_makeup, R.drawable.camera2_ic_collage,
            R.drawable.camera2_ic_instagram, R.drawable.camera2_ic_blur, R.drawable.camera2_ic_splash,
            R.drawable.camera2_ic_pip, R.drawable.camera2_ic_gallery};

    /**
     * Compared against 1.9 when inflating. Larger values pick the camera2_item_home_btn_max
     * layout.
     */
    public float scale;

    final class HomeViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView iconView;
        ImageView primeIcon;
        TextView labelView;

        public HomeViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.layout);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            labelView = (TextView) itemView.findViewById(R.id.text);
            primeIcon = (ImageView) itemView.findViewById(R.id.prime_icon);
        }
    }

    public interface HomeItemListener {
        void onItemClick(int position);
    }

    public HomeItemListener listener;

    public HomeAdapter(Context context, float scale) {
        this.context = context;
        this.scale = scale;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = R.layout.camera2_item_home_btn;
        if (scale > 1.9) {
            resId = R.layout.camera2_item_home_btn_max;
        }
        View itemView = inflater.inflate(resId, parent, false);
        return new HomeViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The guard keeps the array reads in range. Positions 8 and above would get only a click
        // listener.
        if (position < 8) {
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month", false);
            ((HomeViewHolder) holder).primeIcon.setVisibility(View.GONE);
            ((HomeViewHolder) holder).iconView.setImageResource(iconIds[position]);
            ((HomeViewHolder) holder).labelView.setText(labelIds[position]);
            // The font is loaded from assets on each bind. An OutOfMemoryError is caught so the
            // label keeps its default typeface and the bind completes.
            try {
                ((HomeViewHolder) holder).labelView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/colortube.otf"));
            } catch (OutOfMemoryError e) {
                // keep the default typeface
            }
        }
        ((HomeViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is dropped when JPmsUtl.checkSd returns false for the activity that
                // owns the clicked view.
                if (!JPmsUtl.checkSd(MainActivity.getActivityFromView(v))) {
                    return;
                }
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        // Fixed at eight to match the two resource arrays.
        return 8;
    }
}

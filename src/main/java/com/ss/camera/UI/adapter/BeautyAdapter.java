/*
 * Shows the beauty levels as text labels built by ItemViews, and reports taps to whatever listener
 * is set in the public field. On each bind, the item's level is compared by string equality with
 * the "preference_beauty" value read from the default shared preferences. The highlight therefore
 * follows the preference only when items are rebound.
 */
package com.ss.camera.UI.adapter;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.camera.MainActivity;

/** The beauty level strip: one item per level, the level in "preference_beauty" highlighted. */
public final class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.LevelHolder> {

    public interface BeautyListener {
        void onBeautyClick(String level, int position);
    }

    private final String[] levels;
    private final MainActivity activity;
    public BeautyListener listener;

    public BeautyAdapter(String[] levels, MainActivity activity) {
        this.levels = levels;
        this.activity = activity;
    }

    @Override
    public LevelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelHolder(ItemViews.newLabel(activity));
    }

    @Override
    public void onBindViewHolder(LevelHolder holder, final int position) {
        final String level = levels[position];
        holder.label.setText(level);
        // With nothing stored the default "0" is used, so an item whose level is exactly "0" is
        // the highlighted one.
        boolean selected = level.equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_beauty", "0"));
        ItemViews.setSelected(holder.label, selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set a tap does nothing; the adapter never writes the preference
                // itself.
                if (listener != null) listener.onBeautyClick(level, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null levels array gives an empty strip instead of a crash.
        return levels == null ? 0 : levels.length;
    }

    static final class LevelHolder extends RecyclerView.ViewHolder {
        final TextView label;

        LevelHolder(TextView itemView) {
            super(itemView);
            label = itemView;
        }
    }
}

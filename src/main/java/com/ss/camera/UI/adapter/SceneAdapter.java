/*
 * Binds each scene mode name to a label turned by the public rotation field and highlights the
 * name equal to the stored "preference_scene_mode" (default "auto"). A tap hands the name and that
 * key to activity.uiManager.chooseProValue. The adapter neither writes the preference nor
 * refreshes itself, so a new choice or rotation shows only after items are rebound.
 */
package com.ss.camera.UI.adapter;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.camera.MainActivity;

import java.util.List;

/** The scene modes strip of pro mode: the names are turned by rotation, the value in "preference_scene_mode" highlighted; a tap chooses it. */
public final class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.NameHolder> {
    private final MainActivity activity;
    private final List<String> names;
    /** Degrees the item labels are turned to stay upright. */
    public int rotation;

    public SceneAdapter(MainActivity activity, List<String> names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NameHolder(ItemViews.newLabel(activity));
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        final String name = names.get(position);
        // The listener is set again on every bind because a reused holder must report its current
        // name, not the one it held before.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.uiManager.chooseProValue("preference_scene_mode", name);
            }
        });
        holder.label.setText(name);
        // Rotation is read only at bind time, so items already on screen keep their old angle
        // until rebound.
        holder.label.setRotation(rotation);
        // With nothing stored, an item named exactly "auto" is the highlighted one.
        ItemViews.setSelected(holder.label, name.equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_scene_mode", "auto")));
    }

    @Override
    public int getItemCount() {
        return names == null ? 0 : names.size();
    }

    static final class NameHolder extends RecyclerView.ViewHolder {
        final TextView label;

        NameHolder(TextView itemView) {
            super(itemView);
            label = itemView;
        }
    }
}

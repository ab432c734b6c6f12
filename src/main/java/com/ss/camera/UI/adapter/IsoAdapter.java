package com.ss.camera.UI.adapter;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.camera.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The ISO values strip of pro mode: the names are turned by rotation, the value in "preference_iso" highlighted; a tap chooses it. */
public final class IsoAdapter extends RecyclerView.Adapter<IsoAdapter.NameHolder> {
    private final MainActivity activity;
    private final List<String> names;
    /** Degrees the item labels are turned to stay upright. */
    public int rotation;

    /** The ISO values this strip can show, with the label each gets. */
    public final Map<String, String> isoMap = new LinkedHashMap<>();

    public IsoAdapter(MainActivity activity, List<String> names) {
        this.activity = activity;
        this.names = names;
        isoMap.put("auto", "AUTO");
        for (String iso : new String[]{"50", "100", "200", "400", "800", "1600", "3200", "6400"}) isoMap.put(iso, iso);
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NameHolder(ItemViews.newLabel(activity));
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        final String name = names.get(position);
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.uiManager.chooseProValue("preference_iso", name);
            }
        });
        holder.label.setText(isoMap.containsKey(name) ? isoMap.get(name) : name);
        holder.label.setRotation(rotation);
        ItemViews.setSelected(holder.label, name.equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_iso", "auto")));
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

/*
 * Lists the manual settings as labels and keeps the selection in the adapter as a string index,
 * not in preferences. A tap records that index and rebinds every item so only the tapped one is
 * highlighted. It then asks activity.uiManager to show that setting's value list.
 */
package com.ss.camera.UI.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.camera.MainActivity;

import java.util.List;

/** The pro mode strip (rv_camera2_pro): one item per manual setting, the one at index selectedValue highlighted; a tap shows that setting's list. */
public final class ProModeAdapter extends RecyclerView.Adapter<ProModeAdapter.NameHolder> {
    private final MainActivity activity;
    private final List<String> names;
    /** Index of the selected setting, as a string; "0" selects the first. */
    public String selectedValue = "0";

    public ProModeAdapter(MainActivity activity, List<String> names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NameHolder(ItemViews.newLabel(activity));
    }

    @Override
    public void onBindViewHolder(NameHolder holder, final int position) {
        holder.label.setText(names.get(position));
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as text because the bind compares String.valueOf(position) with it;
                // tapping the third item stores "2".
                selectedValue = String.valueOf(position);
                // A full refresh is needed so that the previously highlighted item is rebound and
                // loses its highlight.
                notifyDataSetChanged();
                activity.uiManager.showProList(position);
            }
        });
        // A selectedValue that matches no index, such as "5" with three names, highlights nothing.
        ItemViews.setSelected(holder.label, String.valueOf(position).equals(selectedValue));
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

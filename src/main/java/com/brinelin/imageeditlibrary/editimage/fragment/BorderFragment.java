/*
 * Shows the editor's current picture in its border view and lets the user pick the border colour
 * from a horizontal list. onCreateView fills the editor's border list, onShow loads the picture
 * and starts on the first colour, and backToMain clears the view and returns to the tool bar.
 * activity must be set before onCreateView, since paintView is taken from it there and the other
 * methods use it.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

/** The border tool: the picture on a border whose colour is chosen from the editor's border list. */
public class BorderFragment extends Fragment {
    public EditImageActivity activity;
    public BorderView paintView;

    public static BorderFragment newInstance() {
        return new BorderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paintView = activity.borderView;
        final String[] names = getResources().getStringArray(R.array.edit_color_names);
        activity.borderBgList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The list has one item per name in edit_color_names, and each position maps to
        // MainFragment.COLORS at the same index, so that resource may hold no more than six names.
        activity.borderBgList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_filter, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ((TextView) holder.itemView).setText(names[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position comes from the bind, so tapping the third item sets COLORS[2],
                        // which is red.
                        paintView.setBorderColor(MainFragment.COLORS[position]);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return names.length;
            }
        });
        return inflater.inflate(R.layout.fragment_edit_options, container, false);
    }

    public void onShow() {
        paintView.setPicture(activity.currentBitmap);
        // Each opening starts on COLORS[0], white, whatever colour was picked the last time.
        paintView.setBorderColor(MainFragment.COLORS[0]);
        paintView.setVisibility(View.VISIBLE);
        activity.mainImage.setVisibility(View.INVISIBLE);
        activity.borderBgLayout.setVisibility(View.VISIBLE);
    }

    public void backToMain() {
        // The view is reset before it is hidden, so the next opening starts from an empty view.
        paintView.reset();
        paintView.setVisibility(View.GONE);
        activity.borderBgLayout.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }
}

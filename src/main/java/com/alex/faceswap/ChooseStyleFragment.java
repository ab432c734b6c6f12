/*
 * Shows the list given to newInstance as a horizontal strip of covers. A tap stores the position
 * in selectedIndex, rebinds every cell so only that one has the stroke background, calls
 * centerOnPosition on the strip and passes the decoded cover bitmap with its position to listener.
 * The list sits in a static field, so a view builds from whatever list newInstance received last,
 * and listener must be set before the first tap.
 */
package com.alex.faceswap;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beautycam.image.photo.editor.R;

import com.syrerix.adapter.LayoutAdapter;
import com.syrerix.adapter.MultiItemAdapter;
import com.syrerix.adapter.holder.CommonViewHolder;

import java.util.ArrayList;

/**
 * Horizontal strip of stage covers, as ChooseEffectFragment has for its own: a tap highlights the
 * cell, centres it and hands the listener the cover.
 */
public final class ChooseStyleFragment extends Fragment {
  int selectedIndex;
  OnChooseListener listener;
  /**
   * Static, so every instance shares the list last passed to newInstance.
   */
  private static ArrayList items = new ArrayList<>();

  public static ChooseStyleFragment newInstance(ArrayList items) {
    ChooseStyleFragment.items = items;
    return new ChooseStyleFragment();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View decorView = inflater.inflate(R.layout.fragment_tab, container, false);
    final ChooseCenterRecyclerview recyclerView = (ChooseCenterRecyclerview) decorView.findViewById(R.id.rv);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    final LayoutAdapter<Bean> adapter = new LayoutAdapter<Bean>(getActivity(), R.layout.result_item, items) {
      @Override
      public final void convert(CommonViewHolder holder, Bean bean, int position) {
        ((ImageView) holder.findView(R.id.iv_effectmore_cover)).setImageResource(bean.getCover());
        // Only the cell at selectedIndex gets the stroke shape; 0 clears the background of a
        // reused cell that held it before.
        holder.findView(R.id.rl_background).setBackgroundResource(selectedIndex == position ? R.drawable.round_stroke_shape : 0);
      }
    };
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new MultiItemAdapter.OnItemClickListener() {
      @Override
      public final void onItemClick(int position) {
        selectedIndex = position;
        // Rebinds all cells so the previous selection loses its stroke.
        adapter.notifyDataSetChanged();
        recyclerView.centerOnPosition(position);
        listener.onClick(BitmapFactory.decodeResource(getResources(), ((Bean) items.get(position)).getCover()), position);
      }
    });
    return decorView;
  }
}

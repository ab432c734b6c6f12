/*
 * Horizontal strip of cover images where a tap highlights the item, centres it and hands the
 * decoded cover bitmap and its position to an OnChooseListener. newInstance stores the list in a
 * static field, so every instance reads the list from the latest call. The adapter draws each row
 * from that list, and selectedIndex, set by the click handler, decides which row gets the stroked
 * background.
 */
package com.alex.faceswap;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import beautycam.image.photo.editor.R;

import com.blankj.utilcode.util.ScreenUtils;
import com.syrerix.adapter.LayoutAdapter;
import com.syrerix.adapter.MultiItemAdapter;
import com.syrerix.adapter.holder.CommonViewHolder;

import java.util.ArrayList;

public final class ChooseEffectFragment extends Fragment
{
  /**
   * Starts at 0, so the first item is highlighted before any tap.
   */
  int selectedIndex;

  OnChooseListener listener;
  ChooseCenterRecyclerview recyclerView;
  /**
   * Shared by all instances and replaced by each newInstance call.
   */
  private static ArrayList items = new ArrayList<>();
  LayoutAdapter<Bean> adapter;

  public static ChooseEffectFragment newInstance(ArrayList items)
  {
    ChooseEffectFragment.items = items;
    return new ChooseEffectFragment();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    View decorView = inflater.inflate(R.layout.fragment_tab, container, false);
    recyclerView = ((ChooseCenterRecyclerview)decorView.findViewById(R.id.rv));

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);

    adapter = new LayoutAdapter<Bean>(getActivity(), R.layout.result_item, items) {
      @Override
      public final void convert(CommonViewHolder convert, Bean cbd, int position) {
        // An OutOfMemoryError here is swallowed, leaving the rest of the row, including its
        // background, unset.
        try {
          ImageView iv = (ImageView)convert.findView(R.id.iv_effectmore_cover);
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)iv.getLayoutParams();
          layoutParams.width = com.blankj.utilcode.util.SizeUtils.dp2px(120.0F);
          // Integer division: a 1920px screen at density 3 gives (1920 - 144) / 3 = 592px tall,
          // beside a 120dp (360px) width.
          layoutParams.height = (ScreenUtils.getScreenHeight() - com.blankj.utilcode.util.SizeUtils.dp2px(48.0F)) / 3;
          iv.setLayoutParams(layoutParams);
          iv.setImageResource(cbd.getCover());
          RelativeLayout background = (RelativeLayout)convert.findView(R.id.rl_background);
          // Recycled rows may carry another position's highlight, so both branches set the
          // background.
          if (selectedIndex == position) {
            background.setBackgroundResource(R.drawable.round_stroke_shape); } else {
            background.setBackgroundColor(Color.parseColor("#00000000"));
          }
        } catch (OutOfMemoryError e) {
        }
      }
    };
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new MultiItemAdapter.OnItemClickListener() {
      @Override
      public final void onItemClick(int position) {
        try {
          // Stored before notifyDataSetChanged so rebinding every row moves the highlight to the
          // tapped item.
          selectedIndex = position;
          adapter.notifyDataSetChanged();
          recyclerView.centerOnPosition(position);

          // The listener is called last, with the tapped cover. If it is null, the exception is
          // swallowed after the highlight and centring have already happened.
          listener.onClick(BitmapFactory.decodeResource(getResources(), ((Bean) items.get(position)).getCover()), position);
        }
        catch (Exception e) {
        }
      }
    });

    recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public final void onFocusChange(View view, boolean hasFocus) {
        // Focus goes to the first attached child view, which is position 0 only while the strip is
        // scrolled to its start.
        if ((hasFocus) && (recyclerView.getChildCount() > 0)) {
          recyclerView.getChildAt(0).requestFocus();
        }
      }
    });
    return decorView;
  }

  public static abstract interface ChooseEffectItemClickListener
  {
    public abstract void onItemClick(int position);
  }
}

/*
 * Two-column grid of preset covers where any tap, position 0 included, calls
 * PresetItemClickListener and then opens SimpleCameraActivity with the position as "choosed_type"
 * and 2 as "tabfragment". Items come from a static list that newInstance replaces and all
 * instances share.
 */
package com.alex.faceswap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import beautycam.image.photo.editor.R;

import com.blankj.utilcode.util.ScreenUtils;
import com.syrerix.adapter.LayoutAdapter;
import com.syrerix.adapter.MultiItemAdapter;
import com.syrerix.adapter.holder.CommonViewHolder;

import java.util.ArrayList;

public final class FaceSwapPresetGridFragment extends Fragment
{
  PresetItemClickListener listener;
  private RecyclerView recyclerView;
  /**
   * Shared by all instances; each newInstance call swaps it for the given list.
   */
  private static ArrayList items = new ArrayList<>();
  private LayoutAdapter<com.alex.faceswap.Bean> adapter;

  public static FaceSwapPresetGridFragment newInstance(ArrayList items)
  {
    FaceSwapPresetGridFragment.items = items;
    return new FaceSwapPresetGridFragment();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View decorView = inflater.inflate(R.layout.fragment_tab, container, false);

    recyclerView = ((RecyclerView)decorView.findViewById(R.id.rv));

    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

    adapter = new LayoutAdapter<Bean>(getActivity(), R.layout.item, items) {
      @Override
      public final void convert(CommonViewHolder convert, com.alex.faceswap.Bean cbd, int position) {
        ImageView iv = (ImageView)convert.findView(R.id.iv_effectmore_cover);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)iv.getLayoutParams();
        // Screen width less 45dp split over two columns, rounded down: 1080px at density 3 gives
        // 472px; height stays 280dp.
        layoutParams.width = ((ScreenUtils.getScreenWidth() - com.blankj.utilcode.util.SizeUtils.dp2px(45.0F)) / 2);
        layoutParams.height = com.blankj.utilcode.util.SizeUtils.dp2px(280.0F);
        iv.setLayoutParams(layoutParams);
        iv.setImageResource(cbd.getCover());
      }
    };
    recyclerView.setAdapter(adapter);

    adapter.setOnItemClickListener(new MultiItemAdapter.OnItemClickListener()
    {
      @Override
      public final void onItemClick(int position)
      {
        try {
          // No null check: with no listener this throws, and the catch starts the same activity,
          // so the launch happens either way.
          listener.onItemClick(position);

          Intent presetCameraIntent = new Intent(getActivity(), SimpleCameraActivity.class);
          presetCameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          presetCameraIntent.putExtra("choosed_type", position);
          // 2 is this grid's "tabfragment" value, beside the position as "choosed_type".
          presetCameraIntent.putExtra("tabfragment", 2);
          startActivity(presetCameraIntent);
          // Must follow startActivity directly for the entry animation to apply to that launch.
          getActivity().overridePendingTransition(R.anim.activity_in, 0);
        }
        catch (Exception e)
        {
          // Same intent and animation as the normal path.
          Intent presetCameraIntent = new Intent(getActivity(), SimpleCameraActivity.class);
          presetCameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          presetCameraIntent.putExtra("choosed_type", position);
          presetCameraIntent.putExtra("tabfragment", 2);
          startActivity(presetCameraIntent);
          getActivity().overridePendingTransition(R.anim.activity_in, 0);
        }
      }
    });
    return decorView;
  }

  public static abstract interface PresetItemClickListener
  {
    /**
     * Receives the tapped position before the camera screen opens.
     */
    public abstract void onItemClick(int position);
  }
}

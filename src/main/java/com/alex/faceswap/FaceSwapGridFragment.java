/*
 * Two-column grid of cover images whose taps open a capture screen. The click handler calls the
 * optional GridItemClickListener, then starts FaceSwapCustomModelActivity for position 0, or
 * SimpleCameraActivity with the position as "choosed_type" and 1 as "tabfragment" for any other.
 * Items come from a static list set by newInstance and shared by every instance.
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

public final class FaceSwapGridFragment extends Fragment
{
  GridItemClickListener listener;
  private RecyclerView recyclerView;
  /**
   * Replaced by each newInstance call; every instance of this class shows the latest list.
   */
  private static ArrayList items = new ArrayList<>();
  private LayoutAdapter<com.alex.faceswap.Bean> adapter;

  public static FaceSwapGridFragment newInstance(ArrayList items)
  {
    FaceSwapGridFragment.items = items;
    return new FaceSwapGridFragment();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View decorView = inflater.inflate(R.layout.fragment_tab, container, false);
    recyclerView = ((RecyclerView)decorView.findViewById(R.id.rv));

    // Span count 2 matches the halved width set in convert.
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

    adapter = new LayoutAdapter<Bean>(getActivity(), R.layout.item, items) {
      @Override
      public final void convert(CommonViewHolder viewHolder, com.alex.faceswap.Bean bean, int position) {
        ImageView iv = (ImageView)viewHolder.findView(R.id.iv_effectmore_cover);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)iv.getLayoutParams();
        // Two columns share the screen width less 45dp, rounded down: 1080px at density 3 gives
        // (1080 - 135) / 2 = 472px, beside a fixed 280dp height.
        layoutParams.width = ((ScreenUtils.getScreenWidth() - com.blankj.utilcode.util.SizeUtils.dp2px(45.0F)) / 2);
        layoutParams.height = com.blankj.utilcode.util.SizeUtils.dp2px(280.0F);
        iv.setLayoutParams(layoutParams);
        iv.setImageResource(bean.getCover());
      }
    };
    recyclerView.setAdapter(adapter);

    adapter.setOnItemClickListener(new MultiItemAdapter.OnItemClickListener() {
      @Override
      public final void onItemClick(int position) {
        try {
          // The listener, when set (not after the system recreates the fragment), runs first. If it
          // throws, the catch opens SimpleCameraActivity instead, even for position 0.
          if (listener != null) listener.onItemClick(position);
          Intent intent;
          // Position 0 opens FaceSwapCustomModelActivity with no extras.
          if (position == 0) {
            intent = new Intent(getActivity(), FaceSwapCustomModelActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent); } else {
            intent = new Intent(getActivity(), SimpleCameraActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("choosed_type", position);
            // This grid sends 1 as "tabfragment"; the preset and style grids send 2 and 3.
            intent.putExtra("tabfragment", 1);
            startActivity(intent);
          }
          // Called right after startActivity so the entry animation applies to that launch; 0
          // gives the outgoing screen no animation.
          getActivity().overridePendingTransition(R.anim.activity_in, 0);
        }
        catch (Exception e) {
          // Fallback launch carrying the same extras as the non-zero branch.
          Intent intent = new Intent(getActivity(), SimpleCameraActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("choosed_type", position);
          intent.putExtra("tabfragment", 1);
          startActivity(intent);
          getActivity().overridePendingTransition(R.anim.activity_in, 0);
        }
      }
    });
    return decorView;
  }

  public static abstract interface GridItemClickListener
  {
    /**
     * Receives the tapped position before any activity starts.
     */
    public abstract void onItemClick(int position);
  }
}

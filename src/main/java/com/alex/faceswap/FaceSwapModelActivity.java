/*
 * Builds one Bean per cover drawable for each of three cover arrays and gives each list to its own
 * grid fragment. A ViewPager shows those fragments under a three-tab TabLayout titled from
 * tabTitles. The grids' listeners set here have empty bodies. A local "receiver_finish" broadcast,
 * registered in onCreate and unregistered in onDestroy, closes the screen.
 */
package com.alex.faceswap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import beautycam.image.photo.editor.R;

import java.util.ArrayList;

/**
 * Lists preset templates in three tabs. Tapping one opens the camera for that template (the first
 * Beauty tile opens the custom two-face screen); this screen stays until the result closes it.
 */
public class FaceSwapModelActivity extends AppCompatActivity {

    TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * These Bean fields are reused as loop variables in onCreate; afterwards each holds the last
     * Bean added to its list.
     */
    private Bean beautyBean;
    private Bean weddingBean;
    private Bean artMirrorBean;
    ArrayList<Bean> beautyBeans = new ArrayList<>();
    ArrayList<Bean> weddingBeans = new ArrayList<>();
    ArrayList<Bean> artMirrorBeans = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Indexed by tab position, so its order must match the order of the fragments list.
     */
    private String[] tabTitles = new String[]{"Beauty", "Hairstyle", "Child"};

    /**
     * Eight covers per tab, so the position a grid sends on click ranges from 0 to 7.
     */
    public int[] tStageCovers = new int[]{
        R.drawable.face_swap_t_stage_1,
        R.drawable.face_swap_t_stage_2,
        R.drawable.face_swap_t_stage_3,
        R.drawable.face_swap_t_stage_4,
        R.drawable.face_swap_t_stage_5,
        R.drawable.face_swap_t_stage_6,
        R.drawable.face_swap_t_stage_7,
        R.drawable.face_swap_t_stage_8
    };


    /**
     * Covers for the second tab, titled Hairstyle.
     */
    public int[] weddingCovers = new int[] {
            R.drawable.face_swap_wedding_1,
            R.drawable.face_swap_wedding_2,
            R.drawable.face_swap_wedding_3,
            R.drawable.face_swap_wedding_4,
            R.drawable.face_swap_wedding_5,
            R.drawable.face_swap_wedding_6,
            R.drawable.face_swap_wedding_7,
            R.drawable.face_swap_wedding_8
    };

    /**
     * Covers for the third tab, titled Child.
     */
    public int[] artMirrorCovers = new int[] {
            R.drawable.face_swap_art_mirror_1,
            R.drawable.face_swap_art_mirror_2,
            R.drawable.face_swap_art_mirror_3,
            R.drawable.face_swap_art_mirror_4,
            R.drawable.face_swap_art_mirror_5,
            R.drawable.face_swap_art_mirror_6,
            R.drawable.face_swap_art_mirror_7,
            R.drawable.face_swap_art_mirror_8,
    };
    /**
     * broadcast receiver
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The null action is checked before equals, so an intent with no action is
                // ignored.
                if (action != null && action.equals("receiver_finish")) {
                    FaceSwapModelActivity.this.finish();
                    FaceSwapModelActivity.this.overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceswap_model);

        // A new Bean is made per cover in array order, so grid position i shows cover i.
        for (int i = 0; i < tStageCovers.length; i++ ) {
            beautyBean = new Bean();
            beautyBean.setCover(tStageCovers[i]);
            beautyBeans.add(beautyBean);
        }


        for (int i = 0; i < weddingCovers.length; i++ ) {
            weddingBean = new Bean();
            weddingBean.setCover(weddingCovers[i]);
            weddingBeans.add(weddingBean);
        }

        for (int i = 0; i < artMirrorCovers.length; i++ ) {
            artMirrorBean = new Bean();
            artMirrorBean.setCover(artMirrorCovers[i]);
            artMirrorBeans.add(artMirrorBean);
        }

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Each listener is assigned straight to the fragment's public field after newInstance.
        FaceSwapGridFragment faceSwapGridFragment = FaceSwapGridFragment.newInstance(beautyBeans);
        faceSwapGridFragment.listener = new FaceSwapGridFragment.GridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The grid itself opens the camera with the tapped template (or the custom
                // two-face screen), so a tap starts one screen.
            }
        };

        FaceSwapPresetGridFragment presetGridFragment = FaceSwapPresetGridFragment.newInstance(weddingBeans);
        presetGridFragment.listener = new FaceSwapPresetGridFragment.PresetItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The grid opens the camera itself.
            }
        };

        FaceSwapStyleGridFragment artGridFragment = FaceSwapStyleGridFragment.newInstance(artMirrorBeans);
        artGridFragment.listener = new FaceSwapStyleGridFragment.StyleItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The grid opens the camera itself.
            }
        };

        // This order fixes the tab order, and the tabfragment value each grid sends (1, 2, 3) must
        // stay matched to it.
        fragments.add(faceSwapGridFragment);
        fragments.add(presetGridFragment);
        fragments.add(artGridFragment);
        // setupWithViewPager below rebuilds the tabs from the adapter and removes this one. That
        // is why getTabAt(0) through getTabAt(2) afterwards refer to the three fragment pages.
        tabLayout.addTab(tabLayout.newTab());
        pagerAdapter = new FragmentListPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With autoRefresh false, the tabs are not rebuilt when the adapter changes, so the titles
        // set below stay in place.
        tabLayout.setupWithViewPager(viewPager, false);
        // Posted so the width adjustment runs after the tab layout has been laid out.
        tabLayout.post(new Runnable() {
            public void run() {
                TabLayoutUtils.adjustTabLayoutWidth(tabLayout);
            }
        });
        // Titles are set after setupWithViewPager, which would otherwise leave the tabs with the
        // adapter's titles.
        tabLayout.getTabAt(0).setText(tabTitles[0]);
        tabLayout.getTabAt(1).setText(tabTitles[1]);
        tabLayout.getTabAt(2).setText(tabTitles[2]);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_finish");
        // Any screen that broadcasts "receiver_finish" closes this one too.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

        getWindow().setBackgroundDrawable(null);




    }

    public void back(View view) {
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same exit animation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}

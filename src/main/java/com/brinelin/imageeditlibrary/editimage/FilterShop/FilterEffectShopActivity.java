package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.brinelin.imageeditlibrary.R;

import java.io.File;

/**
 * The shop the home page and the prime screen open: the camera's filter packs, and besides them
 * the editor's filter packs (files/filter/PACK, where the editor's filter tool reads them)
 * and the sticker sets (files/Scamera/Sticker/SET, unlocked for the editor by "edit_" + key).
 */
public class FilterEffectShopActivity extends FilterShopActivity {
    private static final String[] EDITOR_PACKS = {"filter_art", "filter_halo"};
    /** The sticker sets: folder name, then the key of its "edit_" preference. */
    private static final String[][] STICKER_SETS = {{"emojis", "emoji"}, {"face", "face"}, {"glass", "glass"},
            {"heart", "love"}, {"shines", "flicker"}, {"stars", "star"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = getResources().getStringArray(R.array.shop_editor_pack_names);
        for (int i = 0; i < EDITOR_PACKS.length; i++) {
            addPack(names[i], FilterShop.getPackDir(getFilesDir().getAbsolutePath(), EDITOR_PACKS[i]), "filter", EDITOR_PACKS[i], EDITOR_PACKS[i], new Runnable() {
                @Override
                public void run() {
                }
            }, null);
        }
        names = getResources().getStringArray(R.array.shop_sticker_set_names);
        for (int i = 0; i < STICKER_SETS.length; i++) {
            final String key = STICKER_SETS[i][1];
            addPack(names[i], new File(getFilesDir(), "Scamera/Sticker/" + STICKER_SETS[i][0]), "sticker", STICKER_SETS[i][0],
                    "sticker_" + key, new Runnable() {
                        @Override
                        public void run() {
                            PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit()
                                    .putBoolean("edit_" + key, true).apply();
                        }
                    }, null);
        }
    }
}

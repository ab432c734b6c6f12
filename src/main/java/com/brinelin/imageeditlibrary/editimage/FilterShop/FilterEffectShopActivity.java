package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brinelin.imageeditlibrary.R;
import com.ss.camera.Sticker.StickerResources;

import java.io.File;

/**
 * The shop the home page and the prime screen open: the camera's filter packs, and besides them
 * the editor's filter packs (files/filter/PACK, where the editor's filter tool reads them)
 * and the home page's sticker sets (from StickerResources into files/Scamera/Sticker/SET, unlocked
 * for the editor by "edit_" + key). A pack or set that is here, tapped, is applied: the shop says
 * "apply_download_filter" or "apply_store_" + key (the prime screen closes, the home page opens
 * the set's picker) and closes.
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
            File folder = FilterShop.getPackDir(getFilesDir().getAbsolutePath(), EDITOR_PACKS[i]);
            addPack(names[i], folder, packUrl(EDITOR_PACKS[i]), folder, EDITOR_PACKS[i], new Runnable() {
                @Override
                public void run() {
                }
            }, apply("apply_download_filter"));
        }
        names = getResources().getStringArray(R.array.shop_sticker_set_names);
        File stickers = new File(StickerResources.getStickerDir(this));
        for (int i = 0; i < STICKER_SETS.length; i++) {
            final String key = STICKER_SETS[i][1];
            // StickerResources lists the sets from index 3 in this order.
            addPack(names[i], new File(stickers, STICKER_SETS[i][0]), StickerResources.getDownloadUrl(i + 3), stickers,
                    "sticker_" + key, new Runnable() {
                        @Override
                        public void run() {
                            PreferenceManager.getDefaultSharedPreferences(FilterEffectShopActivity.this).edit()
                                    .putBoolean("edit_" + key, true).apply();
                            LocalBroadcastManager.getInstance(FilterEffectShopActivity.this).sendBroadcast(new Intent("update_status"));
                        }
                    }, apply("apply_store_" + key));
        }
    }

    private Runnable apply(final String action) {
        return new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(FilterEffectShopActivity.this).sendBroadcast(new Intent(action));
                finish();
            }
        };
    }
}

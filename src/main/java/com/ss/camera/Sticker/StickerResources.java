package com.ss.camera.Sticker;

import android.content.Context;

import java.io.File;

/**
 * The sticker packs on the download server. Indexes match the home page's sticker lists: 3 emoji,
 * 4 face, 5 glass, 6 love, 7 flicker, 8 star.
 */
public final class StickerResources {
    /** Each pack's archive, which holds one folder named like the pack. */
    public static String[] zipNames = {"stamp.zip", "plant.zip", "article.zip", "emojis.zip", "face.zip", "glass.zip",
            "heart.zip", "shines.zip", "stars.zip"};

    private StickerResources() {
    }

    /** The pack's address; the server's host is a setting ("sticker.host"). */
    public static String getDownloadUrl(int index) {
        return "http://" + System.getProperty("sticker.host", "203.0.113.10:8000") + "/sticker/" + zipNames[index];
    }

    /** The folder the packs are unpacked into (the camera's sticker panel reads it too). */
    public static String getStickerDir(Context context) {
        return context.getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker";
    }
}

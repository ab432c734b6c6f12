package com.base.common.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.base.common.AppResources;
import com.base.common.save.SaveOption;
import com.base.common.save.SaveSize;

import java.util.ArrayList;

/** The sizes the save dialog offers for a picture, each named by its quality. */
public final class SaveSizeUtils {
    /** The share of the original width and height each quality keeps, in the order of the names. */
    private static final float[] SCALES = {1f, 0.75f, 0.5f, 0.25f};

    /** The sizes for the picture in the file, turned as its EXIF orientation asks. */
    public static ArrayList<SaveSize> getSaveSizes(Resources res, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (AppConfig.readPictureDegree(path) % 180 != 0) {
            return getSaveSizes(res, options.outHeight, options.outWidth);
        }
        return getSaveSizes(res, options.outWidth, options.outHeight);
    }

    /** Original, High, Medium and Low for a width x height picture. */
    public static ArrayList<SaveSize> getSaveSizes(Resources res, int width, int height) {
        String[] names = res.getStringArray(AppResources.array.save_quality_names);
        ArrayList<SaveSize> sizes = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            sizes.add(new SaveSize(names[i], Math.max(1, Math.round(width * SCALES[i])), Math.max(1, Math.round(height * SCALES[i]))));
        }
        return sizes;
    }

    /** The quality name stored for the choice, which the dialog preselects next time. */
    public static String getQualityName(SaveOption option) {
        return option.size.name;
    }
}

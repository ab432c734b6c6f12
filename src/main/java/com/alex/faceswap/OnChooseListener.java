package com.alex.faceswap;

import android.graphics.Bitmap;

/** A template chosen on the result screen: its cover picture and its position. */
public interface OnChooseListener {
    void onClick(Bitmap bitmap, int choosedType);
}

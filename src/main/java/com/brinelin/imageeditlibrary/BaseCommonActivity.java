package com.brinelin.imageeditlibrary;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

/** The editor's base: the picture being edited, its views, and the tool that is open. */
public abstract class BaseCommonActivity extends BaseActivity {
    /** The tool that is open: its page in bottomGallery; 0 is the tool bar. */
    public int currentMode;
    public Bitmap currentBitmap;
    public Bitmap resultBitmap;
    public ImageViewTouch mainImage;
    public ImageViewTouch compareImage;
    public TextView saveButton;
    public FrameLayout workSpace;
    public TagStickerView tagStickerView;
    public BackgroundView backgroundView;
    public CustomViewPager bottomGallery;
    public RelativeLayout bottomBtnLayout;
    public ImageView exitButton;
    public ImageView commitButton;
    public ImageView compareIcon;
    public TextView currentEditName;
    public FrameLayout compareButton;
    public LinearLayout filterSeekbarLayout;
    public FrameLayout filterAlphaSeekbarTouchLayout;
    public TextView filterAlphaText;
    public SeekBar filterAlphaSeekbar;

    /** Makes newBit the picture being edited. */
    public abstract void changeMainBitmap(Bitmap newBit);
}

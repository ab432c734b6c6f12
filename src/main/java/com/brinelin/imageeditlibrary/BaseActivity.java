package com.brinelin.imageeditlibrary;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.progress.loading.LoadingDialog;

/**
 * The base of the library's screens (the colour splash and blur tools).
 */
public class BaseActivity extends AppCompatActivity {
    /** The dialog a screen shows while it works on its picture. */
    public static Dialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }
}

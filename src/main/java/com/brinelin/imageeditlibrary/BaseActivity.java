package com.brinelin.imageeditlibrary;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.progress.loading.LoadingDialog;

/** The base of the library's photo screens. */
public class BaseActivity extends AppCompatActivity {

    /** The "please wait" dialog a screen shows while it saves. */
    public static Dialog createLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }
}

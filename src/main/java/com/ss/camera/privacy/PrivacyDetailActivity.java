/*
 * Shows the bundled privacy.html in a WebView. The WebViewClient shows a spinner dialog when a
 * normal load starts and hides it when the load finishes or fails. On the first error it switches
 * to cache-first mode and reloads once. The back key closes the screen with an exit animation, and
 * onDestroy detaches and destroys the WebView.
 */
package com.ss.camera.privacy;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import beautycam.image.photo.editor.R;

public class PrivacyDetailActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressDialog loadingDialog;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner shows only in LOAD_DEFAULT mode, so the cache retry from onReceivedError
            // runs without it. The dialog is created once, reused after that, and failures from
            // show() are swallowed.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(PrivacyDetailActivity.this);
                        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loadingDialog.setMessage("Loading...");
                        loadingDialog.setCancelable(true);
                    }

                    loadingDialog.show();
                } catch (Exception e) {
                }
            }

        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }


        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Switching away from LOAD_DEFAULT limits this to
            // a single cache retry. The dialog is dismissed either way.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_privacy_detail);
            webView = (WebView) findViewById(R.id.webview);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebViewClient(webViewClient);
            // A load error here goes to onReceivedError, which retries this URL once from cache.
            webView.loadUrl("file:///android_asset/privacy.html");
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            // Any setup failure, such as a missing WebView, closes the activity.
            finish();
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Calling overridePendingTransition right after finish() plays only the exit
            // animation. Returning true consumes the back key.
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (webView != null) {
                // The WebView is detached before destroy(). A missing parent throws, and the catch
                // ends cleanup. Setting the field to null makes a second call do nothing.
                ViewGroup viewGroup = (ViewGroup) webView.getParent();
                viewGroup.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
        }
    }
}

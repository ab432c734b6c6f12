/*
 * Shows one of the app's bundled HTML pages in a WebView, picked by an integer intent extra, with
 * a matching window title. The single WebViewClient runs a spinner dialog: onPageStarted shows it
 * for normal loads, and onPageFinished or onReceivedError hides it. The first load error switches
 * the cache mode and reloads once. The back key closes the screen with an exit animation, and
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

public class HelpActivity extends AppCompatActivity {

    public static final String KEY_SHOW_OR_HIDE_TITLE = "show_or_hide_title";
    public static final String KEY_SWITCH_WEBVIEW_SELECT = "switch_webview_select";
    /**
     * onCreate reads these values from KEY_SWITCH_WEBVIEW_SELECT. PrivacyActivity sends 205 or
     * 206, and a missing extra defaults to WEBVIEW_HELP.
     */
    public static final int WEBVIEW_TEAMS_SERVICE = 206;
    public static final int WEBVIEW_PRIVACY_POLICY = 205;
    private static final int WEBVIEW_HELP = 201;

    WebView webView = null;
    private ProgressDialog loadingDialog = null;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public final void onReceivedError(WebView view, int errorCode,
                                          String description, String failingUrl) {
            // The retry runs only while the mode is still LOAD_DEFAULT. After the switch, a second
            // error skips this block, so each WebView gets at most one cache retry.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url,
                                        Bitmap favicon) {
            // The spinner shows only for LOAD_DEFAULT loads, so the cache retry started by
            // onReceivedError runs without it. The dialog is built once, reused after that, and
            // any exception from showing it is swallowed.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(HelpActivity.this);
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
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.help_view);
            webView = (WebView) findViewById(R.id.webview);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebViewClient(webViewClient);

            String url = null;
            // For example, PrivacyActivity's terms link sends 206, which sets the terms title and
            // loads terms.html.
            int webViewSelect = getIntent().getIntExtra
                    (KEY_SWITCH_WEBVIEW_SELECT, WEBVIEW_HELP);
            switch (webViewSelect) {
                case WEBVIEW_HELP:
                    break;
                case WEBVIEW_TEAMS_SERVICE:
                    this.setTitle(R.string.teams_service_text);
                    url = "file:///android_asset/terms.html";
                    break;
                case WEBVIEW_PRIVACY_POLICY:
                    this.setTitle(R.string.privacy_policy_text);
                    url = "file:///android_asset/privacy.html";
                    break;
            }

            webView.loadUrl(url);
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            // Any failure while building the screen, such as a missing WebView, closes the
            // activity.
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
            // animation. Returning true stops the default back handling.
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // The WebView is detached from its parent before destroy(). If it has no parent,
                // removeView throws and the catch skips the rest. Setting the field to null makes
                // a later call do nothing.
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

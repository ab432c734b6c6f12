/*
 * Shows a bundled HTML page in a WebView. The "is_prime_detail" extra chooses the page: "prime"
 * loads prime_detail.html, and any other value, including a missing extra, loads privacy.html. The
 * WebViewClient shows a spinner while a page loads in default cache mode and dismisses it when the
 * page finishes; on an error it reloads once from cache. Back steps through web history before
 * closing, and onDestroy dismisses the dialog and detaches and destroys the WebView.
 */
package com.ss.camera.billing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import beautycam.image.photo.editor.R;

public class PrimeDetailActivity extends AppCompatActivity {
	private WebView webView;
	private ProgressDialog loadingDialog;
	private String pageType;
	/**
	 * The loading dialog is shared between the callbacks and created lazily once, then reused for
	 * later page loads.
	 */
	private WebViewClient webClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
			// The spinner appears only in LOAD_DEFAULT mode, so the cache-first retry after an
			// error loads without showing it again.
			if (webView.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
				// show the loading dialog
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(PrimeDetailActivity.this);
					loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					loadingDialog.setMessage("loading…");
					loadingDialog.setCancelable(true);
				}
				// Failures of show() are ignored.
				try {
					loadingDialog.show();
				} catch (Exception e) {
					// Do nothing
				}
			}
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The cache mode is switched before reloading, so the retry happens at most once;
			// later errors only dismiss the dialog, and the WebView stays in cache-first mode.
			if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
				// retry, preferring the cache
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

		// Any failure while setting up the view or loading the page finishes the activity.
		try {
			setContentView(R.layout.activity_prime_detail);

			Intent intent = getIntent();
			pageType = intent.getStringExtra("is_prime_detail");

			webView = (WebView) findViewById(R.id.webview);
			webView.setVisibility(View.VISIBLE);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebViewClient(webClient);

			// TextUtils.equals accepts null, so a missing extra falls through to the privacy page.
			if (TextUtils.equals(pageType, "prime")) {
				webView.loadUrl("file:///android_asset/prime_detail.html");
			} else {
				webView.loadUrl("file:///android_asset/privacy.html");
			}

			// Remove the window background
			getWindow().setBackgroundDrawable(null);
		} catch (Exception ex) {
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
			// Back goes to the previous page while history exists, and finishes only from the
			// first page.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
				overridePendingTransition(0, R.anim.activity_out);
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		try {
			if (webView != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		} catch (Exception ex) {
			// Do nothing
		}
	}
}

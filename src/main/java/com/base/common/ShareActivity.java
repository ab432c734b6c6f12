/*
 * Share screen shown with a saved image: it previews the output file, shares it to a chosen app or
 * the system chooser, and opens other camera apps. onCreate resolves the image path from the
 * intent extra or a saved preference, loads it with Glide, and starts a thread that refreshes the
 * shared AppConfig.installedApps list and sets the has* flags. onClick reads those flags to choose
 * between shareToPackage and a toast. On Android N and later the image goes out as a MediaStore
 * content URI from toContentUri, and earlier as a file URI. Every click branch shares one 500 ms
 * debounce through lastClickTime.
 */
package com.base.common;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.UI.RateStar.RateStarChecker;
import com.base.common.UI.RateStar.RateStarDialog;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;
import com.base.common.utils.LaunchCounter;
import com.base.common.utils.PackageChecks;
import com.base.common.utils.ShareIntentHelper;
import com.base.common.imageanim.PicViewActivity;
import com.calvofen.splash.colorsplash.utils.AppListCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private Bitmap bitmap;
    private ImageView backButton;
    private ImageView homeButton;
    /**
     * Set true by the background scan in onCreate and reset in onDestroy; a share click that comes
     * before the scan finds the package shows the toast instead.
     */
    boolean hasInstagram;
    boolean hasTwitter;
    boolean hasWhatsapp;
    boolean hasFacebook;
    private ImageView profileImage;
    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout facebookButton;
    private LinearLayout moreShareButton;
    private LinearLayout s9CameraButton;
    private LinearLayout mixCameraButton;
    private LinearLayout oneS10CameraButton;
    /**
     * Time of the last accepted click in ms; it starts at 0, so the first click always passes the
     * 500 ms check.
     */
    private long lastClickTime;
    /**
     * Image to preview and share: the extra_output extra, else the edit_extra_output preference.
     * It can stay null, and then the share buttons do nothing or show the error toast.
     */
    private String outputPath;
    private boolean fromCamera;

    @Override
    public void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        // Screens at 240 dpi (hdpi) or below get the low-density layout.
        if (this.getResources().getDisplayMetrics().densityDpi <= 240) {
            this.setContentView(AppResources.layout.activity_share_low);
        } else {
            this.setContentView(AppResources.layout.activity_share);
        }
        this.outputPath = this.getIntent().getStringExtra("extra_output");
        this.fromCamera = this.getIntent().getBooleanExtra("enter_from_camera", true);
        this.backButton = (ImageView) this.findViewById(AppResources.id.back_up);
        this.homeButton = (ImageView) this.findViewById(AppResources.id.back_to_home);
        // Only these two packages swap the home icon: a back-to-camera icon unless
        // AppConfig.isEditorEntry is set, else the home icon; other packages keep the layout's
        // icon.
        if (this.getPackageName().equals("beautycam.image.photo.editor")) {
            if (!AppConfig.isEditorEntry) {
                this.homeButton.setImageResource(AppResources.drawable.selector_share_back_to_camera);
            } else {
                this.homeButton.setImageResource(AppResources.drawable.selector_tab_home);
            }
        } else if (this.getPackageName().equals("beautycam.image.photo.editor.huawei")) {
            if (!AppConfig.isEditorEntry) {
                this.homeButton.setImageResource(AppResources.drawable.selector_share_back_to_camera);
            } else {
                this.homeButton.setImageResource(AppResources.drawable.selector_tab_home);
            }
        }
        this.profileImage = (ImageView) this.findViewById(AppResources.id.profile_image);
        this.instagramButton = (LinearLayout) this.findViewById(AppResources.id.instagram);
        this.twitterButton = (LinearLayout) this.findViewById(AppResources.id.twitter);
        this.whatsappButton = (LinearLayout) this.findViewById(AppResources.id.whatsapp);
        this.facebookButton = (LinearLayout) this.findViewById(AppResources.id.facebook);
        this.moreShareButton = (LinearLayout) this.findViewById(AppResources.id.more_share);
        this.s9CameraButton = (LinearLayout) this.findViewById(AppResources.id.s9_camera);
        this.mixCameraButton = (LinearLayout) this.findViewById(AppResources.id.mix_camera);
        this.oneS10CameraButton = (LinearLayout) this.findViewById(AppResources.id.one_s10_camera);
        if (this.outputPath != null) {
            try {
                // DiskCacheStrategy.NONE makes Glide decode the file each time instead of using a
                // disk-cached copy; any load exception is ignored and the preview stays empty.
                Glide.with(this).load(this.outputPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(this.profileImage);
            } catch (Exception ex2) {
            }
        } else {
            // Fallback when the intent has no path; the value found here is also what
            // shareToPackage and the more-share button use later.
            this.outputPath = PreferenceManager.getDefaultSharedPreferences(this).getString("edit_extra_output", null);
            if (this.outputPath != null) {
                try {
                    Glide.with(this).load(this.outputPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(this.profileImage);
                } catch (Exception ex3) {
                }
            }
        }
        this.backButton.setOnClickListener(this);
        this.homeButton.setOnClickListener(this);
        this.profileImage.setOnClickListener(this);
        this.instagramButton.setOnClickListener(this);
        this.twitterButton.setOnClickListener(this);
        this.whatsappButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
        this.moreShareButton.setOnClickListener(this);
        this.s9CameraButton.setOnClickListener(this);
        this.mixCameraButton.setOnClickListener(this);
        this.oneS10CameraButton.setOnClickListener(this);
        // The app scan runs off the UI thread and locks ShareActivity.class, so scans from several
        // instances don't interleave on the shared list. Flags are only ever set true here, and
        // any exception or OutOfMemoryError ends the scan quietly, keeping the flags found so far.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final ShareActivity shareActivity = ShareActivity.this;
                try {
                    // The old list is cleared and replaced with a new query result, both inside
                    // the lock.
                    synchronized (ShareActivity.class) {
                        if (AppConfig.installedApps != null && AppConfig.installedApps.size() > 0) {
                            AppConfig.installedApps.clear();
                        }
                        AppConfig.installedApps = AppListCache.loadInstalledApps(shareActivity.getApplicationContext());
                        if (AppConfig.installedApps.size() > 0) {
                            for (final InstalledApp installedApp : AppConfig.installedApps) {
                                // contains is a substring test, so com.whatsapp also matches a
                                // package such as com.whatsapp.w4b.
                                if (installedApp.packageName.contains("com.facebook.katana")) {
                                    shareActivity.hasFacebook = true;
                                }
                                if (installedApp.packageName.contains("com.instagram.android")) {
                                    shareActivity.hasInstagram = true;
                                }
                                if (installedApp.packageName.contains("com.twitter.android")) {
                                    shareActivity.hasTwitter = true;
                                }
                                if (installedApp.packageName.contains("com.whatsapp")) {
                                    shareActivity.hasWhatsapp = true;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                } catch (OutOfMemoryError outOfMemoryError) {
                }
            }
        }).start();
        // Drops the window background so only the layout draws behind the content.
        this.getWindow().setBackgroundDrawable(null);
        // Editor packages only: each creation of this screen adds one to key_count_save (for
        // example 3 becomes 4). The rating dialog then shows on the first save, or whenever
        // RateStarChecker says so.
        if (PackageChecks.isEditorPackage(this.getPackageName()) || PackageChecks.isEditorHuaweiPackage(getPackageName())) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            final int saveCount = defaultSharedPreferences.getInt("key_count_save", 0);
            defaultSharedPreferences.edit().putInt("key_count_save", saveCount + 1).apply();
            final SharedPreferences defaultSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            if (defaultSharedPreferences2.getBoolean("key_first_save", true)) {
                // The first-save flag is cleared before the dialog shows, so that path fires once
                // until app data is cleared.
                defaultSharedPreferences2.edit().putBoolean("key_first_save", false).apply();
                RateStarDialog.show(this);
            } else if (RateStarChecker.shouldShowRateDialog(this.getApplicationContext())) {
                RateStarDialog.show(this);
            }
        }

    }

    @Override
    public void onClick(final View view) {
        // Branches compare the clicked view by identity; each one acts only if more than 500 ms
        // have passed since lastClickTime, then stamps the current time.
        if (view == this.backButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                this.finish();
                this.overridePendingTransition(0, AppResources.anim.activity_out);
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.homeButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                // Sends receiver_finish through the local broadcast manager to any receiver
                // registered for it, then closes this screen with the same exit animation as back.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receiver_finish"));
                this.finish();
                this.overridePendingTransition(0, AppResources.anim.activity_out);
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.profileImage) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                // The viewer gets the path plus the preview's on-screen rect and scale type, and
                // the (0, 0) override turns off the default window transition.
                final Intent intent = new Intent(this, PicViewActivity.class);
                intent.putExtra("image_file", this.outputPath);
                final Rect rect = new Rect();
                this.profileImage.getGlobalVisibleRect(rect);
                intent.putExtra("rect", rect);
                intent.putExtra("scaleType", this.profileImage.getScaleType());
                this.startActivity(intent);
                this.overridePendingTransition(0, 0);
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.instagramButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                // Shares only when the background scan saw the app; otherwise a fixed toast text
                // is shown. lastClickTime is stamped in both cases.
                if (this.hasInstagram) {
                    this.shareToPackage("com.instagram.android");
                } else {
                    try {
                        ToastUtils.makeText(this, "\u60a8\u5c1a\u672a\u5b89\u88c5\u6b64\u5e94\u7528", 0).show();
                    } catch (Exception ex) {
                    }
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.twitterButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                if (this.hasTwitter) {
                    this.shareToPackage("com.twitter.android");
                } else {
                    try {
                        ToastUtils.makeText(this, "\u60a8\u5c1a\u672a\u5b89\u88c5\u6b64\u5e94\u7528", 0).show();
                    } catch (Exception ex2) {
                    }
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.whatsappButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                if (this.hasWhatsapp) {
                    this.shareToPackage("com.whatsapp");
                } else {
                    try {
                        ToastUtils.makeText(this, "\u60a8\u5c1a\u672a\u5b89\u88c5\u6b64\u5e94\u7528", 0).show();
                    } catch (Exception ex3) {
                    }
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.facebookButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                if (this.hasFacebook) {
                    this.shareToPackage("com.facebook.katana");
                } else {
                    try {
                        ToastUtils.makeText(this, "\u60a8\u5c1a\u672a\u5b89\u88c5\u6b64\u5e94\u7528", 0).show();
                    } catch (Exception ex4) {
                    }
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.moreShareButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                final Intent intent2 = new Intent("android.intent.action.SEND");
                final File file = this.outputPath != null ? new File(this.outputPath) : null;
                if (file != null && file.exists() && file.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent2.setType("image/*");
                        intent2.putExtra("android.intent.extra.STREAM", this.toContentUri(file));
                    } else {
                        intent2.setType("image/*");
                        intent2.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                    }
                    intent2.putExtra("android.intent.extra.SUBJECT", "Share");
                    intent2.putExtra("android.intent.extra.TEXT", "");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(Intent.createChooser(intent2, "Share"));
                } else {
                    try {
                        ToastUtils.makeText(this, AppResources.string.error, 0).show();
                    } catch (Exception ex5) {
                    }
                }
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.s9CameraButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                // The three camera buttons only hand a fixed package name to
                // ShareIntentHelper.openApp.
                ShareIntentHelper.openApp(this, "com.s.camera.v2");
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.mixCameraButton) {
            if (System.currentTimeMillis() - this.lastClickTime > 500L) {
                ShareIntentHelper.openApp(this, "com.camera.mix.camera");
                this.lastClickTime = System.currentTimeMillis();
            }
        } else if (view == this.oneS10CameraButton && System.currentTimeMillis() - this.lastClickTime > 500L) {
            ShareIntentHelper.openApp(this, "com.camera.one.s10.camera");
            this.lastClickTime = System.currentTimeMillis();
        }

    }

    private Uri toContentUri(final File file) {
        final String absolutePath = file.getAbsolutePath();
        final Cursor query = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if (query != null && query.moveToFirst()) {
            final int id = query.getInt(query.getColumnIndex("_id"));
            final Uri parse = Uri.parse("content://media/external/images/media");
            query.close();
            return Uri.withAppendedPath(parse, String.valueOf(id));
        }
        if (query != null) {
            query.close();
        }
        if (file.exists()) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_data", absolutePath);
            return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return null;
    }

    /**
     * Sends the image to one app: setPackage limits the intent, which is still wrapped in a
     * chooser, to packageName. A null path sends nothing; a missing file still sends the intent,
     * only without a stream extra. Any exception is swallowed, so a failed share leaves the screen
     * unchanged.
     */
    private void shareToPackage(final String packageName) {
        try {
            if (this.outputPath != null) {
                final Intent intent = new Intent("android.intent.action.SEND");
                final File file = new File(this.outputPath);
                if (file.exists() && file.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", this.toContentUri(file));
                    } else {
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                    }
                }
                intent.putExtra("android.intent.extra.SUBJECT", "Share");
                intent.putExtra("android.intent.extra.TEXT", "");
                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(Intent.createChooser(intent, "Share"));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Back finishes with the same exit animation as backButton, without the 500 ms
        // debounce.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(0, AppResources.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The static counter rises on each start of this screen. At exactly 20, for users who are
        // neither pro nor rated, the dialog shows and the count restarts at 0, so it next shows 20
        // starts later. If the flags block it at 20, the == test no longer matches as the count
        // keeps growing.
        ++LaunchCounter.launchCount;
        if (LaunchCounter.launchCount == 20 && !LaunchCounter.isPro && !LaunchCounter.isRated) {
            LaunchCounter.showLaunchDialog(this);
            LaunchCounter.launchCount = 0;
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
    public void onDestroy() {
        super.onDestroy();
        try {
            // bitmap is recycled only if it is still held and not already recycled; errors are
            // ignored.
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
        } catch (Exception ex) {
        }
        // Editor packages also broadcast finish_editor_item_activity locally when this screen is
        // destroyed.
        if (PackageChecks.isEditorPackage(this.getPackageName()) || PackageChecks.isEditorHuaweiPackage(this.getPackageName())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_editor_item_activity"));
        }
        this.hasFacebook = false;
        this.hasInstagram = false;
        this.hasTwitter = false;
        this.hasWhatsapp = false;
        // Clearing the drawable's callback stops the drawable pointing back at the view before the
        // field is nulled.
        if (this.profileImage != null) {
            final Drawable drawable = this.profileImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            this.profileImage.setBackground(null);
            this.profileImage = null;
        }

    }
}

/*
 * Runs the home page inside MainActivity. It inflates one of two layouts by screen shape and binds
 * the feature tiles, makeup shortcuts, and filter and sticker pack buttons. Each tap goes to an
 * image picker or feature screen under its own request code, and onActivityResult maps those codes
 * to the editor, beauty, collage, blur, splash, square or cut-out screen. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, lets other screens switch pages, open
 * pickers or press pack buttons. Pack state lives in download_* preference flags, which
 * refreshDownloadStatus derives from folders under filesDir and turns into button icons.
 */
package com.ss.camera.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.calvofen.splash.colorsplash.view.MyTextView;
import com.alex.faceswap.FaceSwapModelActivity;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;
import com.base.common.util.FileUtils;
import com.base.common.util.DebugLog;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.mibenex.blurphoto.activity.BlurStartActivity;
import com.dorderix.supads.activity.AboutActivity;
import com.collage.photolib.collage.PuzzleActivity;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.calvofen.splash.colorsplash.activity.SplashStartActivity;
import com.jalrevik.CutOutActivity;
import com.jalrevik.CutOutLauncher;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterEffectShopActivity;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.image.singleselector.utils.DimenUtils;
import com.image.singleselector.data.FavoriteStore;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.picture.squarephoto.SquarePhotoActivity;
import com.pip.opencvglestest.PIPActivity;
import com.ss.camera.MainActivity;
import com.ss.camera.NetworkUtils;
import com.ss.camera.ShowPrimeFunctionActivity;
import com.ss.camera.Sticker.StickerResources;
import com.ss.camera.UI.adapter.HomeAdapter;
import com.ss.camera.UI.adapter.ItemSpacingDecoration;
import com.ss.camera.state.CameraFlags;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.JPmsUtl;

/**
 * The fragment is its own OnClickListener only for the nine *_img preview images bound at the end
 * of onActivityCreated. Every other view gets an anonymous listener, so onClick(View) ignores any
 * other id through its default branch.
 */
public final class HomeFragment extends Fragment implements OnClickListener {
    /**
     * The fragment is created without arguments. Its state comes from the host in onAttach, from
     * preferences in onCreate and from the inflated view in onActivityCreated.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }
    private final String TAG = "LeftFragment";
    /**
     * Set by the runnable that onActivityCreated posts 2000 ms after binding, from primeIcon's
     * drawable. onDestroy stops this field when set, and otherwise falls back to the drawable
     * still on primeIcon.
     */
    AnimationDrawable animationDrawable;
    /**
     * Holds the host from onAttach until onDetach. The receiver, refreshDownloadStatus,
     * openFeature, onActivityResult and openAbout all do nothing while it is null, which keeps
     * late callbacks such as a finishing download from touching a detached fragment.
     */
    public MainActivity activity;
    private TextView titleText1;
    private TextView titleText2;
    /**
     * banner, bannerForeground and bannerSecond make up the animated header. onResume fades
     * bannerSecond in and out, slides bannerForeground across the screen, and makes a tap on the
     * banner images open the prime screen.
     */
    private ImageView banner;
    private View bannerForeground;
    private ImageView bannerSecond;
    /**
     * Registered for exactly the 23 actions listed in onCreate, one branch per action, tried in
     * order with equals. An intent with a null action matches no branch. Nothing runs once
     * activity is null, so broadcasts that arrive between onDetach and onDestroy are dropped.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (HomeFragment.this.activity != null) {
                String action = intent.getAction();
                if ("receiver_finish".equals(action)) {
                    // Returns to page 0 only when AppConfig.returnHomeOnFinish is on and the pager
                    // is not already on that page, so repeated finish broadcasts do not re-select
                    // the same page.
                    if (AppConfig.returnHomeOnFinish && HomeFragment.this.activity.uiManager.getCurrentPage() != 0) {
                        HomeFragment.this.activity.uiManager.setCurrentPage(0);
                    }
                } else if ("camera_x_to_camera".equals(action)) {
                    // Both camera flags are set before setCurrentPage(1), so they are already in
                    // place when page 1 is selected. The go_to_camera_action result in
                    // onActivityResult takes the same three steps.
                    CameraFlags.switchToCamera = true;
                    CameraFlags.cameraRequested = true;
                    HomeFragment.this.activity.uiManager.setCurrentPage(1);
                } else if ("edit_to_beauty".equals(action)) {
                    // The action variable is reused to hold the path stored under edit_file_path.
                    // With no stored path nothing opens. The beauty screen is started with request
                    // code 18; onActivityResult reads that code only for result code 17 with the
                    // reselect action, where it reopens the picker with 280.
                    action = HomeFragment.this.prefs.getString("edit_file_path", null);
                    if (action != null) {
                        BeautyActivity.startForResult(HomeFragment.this.activity, action, "", 18, "single_image_to_beauty");
                        HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                    }
                } else if ("beauty_to_edit".equals(action)) {
                    // Mirror of the branch above: the path stored under beauty_file_path opens the
                    // editor with request code 16. For a reselect result, onActivityResult maps 16
                    // back to the single picker with 274.
                    action = HomeFragment.this.prefs.getString("beauty_file_path", null);
                    if (action != null) {
                        EditImageActivity.startForResult(HomeFragment.this.activity, action, "", 16, "single_image_to_edit");
                        HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                    }
                } else if ("click_filter_retro".equals(action)) {
                    // Each click_filter_* action opens the single picker with the code of one
                    // filter. On RESULT_OK, onActivityResult sets that filter's edit_filter_* flag
                    // and opens the editor. For example, click_filter_retro uses 313, which sets
                    // edit_filter_retro and starts EditImageActivity with a fresh output file and
                    // request code 16.
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 313);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_classic".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 320);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_festive".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 321);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_mellow".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 305);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_blonde".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 306);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_vibrant".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 307);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_seaside".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 308);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_foodie".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 309);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_chromatic".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 310);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_minimumism".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 311);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("click_filter_season".equals(action)) {
                    ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 312);
                    HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                } else if ("update_filter_status".equals(action)) {
                    try {
                        // Compares MainActivity.lastPackageName with three package names and sets
                        // the matching button to the free icon: filter_1 to blonde, filter_2 to
                        // mellow, filter_7 to vibrant. Any other name changes nothing. The catch
                        // swallows any exception here, such as a null name or a button not yet
                        // bound.
                        if (MainActivity.lastPackageName.equals("filter_1")) {
                            HomeFragment.this.blondeDownload.setImageResource(R.drawable.camera2_ic_free);
                        } else if (MainActivity.lastPackageName.equals("filter_2")) {
                            HomeFragment.this.mellowDownload.setImageResource(R.drawable.camera2_ic_free);
                        } else if (MainActivity.lastPackageName.equals("filter_7")) {
                            HomeFragment.this.vibrantDownload.setImageResource(R.drawable.camera2_ic_free);
                        }
                    } catch (Exception unused) {
                    }
                } else if ("update_status".equals(action)) {
                    // Re-reads the pack folders and flags and redraws every pack icon.
                    HomeFragment.this.refreshDownloadStatus();
                } else if ("apply_store_emoji".equals(action)) {
                    // Each apply_store_* action runs the pack button's own listener through
                    // performClick, with the same 500 ms gate: a downloaded pack opens the picker,
                    // otherwise downloadSticker starts. The null check covers broadcasts that
                    // arrive before onActivityCreated has bound the button.
                    if (HomeFragment.this.emojiDownload != null) {
                        HomeFragment.this.emojiDownload.performClick();
                    }
                } else if ("apply_store_face".equals(action)) {
                    if (HomeFragment.this.faceDownload != null) {
                        HomeFragment.this.faceDownload.performClick();
                    }
                } else if ("apply_store_glass".equals(action)) {
                    if (HomeFragment.this.glassDownload != null) {
                        HomeFragment.this.glassDownload.performClick();
                    }
                } else if ("apply_store_love".equals(action)) {
                    if (HomeFragment.this.loveDownload != null) {
                        HomeFragment.this.loveDownload.performClick();
                    }
                } else if ("apply_store_flicker".equals(action)) {
                    if (HomeFragment.this.flickerDownload != null) {
                        HomeFragment.this.flickerDownload.performClick();
                    }
                } else if ("apply_store_star".equals(action) && HomeFragment.this.starDownload != null) {
                    HomeFragment.this.starDownload.performClick();
                }
            }
        }
    };
    /**
     * The nine *Download fields are the pack buttons. refreshDownloadStatus gives each one the
     * apply, free or prime icon. Its tap listener either opens the picker for a downloaded pack,
     * or starts a download (stickers) or opens the filter shop (filters).
     */
    ImageView blondeDownload;
    /**
     * The nine *Image fields are pack preview images. Their taps go to onClick(View), which opens
     * the filter shop after a storage check.
     */
    private ImageView blondeImage;
    /**
     * The six makeup layouts (lipstick, hair color, shadow, eyelash, eyebrow, blush) each open the
     * single picker with their own code. onActivityResult turns that code into a beauty_* flag and
     * a BeautyActivity launch.
     */
    private FrameLayout blushLayout;
    /**
     * Together with translationAnimator, these form the banner loop built in onResume and torn
     * down in onPause.
     */
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    ImageView faceDownload;
    private ImageView faceImage;
    private FrameLayout eyelashLayout;
    private FrameLayout eyebrowLayout;
    private FrameLayout lipstickLayout;
    private FrameLayout hairColorLayout;
    private FrameLayout shadowLayout;
    /**
     * Cleared at the start of binding in onActivityCreated, so views and listeners are bound at
     * most once per instance, even if binding throws partway. Because onCreateView also keeps
     * rootView, a recreated view is the same already-bound tree.
     */
    private boolean firstLaunch = true;
    ImageView flickerDownload;
    private ImageView flickerImage;
    ImageView glassDownload;
    private ImageView glassImage;
    private ImageView goPrime;
    /**
     * Created in onActivityCreated with the host and screenRatio. refreshDownloadStatus calls
     * notifyDataSetChanged on it only once it exists.
     */
    private HomeAdapter homeAdapter;
    ImageView emojiDownload;
    private ImageView emojiImage;
    ImageView loveDownload;
    private ImageView loveImage;
    /**
     * Time of the last launch, shared by most tap handlers. It starts at 0, so the first tap
     * always passes: for example, now − 0 is far above 500. A second tap 300 ms after any gated
     * launch is dropped, even on a different button.
     */
    long lastClickTime;
    ImageView mellowDownload;
    private ImageView mellowImage;
    /**
     * Animated prime icon. Its drawable is started 2000 ms after binding, and a tap opens the
     * prime screen with FLAG_ACTIVITY_SINGLE_TOP.
     */
    ImageView primeIcon;
    /**
     * Set when the permission dialog's OK button opens app settings. onStart clears it on the next
     * start.
     */
    private boolean refreshPending;
    private View rootView;
    /**
     * stickerIcons and stickerNames are indexed by the value passed to downloadSticker; both hold
     * 9 entries, so valid indexes are 0 to 8. The pack buttons pass 3 to 8. For example,
     * glassDownload passes 5, giving the camera2_glass logo and the name glass, the folder
     * refreshDownloadStatus checks for download_glass.
     */
    int[] stickerIcons = new int[]{R.drawable.camera2_emoji, R.drawable.camera2_plant, R.drawable.camera2_article, R.drawable.camera2_emoji, R.drawable.camera2_face, R.drawable.camera2_glass, R.drawable.camera2_love, R.drawable.camera2_flicker, R.drawable.camera2_star};
    String[] stickerNames = new String[]{"stamp", "plant", "article", "emojis", "face", "glass", "heart", "shines", "stars"};
    ImageView starDownload;
    private ImageView starImage;
    private ObjectAnimator translationAnimator;
    private final int tabLeft = 4;
    private final int tabRight = 5;
    ImageView vibrantDownload;
    private ImageView vibrantImage;
    /**
     * Height divided by width, set in onAttach. onCreateView compares it with 1.9 to pick the
     * layout, and it is passed to HomeAdapter.
     */
    public float screenRatio;
    /**
     * The default SharedPreferences and one shared editor, both created in onCreate. Every put
     * through the editor is followed by apply, so writes are queued asynchronously and later reads
     * in this process see them at once.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Holds the dialog of the most recent download. The download callbacks read this field when
     * they run, so they dismiss whichever dialog it holds at that moment.
     */
    Dialog progressDialog;
    /**
     * The last item passed to openFeature, stored before any permission check.
     */
    public int selectedIndex;

    /**
     * onAttach runs before onCreate, so getActivity() is already set when the receiver is
     * registered. The receiver stays registered until onDestroy, across onPause and view
     * recreation, so it keeps handling broadcasts while the page is not visible.
     */
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_finish");
        intentFilter.addAction("camera_x_to_camera");
        intentFilter.addAction("edit_to_beauty");
        intentFilter.addAction("beauty_to_edit");
        intentFilter.addAction("click_filter_retro");
        intentFilter.addAction("click_filter_classic");
        intentFilter.addAction("click_filter_festive");
        intentFilter.addAction("click_filter_mellow");
        intentFilter.addAction("click_filter_blonde");
        intentFilter.addAction("click_filter_vibrant");
        intentFilter.addAction("click_filter_seaside");
        intentFilter.addAction("click_filter_foodie");
        intentFilter.addAction("click_filter_chromatic");
        intentFilter.addAction("click_filter_minimumism");
        intentFilter.addAction("click_filter_season");
        intentFilter.addAction("update_filter_status");
        intentFilter.addAction("update_status");
        intentFilter.addAction("apply_store_emoji");
        intentFilter.addAction("apply_store_face");
        intentFilter.addAction("apply_store_glass");
        intentFilter.addAction("apply_store_love");
        intentFilter.addAction("apply_store_flicker");
        intentFilter.addAction("apply_store_star");
        // The filter holds the same 23 actions the receiver tests: 4 navigation actions, 11
        // click_filter_* actions, 2 status updates and 6 apply_store_* actions. An action added to
        // the receiver must also be added here, or it is never delivered.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.actionReceiver, intentFilter);
        // After onAttach, activity and getActivity() are the same object, so both branches read
        // the same default preferences file. The early return only skips the duplicate assignment.
        if (this.activity != null) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
            this.prefsEditor = this.prefs.edit();
            return;
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.prefsEditor = this.prefs.edit();
    }

    /**
     * Builds the banner loop on every resume. fadeIn (1600 ms, alpha 0 to 1) ends by starting
     * fadeOut (800 ms) and the slide (800 ms, translationX 0 to the screen width) together. The
     * end of the slide restarts fadeIn, so one cycle takes 2400 ms and repeats until onPause
     * cancels it.
     */
    public final void onResume() {
        super.onResume();
        try {
            this.translationAnimator = ObjectAnimator.ofFloat(this.bannerForeground, "translationX", new float[]{0.0f, ScreenUtils.getScreenWidth()});
            this.translationAnimator.setDuration(800);
            this.fadeInAnimator = ObjectAnimator.ofFloat(this.bannerSecond, "alpha", new float[]{0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f});
            this.fadeInAnimator.setDuration(1600);
            this.fadeOutAnimator = ObjectAnimator.ofFloat(this.bannerSecond, "alpha", new float[]{1.0f, 0.8f, 0.6f, 0.4f, 0.2f, 0.0f});
            this.fadeOutAnimator.setDuration(800);
            this.fadeInAnimator.start();
            // The listener is added right after start(). It only needs to be in place before the
            // 1600 ms run ends, when onAnimationEnd fires.
            this.fadeInAnimator.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    HomeFragment.this.fadeOutAnimator.start();
                    HomeFragment.this.translationAnimator.start();
                }
            });
            this.translationAnimator.addListener(new AnimatorListenerAdapter() {
                public final void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    HomeFragment.this.fadeInAnimator.start();
                }
            });
        } catch (Exception unused) {
        }
        // Listeners are set again on every resume, replacing the previous ones. With storage
        // permission, a tap outside the 500 ms window opens the prime screen. Without it, the tap
        // only asks for permission with code 4 and opens nothing, so the user must tap again after
        // granting.
        this.banner.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (HomeFragment.this.hasStoragePermission()) {
                    if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                        HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), ShowPrimeFunctionActivity.class));
                        HomeFragment.this.getActivity().overridePendingTransition(R.anim.activity_in, 0);
                        HomeFragment.this.lastClickTime = System.currentTimeMillis();
                    }
                    return;
                }
                DebugLog.log();
                // When Android says a rationale should be shown, the request goes through
                // requestPermission(4). Otherwise it is a direct system request on the activity
                // with code 4, whose result is delivered to the activity's
                // onRequestPermissionsResult. This fragment's handler sees it only if the host
                // passes it on.
                if (ActivityCompat.shouldShowRequestPermissionRationale(HomeFragment.this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    DebugLog.log();
                    HomeFragment.this.requestPermission(4);
                    return;
                }
                DebugLog.log();
                ActivityCompat.requestPermissions(HomeFragment.this.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
            }
        });
        // Same flow as the banner: prime screen when storage is granted and the 500 ms gate
        // passes, otherwise a storage request with code 4.
        this.bannerSecond.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (HomeFragment.this.hasStoragePermission()) {
                    if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                        HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), ShowPrimeFunctionActivity.class));
                        HomeFragment.this.getActivity().overridePendingTransition(R.anim.activity_in, 0);
                        HomeFragment.this.lastClickTime = System.currentTimeMillis();
                    }
                    return;
                }
                DebugLog.log();
                if (ActivityCompat.shouldShowRequestPermissionRationale(HomeFragment.this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    DebugLog.log();
                    HomeFragment.this.requestPermission(4);
                    return;
                }
                DebugLog.log();
                ActivityCompat.requestPermissions(HomeFragment.this.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
            }
        });
        // Same flow again for the go-prime button.
        this.goPrime.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                if (HomeFragment.this.hasStoragePermission()) {
                    if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                        HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), ShowPrimeFunctionActivity.class));
                        HomeFragment.this.getActivity().overridePendingTransition(R.anim.activity_in, 0);
                        HomeFragment.this.lastClickTime = System.currentTimeMillis();
                    }
                    return;
                }
                DebugLog.log();
                if (ActivityCompat.shouldShowRequestPermissionRationale(HomeFragment.this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    DebugLog.log();
                    HomeFragment.this.requestPermission(4);
                    return;
                }
                DebugLog.log();
                ActivityCompat.requestPermissions(HomeFragment.this.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
            }
        });
        // Runs on every resume, so icons reflect packs downloaded or folders created while the
        // page was away.
        refreshDownloadStatus();
    }

    /**
     * Each animator is cancelled and its field cleared. The next onResume then builds fresh
     * animators with fresh listeners instead of stacking listeners on old ones. The catch swallows
     * any exception during teardown.
     */
    public final void onPause() {
        super.onPause();
        try {
            if (this.translationAnimator != null) {
                this.translationAnimator.cancel();
                this.translationAnimator = null;
            }
            if (this.fadeInAnimator != null) {
                this.fadeInAnimator.cancel();
                this.fadeInAnimator = null;
            }
            if (this.fadeOutAnimator != null) {
                this.fadeOutAnimator.cancel();
                this.fadeOutAnimator = null;
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Turns on a download_* preference for each pack whose folder exists, then sets every button
     * icon from those preferences. Flags only go from false to true here; removing a folder later
     * does not clear its flag. Needs the buttons bound by onActivityCreated. Once detached (a
     * download ending after the page has gone) it does nothing; onActivityCreated reads them again.
     */
    private void refreshDownloadStatus() {
        // refreshDownloadStatus is also called from download callbacks, which can finish after the
        // page is gone. This check makes it a no-op then.
        if (this.activity == null) {
            return;
        }
        // Lets the home grid rebind its items on every refresh.
        if (this.homeAdapter != null) {
            this.homeAdapter.notifyDataSetChanged();
        }
        PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_prime_month", false);
        // Six sticker folders under filesDir/Scamera/Sticker, named as in stickerNames[3..8]. Each
        // folder that exists turns its flag on. For example, a folder named heart sets
        // download_love, and shines sets download_flicker.
        File file = new File(getActivity().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "emojis");
        File file2 = new File(getActivity().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "face");
        File file3 = new File(getActivity().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "glass");
        File file4 = new File(getActivity().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "heart");
        File file5 = new File(getActivity().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "shines");
        File file6 = new File(getActivity().getFilesDir() + File.separator + "Scamera" + File.separator + "Sticker" + File.separator + "stars");
        if (file.exists()) {
            this.prefsEditor.putBoolean("download_emoji", true).apply();
        }
        if (file2.exists()) {
            this.prefsEditor.putBoolean("download_face", true).apply();
        }
        if (file3.exists()) {
            this.prefsEditor.putBoolean("download_glass", true).apply();
        }
        if (file4.exists()) {
            this.prefsEditor.putBoolean("download_love", true).apply();
        }
        if (file5.exists()) {
            this.prefsEditor.putBoolean("download_flicker", true).apply();
        }
        if (file6.exists()) {
            this.prefsEditor.putBoolean("download_star", true).apply();
        }
        // file5, file4 and file2 are reused for the three filter folders under filesDir/filter:
        // portrait_m sets download_mellow, portrait_b sets download_blonde, outside_v sets
        // download_vibrant. The sticker checks must run first, because these assignments overwrite
        // the variables.
        file5 = new File(getActivity().getFilesDir() + File.separator + "filter" + File.separator + "portrait_m");
        file4 = new File(getActivity().getFilesDir() + File.separator + "filter" + File.separator + "portrait_b");
        file2 = new File(getActivity().getFilesDir() + File.separator + "filter" + File.separator + "outside_v");
        if (file5.exists()) {
            this.prefsEditor.putBoolean("download_mellow", true).apply();
        }
        if (file4.exists()) {
            this.prefsEditor.putBoolean("download_blonde", true).apply();
        }
        if (file2.exists()) {
            this.prefsEditor.putBoolean("download_vibrant", true).apply();
        }
        // The icons are read back from the flags rather than the folders, so a flag set elsewhere
        // (for example by a store screen) also shows apply. Sticker packs without a flag show the
        // free icon.
        if (this.prefs.getBoolean("download_emoji", false)) {
            this.emojiDownload.setImageResource(R.drawable.camera2_ic_apply);
        } else {
            this.emojiDownload.setImageResource(R.drawable.camera2_ic_free);
        }
        if (this.prefs.getBoolean("download_face", false)) {
            this.faceDownload.setImageResource(R.drawable.camera2_ic_apply);
        } else {
            this.faceDownload.setImageResource(R.drawable.camera2_ic_free);
        }
        if (this.prefs.getBoolean("download_glass", false)) {
            this.glassDownload.setImageResource(R.drawable.camera2_ic_apply);
        } else {
            this.glassDownload.setImageResource(R.drawable.camera2_ic_free);
        }
        if (this.prefs.getBoolean("download_love", false)) {
            this.loveDownload.setImageResource(R.drawable.camera2_ic_apply);
        } else {
            this.loveDownload.setImageResource(R.drawable.camera2_ic_free);
        }
        if (this.prefs.getBoolean("download_flicker", false)) {
            this.flickerDownload.setImageResource(R.drawable.camera2_ic_apply);
        } else {
            this.flickerDownload.setImageResource(R.drawable.camera2_ic_free);
        }
        if (this.prefs.getBoolean("download_star", false)) {
            this.starDownload.setImageResource(R.drawable.camera2_ic_apply);
        } else {
            this.starDownload.setImageResource(R.drawable.camera2_ic_free);
        }
        // The three filter packs use the prime icon instead of free when their flag is off. Their
        // button listeners then send a tap to FilterEffectShopActivity instead of downloading.
        if (this.prefs.getBoolean("download_mellow", false)) {
            this.mellowDownload.setImageResource(R.drawable.camera2_ic_apply);
        } else {
            this.prefs.getBoolean("is_prime_month", false);
            this.mellowDownload.setImageResource(R.drawable.camera2_ic_prime);
        }
        if (this.prefs.getBoolean("download_blonde", false)) {
            this.blondeDownload.setImageResource(R.drawable.camera2_ic_apply);
        } else {
            this.prefs.getBoolean("is_prime_month", false);
            this.blondeDownload.setImageResource(R.drawable.camera2_ic_prime);
        }
        if (this.prefs.getBoolean("download_vibrant", false)) {
            this.vibrantDownload.setImageResource(R.drawable.camera2_ic_apply);
            // The early return keeps the vibrant button on the apply icon. The lines below run
            // only when download_vibrant is off.
            return;
        }
        this.prefs.getBoolean("is_prime_month", false);
        this.vibrantDownload.setImageResource(R.drawable.camera2_ic_prime);
    }

    /**
     * onDestroy runs before onDetach, so getActivity() is normally still set here for the
     * unregister. If the delayed runnable never stored animationDrawable, primeIcon's drawable is
     * cast and stopped directly. The catch absorbs a drawable of another type or a failed cast.
     */
    public final void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.actionReceiver);
        }
        try {
            if (this.animationDrawable != null) {
                this.animationDrawable.stop();
            } else if (this.primeIcon != null) {
                ((AnimationDrawable) this.primeIcon.getDrawable()).stop();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * The cast ties this fragment to MainActivity: any other host throws ClassCastException on
     * attach. The 1.0f factor forces float division. For example, 1080×2340 gives 2.1667, while
     * 1080×1920 gives 1.7778.
     */
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MainActivity) context;
        float width = 1.0f * getResources().getDisplayMetrics().widthPixels;
        this.screenRatio = (getResources().getDisplayMetrics().heightPixels * 1.0f) / width;
    }

    /**
     * Clearing activity here is what makes every later callback's null check stop work after
     * detachment.
     */
    public final void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Nullable
    public final View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        if (this.rootView == null) {
            // For example, a ratio of 2.1667 (1080×2340) takes camera2_fragment_home_max, and
            // 1.7778 (1080×1920) takes camera2_fragment_home. A ratio of exactly 1.9 takes the
            // normal layout.
            if (this.screenRatio > 1.9d) {
                this.rootView = layoutInflater.inflate(R.layout.camera2_fragment_home_max, viewGroup, false);
            } else {
                this.rootView = layoutInflater.inflate(R.layout.camera2_fragment_home, viewGroup, false);
            }
        }
        View view = this.rootView;
        com.dorderix.supads.activity.MainActivity.setupForVipIcon(view, R.id.vip_icon_main_page);
        com.dorderix.supads.activity.MainActivity.setupForVipBanner(view, R.id.vip_banner_main_page);
        return view;
    }

    /**
     * Binding runs once, guarded by firstLaunch. The whole body sits in one try, so an exception
     * stops binding at that point: fields after it stay null and are not retried. Views must be
     * bound here before onResume and refreshDownloadStatus use banner, goPrime and the pack
     * buttons.
     */
    public final void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        try {
            if (this.firstLaunch) {
                this.firstLaunch = false;
                this.titleText1 = (TextView) this.rootView.findViewById(R.id.title_text1);
                this.titleText1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                this.titleText2 = (TextView) this.rootView.findViewById(R.id.title_text2);
                this.titleText2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                this.banner = (ImageView) this.rootView.findViewById(R.id.banner);
                this.bannerSecond = (ImageView) this.rootView.findViewById(R.id.banner2);
                this.bannerForeground = this.rootView.findViewById(R.id.banner_forground);
                this.goPrime = (ImageView) this.rootView.findViewById(R.id.go_prime);
                TextView textView = (TextView) this.rootView.findViewById(R.id.cutout_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                TextView textView2 = (TextView) this.rootView.findViewById(R.id.faceswap_text);
                textView2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                TextView textView3 = (TextView) this.rootView.findViewById(R.id.makeup_text);
                textView3.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                TextView textView4 = (TextView) this.rootView.findViewById(R.id.feature_more);
                textView4.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                // The "more" label switches the pager to page 2 unless it is already there.
                textView4.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (HomeFragment.this.activity.uiManager != null && HomeFragment.this.activity.uiManager.getCurrentPage() != 2) {
                            HomeFragment.this.activity.uiManager.setCurrentPage(2);
                        }
                    }
                });
                // textView is reused for each label that only needs the font and never needs to be
                // referenced again.
                textView = (TextView) this.rootView.findViewById(R.id.lipstick_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.haircolor_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.shadow_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.eyelash_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.eyebrow_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.blush_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                TextView textView5 = (TextView) this.rootView.findViewById(R.id.effect_text);
                textView5.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                TextView textView6 = (TextView) this.rootView.findViewById(R.id.sticker_text);
                textView6.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.mellow_title);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.mellow_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.blonde_title);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.blonde_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.vibrant_title);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.vibrant_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.emoji_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.face_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.class_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.love_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.flicker_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.star_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                textView = (TextView) this.rootView.findViewById(R.id.camera_text);
                textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/colortube.otf"));
                ((ImageView) this.rootView.findViewById(R.id.setting)).setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        HomeFragment.this.openAbout();
                    }
                });
                // The home tiles sit in a 4-column vertical staggered grid. getDimension returns
                // pixels as a float, and the int cast truncates them; for example, 12.75 px
                // becomes 12.
                RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rv_home_btn);
                this.homeAdapter = new HomeAdapter(this.activity, this.screenRatio);
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setAdapter(this.homeAdapter);
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                recyclerView.addItemDecoration(new ItemSpacingDecoration((int) this.activity.getResources().getDimension(R.dimen.left_button_margin)));
                // The item listener drops taps while the pager is on page 2 and hands the tile
                // index straight to openFeature. The camera_icon listener is set inside the same
                // block, so it is bound only when the adapter had no listener yet.
                if (this.homeAdapter.listener == null) {
                    this.homeAdapter.listener = new HomeAdapter.HomeItemListener() {
                        public final void onItemClick(int i) {
                            if (HomeFragment.this.activity.uiManager != null && HomeFragment.this.activity.uiManager.getCurrentPage() != 2) {
                                HomeFragment.this.openFeature(i);
                            }
                        }
                    };
                    // The camera icon selects page 1, the camera page, unless the pager is on page
                    // 2.
                    this.rootView.findViewById(R.id.camera_icon).setOnClickListener(new OnClickListener() {
                        public final void onClick(View view) {
                            if (HomeFragment.this.activity.uiManager != null && HomeFragment.this.activity.uiManager.getCurrentPage() != 2) {
                                HomeFragment.this.activity.uiManager.setCurrentPage(1);
                            }
                        }
                    });
                }
                ((FrameLayout) this.rootView.findViewById(R.id.cut_out)).setOnClickListener(new OnClickListener() {
                    // cut_out and face_swap go through openFeature so they get its permission
                    // checks; face_swap is item 9, which takes item 6's camera-permission path.
                    public final void onClick(View view) {
                        HomeFragment.this.openFeature(8);
                    }
                });
                ((FrameLayout) this.rootView.findViewById(R.id.face_swap)).setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        HomeFragment.this.openFeature(9);
                    }
                });
                // The prime icon opens the prime screen without the storage check or the 500 ms
                // gate used by the banners.
                this.primeIcon = (ImageView) this.rootView.findViewById(R.id.prime_icon);
                this.primeIcon.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        Intent intent = new Intent(HomeFragment.this.getActivity(), ShowPrimeFunctionActivity.class);
                        // Another tap while the prime screen is on top reuses it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        HomeFragment.this.getActivity().startActivity(intent);
                        HomeFragment.this.getActivity().overridePendingTransition(R.anim.activity_in, 0);
                    }
                });
                // The frame animation starts 2000 ms after binding and only if it is not already
                // running. The drawable is kept in animationDrawable so onDestroy can stop it.
                this.primeIcon.postDelayed(new Runnable() {
                    public final void run() {
                        HomeFragment.this.animationDrawable = (AnimationDrawable) HomeFragment.this.primeIcon.getDrawable();
                        if (HomeFragment.this.animationDrawable != null && !HomeFragment.this.animationDrawable.isRunning()) {
                            HomeFragment.this.animationDrawable.start();
                        }
                    }
                }, 2000);
                // The six makeup shortcuts and eighteen pack views are looked up by id. A layout
                // without one of these ids makes the later setOnClickListener call throw, which
                // ends binding through the catch.
                this.lipstickLayout = (FrameLayout) this.rootView.findViewById(R.id.lipstick);
                this.hairColorLayout = (FrameLayout) this.rootView.findViewById(R.id.haircolor);
                this.shadowLayout = (FrameLayout) this.rootView.findViewById(R.id.shadow);
                this.eyelashLayout = (FrameLayout) this.rootView.findViewById(R.id.eyelash);
                this.eyebrowLayout = (FrameLayout) this.rootView.findViewById(R.id.eyebrow);
                this.blushLayout = (FrameLayout) this.rootView.findViewById(R.id.blush);
                this.mellowDownload = (ImageView) this.rootView.findViewById(R.id.download_mellow);
                this.blondeDownload = (ImageView) this.rootView.findViewById(R.id.download_blonde);
                this.vibrantDownload = (ImageView) this.rootView.findViewById(R.id.download_vibrant);
                this.emojiDownload = (ImageView) this.rootView.findViewById(R.id.download_emoji);
                this.faceDownload = (ImageView) this.rootView.findViewById(R.id.download_face);
                this.glassDownload = (ImageView) this.rootView.findViewById(R.id.download_glass);
                this.loveDownload = (ImageView) this.rootView.findViewById(R.id.download_love);
                this.flickerDownload = (ImageView) this.rootView.findViewById(R.id.download_flicker);
                this.starDownload = (ImageView) this.rootView.findViewById(R.id.download_star);
                this.mellowImage = (ImageView) this.rootView.findViewById(R.id.download_mellow_img);
                this.blondeImage = (ImageView) this.rootView.findViewById(R.id.download_blonde_img);
                this.vibrantImage = (ImageView) this.rootView.findViewById(R.id.download_vibrant_img);
                this.emojiImage = (ImageView) this.rootView.findViewById(R.id.download_emoji_img);
                this.faceImage = (ImageView) this.rootView.findViewById(R.id.download_face_img);
                this.glassImage = (ImageView) this.rootView.findViewById(R.id.download_glass_img);
                this.loveImage = (ImageView) this.rootView.findViewById(R.id.download_love_img);
                this.flickerImage = (ImageView) this.rootView.findViewById(R.id.download_flicker_img);
                this.starImage = (ImageView) this.rootView.findViewById(R.id.download_star_img);
                // Makeup shortcuts open the single picker with codes 281 and 288 to 292. On
                // RESULT_OK, onActivityResult sets the matching beauty_* flag, creates an output
                // file and opens BeautyActivity with code 18. For example, lipstick uses 281 and
                // sets beauty_lipstick. These listeners do not check storage permission first.
                this.lipstickLayout.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 281);
                            HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.hairColorLayout.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 288);
                            HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.shadowLayout.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 289);
                            HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.eyelashLayout.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 290);
                            HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.eyebrowLayout.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 291);
                            HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.blushLayout.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 292);
                            HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                // A downloaded filter opens the picker with 305, 306 or 307, which
                // onActivityResult sends to the editor. Otherwise the filter shop opens.
                // lastClickTime is updated in both cases, so either launch blocks the next 500 ms.
                this.mellowDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_mellow", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 305);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), FilterEffectShopActivity.class));
                                HomeFragment.this.getActivity().overridePendingTransition(R.anim.activity_in, 0);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.blondeDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_blonde", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 306);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), FilterEffectShopActivity.class));
                                HomeFragment.this.getActivity().overridePendingTransition(R.anim.activity_in, 0);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.vibrantDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_vibrant", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 307);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), FilterEffectShopActivity.class));
                                HomeFragment.this.getActivity().overridePendingTransition(R.anim.activity_in, 0);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                // A downloaded sticker pack opens the picker with its code (293 to 297, or 304 for
                // stars). Otherwise downloadSticker runs with the pack's index, 3 to 8. For
                // example, emoji passes 3, which selects stickerNames[3], emojis, the folder that
                // later sets download_emoji.
                this.emojiDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_emoji", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 293);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.downloadSticker(3);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.faceDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_face", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 294);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.downloadSticker(4);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.glassDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_glass", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 295);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.downloadSticker(5);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.loveDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_love", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 296);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.downloadSticker(6);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.flickerDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_flicker", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 297);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.downloadSticker(7);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                this.starDownload.setOnClickListener(new OnClickListener() {
                    public final void onClick(View view) {
                        if (System.currentTimeMillis() - HomeFragment.this.lastClickTime >= 500) {
                            if (HomeFragment.this.prefs.getBoolean("download_star", false)) {
                                ImageSingleSelectorActivity.startForResult(HomeFragment.this.activity, 304);
                                HomeFragment.this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } else {
                                HomeFragment.this.downloadSticker(8);
                            }
                            HomeFragment.this.lastClickTime = System.currentTimeMillis();
                        }
                    }
                });
                // All nine preview images route to onClick(View) on this fragment.
                this.mellowImage.setOnClickListener(this);
                this.blondeImage.setOnClickListener(this);
                this.vibrantImage.setOnClickListener(this);
                this.emojiImage.setOnClickListener(this);
                this.faceImage.setOnClickListener(this);
                this.glassImage.setOnClickListener(this);
                this.loveImage.setOnClickListener(this);
                this.flickerImage.setOnClickListener(this);
                this.starImage.setOnClickListener(this);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Both groups open the filter shop after the storage check and the 500 ms gate, and set
     * main_filter_more. The filter previews set is_show_filter_item to true, the sticker previews
     * set it to false. Both keys are written to the same default preferences file, through the
     * shared editor and through a fresh one.
     */
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_blonde_img:
            case R.id.download_mellow_img:
            case R.id.download_vibrant_img:
                if (hasStoragePermission()) {
                    if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                        getActivity().startActivity(new Intent(getActivity(), FilterEffectShopActivity.class));
                        getActivity().overridePendingTransition(R.anim.activity_in, 0);
                        this.prefsEditor.putBoolean("main_filter_more", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_show_filter_item", true).apply();
                        this.lastClickTime = System.currentTimeMillis();
                    }
                    break;
                }
                // Without storage permission the tap only asks for it with code 4: through
                // requestPermission when a rationale is due, otherwise as a direct system request.
                // The shop is not opened afterwards.
                DebugLog.log();
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    DebugLog.log();
                    requestPermission(4);
                    break;
                }
                DebugLog.log();
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
                break;
            case R.id.download_emoji_img:
            case R.id.download_face_img:
            case R.id.download_flicker_img:
            case R.id.download_glass_img:
            case R.id.download_love_img:
            case R.id.download_star_img:
                if (hasStoragePermission()) {
                    if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                        getActivity().startActivity(new Intent(getActivity(), FilterEffectShopActivity.class));
                        getActivity().overridePendingTransition(R.anim.activity_in, 0);
                        this.prefsEditor.putBoolean("main_filter_more", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_show_filter_item", false).apply();
                        this.lastClickTime = System.currentTimeMillis();
                    }
                    break;
                }
                DebugLog.log();
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    DebugLog.log();
                    requestPermission(4);
                    break;
                }
                DebugLog.log();
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the feature at currentItem after checking the permission it needs: storage for items 0
     * to 5 and 7, camera for items 6 and 9. When a permission is missing the request is made and the
     * method returns without opening anything. selectedIndex keeps the last item asked for, even
     * when a permission check stops it. The whole method is a no-op once detached.
     */
    public final void openFeature(int currentItem) {
        if (this.activity != null) {
            this.selectedIndex = currentItem;
            int i = 0;
            // Permission stage. Items 0 to 5 and 7 need storage and return after asking for it.
            // Items 6 and 9 need the camera and return after asking with code 5. Item 8 and any
            // other value go on without a check.
            switch (this.selectedIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    if (!hasStoragePermission()) {
                        DebugLog.log();
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            DebugLog.log();
                            requestPermission(4);
                            return;
                        }
                        DebugLog.log();
                        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
                        return;
                    }
                    break;
                case 6:
                case 9:
                    // i stays 0 only when the camera permission is still missing
                    if (VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                            i = 1;
                        }
                    } else {
                        i = 1;
                    }
                    if (i == 0) {
                        DebugLog.log();
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.CAMERA")) {
                            DebugLog.log();
                            requestPermission(5);
                            return;
                        }
                        DebugLog.log();
                        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, 5);
                        return;
                    }
                    break;
                default:
                    break;
            }
            // fromHomeFeature is set for every item that passes the permission stage, even when
            // the 500 ms gate then blocks the launch.
            DebugLog.log();
            CameraFlags.fromHomeFeature = true;
            // Item 6 has its own branch for the API and exception handling. Every other value
            // falls into the inner switch.
            switch (currentItem) {
                case 6:
                    // Item 6 needs API 19 or later; older devices get a short toast and nothing
                    // opens. The intent carries FLAG_ACTIVITY_NEW_TASK. Any Exception or Error
                    // from starting it is swallowed, and lastClickTime is updated either way.
                    if (VERSION.SDK_INT >= 19) {
                        if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                            try {
                                Intent intent = new Intent(this.activity, PIPActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.activity.startActivity(intent);
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            } catch (Exception unused) {
                            } catch (Error unused2) {
                            }
                            this.lastClickTime = System.currentTimeMillis();
                            return;
                        }
                        return;
                    }
                    ToastUtils.makeText(this.activity, "Sorry, the device does not support", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    switch (currentItem) {
                        // Tile mapping through the result codes: 0 opens the single picker with
                        // 274, which leads to the editor; 1 uses 280, which leads to the beauty
                        // screen; 3 uses 279, which leads to the square screen.
                        case 0:
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                ImageSingleSelectorActivity.startForResult(this.activity, 274);
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                                return;
                            }
                            return;
                        case 1:
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                ImageSingleSelectorActivity.startForResult(this.activity, 280);
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                                return;
                            }
                            return;
                        case 2:
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                // Item 2 uses the multi-image picker. Its result, code 275, passes
                                // the whole selected list to PuzzleActivity.
                                ImageSelectorActivity.startForResult(this.activity, 275);
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                                return;
                            }
                            return;
                        case 3:
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                ImageSingleSelectorActivity.startForResult(this.activity, 279);
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                                return;
                            }
                            return;
                        case 4:
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                // Items 4 and 5 open their start screens directly, with no picker.
                                // They are started through the fragment, so a later result would
                                // reach this fragment's onActivityResult.
                                startActivity(new Intent(this.activity, BlurStartActivity.class));
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                                return;
                            }
                            return;
                        case 5:
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                startActivity(new Intent(this.activity, SplashStartActivity.class));
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                                return;
                            }
                            return;
                        case 7:
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                CameraFlags.fromHomeFeature = true;
                                // Item 7 opens FavoriteStore with a null second argument.
                                FavoriteStore.start(getActivity(), null);
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                                return;
                            }
                            return;
                        case 8:
                            // The cut-out tile: the single picker, whose result (336) opens the
                            // cut-out screen.
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                ImageSingleSelectorActivity.startForResult(this.activity, 336);
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                            }
                            return;
                        case 9:
                            // The face-swap tile: its template screen.
                            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                                startActivity(new Intent(this.activity, FaceSwapModelActivity.class));
                                this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                this.lastClickTime = System.currentTimeMillis();
                            }
                            return;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Only clears refreshPending, the flag set when the permission dialog sent the user to app
     * settings.
     */
    public final void onStart() {
        super.onStart();
        if (this.refreshPending) {
            this.refreshPending = false;
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the check is skipped.
     * getContext() must be non-null, so the check is only valid
     * while attached.
     */
    public final boolean hasStoragePermission() {
        // On API 23 and above only a granted WRITE_EXTERNAL_STORAGE returns true. Denied and
        // not-yet-asked both return false.
        if (VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Request code 4 is storage and 5 is camera; other codes are ignored. A denial, or empty
     * result arrays as on a cancelled request, shows the settings dialog with the matching
     * message. A grant is only logged: the feature that asked is not opened again, and the user
     * must tap once more.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.log();
        if (requestCode == 4) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog("需要读写权限才能存储照片");
                return;
            }
            DebugLog.log();
        } else if (requestCode == 5) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog("需要相机权限才能拍摄照片");
                return;
            }
            DebugLog.log();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch. The negative button only closes it.
     * OK closes it, opens this app's settings page and sets refreshPending. The catch covers a
     * context that is gone or a dialog that cannot be shown.
     */
    private void showPermissionDialog(String message) {
        try {
            new AlertDialog.Builder(getContext()).setCancelable(false).setTitle("提示").setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    HomeFragment.this.openAppSettings();
                    HomeFragment.this.refreshPending = true;
                }
            }).show();
        } catch (Exception unused) {
        }
    }

    /**
     * Only on API 23 and above, and only for codes 4 (storage) and 5 (camera). Any other code
     * leaves obj null, so JPmsUtl.check is not called. obj serves only as a found-a-permission
     * flag.
     */
    final void requestPermission(int i) {
        if (VERSION.SDK_INT >= 23) {
            String[] strArr = null;
            Object obj = null;
            if (i == 4) {
                strArr = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                obj = 1;
            } else if (i == 5) {
                strArr = new String[]{"android.permission.CAMERA"};
                obj = 1;
            }
            if (obj != null) {
                JPmsUtl.check(getActivity(), strArr);
            }
        }
    }

    /**
     * Nothing is handled while detached or while the pager is on page 2. RESULT_OK dispatches on
     * the request code; result code 17 reopens a picker; 18 can switch to the camera. Any other
     * result code, such as RESULT_CANCELED, clears the selection and the camera flags. A 17 or 18
     * result without the expected action does nothing.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (this.activity != null) {
            if (this.activity.uiManager == null || this.activity.uiManager.getCurrentPage() != 2) {
                if (Activity.RESULT_OK == resultCode) {
                    ArrayList<String> stringArrayListExtra;
                    String path;
                    File file;
                    // 336 comes from the cut-out tile's picker. The first selected path becomes a
                    // file Uri for CutOutActivity, with border on and crop off. An extra is added
                    // only for a builder field that asks for it: the source when non-null, the
                    // builder's border color because showBorder is true, and intro only if the
                    // builder holds it true.
                    if (requestCode == 336) {
                        path = intent.getStringArrayListExtra("select_result").get(0);
                        file = new File(path);
                        CutOutLauncher.Builder builder = new CutOutLauncher.Builder();
                        builder.source = Uri.fromFile(file);
                        builder.showBorder = true;
                        builder.crop = false;
                        Activity hostActivity = getActivity();
                        Intent cutOutIntent = new Intent();
                        cutOutIntent.setClass(hostActivity, CutOutActivity.class);
                        if (builder.source != null) {
                            cutOutIntent.putExtra("CUTOUT_EXTRA_SOURCE", builder.source);
                        }
                        if (builder.showBorder) {
                            cutOutIntent.putExtra("CUTOUT_EXTRA_BORDER_COLOR", builder.borderColor);
                        }
                        if (builder.crop) {
                            cutOutIntent.putExtra("CUTOUT_EXTRA_CROP", true);
                        }
                        if (builder.intro) {
                            cutOutIntent.putExtra("CUTOUT_EXTRA_INTRO", true);
                        }
                        // Started from the host activity rather than from the fragment, so the
                        // result for request code 368 goes to the activity's onActivityResult,
                        // which hands it back here, where no branch takes it.
                        hostActivity.startActivityForResult(cutOutIntent, 368);
                        this.activity.overridePendingTransition(R.anim.activity_in, 0);
                        return;
                    }
                    // The nested switches form one flat lookup by request code. Codes 1 and 2 open
                    // the blur screen and 3 and 4 the splash screen, each with the first selected
                    // path.
                    switch (requestCode) {
                        case 1:
                            path = intent.getStringArrayListExtra("select_result").get(0);
                            BlurMainActivity.start(this.activity, path);
                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            return;
                        case 2:
                            path = intent.getStringArrayListExtra("select_result").get(0);
                            BlurMainActivity.start(this.activity, path);
                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            return;
                        case 3:
                            path = intent.getStringArrayListExtra("select_result").get(0);
                            SplashMainActivity.start(this.activity, path);
                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            return;
                        case 4:
                            path = intent.getStringArrayListExtra("select_result").get(0);
                            SplashMainActivity.start(this.activity, path);
                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                            return;
                        default:
                            switch (requestCode) {
                                // 273 and 276 are accepted and ignored.
                                case 273:
                                    return;
                                // 274, from tile 0 or a reselect of code 16, opens the editor with
                                // an empty output path and code 16. A later reselect result from
                                // the editor maps 16 back to this picker.
                                case 274:
                                    stringArrayListExtra = intent.getStringArrayListExtra("select_result");
                                    EditImageActivity.startForResult(this.activity, stringArrayListExtra.get(0), "", 16, "single_image_to_edit");
                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                    return;
                                case 275:
                                    stringArrayListExtra = intent.getStringArrayListExtra("select_result");
                                    // 275 hands the whole list from the multi-image picker to the
                                    // collage screen.
                                    PuzzleActivity.start(this.activity, stringArrayListExtra);
                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                    return;
                                case 276:
                                    return;
                                default:
                                    switch (requestCode) {
                                        case 279:
                                            stringArrayListExtra = intent.getStringArrayListExtra("select_result");
                                            // 279, from tile 3 or a reselect of code 17, opens the
                                            // square screen with the first path.
                                            SquarePhotoActivity.start(this.activity, stringArrayListExtra.get(0), "");
                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                            return;
                                        case 280:
                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                            // 280, from tile 1 or a reselect of code 18, opens the
                                            // beauty screen with an empty output path.
                                            BeautyActivity.startForResult(this.activity, path, "", 18, "single_image_to_beauty");
                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                            return;
                                        case 281:
                                            // The makeup codes 281 and 288 to 292 each set one
                                            // beauty_* flag before opening the beauty screen with
                                            // a new output file from FileUtils.createOutputFile.
                                            // For example, 290 sets beauty_eyelash.
                                            this.prefsEditor.putBoolean("beauty_lipstick", true).apply();
                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                            file = FileUtils.createOutputFile();
                                            BeautyActivity.startForResult(this.activity, path, file.getAbsolutePath(), 18, "single_image_to_beauty");
                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                            return;
                                        default:
                                            switch (requestCode) {
                                                case 288:
                                                    this.prefsEditor.putBoolean("beauty_haircolor", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    BeautyActivity.startForResult(this.activity, path, file.getAbsolutePath(), 18, "single_image_to_beauty");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 289:
                                                    this.prefsEditor.putBoolean("beauty_shadow", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    BeautyActivity.startForResult(this.activity, path, file.getAbsolutePath(), 18, "single_image_to_beauty");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 290:
                                                    this.prefsEditor.putBoolean("beauty_eyelash", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    BeautyActivity.startForResult(this.activity, path, file.getAbsolutePath(), 18, "single_image_to_beauty");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 291:
                                                    this.prefsEditor.putBoolean("beauty_eyebrow", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    BeautyActivity.startForResult(this.activity, path, file.getAbsolutePath(), 18, "single_image_to_beauty");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 292:
                                                    this.prefsEditor.putBoolean("beauty_blush", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    BeautyActivity.startForResult(this.activity, path, file.getAbsolutePath(), 18, "single_image_to_beauty");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 293:
                                                    // The sticker codes 293 to 297 and 304 each set one
                                                    // edit_* flag and open the editor with a new output
                                                    // file and code 16. For example, tapping a
                                                    // downloaded glass pack gives 295, sets edit_glass
                                                    // and opens the editor.
                                                    this.prefsEditor.putBoolean("edit_emoji", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 294:
                                                    this.prefsEditor.putBoolean("edit_face", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 295:
                                                    this.prefsEditor.putBoolean("edit_glass", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 296:
                                                    this.prefsEditor.putBoolean("edit_love", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                case 297:
                                                    this.prefsEditor.putBoolean("edit_flicker", true).apply();
                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                    file = FileUtils.createOutputFile();
                                                    EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                    return;
                                                default:
                                                    switch (requestCode) {
                                                        case 304:
                                                            this.prefsEditor.putBoolean("edit_star", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 305:
                                                            // The filter codes 305 to 313, 320 and 321 each set
                                                            // the edit_filter_* flag for their filter and open
                                                            // the editor the same way. For example, 320 comes
                                                            // from click_filter_classic and sets
                                                            // edit_filter_classic.
                                                            this.prefsEditor.putBoolean("edit_filter_mellow", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 306:
                                                            this.prefsEditor.putBoolean("edit_filter_blonde", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 307:
                                                            this.prefsEditor.putBoolean("edit_filter_vibrant", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 308:
                                                            this.prefsEditor.putBoolean("edit_filter_seaside", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 309:
                                                            this.prefsEditor.putBoolean("edit_filter_foodie", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 310:
                                                            this.prefsEditor.putBoolean("edit_filter_chromatic", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 311:
                                                            this.prefsEditor.putBoolean("edit_filter_minimumism", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 312:
                                                            this.prefsEditor.putBoolean("edit_filter_season", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        case 313:
                                                            this.prefsEditor.putBoolean("edit_filter_retro", true).apply();
                                                            path = intent.getStringArrayListExtra("select_result").get(0);
                                                            file = FileUtils.createOutputFile();
                                                            EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                            this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                            return;
                                                        default:
                                                            switch (requestCode) {
                                                                case 320:
                                                                    this.prefsEditor.putBoolean("edit_filter_classic", true).apply();
                                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                                    file = FileUtils.createOutputFile();
                                                                    EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                                    return;
                                                                case 321:
                                                                    this.prefsEditor.putBoolean("edit_filter_festive", true).apply();
                                                                    path = intent.getStringArrayListExtra("select_result").get(0);
                                                                    file = FileUtils.createOutputFile();
                                                                    EditImageActivity.startForResult(this.activity, path, file.getAbsolutePath(), 16, "single_image_to_edit");
                                                                    this.activity.overridePendingTransition(R.anim.activity_in, 0);
                                                                    return;
                                                                default:
                                                                    // Any unlisted request code with RESULT_OK is
                                                                    // ignored.
                                                                    return;
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
                } else if (17 == resultCode) {
                    // Result code 17 with the reselect action reopens the picker that led to the
                    // screen, entering from the left. 16 (editor) goes back to 274, 17 to 279, 18
                    // (beauty) to 280, and 19 to the multi picker with 275. For example,
                    // reselecting in the editor opens the picker again, and a new pick opens the
                    // editor again.
                    if ("reselect_image_Action".equals(intent.getAction())) {
                        switch (requestCode) {
                            case 16:
                                ImageSingleSelectorActivity.startForResult(this.activity, 274);
                                this.activity.overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                                return;
                            case 17:
                                ImageSingleSelectorActivity.startForResult(this.activity, 279);
                                this.activity.overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                                return;
                            case 18:
                                ImageSingleSelectorActivity.startForResult(this.activity, 280);
                                this.activity.overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                                return;
                            case 19:
                                ImageSelectorActivity.startForResult(this.activity, 275);
                                this.activity.overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                                return;
                            default:
                                return;
                        }
                    }
                } else if (18 == resultCode) {
                    // Result code 18 with go_to_camera_action sets both camera flags, then selects
                    // page 1, the same steps as the camera_x_to_camera broadcast.
                    if ("go_to_camera_action".equals(intent.getAction())) {
                        CameraFlags.switchToCamera = true;
                        CameraFlags.cameraRequested = true;
                        this.activity.uiManager.setCurrentPage(1);
                        return;
                    }
                } else {
                    // Any other result code empties the static selection list shared with
                    // ImageSelectorActivity and clears switchToCamera. cameraRequested ends up
                    // false. When returnToHome is set, the pager goes to page 0 only if
                    // canReturnHome allows it, and the flag is cleared either way.
                    if (ImageSelectorActivity.selectedImages.size() > 0) {
                        ImageSelectorActivity.selectedImages.clear();
                    }
                    if (CameraFlags.switchToCamera) {
                        CameraFlags.switchToCamera = false;
                    }
                    CameraFlags.cameraRequested = true;
                    CameraFlags.cameraRequested = false;
                    if (CameraFlags.returnToHome) {
                        if (this.activity.uiManager.canReturnHome()) {
                            this.activity.uiManager.setCurrentPage(0);
                        }
                        CameraFlags.returnToHome = false;
                    }
                }
            }
        }
    }

    private void openAbout() {
        // The field is read into a local so the null check and the start use the same reference.
        MainActivity mainActivity = this.activity;
        if (mainActivity != null) {
            mainActivity.startActivity(new Intent(mainActivity, AboutActivity.class));
        }
    }

    // Downloads a filter package and shows the progress in a dialog
    private void showFilterDownloadDialog(String url, int index, String filterName, String dir, String fileName) {
        if (NetworkUtils.isConnected(getActivity())) {
            this.progressDialog = new Dialog(getActivity());
            this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // getIdentifier returns 0 when the platform has no such id, and findViewById then
            // gives null, so the divider step is skipped.
            int identifier = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = this.progressDialog.findViewById(identifier);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            View contentView = View.inflate(getActivity(), R.layout.dialog_download_main, null);
            ImageView logo = (ImageView) contentView.findViewById(R.id.logo);
            FrameLayout closeLayout = (FrameLayout) contentView.findViewById(R.id.close);
            MyTextView contentText = (MyTextView) contentView.findViewById(R.id.content);
            final NumberProgressBar progressBar = (NumberProgressBar) contentView.findViewById(R.id.number_bar);
            this.progressDialog.setContentView(contentView);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            if (index == 1) {
                logo.setImageResource(R.drawable.camera2_ic_mellow);
            } else if (index == 2) {
                logo.setImageResource(R.drawable.camera2_ic_blonde);
            } else if (index == 3) {
                logo.setImageResource(R.drawable.camera2_ic_vibrant);
            }
            // The request is tagged with index so the close button and the dismiss listener can
            // cancel it. Progress fraction runs from 0 to 1 and is cast to a whole percent; for
            // example, 0.375 shows as 37.
            OkGo.<File>get(url).tag(index).execute(new FileCallback(dir, fileName + ".zip") {
                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    progressBar.setProgress((int) (progress.fraction * 100));
                }

                @Override
                public void onSuccess(Response<File> response) {
                    if (HomeFragment.this.progressDialog != null && HomeFragment.this.progressDialog.isShowing()) {
                        HomeFragment.this.progressDialog.dismiss();
                    }
                    HomeFragment.this.refreshDownloadStatus();
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    if (HomeFragment.this.progressDialog != null && HomeFragment.this.progressDialog.isShowing()) {
                        HomeFragment.this.progressDialog.dismiss();
                    }
                }
            });
            // Close cancels the tagged request and dismisses. The dismiss listener also cancels
            // the tag, so a dialog dismissed in any other way stops its download as well.
            closeLayout.setOnClickListener(new OnClickListener() {
                public final void onClick(View view) {
                    OkGo.getInstance().cancelTag(index);
                    HomeFragment.this.progressDialog.dismiss();
                }
            });
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialogInterface) {
                    OkGo.getInstance().cancelTag(index);
                }
            });
            // Width and gravity are set after show(). 330 dp becomes 990 px at density 3.0. If
            // show() throws, e.g. because the activity is finishing, the catch returns without a
            // dialog.
            try {
                // show() comes before the size change because the dialog's window attributes are
                // applied to the shown window. If show() throws, the catch returns without a
                // dialog.
                this.progressDialog.show();
                WindowManager.LayoutParams attributes = this.progressDialog.getWindow().getAttributes();
                attributes.width = Math.round(DimenUtils.dpToPx(getActivity(), 330.0f));
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attributes.gravity = Gravity.CENTER;
                this.progressDialog.getWindow().setAttributes(attributes);
                return;
            } catch (Exception unused) {
                return;
            }
        }
        // Reached only without a connection; no dialog is built and no request is made.
        ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
    }

    // Downloads the sticker package at the given index and shows the progress in a dialog
    private void downloadSticker(final int index) {
        if (!hasStoragePermission()) {
            DebugLog.log();
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DebugLog.log();
                requestPermission(4);
                return;
            }
            DebugLog.log();
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
            return;
        }
        if (NetworkUtils.isConnected(getActivity())) {
            this.progressDialog = new Dialog(getActivity());
            this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int identifier = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = this.progressDialog.findViewById(identifier);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            View contentView = View.inflate(getActivity(), R.layout.dialog_download_main, null);
            ImageView logo = (ImageView) contentView.findViewById(R.id.logo);
            FrameLayout closeLayout = (FrameLayout) contentView.findViewById(R.id.close);
            MyTextView contentText = (MyTextView) contentView.findViewById(R.id.content);
            final NumberProgressBar progressBar = (NumberProgressBar) contentView.findViewById(R.id.number_bar);
            this.progressDialog.setContentView(contentView);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            // index must be 0 to 8 for the two local arrays, and the pack buttons pass 3 to 8. The
            // same index selects the URL, the zip name and the request tag, so stickerIcons,
            // stickerNames and StickerResources.zipNames must keep the same order.
            logo.setImageResource(this.stickerIcons[index]);
            String url = StickerResources.getDownloadUrl(index);
            String stickerName = this.stickerNames[index];
            String zipName = StickerResources.zipNames[index];
            final String stickerDir = StickerResources.getStickerDir(getActivity());
            // The archive is saved as zipNames[index] in filesDir/PhotoEditor, and that folder is
            // created here if it does not exist. It holds the pack's folder (stickerName), which
            // is unpacked into stickerDir, where the download status is read.
            String downloadDir = getActivity().getFilesDir().getAbsolutePath() + File.separator + "PhotoEditor";
            File file = new File(downloadDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The request is tagged with index. The close button and the dismiss listener cancel
            // that same tag, so a pack's download can be stopped only through the dialog that
            // started it.
            OkGo.<File>get(url).tag(index).execute(new FileCallback(downloadDir, zipName) {
                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    // The bar takes the fraction as a whole percent; for example, 0.5 shows as 50.
                    progressBar.setProgress((int) (progress.fraction * 100));
                }

                @Override
                public void onSuccess(Response<File> response) {
                    if (HomeFragment.this.progressDialog != null && HomeFragment.this.progressDialog.isShowing()) {
                        HomeFragment.this.progressDialog.dismiss();
                    }
                    try {
                        // The archive is unpacked into stickerDir. An IOException is swallowed, so
                        // refreshDownloadStatus still runs; if the pack's folder did not appear,
                        // its flag stays off and the button keeps the free icon.
                        ZipUtils.unzipFile(response.body(), new File(stickerDir));
                    } catch (java.io.IOException ignored) {
                    }
                    // When the download finishes after the fragment has detached, this call
                    // returns at once on its activity check.
                    HomeFragment.this.refreshDownloadStatus();
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    // On failure only the dialog goes away. No flag is written, so the button
                    // still offers the download.
                    if (HomeFragment.this.progressDialog != null && HomeFragment.this.progressDialog.isShowing()) {
                        HomeFragment.this.progressDialog.dismiss();
                    }
                }
            });
            closeLayout.setOnClickListener(new OnClickListener() {
                public final void onClick(View view) {
                    OkGo.getInstance().cancelTag(index);
                    HomeFragment.this.progressDialog.dismiss();
                }
            });
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialogInterface) {
                    OkGo.getInstance().cancelTag(index);
                }
            });
            // As in the filter dialog, the width is set after show(). 330 dp is 990 px at density
            // 3.0, and the height wraps the content.
            try {
                this.progressDialog.show();
                WindowManager.LayoutParams attributes = this.progressDialog.getWindow().getAttributes();
                attributes.width = Math.round(DimenUtils.dpToPx(getActivity(), 330.0f));
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attributes.gravity = Gravity.CENTER;
                this.progressDialog.getWindow().setAttributes(attributes);
                return;
            } catch (Exception unused) {
                return;
            }
        }
        // Reached only without a connection.
        ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
    }

    private void openAppSettings() {
        // Opens this app's details page in system settings. The Uri is package: followed by the
        // app's package name. startActivity on the fragment requires it to be attached, which
        // holds when the dialog's OK button calls this.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }
}

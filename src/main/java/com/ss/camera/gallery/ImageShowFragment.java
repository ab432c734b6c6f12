/*
 * Gallery viewer fragment that shows media paths in a horizontal snapping list and wires its
 * controls to the ImageShowFragment$N handlers. The item in view is snapHelper.position, an index
 * into imagePaths. The handlers read both, write currentPath, and share lastClickTime for a 500 ms
 * tap filter. A local broadcast receiver, registered in onCreate and removed in onDestroy, drives
 * most updates: "Image_loaded" builds the layout manager, adapter and snap helper, and a scroll
 * listener keeps the position and the favourite, beauty and edit icons in step. Favourites are
 * loaded in onCreateView and saved in onPause.
 */
package com.ss.camera.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import beautycam.image.photo.editor.R;

import com.base.common.InstalledApp;
import com.base.common.utils.AppConfig;
import com.calvofen.splash.colorsplash.utils.AppListCache;
import com.image.singleselector.VideoActivity;
import com.image.singleselector.adapter.ImageAdapter;
import com.image.singleselector.entry.Image;
import com.image.singleselector.data.FavoriteStore;
import com.image.singleselector.view.ImageSnapHelper;
import com.image.singleselector.view.SpeedRecyclerView;
import com.progress.loading.LoadingDialog;
import com.ss.camera.MainActivity;
import com.ss.camera.state.CameraFlags;
import com.ss.camera.state.GalleryRepository;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class ImageShowFragment extends Fragment {
    /**
     * Shown while the list is hidden at alpha 0 after its adapter is replaced. The idle-scroll
     * listener and the delayed restore in onActivityResult dismiss it.
     */
    public LoadingDialog loadingDialog;

    /**
     * Newest first once built from "Image_loaded". Handlers index it with snapHelper.position and
     * check the range before each get.
     */
    public ArrayList<String> imagePaths = new ArrayList();
    /**
     * Null until the first "Image_loaded" broadcast. updateBeautyIcon and updateEditIcon check for
     * that; updateFavoriteIcon does not.
     */
    ImageSnapHelper snapHelper = null;
    ImageAdapter imageAdapter;
    public SpeedRecyclerView recyclerView;
    public LinearLayout emptyView;
    /**
     * Time in ms of the last accepted tap; most handlers ignore taps that come less than 500 ms
     * after it.
     */
    long lastClickTime;

    /**
     * showPosition acts only while this is false; it starts true.
     */
    public boolean ready = true;

    public ImageView moreIcon;
    public ImageView favoriteIcon;
    public ImageView beautyButton;
    public ImageView editButton;
    /**
     * Set by the favourite handler to match the icon it shows.
     */
    boolean isFavorite;

    public RelativeLayout rootLayout;
    public LinearLayout frameLayout;
    public LinearLayout cutLayout;
    public LinearLayout editLayout;
    public LinearLayout scrawlLayout;
    public LinearLayout stickerLayout;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public LinearLayout menuLayout;
    public LinearLayout toolLayout;

    public FrameLayout tipLayout;
    public ImageView tipIcon;

    public View rootView;

    public ImageView shareIcon;
    public LinearLayout shareLayout;
    public LinearLayout whatsappLayout;
    public LinearLayout facebookLayout;
    public LinearLayout instagramLayout;
    public LinearLayout linkedinLayout;
    public LinearLayout twitterLayout;
    public LinearLayout shareButtonsLayout;
    public LinearLayout deleteLayout;
    public LinearLayout actionLayout;

    public String selectedPath = null;
    public int initialPosition = 0;
    public String folderPath;
    /**
     * Set after the delete handler removes an item.
     */
    boolean needsRefresh = false;
    /**
     * Scratch copy of a path, overwritten by the handlers and by the three icon updaters, so it
     * holds whichever path was read last.
     */
    String currentPath;
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Minutes and seconds in UTC, used for video durations given in milliseconds.
     */
    public SimpleDateFormat durationFormat;
    /**
     * Formats dates in the device's zone for the details dialog.
     */
    public SimpleDateFormat dateFormat;
    /**
     * Starts with inJustDecodeBounds set, so the details dialog can read image sizes.
     */
    public BitmapFactory.Options decodeOptions;

    private LinearLayoutManager layoutManager;
    File currentFile;
    /**
     * This field and the six after it are filled by the details handler and shown in its dialog.
     */
    String dateTaken;
    String heightText;
    String widthText;
    String sizeText;
    String displayName;
    String pathText;
    long durationMillis;
    public Intent launchIntent;

    public boolean loading = false;
    boolean tipDismissed = false;
    /**
     * Set by the loader runnable once it has sent the "Image_loaded" broadcast.
     */
    boolean imagesLoaded = false;

    /**
     * Set to true by the scan thread in onCreate when a package name contains the matching target
     * package; the share handlers read them.
     */
    boolean hasInstagram, hasFacebook, hasTwitter, hasLinkedin, hasWhatsapp;
    /**
     * When true, the image details include the address saved under the path.
     */
    boolean showAddress;
    /**
     * The upper-cased SIM country ISO when present, else the locale's country, or "" if reading
     * them throws.
     */
    public static String countryCode;

    public static ImageShowFragment newInstance() {
        return new ImageShowFragment();
    }

    /**
     * Dispatches local broadcasts by action. For "image_path_from_other_activity", an intent
     * without "select_position" goes to position 0.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("image_path_from_other_activity")) {
                int position = intent.getIntExtra("select_position", 0);
                showPosition(position);
            } else if (action.equals("receiver_finish")) {
                // Only when the current page is 2: prime users go to page 0 and others to page 1.
                if (AppConfig.isPrimeUser) {
                    if (((MainActivity) getActivity()).uiManager.getPage() == 2) {
                        ((MainActivity) getActivity()).uiManager.setPage(0);
                    }
                } else {
                    if (((MainActivity) getActivity()).uiManager.getPage() == 2) {
                        ((MainActivity) getActivity()).uiManager.setPage(1);
                    }
                }
            } else if (action.equals("finish_production_activity")) {
                // Moves to page 1 unless CameraFlags.productionFinished is set; onActivityResult
                // also sends this action.
                if (!CameraFlags.productionFinished) {
                    ((MainActivity) getActivity()).uiManager.setPage(1);
                }
            } else if (action.equals("finish_editor_item_activity")) {
                // The repository's list is the one shown: reloaded oldest first in place, then
                // turned newest first again.
                ((MainActivity) getActivity()).loadGalleryImages();
                Collections.reverse(imagePaths);
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("image_double_tab_enable")) {
                if (recyclerView != null) {
                    recyclerView.doubleTabEnabled = true;
                }
            } else if (action.equals("image_double_tab_disable")) {
                if (recyclerView != null) {
                    recyclerView.doubleTabEnabled = false;
                }
            } else if (action.equals("play_video")) {
                try {
                    // Starts VideoActivity only for ".mp4" paths, passing the path as
                    // "saved_media_file". A null snapHelper or a detached fragment is absorbed by
                    // the catch.
                    int position = snapHelper.position;
                    if (position >= 0 && position < imagePaths.size()) {
                        currentPath = imagePaths.get(position);
                        if (currentPath.contains(".mp4")) {
                            Context context1 = getContext();
                            Intent intent1 = new Intent(context1, VideoActivity.class);
                            intent1.putExtra("saved_media_file", currentPath);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            getActivity().overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                } catch (Exception ignored) {
                }
            } else if (action.equals("Image_loaded")) {
                if (recyclerView != null) {
                    // Rebuilds the whole list each time: repository paths reversed so the newest
                    // is first, then a new horizontal layout manager, a new adapter, and a new
                    // snap helper starting at initialPosition.
                    imagePaths = GalleryRepository.loadPaths();
                    Collections.reverse(imagePaths);
                    layoutManager = new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView.setLayoutManager(layoutManager);
                    imageAdapter = new ImageAdapter(getContext(), imagePaths);
                    recyclerView.setAdapter(imageAdapter);
                    // A SnapHelper refuses to attach to a RecyclerView that already has an
                    // OnFlingListener, and an earlier helper leaves one installed, so it is
                    // cleared before the new helper attaches.
                    recyclerView.setOnFlingListener(null);
                    snapHelper = new ImageSnapHelper();
                    snapHelper.position = initialPosition;
                    snapHelper.attachToRecyclerView(recyclerView);
                    // A start position other than 0 hides the list and shows the loading dialog;
                    // alpha returns to 1 only in the idle-scroll listener.
                    if (initialPosition != 0) {
                        loadingDialog.show();
                        recyclerView.setAlpha(0f);
                    }
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView view, int newState) {
                            super.onScrollStateChanged(view, newState);
                            // When scrolling stops, the dialog closes, the list shows again, and
                            // the position is worked out from the visible range.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                if (recyclerView != null) {
                                    recyclerView.setAlpha(1f);
                                }
                                // Visible range to position: 0..0 gives 0, 0..1 gives 1, and a
                                // single visible item gives that item. Otherwise it is the item
                                // after the first, so 3..5 gives 4 and 3..4 also gives 4.
                                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                                int lastPosition = layoutManager.findLastVisibleItemPosition();
                                if (firstPosition == 0 && lastPosition == 0) {
                                    snapHelper.position = 0;
                                } else if (firstPosition == 0 && lastPosition == 1) {
                                    snapHelper.position = 1;
                                } else if (firstPosition == lastPosition) {
                                    snapHelper.position = lastPosition;
                                } else {
                                    snapHelper.position = firstPosition + 1;
                                }
                                updateFavoriteIcon();
                                updateBeautyIcon();
                                updateEditIcon();
                            }
                        }
                    });
                    // This also closes the dialog shown just above for a non-zero start, while the
                    // list stays transparent until the first idle scroll state.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The icons follow the first page shown, as they follow every page scrolled to.
                    updateFavoriteIcon();
                    updateBeautyIcon();
                    updateEditIcon();
                }
            } else if (action.equals("dismiss_share_anima")) {
                // Only a visible panel is animated: it slides down by its height over 300 ms, and
                // ImageShowFragment$21 sets it GONE at the end.
                if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animSlideOut = ObjectAnimator.ofFloat(shareLayout, "translationY", 0, shareLayout.getHeight());
                    animSlideOut.setDuration(300);
                    animSlideOut.start();
                    animSlideOut.addListener(new ImageShowFragment$21(ImageShowFragment.this));
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ten actions are registered on one receiver, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_production_activity");
        filter.addAction("image_double_tab_enable");
        filter.addAction("image_double_tab_disable");
        filter.addAction("play_video");
        filter.addAction("image_path_from_other_activity");
        filter.addAction("finish_activity");
        filter.addAction("Image_loaded");
        filter.addAction("finish_editor_item_activity");
        filter.addAction("receiver_finish");
        filter.addAction("dismiss_share_anima");
        // Registering in onCreate lets broadcasts arrive before the view exists, which is why the
        // receiver checks recyclerView and the other views for null.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, filter);
        try {
            String localeCountryCode = Locale.getDefault().getCountry();
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // A SIM value takes priority over the locale. A null SIM value throws in toUpperCase
            // and is handled by the catch, which gives "".
            String simCountryIso = tm.getSimCountryIso().toUpperCase();
            if (simCountryIso != null && simCountryIso.length() > 0)
                countryCode = simCountryIso;
            else
                countryCode = localeCountryCode;
        } catch (Exception ignored) {
            countryCode = "";
        }
        // Detects which share target apps are installed
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing runs outside the lock; the reload and the flag scan run inside it.
                    // This scan only ever sets flags to true.
                    if (AppConfig.installedApps != null && AppConfig.installedApps.size() > 0) {
                        AppConfig.installedApps.clear();
                    }
                    synchronized (ImageShowFragment.class) {
                        // getActivity() is null once the fragment detaches, which throws here and
                        // ends the scan in the catch.
                        AppConfig.installedApps = AppListCache.loadInstalledApps(getActivity().getApplicationContext());
                        if (AppConfig.installedApps.size() > 0) {
                            for (InstalledApp info : AppConfig.installedApps) {
                                if (info.packageName.contains("com.facebook.katana")) {
                                    hasFacebook = true;
                                }
                                if (info.packageName.contains("com.instagram.android")) {
                                    hasInstagram = true;
                                }
                                if (info.packageName.contains("com.twitter.android")) {
                                    hasTwitter = true;
                                }
                                if (info.packageName.contains("com.whatsapp")) {
                                    hasWhatsapp = true;
                                }
                                if (info.packageName.contains("com.linkedin.android")) {
                                    hasLinkedin = true;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                } catch (OutOfMemoryError ignored) {
                }
            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in rootView. Later calls return the same tree, so the
        // lookups and listener bindings below run only on the first call.
        if (rootView == null) {
            // Inflated with no parent, so the XML root's layout_ attributes are not applied
            // against a container.
            rootView = inflater.inflate(R.layout.fragment_show_production_image, null);
            recyclerView = (SpeedRecyclerView) rootView.findViewById(R.id.gallery_list);
            emptyView = (LinearLayout) rootView.findViewById(R.id.gallery_empty);
            moreIcon = (ImageView) rootView.findViewById(R.id.gallery_details);
            favoriteIcon = (ImageView) rootView.findViewById(R.id.gallery_favorite);
            beautyButton = (ImageView) rootView.findViewById(R.id.gallery_beauty);
            editButton = (ImageView) rootView.findViewById(R.id.gallery_edit);
            shareIcon = (ImageView) rootView.findViewById(R.id.gallery_share);
            shareLayout = (LinearLayout) rootView.findViewById(R.id.share_panel);
            whatsappLayout = (LinearLayout) rootView.findViewById(R.id.share_whatsapp);
            facebookLayout = (LinearLayout) rootView.findViewById(R.id.share_facebook);
            instagramLayout = (LinearLayout) rootView.findViewById(R.id.share_instagram);
            linkedinLayout = (LinearLayout) rootView.findViewById(R.id.share_linkedin);
            twitterLayout = (LinearLayout) rootView.findViewById(R.id.share_twitter);
            shareButtonsLayout = (LinearLayout) rootView.findViewById(R.id.share_more);
            deleteLayout = (LinearLayout) rootView.findViewById(R.id.gallery_delete);
            tipLayout = (FrameLayout) rootView.findViewById(R.id.gallery_tip);
            tipIcon = (ImageView) rootView.findViewById(R.id.gallery_tip_icon);
            loadingDialog = new LoadingDialog(getActivity());
            // Dates use the default zone, while durations use UTC, so a length in milliseconds
            // prints as elapsed minutes and seconds with no zone offset.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            durationFormat = new SimpleDateFormat("mm:ss");
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            decodeOptions = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            decodeOptions.inJustDecodeBounds = true;
            // Loads the saved favourites into FavoriteStore.favorites before any favourite control
            // can read them.
            FavoriteStore.load(getActivity(), null);
            // Each control gets its own handler object holding this fragment.
            rootView.findViewById(R.id.gallery_back).setOnClickListener(new ImageShowFragment$2(this));
            rootView.findViewById(R.id.gallery_empty_back).setOnClickListener(new ImageShowFragment$28(this));
            favoriteIcon.setOnClickListener(new ImageShowFragment$3(this));
            facebookLayout.setOnClickListener(new ImageShowFragment$4(this));
            instagramLayout.setOnClickListener(new ImageShowFragment$5(this));
            twitterLayout.setOnClickListener(new ImageShowFragment$6(this));
            whatsappLayout.setOnClickListener(new ImageShowFragment$7(this));
            linkedinLayout.setOnClickListener(new ImageShowFragment$8(this));
            shareButtonsLayout.setOnClickListener(new ImageShowFragment$9(this));
            rootView.findViewById(R.id.share_close).setOnClickListener(new ImageShowFragment$10(this));
            shareIcon.setOnClickListener(new ImageShowFragment$11(this));
            deleteLayout.setOnClickListener(new ImageShowFragment$13(this));
            beautyButton.setOnClickListener(new ImageShowFragment$14(this));
            editButton.setOnClickListener(new ImageShowFragment$15(this));
            moreIcon.setOnClickListener(new ImageShowFragment$16(this));
            rootView.findViewById(R.id.gallery_rate).setOnClickListener(new ImageShowFragment$17(this));
            tipLayout.setOnClickListener(new ImageShowFragment$25(this));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isPrimeMonth = prefs.getBoolean("is_prime_month", false);
    }

    /** The favourites are kept across starts. */
    @Override
    public void onPause() {
        super.onPause();
        FavoriteStore.save(getActivity(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Finds the media-store row whose DATA equals the absolute path and returns the images base
     * URI with that id appended, so id 42 gives a URI ending in /42. With no row, it inserts one
     * for an existing file and returns the inserted URI, or returns null for a missing file. Query
     * errors reach the caller.
     */
    public final Uri getImageUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // Only the first matching row is used.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup and insert as getImageUri, against the video table, except that any exception
     * returns null.
     */
    public final Uri getVideoUri(File videoFile) {
        try {
            String filePath = videoFile.getAbsolutePath();
            Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (videoFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, filePath);
                    return getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    //判断是否是图片
    static boolean isImagePath(String path) {
        // This is a case-sensitive substring test. ".jpg" and ".JPG" match but ".Jpg" does not,
        // and "a.jpg.mp4" counts as an image. "JPEG" and "jpeg" have no dot, so they also match
        // inside folder names.
        String[] extensions = {".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", "JPEG", "jpeg"};
        for (int i = 0; i < extensions.length; i++) {
            if (path.contains(extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the disabled beauty icon for ".mp4" paths and the normal icon otherwise; a null
     * snapHelper or an out-of-range position leaves the icon as it is. The beauty handler tests
     * with isImagePath instead, so a path that is neither shows the enabled icon, but a tap on it
     * does nothing.
     */
    public final void updateBeautyIcon() {
        try {
            if (snapHelper == null) {
                return;
            }
            int position = snapHelper.position;
            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);
                if (currentPath.contains(".mp4")) {
                    beautyButton.setImageResource(R.drawable.beauty_icon_disabled);
                } else {
                    beautyButton.setImageResource(R.drawable.beauty_icon);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same ".mp4" rule and guards, applied to the edit icon.
     */
    public final void updateEditIcon() {
        try {
            if (snapHelper == null) {
                return;
            }
            int position = snapHelper.position;
            if (position >= 0 && position < imagePaths.size()) {
                currentPath = imagePaths.get(position);
                if (currentPath.contains(".mp4")) {
                    editButton.setImageResource(R.drawable.unedit_icon);
                } else {
                    editButton.setImageResource(R.drawable.camera_x_edit_icon);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works only while ready is false. It reloads the repository paths into the adapter, shows the
     * empty view when there are none, scrolls to position and makes that the snap position. This
     * list is not reversed, unlike the one built for "Image_loaded", so position indexes the
     * repository order.
     */
    public final void showPosition(int position) {
        try {
            if (!ready) {
                if (imageAdapter != null && imagePaths != null) {
                    imagePaths = GalleryRepository.loadPaths();
                    imageAdapter.paths = imagePaths;
                    imageAdapter.notifyDataSetChanged();
                    if (imagePaths.size() <= 0) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
                if (recyclerView != null) {
                    // scrollToPosition jumps to the item without animating.
                    recyclerView.getLayoutManager().scrollToPosition(position);
                }
                if (snapHelper != null) {
                    snapHelper.position = position;
                }
                updateBeautyIcon();
                updateEditIcon();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the filled favourite icon when the current path has an entry in
     * FavoriteStore.favorites, and the default icon otherwise. It needs snapHelper to be set, and
     * an out-of-range position leaves the icon unchanged.
     */
    public final void updateFavoriteIcon() {
        int position = snapHelper.position;
        if (position >= 0 && position < imagePaths.size()) {
            currentPath = imagePaths.get(position);
            if (FavoriteStore.favorites.size() > 0) {
                for (int i = 0, size = FavoriteStore.favorites.size(); i < size; i++) {
                    Image image = FavoriteStore.favorites.get(i);
                    if (image.path.equals(currentPath)) {
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                        return;
                    }
                }
                favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
            } else {
                favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Acts only while MainActivity reports page 2, or has no uiManager.
        if (activity.uiManager != null && activity.uiManager.getPage() != 2) {
            return;
        }
        try {
            // A pending path is put at the front of the list when its file exists. If not, the
            // same path with ".png" in place of ".jpg" is tried, so "x/IMG_1.jpg" becomes
            // "x/IMG_1.png"; replace swaps every ".jpg" in the path, not only the last one.
            if (pendingPath != null) {
                currentFile = new File(pendingPath);
                if (currentFile.exists()) {
                    imagePaths.add(0, pendingPath);
                    imageAdapter.paths = imagePaths;
                    imageAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(imageAdapter);
                    loadingDialog.show();
                    // The list is hidden behind the loading dialog; 100 ms later it is shown again
                    // and scrolled to index 0, where the new item sits.
                    recyclerView.setAlpha(0f);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            recyclerView.setAlpha(1f);
                            if (recyclerView != null) {
                                if (layoutManager != null) {
                                    layoutManager.scrollToPosition(0);
                                }
                            }
                        }
                    }, 100);
                } else {
                    pendingPath = pendingPath.replace(".jpg", ".png");
                    currentFile = new File(pendingPath);
                    if (currentFile.exists()) {
                        imagePaths.add(0, pendingPath);
                        imageAdapter.paths = imagePaths;
                        imageAdapter.notifyDataSetChanged();
                        recyclerView.setAdapter(imageAdapter);
                        loadingDialog.show();
                        recyclerView.setAlpha(0f);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                recyclerView.setAlpha(1f);
                                if (recyclerView != null) {
                                    if (layoutManager != null) {
                                        layoutManager.scrollToPosition(0);
                                    }
                                }
                            }
                        }, 100);
                    }
                }

                // Sent whenever a pending path was set, even if neither file exists.
                Intent intent = new Intent("reload_image_from_sdcard");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        } catch (Exception ignored) {
            // An exception here returns before the finish broadcasts below.
            return;
        }
        // Any result code other than 17 broadcasts both finish actions. This fragment's own
        // receiver takes "finish_production_activity" and moves to page 1 unless production has
        // finished.
        if (resultCode != 17) {
            Intent intent = new Intent("finish_production_activity");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            Intent intent2 = new Intent("finish_activity");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent2);
        }
    }

    /**
     * Path checked in onActivityResult; null means there is nothing to add.
     */
    private String pendingPath;
}

/*
 * Shows the device's images grouped by folder, lets the user preview one image full screen, view
 * its media-store details and confirm it for the face swap. onCreate wires the views and
 * listeners, builds the grid adapter and calls loadImages. When storage is mounted and, on API 23
 * and later, write permission is granted, loadImages asks FolderLoader for folders, and the
 * callback fills the folder panel and passes the first folder's images to the adapter through
 * selectFolder. Tapping a thumbnail sets imagePath and previewBitmap and reveals imageLayout; the
 * select button and onActivityResult both lead into confirm, which either stores the last selected
 * path in shared preferences or starts FaceSwapResultActivity with it. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, lets other screens hide the shadow layer
 * or close this activity.
 */
package com.alex.faceswap;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.base.common.utils.AppConfig;
import com.base.common.helper.ActivityUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbetec.editimagesingleselector.adapter.ImageAdapter;
import com.lanbetec.editimagesingleselector.adapter.FolderAdapter;
import com.image.singleselector.entry.Image;
import com.lanbetec.editimagesingleselector.entry.ImageEntry;
import com.lanbetec.editimagesingleselector.loader.FolderLoader;
import com.lanbetec.editimagesingleselector.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class EditImageSelectActivity extends AppCompatActivity {

    /**
     * Local broadcast actions: closeReceiver handles the first two, and the back paths send the
     * third.
     */
    private static final String IMAGES_SELECT_CLOSE_ANIMATION = "close_animation";
    private static final String IMAGES_FINISH_RECEIVER = "receiver_finish";
    private static final String FINISH_ACTIVITY = "finish_activity";
    private LinearLayout backButton;
    private LinearLayout folderButton;
    private RecyclerView imageList;
    RecyclerView folderList;
    private TextView folderNameView;
    TextView timeView;
    View maskView;
    RelativeLayout imageLayout;
    private ImageView zoomInButton;
    ImageView showImage;
    private ImageView detailButton;
    private TextView selectButton;



    /**
     * Path of the image last tapped in the grid. The detail dialog overwrites it with the DATA
     * column of the matching media-store row, and confirm does not read it.
     */
    String imagePath;
    /**
     * Folder whose images the adapter holds now; selectFolder compares against it so that picking
     * the same folder again does not reload the grid.
     */
    private ImageEntry selectedFolder;

    ImageAdapter imageAdapter;
    GridLayoutManager gridLayoutManager;

    /**
     * Stays false until the loader callback delivers a non-empty folder list, so the folder button
     * does nothing before the panel has an adapter.
     */
    boolean foldersLoaded;
    private ArrayList<ImageEntry> folders;
    /**
     * Whether the folder panel is slid into view. The folder button, the mask, the back key and
     * hideFolderList all branch on it.
     */
    boolean folderListShown;
    /**
     * Keeps the fade-in from restarting on every scroll event while the date label is already
     * visible.
     */
    boolean timeViewShown;

    private int tabFragment;
    private int chooseType;
    /**
     * Static, so it is shared by all instances; only onCamera reads it, to choose which preference
     * flag to set.
     */
    private static int sourceMode;
    private ImageView cameraButton;
    private int maxSelectCount;
    private boolean isSingle;
    private RelativeLayout shadowLayout;

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, which
     * is the main thread, and hideTimeTask can touch views.
     */
    Handler handler = new Handler();
    /**
     * Fades the date label out over 300 ms. The scroll listener cancels and reposts it on every
     * event, so it fires 1500 ms after the last scroll.
     */
    Runnable hideTimeTask = new Runnable() {
        @Override
        public void run() {
            if (timeViewShown) {
                ObjectAnimator.ofFloat(timeView, "alpha", 1.0F, 0.0F).setDuration(300).start();
                timeViewShown = false;
            }
        }
    };


    /**
     * Detail-dialog values. They are filled only when the detail button is pressed and keep their
     * last values between presses.
     */
    String imageName;
    String imageDate;
    String imageWidth;
    String imageHeight;
    String imageSize;
    Bitmap previewBitmap;


    /**
     * Handles the close-animation action by hiding the shadow layer, and the finish action by
     * closing with the exit animation. confirm sends the finish action too, so this instance's own
     * receiver also gets it.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                intent.getStringExtra("path");
                if (action.equals(IMAGES_SELECT_CLOSE_ANIMATION)) {
                    shadowLayout.setVisibility(View.GONE);
                } else if (action.equals(IMAGES_FINISH_RECEIVER)) {
                    EditImageSelectActivity.this.finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };
    /**
     * Read only by onStart, which clears it before reloading so that one request causes one
     * reload.
     */
    private boolean needReload = false;


    /**
     * Formats the DATE_TAKEN milliseconds in the detail dialog, for example 0 becomes 1970-01-01
     * 00:00:00 in UTC, shifted to the default time zone.
     */
    SimpleDateFormat dateFormat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_activity_image_select);

        Intent intent = getIntent();
        // Also passed to ImageAdapter. With the default 0, the select button's count check always
        // passes.
        maxSelectCount = intent.getIntExtra("max_select_count", 0);
        isSingle = intent.getBooleanExtra("is_single", false);
        // chooseType and tabFragment are not used here except to be forwarded to
        // FaceSwapResultActivity in confirm.
        chooseType = getIntent().getIntExtra("choosed_type", 1);
        tabFragment = getIntent().getIntExtra("tabfragment", 3);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        backButton = (LinearLayout) this.findViewById(R.id.btn_back);
        folderButton = (LinearLayout) this.findViewById(R.id.btn_folder);
        imageList = (RecyclerView) this.findViewById(R.id.rv_image);
        folderList = (RecyclerView) this.findViewById(R.id.rv_folder);
        folderNameView = (TextView) this.findViewById(R.id.tv_folder_name);
        timeView = (TextView) this.findViewById(R.id.tv_time);
        maskView = this.findViewById(R.id.masking);
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        zoomInButton = (ImageView) findViewById(R.id.image_zoom_in);
        showImage = (ImageView) findViewById(R.id.image_show);
        detailButton = (ImageView) findViewById(R.id.image_detail);
        selectButton = (TextView) findViewById(R.id.image_select);
        cameraButton = (ImageView) findViewById(R.id.goto_camera);
        shadowLayout = (RelativeLayout) findViewById(R.id.animation_shadow_rl);

        // Same exit as the back key in onKeyDown: it broadcasts FINISH_ACTIVITY to other
        // listeners, finishes with the exit animation and clears the main-beauty-feature flag.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LocalBroadcastManager.getInstance(EditImageSelectActivity.this).sendBroadcast(new Intent(FINISH_ACTIVITY));
                finish();
                overridePendingTransition(0, R.anim.activity_out);

                PreferenceManager.getDefaultSharedPreferences(EditImageSelectActivity.this).edit().putBoolean("select_main_beauty_feature", false).apply();

            }
        });

        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the loader callback has set foldersLoaded.
                if (foldersLoaded) {
                    if (folderListShown) {
                        hideFolderList();

                    } else if (!folderListShown) {
                        maskView.setVisibility(View.VISIBLE);
                        // Slides the panel up from one panel-height below its resting spot to 0
                        // over 300 ms. It is made VISIBLE at animation start because the startup
                        // runnable and hideFolderList leave it GONE.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(folderList, "translationY", folderList.getHeight(), 0)
                                .setDuration(300);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                if (folderList.getVisibility() != View.VISIBLE) {
                                    folderList.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        animator.start();

                        folderListShown = true;
                    }
                }
            }
        });


        // The mask sits behind the open panel, so a tap outside the panel closes it.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListShown) {
                    hideFolderList();
                }

            }
        });


        // Shows the date added of the first visible image while the grid scrolls. Both callbacks
        // do the same work, so scroll-state changes also refresh the label and restart the 1500 ms
        // hide timer.
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition gives -1 when no cell is laid out, for example in
                // an empty folder, so nothing is shown.
                if (firstVisibleItem >= 0) {
                    // dateAdded is in seconds. Casting to long before multiplying avoids int
                    // overflow: 1,500,000,000 s times 1000 is 1.5e12 ms, far past the int limit of
                    // about 2.1e9.
                    String time = DateUtils.getImageTime(EditImageSelectActivity.this, (long) imageAdapter.images.get(firstVisibleItem).dateAdded * 1000);
                    timeView.setText(time);
                    if (!timeViewShown) {
                        ObjectAnimator.ofFloat(timeView, "alpha", 0, 1).setDuration(300).start();
                        timeViewShown = true;
                    }
                    handler.removeCallbacks(hideTimeTask);
                    handler.postDelayed(hideTimeTask, 1500);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem >= 0) {
                    String time = DateUtils.getImageTime(EditImageSelectActivity.this, (long) imageAdapter.images.get(firstVisibleItem).dateAdded * 1000);
                    timeView.setText(time);
                    if (!timeViewShown) {
                        ObjectAnimator.ofFloat(timeView, "alpha", 0, 1).setDuration(300).start();
                        timeViewShown = true;
                    }
                    handler.removeCallbacks(hideTimeTask);
                    handler.postDelayed(hideTimeTask, 1500);
                }
            }
        });


        // Consumes every touch on the preview overlay so taps and scrolls never reach the grid
        // underneath.
        imageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageLayout.setVisibility(View.GONE);
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A maxSelectCount of 0 means no limit. Otherwise the update is skipped once the
                // limit is reached. The previewed image then goes to the face swap.
                if (maxSelectCount == 0 || imageAdapter.selectedImages.size() < maxSelectCount) {
                    imageAdapter.selectionUpdater.update();
                    confirm();
                }
            }
        });

        // Builds and shows a dialog with the previewed image's name, date, width, height, size and
        // path. Any exception thrown while building it is swallowed, and no dialog appears.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    // Width and height come from the bitmap decoded on thumbnail click. If
                    // decoding returned null, the values from an earlier preview, or null, are
                    // shown.
                    if (previewBitmap != null) {
                        imageWidth = String.valueOf(previewBitmap.getWidth());
                        imageHeight = String.valueOf(previewBitmap.getHeight());
                    }

                    // Name, date, size and path are read from the previewed image's media store entry
                    String[] columns = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_TAKEN};

                    // Matches the row whose DATA column equals imagePath, newest DATE_TAKEN first;
                    // only the first row is read.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{imagePath},
                            MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
                    if (cursor != null) {

                        // If no row matches, moveToFirst fails and the getString calls throw, so
                        // the outer catch returns without showing a dialog.
                        cursor.moveToFirst();

                        imageName=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                        imageDate=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                        imageSize=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                        imagePath=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                        cursor.close();
                    }

                    final View layout = View.inflate(EditImageSelectActivity.this, R.layout.dialog_image_detail, null);
                    TextView title = (TextView) layout.findViewById(R.id.title);
                    TextView time = (TextView) layout.findViewById(R.id.time);
                    TextView width = (TextView) layout.findViewById(R.id.width);
                    TextView height = (TextView) layout.findViewById(R.id.height);
                    TextView size = (TextView) layout.findViewById(R.id.size);
                    TextView path = (TextView) layout.findViewById(R.id.path);
                    LinearLayout ok = (LinearLayout) layout.findViewById(R.id.ok);

                    try {
                        // Drops the extension, so "IMG_01.jpg" becomes "IMG_01". A name without a
                        // dot makes lastIndexOf return -1 and substring throw; the catch then
                        // leaves the name whole.
                        imageName= imageName.substring(0, imageName.lastIndexOf("."));
                    } catch (Exception unused) {
                    }

                    title.setText(getResources().getString(R.string.image_title) + " : " + imageName);
                    // DATE_TAKEN is parsed as epoch milliseconds. A null value makes Long.valueOf
                    // throw, and the outer catch stops the dialog.
                    time.setText(getResources().getString(R.string.image_time) + " : " + dateFormat.format(Long.valueOf(imageDate)));
                    width.setText(getResources().getString(R.string.image_width) + " : " + imageWidth);
                    height.setText(getResources().getString(R.string.image_height) + " : " + imageHeight);
                    // Integer division throughout: 3,500,000 bytes is 3417 KB and so shows "3 MB";
                    // 800,000 bytes shows "781 KB". Exactly 1,048,576 bytes is 1024 KB, which is
                    // not above 1024, so it shows "1024 KB".
                    if (Long.valueOf(imageSize) / 1024 > 1024) {
                        size.setText(getResources().getString(R.string.image_size) + " : " + ((Long.valueOf(imageSize) / 1024) / 1024) + " MB");
                    } else {
                        size.setText(getResources().getString(R.string.image_size) + " : " + (Long.valueOf(imageSize) / 1024) + " KB");
                    }
                    path.setText(getResources().getString(R.string.image_path) + " : " + imagePath);

                    final Dialog dialog2 = new Dialog(EditImageSelectActivity.this);
                    dialog2.setContentView(layout);
                    dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Looks up the platform dialog's title divider by name and makes it
                    // transparent when such a view exists; otherwise the lookup yields null and is
                    // skipped.
                    @SuppressWarnings("ResourceType") View view = dialog2.findViewById(
                            getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (view != null) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });

                    dialog2.show();
                    // After show(), the window is resized to 330 dp wide with wrap-content height
                    // and vertically centred.
                    WindowManager.LayoutParams layoutParams = dialog2.getWindow().getAttributes();
                    layoutParams.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    dialog2.setCancelable(true);
                    // The back key dismisses the dialog, but a touch outside it does not; the ok
                    // row is the other way out.
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.getWindow().setAttributes(layoutParams);

                } catch (Exception unused) {
                    return;
                }
            }
        });


        // The column count is chosen once at creation: 3 in portrait, 5 otherwise.
        // onConfigurationChanged does not change it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager = new GridLayoutManager(this, 3);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 5);
        }
        imageList.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageAdapter(EditImageSelectActivity.this, maxSelectCount, isSingle);
        imageList.setAdapter(imageAdapter);
        ((SimpleItemAnimator) imageList.getItemAnimator()).setSupportsChangeAnimations(false);

        if (folders != null && !folders.isEmpty()) {
            selectFolder(folders.get(0));
        }
        imageAdapter.onImageSelectListener = new ImageAdapter.OnImageSelectListener() {
            @Override
            public void onImageSelect(Image image, boolean selected) {


            }
        };
        // Glide loads the tapped image into the preview without disk caching, while BitmapFactory
        // decodes the same file separately so that the detail dialog can read its pixel size.
        imageAdapter.onImageClickListener = new ImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(Image image) {
                String surl = image.path;
                imagePath = surl;
                try {
                    com.bumptech.glide.Glide.with(EditImageSelectActivity.this).load(surl).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(showImage);
                } catch (Exception e) {
                }
                previewBitmap=BitmapFactory.decodeFile(surl);
                imageLayout.setVisibility(View.VISIBLE);
            }
        };
        // Loads asynchronously; the grid stays empty until the FolderLoader callback selects a
        // folder.
        loadImages();
        // Posted so that it runs after the first layout pass, when folderList has a real height.
        // The zero-length animation moves the panel one height down and hides it, which is the
        // start state the folder button slides up from.
        folderList.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(folderList, "translationY", 0, folderList.getHeight())
                        .setDuration(0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        folderList.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
        });

        getWindow().setBackgroundDrawable(null);


        // Only the close-animation and finish actions reach closeReceiver; FINISH_ACTIVITY is not
        // in the filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(IMAGES_SELECT_CLOSE_ANIMATION);
        filter.addAction(IMAGES_FINISH_RECEIVER);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);


    }

    /**
     * Does nothing for a null entry, before the adapter exists, or when the entry equals the
     * current folder. Otherwise it updates the label, jumps to the top and hands the folder's
     * images to the adapter.
     */
    private void selectFolder(ImageEntry imageEntry) {
        if (imageEntry != null && imageAdapter != null && !imageEntry.equals(selectedFolder)) {
            selectedFolder = imageEntry;
            folderNameView.setText(selectedFolder.name);
            imageList.scrollToPosition(0);
            imageAdapter.refresh(selectedFolder.images);
        }
    }

    /**
     * The mask goes at once, while the panel slides down by its height over 300 ms and becomes
     * GONE when the animation ends. The flag is cleared immediately, so a tap during the slide
     * starts the show animation.
     */
    void hideFolderList() {
        if (folderListShown) {
            maskView.setVisibility(View.GONE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(folderList, "translationY", 0, folderList.getHeight())
                    .setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    folderList.setVisibility(View.GONE);
                }
            });
            animator.start();
            folderListShown = false;
        }
    }

    /**
     * Two routes chosen by the is_select_image_from_custom preference. The custom route saves one
     * path to preferences and closes this screen; the other route opens FaceSwapResultActivity and
     * leaves this screen in place.
     */
    void confirm() {
        if (imageAdapter == null) {
            return;
        }

        boolean isCustomModelSelect = PreferenceManager.getDefaultSharedPreferences(EditImageSelectActivity.this).getBoolean("is_select_image_from_custom", false);

        if (isCustomModelSelect) {

            // The loop keeps only the last selected image: selections [a, b, c] leave output as
            // [c.path]. The later output.get(0) needs at least one selection; an empty selection
            // makes it throw.
            ArrayList<Image> input = imageAdapter.selectedImages;
            ArrayList<String> output = new ArrayList<>();
            Iterator<Image> iterator = input.iterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();
                if (output.isEmpty()) {
                    output.add(image.path);
                } else {
                    output.clear();
                    output.add(image.path);
                }

            }


            // The static flag on FaceSwapCustomModelActivity decides which preference key gets the
            // path: model_image_path or custom_image_path.
            if (FaceSwapCustomModelActivity.isModelSelecting) {
                PreferenceManager.getDefaultSharedPreferences(EditImageSelectActivity.this).edit().putString("model_image_path", output.get(0)).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(EditImageSelectActivity.this).edit().putString("custom_image_path", output.get(0)).apply();
            }

            // Resets static flags on the two custom face-swap screens before the finish broadcast
            // goes out.
            FaceSwapCustomModelActivity.canFinish = false;
            FaceSwapCustomResultActivity.finishing = false;
            // Every registered receiver for this action finishes, including closeReceiver in this
            // activity.
            LocalBroadcastManager.getInstance(EditImageSelectActivity.this).sendBroadcast(new Intent(IMAGES_FINISH_RECEIVER));

            finish();
            overridePendingTransition(0, R.anim.activity_out);

            // Clears the flag, so the next confirm takes the result-activity route unless another
            // screen sets it again.
            PreferenceManager.getDefaultSharedPreferences(EditImageSelectActivity.this).edit().putBoolean("is_select_image_from_custom", false).apply();


        } else {
            shadowLayout.setVisibility(View.GONE);

            // Same last-selection-wins loop as above; here an empty selection just sends an empty
            // list.
            ArrayList<Image> input = imageAdapter.selectedImages;
            ArrayList<String> output = new ArrayList<>();

            Iterator<Image> iterator = input.iterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();
                if (output.isEmpty()) {
                    output.add(image.path);
                } else {
                    output.clear();
                    output.add(image.path);
                }
            }


                // img_coming_from is fixed at 2 on this route, and chooseType and tabFragment pass
                // through unchanged from the launching intent.
                Intent resultIntent = new Intent(EditImageSelectActivity.this, FaceSwapResultActivity.class);
                resultIntent.putStringArrayListExtra("select_result", output);
                resultIntent.putExtra("img_coming_from", 2);
                resultIntent.putExtra("choosed_type", chooseType);
                resultIntent.putExtra("tabfragment", tabFragment);

                startActivity(resultIntent);


            // Static flags in AppConfig that other screens can read after the result screen opens.
            AppConfig.imageSelected = true;
            AppConfig.resultOpened = true;
                overridePendingTransition(0, R.anim.activity_out);

        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads folders only when needReload was set, and clears it first.
        if (needReload) {
            needReload = false;
            loadImages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 0x12, a result carrying is_confirm=true confirms directly. A missing
        // intent or a false flag only refreshes the adapter's selection state.
        if (requestCode == 0x12) {
            if (data != null) {
                if (data.getBooleanExtra("is_confirm", false)) {
                    confirm();
                    return;
                }
            }
            imageAdapter.selectionUpdater.update();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Returns without loading when external storage is not mounted, or when write permission is
     * missing on API 23 and later. Permission is not requested here.
     */
    private void loadImages() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadFolders();
            }
        } else {
            loadFolders();
        }
    }



    /**
     * FolderLoader's callback thread is not fixed here, so only the field write happens in the
     * callback itself, and all view and adapter work is moved to the UI thread.
     */
    private void loadFolders() {
        FolderLoader.loadFolders(this, new FolderLoader.Callback() {
            @Override
            public void onFoldersLoaded(ArrayList<ImageEntry> fs) {
                folders = fs;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            if (folders != null && !folders.isEmpty()) {
                                foldersLoaded = true;
                                folderList.setLayoutManager(new LinearLayoutManager(EditImageSelectActivity.this));
                                FolderAdapter picker = new FolderAdapter(EditImageSelectActivity.this, folders);
                                // Choosing a folder in the panel swaps the grid contents and
                                // slides the panel away.
                                picker.onEntrySelectedListener = new FolderAdapter.OnEntrySelectedListener() {
                                    @Override
                                    public void onEntrySelected(ImageEntry entry) {
                                        selectFolder(entry);
                                        hideFolderList();
                                    }
                                };
                                folderList.setAdapter(picker);
                            }
                            // Starts with the first folder in the order FolderLoader returned.
                            selectFolder(folders.get(0));
                        }
                    }
                });

            }
        });
    }


    /**
     * Back is handled in priority order: close the folder panel, else close the preview, else
     * leave the screen the same way the back button does. Returning true stops the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (folderListShown) {
                hideFolderList();
            } else {
                if (imageLayout != null && imageLayout.getVisibility() == View.VISIBLE) {
                    imageLayout.setVisibility(View.GONE);
                } else {

                    LocalBroadcastManager.getInstance(EditImageSelectActivity.this).sendBroadcast(new Intent(FINISH_ACTIVITY));
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);

                    PreferenceManager.getDefaultSharedPreferences(EditImageSelectActivity.this).edit().putBoolean("select_main_beauty_feature", false).apply();

                }

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isSelectFromMainBeautyFeatures = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("select_main_beauty_feature", false);
        // The camera button is hidden on every resume, whatever the flag read above holds.
        cameraButton.setVisibility(View.INVISIBLE);


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Unregisters the receiver and recycles the last preview bitmap so that its pixel memory is
     * released with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(EditImageSelectActivity.this).unregisterReceiver(closeReceiver);
        }

        if (previewBitmap!=null){
            previewBitmap.recycle();
            previewBitmap=null;
        }

        shadowLayout.setVisibility(View.GONE);

    }

    /**
     * Opens the main activity through ActivityUtil and then sets one preference flag chosen by the
     * static sourceMode. A value not listed below sets no flag.
     */
    public void onCamera(View view) {
        ActivityUtil.goMainActivity(this);
        overridePendingTransition(0, R.anim.activity_out);

        // Remember which screen the camera was opened from
        if (sourceMode == 274) {

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("edit_to_camera", true).apply();

        } else if (sourceMode == 280) {

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("beauty_to_camera", true).apply();

        } else if (sourceMode == 279) {


            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("square_to_camera", true).apply();

        } else if (sourceMode == 1) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blur_mask_to_camera", true).apply();


        } else if (sourceMode == 2) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blur_paint_to_camera", true).apply();

        } else if (sourceMode == 3) {

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("splash_mask_to_camera", true).apply();

        } else if (sourceMode == 4) {

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("splash_paint_to_camera", true).apply();

        } else if (sourceMode == 293) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("emoji_apply_to_camera", true).apply();
        } else if (sourceMode == 294) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("face_apply_to_camera", true).apply();
        } else if (sourceMode == 295) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("glass_apply_to_camera", true).apply();
        } else if (sourceMode == 296) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("love_apply_to_camera", true).apply();
        } else if (sourceMode == 297) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("flicker_apply_to_camera", true).apply();
        } else if (sourceMode == 304) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("star_apply_to_camera", true).apply();
        } else if (sourceMode == 305) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("mellow_apply_to_camera", true).apply();
        } else if (sourceMode == 306) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("blonde_apply_to_camera", true).apply();
        } else if (sourceMode == 307) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("vibrant_apply_to_camera", true).apply();
        } else if (sourceMode == 308) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("seaside_apply_to_camera", true).apply();
        } else if (sourceMode == 309) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("foodie_apply_to_camera", true).apply();
        } else if (sourceMode == 310) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("chromatic_apply_to_camera", true).apply();
        } else if (sourceMode == 311) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("minimumism_apply_to_camera", true).apply();
        } else if (sourceMode == 312) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("season_apply_to_camera", true).apply();
        }

    }




}

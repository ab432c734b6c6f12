/*
 * Runs a camera capture screen that shows a live preview in a 3:4 area, with a strip of controls
 * below it and covers that can shrink the visible area to a square. The camera is opened in
 * onResume or when switching lenses, then configured and started by startPreview. It is released
 * on pause, on surface loss and before a switch. The shutter either shoots at once or starts a
 * worker-thread countdown that reports to a main-thread Handler, and the Handler shoots when the
 * count reaches zero. The picture callback rotates, mirrors and scales the JPEG, writes it to
 * temp.jpg and to the media folder, stores the temp path in shared preferences and opens
 * ShowPicActivity with it.
 */
package com.alex.faceswap;

import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import beautycam.image.photo.editor.R;

import com.blankj.utilcode.util.ScreenUtils;

public class SimpleCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Given a 3:4 size in onCreate; setupCamera later resizes it to the aspect of the chosen
     * picture size.
     */
    private ResizeAbleSurfaceView surfaceView;
    private Context context;
    private SurfaceHolder surfaceHolder;
    /**
     * Null while released; openCamera also yields null when opening fails, so every use either
     * checks for null or sits inside a try.
     */
    private Camera camera;
    int screenWidth;
    int screenHeight;
    private RelativeLayout bottomLayout;
    ImageView galleryButton;
    private ImageView cameraButton;
    private ImageView lastPhotoButton;
    private Bitmap lastBitmap;
    private ImageView closeButton;
    private ImageView frontBackButton;
    private ImageView flashButton;
    private ImageView delayButton;
    private ImageView squareButton;
    private TextView delayText;
    /**
     * Remaining seconds of the delay; the countdown thread decrements it, and the delay button
     * sets it to 0, 3, 5 or 10.
     */
    private int countdownSeconds;
    /**
     * The delay the user picked, copied back into countdownSeconds once a countdown ends.
     */
    private int savedCountdown;
    /**
     * Screen height minus the 3:4 preview height; it sizes the bottom control strip and anchors
     * the bottom cover.
     */
    int coverHeight;
    View topCover;
    View bottomCover;
    private View homeTopCover;
    private View homeBottomCover;
    private int slideDistance;
    /**
     * 0 means the full 3:4 preview and 1 means square mode; the square button toggles between
     * them.
     */
    private int squareState;
    private ImageView faceView;

    /**
     * True from the start of a countdown until the shot or an interrupt; while set, the close and
     * delay buttons do nothing.
     */
    private boolean countingDown;
    /**
     * Index passed to Camera.open; the switch button steps it with wrap-around, and the flash code
     * treats index 1 as having no flash.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * 0 is off, 1 is torch and 2 is auto; the flash button cycles it in that order.
     */
    private int flashMode = 0;
    /**
     * Set only by a successful startPreview and cleared by a shutter tap and by the picture
     * callback, so extra taps do nothing until the preview is restarted.
     */
    private boolean previewReady = false;
    private String lastImagePath;
    private int chosenType;
    private int tabFragment;
    MediaFileManager mediaFileManager;
    private File outputFile;
    /**
     * Height of the saved picture at screen width, derived in setupCamera from the picture size's
     * aspect.
     */
    private int pictureHeight;
    private String tempImagePath;

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_camera);
        // Both extras are not read here beyond being forwarded unchanged to every activity this
        // screen starts.
        chosenType = getIntent().getIntExtra("choosed_type", 1);
        tabFragment = getIntent().getIntExtra("tabfragment", 3);

        mediaFileManager = new MediaFileManager(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("adjust_success");
        filter.addAction("receiver_finish");
        // Paired with the unregister in onDestroy; the receiver acts on receiver_finish alone.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
        context = this;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        surfaceView = (ResizeAbleSurfaceView) findViewById(R.id.surfaceView);
        ResizeAbleSurfaceView resizeAbleSurfaceView = surfaceView;
        int width = screenWidth;
        // The division runs first, so the height is a multiple of 4: a 1080 width gives 1080 / 3 *
        // 4 = 1440, and 1081 also gives 1440.
        int height = screenWidth / 3 * 4;
        resizeAbleSurfaceView.fixedWidth = width;
        resizeAbleSurfaceView.fixedHeight = height;
        resizeAbleSurfaceView.getHolder().setFixedSize(width, height);
        resizeAbleSurfaceView.requestLayout();
        resizeAbleSurfaceView.invalidate();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        cameraButton = (ImageView) findViewById(R.id.img_camera);
        cameraButton.setOnClickListener(this);

        galleryButton = (ImageView) findViewById(R.id.gallery_choose_img);
        galleryButton.setOnClickListener(this);

        lastPhotoButton = (ImageView) findViewById(R.id.last_photo_img);
        lastPhotoButton.setOnClickListener(this);
        SharedPreferences sp = this.getSharedPreferences("img_path", MODE_PRIVATE);
        // Written by each picture callback, so this restores the last shot's thumbnail across
        // visits.
        lastImagePath = sp.getString("img_path", null);
        if(lastImagePath != null) {
            lastBitmap = BitmapFactory.decodeFile(lastImagePath);
            lastPhotoButton.setImageBitmap(lastBitmap);
        } else {
            lastPhotoButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_swap_t_stage_2));
        }

        closeButton = (ImageView) findViewById(R.id.camera_close);
        closeButton.setOnClickListener(this);
        frontBackButton = (ImageView) findViewById(R.id.camera_frontback);
        frontBackButton.setOnClickListener(this);
        delayButton = (ImageView) findViewById(R.id.camera_delay_time);
        delayButton.setOnClickListener(this);
        squareButton = (ImageView) findViewById(R.id.camera_square);
        squareButton.setOnClickListener(this);

        topCover = findViewById(R.id.homeCustom_cover_top_view);
        bottomCover = findViewById(R.id.homeCustom_cover_bottom_view);
        topCover.setAlpha(0.5f);
        bottomCover.setAlpha(0.5f);

        homeTopCover = findViewById(R.id.home_camera_cover_top_view);
        homeBottomCover = findViewById(R.id.home_camera_cover_bottom_view);
        homeTopCover.setAlpha(1);
        homeBottomCover.setAlpha(1);
        flashButton = (ImageView) findViewById(R.id.flash_light);
        flashButton.setOnClickListener(this);
        delayText = (TextView) findViewById(R.id.camera_delay_time_text);
        bottomLayout = (RelativeLayout) findViewById(R.id.homecamera_bottom_relative);

        // 预览的间距
        faceView = (ImageView) findViewById(R.id.face_view);
        FrameLayout.LayoutParams coverparams = (FrameLayout.LayoutParams) faceView.getLayoutParams();
        coverparams.width = ScreenUtils.getScreenWidth();
        // The face overlay gets the same 3:4 box as the preview so the two line up.
        coverparams.height = ScreenUtils.getScreenWidth()/3*4;
        faceView.setLayoutParams(coverparams);

        // Here the multiplication runs first; on a 1080x1920 screen this is 1920 - 1440 = 480.
        coverHeight = screenHeight-screenWidth*4/3;

        // On a 1080x1920 screen this is (1920 - 1080 - 480 - the SizeUtils.dp2px(44) value) / 2. It is the
        // height each cover grows to in square mode.
        slideDistance = (screenHeight-screenWidth-coverHeight- com.blankj.utilcode.util.SizeUtils.dp2px(44))/2;
        // The control strip fills exactly the space below the 3:4 preview.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, coverHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomLayout.setLayoutParams(params);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onClick(View v){
        // Each branch below matches one button id; a click on any other view does nothing.
        int i = v.getId();
        // 拍照
        if (i == R.id.img_camera) {
            if (previewReady) {
                // 延时为0直接拍照
                if (countdownSeconds == 0) {
                    // 按闪光灯模式设置相机
                    switch (flashMode) {
                        case 0:
                            CameraHelper.getInstance().enableTorchUnlessOff(camera);
                            break;
                        case 1:
                            CameraHelper.getInstance().enableTorchUnlessOn(camera);
                            break;
                        case 2:
                            CameraHelper.getInstance().enableTorchUnlessAuto(camera);
                            break;
                        default:
                            break;
                    }
                    takePicture();
                } else {
                    delayText.setVisibility(View.VISIBLE);
                    delayText.setText(String.valueOf(countdownSeconds));
                    countingDown = true;
                    // Counts down once per second on a worker thread and posts message 0 after
                    // each tick. The handler takes the picture when the count hits 0. An interrupt
                    // posts 2 instead, which only clears countingDown. The countdown consumes
                    // countdownSeconds down to 0, while savedCountdown keeps the chosen value; the
                    // thread's last message, 1, puts it back for the next shot.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (countdownSeconds > 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    handler.sendEmptyMessage(2);
                                    return;
                                }
                                countdownSeconds
                                        = countdownSeconds - 1;
                                handler.sendEmptyMessage(0);
                            }
                            handler.sendEmptyMessage(1);
                        }
                    }).start();
                }
                // Cleared for both the immediate and the delayed shot, so a second tap cannot
                // start a second countdown or capture.
                previewReady = false;
            }
            // 切换正方形
        } else if (i == R.id.camera_square) {
            if (squareState == 0) {
                squareButton.setImageResource(R.drawable.btn_camera_size1_n);
                // Grows both covers from 0 to slideDistance over 300 ms; the reverse branch
                // shrinks them back.
                ValueAnimator animator = ValueAnimator.ofInt(0, slideDistance);
                animator.setDuration(300);
                animator.addUpdateListener(new CoverResizeListener(this));
                animator.start();
                // Raising the covers keeps them drawn over the preview and face overlay while they
                // grow.
                topCover.bringToFront();
                bottomCover.bringToFront();
                squareState++;
            } else if (squareState == 1) {
                squareButton.setImageResource(R.drawable.btn_camera_size2_n);
                ValueAnimator animator = ValueAnimator.ofInt(slideDistance, 0);
                animator.setDuration(300);
                animator.addUpdateListener(new CoverResizeListener(this));
                animator.start();
                squareState = 0;
            }
            // 切换前后摄像头
        } else if (i == R.id.camera_frontback) {
            // The current camera is released first so only one Camera is held at a time.
            releaseCamera();
            // With two cameras the index alternates 1, 0, 1; the flash button is shown for index 0
            // alone.
            cameraId = (cameraId + 1)
                    % Camera.getNumberOfCameras();
            if (cameraId == 0)
                flashButton.setVisibility(View.VISIBLE);
            else {
                flashButton.setVisibility(View.INVISIBLE);
            }
            // If opening fails camera is null, and startPreview swallows the resulting exception,
            // leaving the preview stopped.
            camera = openCamera(cameraId);
            if (surfaceHolder != null)
                startPreview(camera, surfaceHolder);
            // 关闭
        } else if (i == R.id.camera_close) {
            if (countingDown)
                return;
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            // 闪光灯模式
        } else if (i == R.id.flash_light) {
            try {
                // The return leaves the try at once; the back-facing flash cycles off, torch,
                // auto, off.
                if (cameraId == 1)
                    return;
                Camera.Parameters parameters = camera
                        .getParameters();
                switch (flashMode) {
                    case 0:
                        flashMode = 1;
                        flashButton
                                .setImageResource(R.drawable.face_swap_camera_flash_on);
                        parameters
                                .setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        break;
                    case 1:
                        flashMode = 2;
                        parameters
                                .setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        camera.setParameters(parameters);
                        flashButton
                                .setImageResource(R.drawable.face_swap_camera_flash_auto);
                        break;
                    case 2:
                        flashMode = 0;
                        parameters
                                .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        flashButton
                                .setImageResource(R.drawable.face_swap_camera_flash_off);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
            }

            // 延时
        } else if (i == R.id.camera_delay_time) {
            // Cycles 0 -> 3 -> 5 -> 10 -> 0. Ignored during a countdown, as close is.
            if (countingDown)
                return;
            // Any value other than these four leaves both fields unchanged.
            switch (countdownSeconds) {
                case 0:
                    countdownSeconds = 3;
                    savedCountdown = countdownSeconds;
                    delayButton
                            .setImageResource(R.drawable.btn_camera_timing_3);
                    break;
                case 3:
                    countdownSeconds = 5;
                    savedCountdown = countdownSeconds;
                    delayButton
                            .setImageResource(R.drawable.btn_camera_timing_5);
                    break;
                case 5:
                    countdownSeconds = 10;
                    savedCountdown = countdownSeconds;
                    delayButton
                            .setImageResource(R.drawable.btn_camera_timing_10);
                    break;
                case 10:
                    countdownSeconds = 0;
                    savedCountdown = countdownSeconds;
                    delayButton
                            .setImageResource(R.drawable.btn_camera_timing_0);
                    break;
                default:
                    break;
            }
            // 选择手机图片
        } else if (i == R.id.gallery_choose_img) {
            // Both extras received in onCreate are passed on so the next screen keeps the same
            // choice.
            Intent intent = new Intent(this, EditImageSelectActivity.class);
            intent.putExtra("choosed_type", chosenType);
            intent.putExtra("tabfragment", tabFragment);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, 0);
            // 查看上一次拍的照片
        } else if (i == R.id.last_photo_img) {
            Intent intent = new Intent(this, FaceSwapResultActivity.class);
            intent.putExtra("choosed_type", chosenType);
            intent.putExtra("tabfragment", tabFragment);
            // Read once in onCreate, so it can be null if no photo had been taken before this
            // screen opened; then the template is swapped with itself.
            intent.putExtra("IMG_PATH", lastImagePath);
            intent.putExtra("img_coming_from", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, 0);

        }

    }

    /**
     * Created with the activity on the main thread, so ticks from the countdown thread are handled
     * on the UI thread. Message 0 is a tick, 2 is an interrupted countdown, and 1 ends a countdown.
     */
    private Handler handler = new Handler() {
        // Messages from the countdown thread arrive in the order they were sent, so the final 1 is
        // handled after the last 0 that takes the picture.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // At zero the text is not updated; the branch below hides it and shoots
                    // instead.
                    if (countdownSeconds > 0)
                        delayText.setText("" + countdownSeconds);
                    try {

                        // A failure while shooting is swallowed, which leaves countingDown set and
                        // the count text visible.
                        if (countdownSeconds == 0) {
                            takePicture();
                            countingDown = false;
                            delayText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    // With a 3 second delay the count goes 2, 1, 0, the picture is taken, and this
                    // resets it to 3.
                    countdownSeconds = savedCountdown;
                    break;
                case 2:
                    countingDown = false;
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // After onPause released the camera it is reopened here; surfaceCreated also starts a
        // preview once a surface exists.
        if (camera == null) {
            camera = openCamera(cameraId);
            if (surfaceHolder != null)
                startPreview(camera, surfaceHolder);
        }
        // Reloads the gallery button's thumbnail off the main thread on every resume.
        new GalleryThumbnailTask(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Camera.open throws when the camera cannot be opened; that is turned into a null return.
     */
    private static Camera openCamera(int id) {
        Camera camera = null;
        try {
            camera = Camera.open(id);
        } catch (Exception e) {
        }
        return camera;
    }

    /**
     * The steps run in order, and previewReady becomes true only if all of them succeed, so a null
     * camera or any failing step leaves the shutter disabled.
     */
    private void startPreview(Camera camera, SurfaceHolder surfaceHolder) {
        try {
            setupCamera(camera);
            camera.setPreviewDisplay(surfaceHolder);
            CameraHelper.getInstance().setCameraDisplayOrientation(this, cameraId, camera);
            camera.startPreview();
            previewReady = true;
        } catch (Exception e) {
        }
    }


    /**
     * The catches here cover only the takePicture call; the callback runs later and handles its
     * own work.
     */
    private void takePicture() {
        try {
            if (camera != null) {
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera camera) {
                        // Keeps the shutter disabled until a new preview is started.
                        previewReady = false;

                        Bitmap decodedBytes = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        int cameraId = SimpleCameraActivity.this.cameraId;
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, info);
                        int rotation = info.orientation;
                        Matrix matrix = new Matrix();
                        // Rotates by the sensor's mounting angle so the image comes out upright;
                        // the front camera is then flipped left to right.
                        matrix.postRotate(rotation);
                        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            matrix.postScale(-1, 1);
                        }
                        Bitmap rotatedBitmap = Bitmap.createBitmap(decodedBytes, 0, 0,
                                decodedBytes.getWidth(), decodedBytes.getHeight(), matrix, true);
                        // Aspect is kept because pictureHeight came from the picture size: a
                        // 4000x3000 picture at width 1080 gives 1080 * 4000 / 3000 = 1440.
                        Bitmap bitmap = Bitmap.createScaledBitmap(rotatedBitmap,
                                screenWidth, pictureHeight, true);
                        lastPhotoButton.setImageBitmap(bitmap);
                        try {
                            // getExternalFilesDir returns null when external storage is
                            // unavailable, and the resulting exception switches to internal
                            // storage.
                            tempImagePath = getExternalFilesDir(null)
                                    .getAbsolutePath()
                                    + File.separator + "temp.jpg";
                        } catch (Exception e) {
                            tempImagePath = getFilesDir().getAbsolutePath() + File.separator + "temp.jpg";
                        }
                        SharedPreferences.Editor imgPathEdit = getSharedPreferences("img_path", MODE_PRIVATE).edit();
                        // Each shot overwrites temp.jpg, and this stored path is what onCreate
                        // reads back next time.
                        imgPathEdit.putString("img_path", tempImagePath);
                        imgPathEdit.apply();
                        saveBitmap(tempImagePath, bitmap, context);
                        if (bitmap != null) {
                            try {
                                MediaFileManager manager = mediaFileManager;
                                // A second, separately named copy goes to the shared media folder;
                                // if the folder cannot be created that copy is skipped.
                                String fileName = FileNameHelper.getFileName();
                                File mediaDir = MediaFileManager.getMediaStorageDir();
                                if (!mediaDir.exists()) {
                                    if (!mediaDir.mkdirs()) {
                                        throw new IOException();
                                    }
                                    if (!mediaDir.isDirectory()) {
                                        manager.scanningDirectory = true;
                                        MediaScannerConnection.scanFile(manager.context,
                                                new String[]{mediaDir.getAbsolutePath()}, null,
                                                new MediaFileManager.ScanCompletedListener(manager));
                                    }
                                }
                                File mediaFile = new File(mediaDir.getPath() + File.separator + fileName);
                                outputFile = mediaFile;
                                ImageSaver.save(SimpleCameraActivity.this, outputFile, bitmap);
                            } catch (IOException e) {
                            }
                        }
                        // 原图释放
                        if (!decodedBytes.isRecycled()) {
                            decodedBytes.recycle();
                        }
                        // 缩放图留在上次照片按钮上，释放它换下的那张
                        if (lastBitmap != null && lastBitmap != bitmap) {
                            lastBitmap.recycle();
                        }
                        // The shown thumbnail is kept so the next shot or onDestroy can recycle
                        // it.
                        lastBitmap = bitmap;

                        // The next screen gets the temp file and the exact size it was scaled to.
                        Intent intent = new Intent(SimpleCameraActivity.this, ShowPicActivity.class);
                        intent.putExtra("IMG_PATH", tempImagePath);
                        intent.putExtra("PIC_WIDTH", screenWidth);
                        intent.putExtra("PIC_HEIGHT", pictureHeight);
                        intent.putExtra("choosed_type", chosenType);
                        intent.putExtra("tabfragment", tabFragment);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, 0);
                    }
                });
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    private void setupCamera(Camera camera) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();

            // Continuous picture focus is used only where the camera lists it.
            List<String> focusModelist = params.getSupportedFocusModes();
            if (focusModelist
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            Camera.Size optimalSize =
                    CameraHelper.getOptimalPreviewSize(width, width/3*4, params.getSupportedPreviewSizes());
            params.setPreviewSize(optimalSize.width, optimalSize.height);
            CameraHelper.getInstance().pickSizeByHeight(params
                    .getSupportedPreviewSizes());
            // CameraHelper also picks the picture size, and that size sets the preview's on-screen
            // height below.
            Camera.Size pickSizeByHeight = CameraHelper.getInstance().pickSizeByHeight(params
                    .getSupportedPictureSizes());
            params.setPictureSize(pickSizeByHeight.width, pickSizeByHeight.height);

            camera.setParameters(params);
            // Sizes are given as width over height, so a 1920x1080 picture at width 1080 gives
            // 1080 * 1920 / 1080 = 1920.
            pictureHeight = width * pickSizeByHeight.width / pickSizeByHeight.height;
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, width * pickSizeByHeight.width / pickSizeByHeight.height);
            // Replaces the 3:4 size set in onCreate with the picture's aspect.
            surfaceView.setLayoutParams(params1);
        }
    }

    /**
     * A second call does nothing, since camera is null after the first.
     */
    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared and the preview stopped before release, and the
            // field is nulled so onResume knows to reopen.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(camera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (camera != null) {
            // Stops and restarts the preview so it is reconfigured for the changed surface.
            camera.stopPreview();
            startPreview(camera, holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not reopened here; onResume or the switch button does that.
        releaseCamera();
    }

    /**
     * Creates the parent folder if needed, writes a quality-100 JPEG and asks the media scanner to
     * index it; an IOException skips the scan.
     */
    private void saveBitmap(String filename, Bitmap bitmap, Context context) {
        File file = new File(filename);
        File dir = new File(file.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // flush runs only when compress reports success, but the stream is closed either way.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                fOut.flush();
            }
            fOut.close();

            MediaScannerConnection.scanFile(context,
                    new String[]{file.getPath()}, null, null);
        } catch (IOException e) {
        }
    }

    @Override
    public void onDestroy() {
        // Frees the thumbnail held by the last-photo button.
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the close button, back is not blocked during a countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // Other registered actions, such as adjust_success, reach this method but cause
            // nothing.
            if (action.equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        }
    };

    /**
     * Square-mode animation step. Both covers take the animated height. The top cover sits below a
     * fixed top margin, and the bottom cover's top is moved up so it always ends at screenHeight -
     * coverHeight. The square button drives it from 0 to slideDistance, and back to 0 to restore the
     * full preview.
     */
    static final class CoverResizeListener implements ValueAnimator.AnimatorUpdateListener
    {
        final SimpleCameraActivity activity;

        public final void onAnimationUpdate(ValueAnimator animator)
        {
            // The animator was built with ofInt, so the animated value is an Integer and parses
            // directly.
            int interval = Integer.parseInt(animator.getAnimatedValue().toString());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.screenWidth, interval);
            // The 44dp top margin is the same amount subtracted in the slideDistance formula.
            params.setMargins(0, com.blankj.utilcode.util.SizeUtils.dp2px(44), 0, 0);
            activity.topCover.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(activity.screenWidth, interval);
            // On a 1080x1920 screen with coverHeight 480, the top is 1440 minus the height, so the
            // bottom edge stays at 1440.
            params.setMargins(0, (activity.screenHeight - activity.coverHeight) - interval, 0, 0);
            activity.bottomCover.setLayoutParams(params);
        }

        CoverResizeListener(SimpleCameraActivity activity)
        {
            this.activity = activity;
        }
    }

    /**
     * Loads the newest media thumbnail in the background and sets it on the gallery button on the
     * main thread.
     */
    static final class GalleryThumbnailTask extends AsyncTask
    {
        final SimpleCameraActivity activity;

        protected final Object doInBackground(Object params[])
        {
            return loadThumbnail();
        }

        protected final void onPostExecute(Object obj)
        {
            // A null result, from no media, a locked screen or any failure, shows the default
            // gallery icon.
            Bitmap bitmap = (Bitmap) obj;
            if (bitmap != null)
            {
                activity.galleryButton.setImageBitmap(bitmap);
                return;
            } else
            {
                activity.galleryButton.setImageResource(R.drawable.gallery);
                return;
            }
        }

        // 取最新的图片或视频的缩略图
        private Bitmap loadThumbnail()
        {
            MediaFileManager.MediaItem latest;
            try
            {
                MediaFileManager manager = activity.mediaFileManager;
                MediaFileManager.MediaItem latestImage = manager.findLatest(false);
                MediaFileManager.MediaItem latestVideo = manager.findLatest(true);
                latest = null;
                if (latestImage != null && latestVideo == null)
                {
                    latest = latestImage;
                } else
                if (latestImage == null && latestVideo != null)
                {
                    latest = latestVideo;
                } else
                if (latestImage != null && latestVideo != null)
                {
                    // When an image and a video have the same date, the image wins.
                    if (latestImage.date >= latestVideo.date)
                    {
                        latest = latestImage;
                    } else
                    {
                        latest = latestVideo;
                    }
                }
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                // While the keyguard restricts input no thumbnail is loaded, so private media is
                // not shown on a locked screen.
                boolean locked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
                if (latest == null || activity.getContentResolver() == null || locked)
                {
                    return null;
                }
            }
            catch (Exception e)
            {
                return null;
            }
            Bitmap bitmap = null;
            try
            {
                try
                {
                    // Videos and images use their own MediaStore thumbnail calls, both at
                    // MINI_KIND size.
                    if (latest.isVideo)
                    {
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),
                                latest.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    } else
                    {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                                latest.id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    }
                }
                catch (NoClassDefFoundError e) { }
                if (bitmap != null && latest.orientation != 0)
                {
                    Matrix matrix = new Matrix();
                    // Rotates about the centre by the item's stored orientation.
                    matrix.setRotate(latest.orientation, bitmap.getWidth() * 0.5F, bitmap.getHeight() * 0.5F);
                    try
                    {
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // createBitmap can return the same object when nothing changes; the
                        // original is recycled only when a new bitmap was made.
                        if (rotated != bitmap)
                        {
                            bitmap.recycle();
                            return rotated;
                        }
                    }
                    catch (Throwable e)
                    {
                        // 旋转失败时保留未旋转的缩略图
                    }
                }
                return bitmap;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        GalleryThumbnailTask(SimpleCameraActivity activity)
        {
            this.activity = activity;
        }
    }
}

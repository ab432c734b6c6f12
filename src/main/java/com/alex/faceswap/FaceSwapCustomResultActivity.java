/*
 * Shows a face swap between a model image and a custom image whose file paths arrive as intent
 * extras, then lets the user smooth and save the result. onCreate decodes both images, stretches
 * the custom one to the model's size and queues two messages on a worker HandlerThread; each runs
 * a Firebase ML Kit contour detection whose callback fills its own landmark list and may call
 * mlkit_swap_Face. The swap runs on the worker, retrying with 90-degree rotations, and hands its
 * bitmap to the UI thread, where applySmooth and SmoothTask derive the shown resultBitmap from the
 * kept originalResultBitmap. save picks options through SaveDialog or stored preferences,
 * scaleResultBitmap resizes, and SaveTask writes JPEG or PNG. onResume reruns detection when
 * preferences hold a new image path, and onDestroy stops the worker before recycling bitmaps.
 */
package com.alex.faceswap;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.save.SaveCallback;
import com.base.common.save.SaveOption;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveSize;
import com.base.common.utils.AppConfig;
import com.base.common.utils.SaveSizeUtils;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.progress.loading.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Views, smoothing and saving run on the UI thread; detection calls and the swap loop run on
 * handlerThread through workHandler. resultBitmap is written from both threads, and the landmark
 * lists are filled on one thread and read by the swap on the other.
 */
public class FaceSwapCustomResultActivity extends AppCompatActivity {
	private ImageView modelImageView;
	private ImageView customImageView;
	private ImageView compareButton;
	ImageView resultImageView;
	private RelativeLayout loadingOverlay;
		
	private int screenWidth;
	private int screenHeight;
	private Dialog loadingDialog;

	/**
	 * smoothBlurLayout is made visible only after a successful swap and hidden again after a
	 * failed one.
	 */
	public FrameLayout smoothTouchLayout;
	public SeekBar smoothSeekBar;
	public LinearLayout smoothBlurLayout;
    /**
     * Seekbar progress times 5, as handed to SmoothTask; 0 means no smoothing.
     */
    private int smoothAmount = 0;
	
	/**
	 * workHandler runs on handlerThread, so detection messages and the delayed swap runnable are
	 * handled one at a time in the order they were queued.
	 */
	Handler mainHandler;  
	HandlerThread handlerThread;
	Handler workHandler; 

	/**
	 * Static, so it is shared by every instance of this screen; this class only ever clears it, in
	 * finishReceiver.
	 */
	public static boolean finishing = true;
	
	/**
	 * Rebuilt on each save; saveImage may rewrite its extension to .png before writing.
	 */
	String savePath;
    private SimpleDateFormat dateFormat;

	private String modelPath;
	private String customPath;
	
	/**
	 * The custom image stretched to the model's exact width and height, or a plain copy of the
	 * model when the custom image can't be decoded or scaled.
	 */
	Bitmap scaledCustomBitmap;
	Bitmap modelBitmap;
	Bitmap resultBitmap;
	/**
	 * Unsmoothed swap output; every smoothing pass starts from a copy of it, so passes never stack
	 * on each other.
	 */
	private Bitmap originalResultBitmap;
	/**
	 * Copy resized by scaleResultBitmap; this, not resultBitmap, is what SaveTask writes.
	 */
	private Bitmap scaledResultBitmap;

	private FaceSwap faceSwap;
	boolean swapReady;
	/**
	 * True when scaledCustomBitmap is the model copy; message 2 then runs custom detection on
	 * modelBitmap itself.
	 */
	boolean customFallback;

    /**
     * Contour points of the first face detected on each side, in that image's pixel coordinates;
     * an empty list means no detection has found a face there yet.
     */
    ArrayList<Landmark> modelLandmarks;
    ArrayList<Landmark> customLandmarks;

	SaveOption saveSettings;
    SaveTask saveTask;

    private SmoothTask smoothTask ;

    /**
     * Built lazily by either detect method on the worker thread and cleared by failure callbacks
     * on the main thread, hence volatile.
     */
    volatile FirebaseVisionFaceDetector faceDetector;

	/**
	 * Closes this screen, with the exit animation, when a local "receiver_finish" broadcast
	 * arrives. Because finishing is static and set false here, only the first instance to receive
	 * it acts; later instances ignore the broadcast unless the flag is set back to true elsewhere.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            if(intent.getAction().equals("receiver_finish") && finishing){
            	finishing = false;
            	FaceSwapCustomResultActivity.this.finish();
            	FaceSwapCustomResultActivity.this.overridePendingTransition(0, R.anim.activity_out);
			}
        }
    };

	/**
	 * Landmark lists are created here so detection callbacks can clear and fill them without null
	 * checks.
	 */
	public FaceSwapCustomResultActivity() {
        this.dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        this.modelLandmarks = new ArrayList<Landmark>();
        this.customLandmarks = new ArrayList<Landmark>();
        this.smoothAmount = 0;
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Any exception during setup, for example a model image that can't be decoded, finishes
		// the screen and shows the error toast.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_faceswap_custom_result);

	        IntentFilter filter = new IntentFilter();
	        filter.addAction("receiver_finish");
	        // Registered here and unregistered in onDestroy.
	        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, filter);
			loadingOverlay = (RelativeLayout) findViewById(R.id.animation_shadow_rl);
			final DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;

			// The overlay stays up until a swap ends or a detection fails; onBackPressed refuses
			// to leave while it is visible.
			loadingOverlay.setVisibility(View.VISIBLE);

	        // FaceSwap is given a FaceSource that overrides nothing.
	        FaceSwap.FaceSource swapListener = new FaceSwap.FaceSource() {
	        };
	        final Context context = this.getApplicationContext();
	        faceSwap = new FaceSwap(swapListener, context);
	        swapReady = true;
	        
	        modelImageView = (ImageView) findViewById(R.id.model_img);
	        customImageView = (ImageView) findViewById(R.id.custom_img);

	        compareButton = (ImageView) findViewById(R.id.result_compare_btn);

	        // Holding the compare button shows the model image; releasing or cancelling the touch
	        // shows the current result again.
	        compareButton.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							resultImageView.setImageBitmap(modelBitmap);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							resultImageView.setImageBitmap(resultBitmap);
							break;
					}
					return true;
				}
	        	
	        });

	        
	        resultImageView = (ImageView) findViewById(R.id.img_result);
	        loadingDialog = new LoadingDialog(this);

	        smoothBlurLayout = (LinearLayout) findViewById(R.id.face_smooth_blur_seekbar_layout);
	        smoothTouchLayout = (FrameLayout) findViewById(R.id.face_smooth_blur_seekbar_touch_layout);
	        smoothSeekBar = (SeekBar) findViewById(R.id.face_smooth_blur_seekbar);
	        
			// Set before the change listener is attached below, so this does not start a smoothing
			// pass. With a max of 100, progress 50 later gives smoothAmount 250.
			smoothSeekBar.setProgress(smoothSeekBar.getMax()/2);
	        // Touches anywhere on the larger frame are forwarded to the seekbar, widening its
	        // touch area.
	        smoothTouchLayout.setOnTouchListener(new View.OnTouchListener()
	        {
	          public boolean onTouch(View v, MotionEvent event)
	          {
	            return smoothSeekBar.dispatchTouchEvent(event);
	          }
	        });
	        // Every progress change, from the user or from code, reruns applySmooth, which needs
	        // originalResultBitmap from a finished swap.
	        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	        {
	          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	          {
	            FaceSwapCustomResultActivity.this.applySmooth();
	          }

	          public void onStartTrackingTouch(SeekBar seekBar)
	          {
	          }

	          public void onStopTrackingTouch(SeekBar seekBar)
	          {
	          }
	        });

			modelPath = getIntent().getStringExtra("model_path");

			// If this decode fails, the scale below throws inside the inner try, the fallback copy
			// of a null model throws again, and the outer catch finishes the screen.
			modelBitmap = BitmapFactory.decodeFile(modelPath);
			customPath = getIntent().getStringExtra("custom_path");

			Bitmap rawBitmap = BitmapFactory.decodeFile(customPath);
			// The file is deleted only when it lies under this app's external Pictures directory,
			// and only after it has been decoded into memory.
			if (customPath.contains(getExternalFilesDir(null).getAbsolutePath()+ File.separator+"Pictures")){
				com.blankj.utilcode.util.FileUtils.deleteFile(customPath);
			}
			try{
				// Stretches to the model size without keeping aspect ratio: an 800x600 custom
				// image becomes 1000x1000 for a 1000x1000 model. A null rawBitmap makes this
				// throw, and the swallowed exception leaves scaledCustomBitmap null for the
				// fallback below.
				scaledCustomBitmap = Bitmap.createScaledBitmap(rawBitmap, modelBitmap.getWidth(), modelBitmap.getHeight(), true);
			}catch(Exception e){}
			if(scaledCustomBitmap == null){
				customFallback = true;
				scaledCustomBitmap = Bitmap.createBitmap(modelBitmap);
				customImageView.setImageBitmap(scaledCustomBitmap);
			}else{
				customFallback = false;
				// The thumbnail shows the raw custom image while the stretched copy is what gets
				// detected and swapped.
				customImageView.setImageBitmap(rawBitmap);
			}
			
			modelImageView.setImageBitmap(modelBitmap);

			
			// Tapping either thumbnail opens AddingCustomFaceActivity with both current paths;
			// onResume then reads any new path from preferences.
			modelImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FaceSwapCustomResultActivity.this, AddingCustomFaceActivity.class);
		            intent.putExtra("model_path",modelPath);
					intent.putExtra("custom_path",customPath);
					startActivity(intent);
				}
				
			});
						
			customImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FaceSwapCustomResultActivity.this, AddingCustomFaceActivity.class);
		            intent.putExtra("model_path",modelPath);
					intent.putExtra("custom_path",customPath);
					startActivity(intent);
				}
				
			});
	        
			mainHandler = new Handler();
	        handlerThread = new HandlerThread("handlerThread");
	        handlerThread.start();
	        // Message 1 runs model detection and message 2 custom detection; both calls only start
	        // asynchronous detection, so the two can be in flight at once.
	        workHandler = new Handler(handlerThread.getLooper()) {
	            @Override
	            public void handleMessage(Message inputMessage) {
		        		switch (inputMessage.what) {
		                case 1:
		                	detectModelFace(modelBitmap);
		                    break;
		                case 2:
	                    	if(!customFallback) {
	                        	detectCustomFace(scaledCustomBitmap);
	                        }else{
	                        	detectCustomFace(modelBitmap);
	                    	}
	                        break;
		        		}
	            }
	        };
	        // Queued in this order on one thread, so model detection is always started before
	        // custom detection.
	        Message load1 = Message.obtain();
	        load1.what = 1;
	        workHandler.sendMessage(load1);
	        Message load2 = Message.obtain();
	        load2.what = 2;
	        workHandler.sendMessage(load2);


			this.getWindow().setBackgroundDrawable(null);
		}catch (Exception e){
			finish();
			ToastUtils.makeText(FaceSwapCustomResultActivity.this, R.string.error , Toast.LENGTH_SHORT).show();
        }


	}
	
	/**
	 * Same exit as onBackPressed, but without the check for a running swap.
	 */
	public void back(View v){
		LocalBroadcastManager.getInstance(FaceSwapCustomResultActivity.this).sendBroadcast(new Intent("close_animation"));

		FaceSwapCustomResultActivity.this.finish();
		FaceSwapCustomResultActivity.this.overridePendingTransition(0, R.anim.activity_out);
	}

	/**
	 * Does nothing until a swap has produced resultBitmap. Any exception thrown here ends the call
	 * without a message.
	 */
	public void save(View v) {
        try {
            if (this.resultBitmap != null) {
                if (AppConfig.isCameraFolderEnabled()) {
                    // File name follows the pattern IMG_yyyyMMdd_HHmmss.jpg, under DCIM/Camera or
                    // DCIM/BeditorCam depending on AppConfig.
                    this.savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
                } else {
                    this.savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "BeditorCam" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
                }
                // When the dialog has been turned off, the stored quality and format are reused;
                // if either is missing the dialog is shown after all.
                if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("faceswap_save_dialog_need_show", true)) {
                    String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("faceswap_save_quality_without_show_save_dialog", null);
                    String filetype = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("faceswap_save_format_without_show_save_dialog", null);
                    if (filetype == null || quality == null) {
                        showSaveDialog();
                        return;
                    }
                    ArrayList<SaveSize> qualities = SaveSizeUtils.getSaveSizes(getResources(), this.resultBitmap.getWidth(), this.resultBitmap.getHeight());
                    // The dialog is built with the stored choices and confirmed in code, so onSave
                    // runs without the user seeing it when a confirm button exists.
                    SaveDialog pd = new SaveDialog(this, quality, filetype, this.savePath, qualities, new SaveCallback() {
                        @Override
                        public final void onSave(SaveOption config, boolean isNotShowAgain) {
                            FaceSwapCustomResultActivity.this.saveSettings = config;
                            // A previous SaveTask is cancelled before a new one starts, so only
                            // the latest request reports its result.
                            if (FaceSwapCustomResultActivity.this.scaleResultBitmap()) {
                                if (FaceSwapCustomResultActivity.this.saveTask != null) {
                                    FaceSwapCustomResultActivity.this.saveTask.cancel(true);
                                }
                                FaceSwapCustomResultActivity.this.saveTask = new SaveTask();
                                FaceSwapCustomResultActivity.this.saveTask.execute(new Bitmap[]{FaceSwapCustomResultActivity.this.scaledResultBitmap});
                                return;
                            }
                            ToastUtils.makeText(FaceSwapCustomResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public final void onError() {
                            ToastUtils.makeText(FaceSwapCustomResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    if (pd.confirmButton != null) {
                        pd.confirmButton.performClick();
                    } else {
                        // Without a confirm button there is nothing to click, so the dialog is
                        // shown for the user instead.
                        pd.showDialog();
                    }
                } else {
                    showSaveDialog();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts from "Original" size and ".jpg" format and offers sizes derived from resultBitmap's
     * dimensions.
     */
    private void showSaveDialog() {
        SaveDialog pd = new SaveDialog(this, "Original", ".jpg", this.savePath, SaveSizeUtils.getSaveSizes(getResources(), this.resultBitmap.getWidth(), this.resultBitmap.getHeight()), new SaveCallback() {
            @Override
            public final void onSave(SaveOption config, boolean isNotShowAgain) {
                // When the callback's flag is false, the dialog is switched off for later saves
                // and the chosen quality name and format are stored for save to reuse.
                if (!isNotShowAgain) {
                    PreferenceManager.getDefaultSharedPreferences(FaceSwapCustomResultActivity.this.getApplicationContext()).edit().putBoolean("faceswap_save_dialog_need_show", false).apply();
                    String quality = SaveSizeUtils.getQualityName(config);
                    PreferenceManager.getDefaultSharedPreferences(FaceSwapCustomResultActivity.this.getApplicationContext()).edit().putString("faceswap_save_quality_without_show_save_dialog", quality).putString("faceswap_save_format_without_show_save_dialog", config.format).apply();
                }
                FaceSwapCustomResultActivity.this.saveSettings = config;
                if (FaceSwapCustomResultActivity.this.scaleResultBitmap()) {
                    if (FaceSwapCustomResultActivity.this.saveTask != null) {
                        FaceSwapCustomResultActivity.this.saveTask.cancel(true);
                    }
                    FaceSwapCustomResultActivity.this.saveTask = new SaveTask();
                    FaceSwapCustomResultActivity.this.saveTask.execute(new Bitmap[]{FaceSwapCustomResultActivity.this.scaledResultBitmap});
                    return;
                }
                ToastUtils.makeText(FaceSwapCustomResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public final void onError() {
                ToastUtils.makeText(FaceSwapCustomResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        pd.showDialog();
    }

    /**
     * Returns false when no options were chosen, when the option has no size, or when building the
     * copy throws or runs out of memory. Both axes use the width ratio: a 2000x1500 result with
     * target width 1000 gives scale 0.5 and a 1000x750 copy.
     */
    final boolean scaleResultBitmap() {
        if (this.saveSettings == null) {
            return false;
        }
        SaveSize size = this.saveSettings.size;
        if (size != null) {
            int targetWidth = size.width;
            try {
                int oldWidth = this.resultBitmap.getWidth();
                int oldHeight = this.resultBitmap.getHeight();
                float scale = targetWidth * 1.0f / oldWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // The scaled bitmap is saved; resultBitmap stays, so a later save starts from the
                // swap output again.
                this.scaledResultBitmap = Bitmap.createBitmap(this.resultBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
                return true;
            } catch (Exception e) {
            } catch (OutOfMemoryError e2) {
            }
        }
        return false;
    }

    /**
     * Deletes any existing file at the path first, then writes JPEG at quality 100. Returns false
     * for a null or recycled bitmap or any exception while writing.
     */
    public static boolean saveJpeg(Bitmap bmp, String picName) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        File file = new File(picName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same flow as saveJpeg; PNG compression is lossless, so the quality of 100 has no effect.
     */
    public static boolean savePng(Bitmap bmp, String picName) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        File file = new File(picName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a LoadingDialog while the scaled bitmap is written off the UI thread, then reports
     * success or failure with a toast.
     */
    final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
        private Dialog progressDialog;

        SaveTask() {
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new LoadingDialog(FaceSwapCustomResultActivity.this);
            this.progressDialog.show();
        }

        protected final Boolean doInBackground(Bitmap... arg0) {
            return saveImage(arg0);
        }

        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            // The toast is posted 200 ms after the dialog is dismissed.
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    if (result == null || !result.booleanValue()) {
                        ToastUtils.makeText(FaceSwapCustomResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeText(FaceSwapCustomResultActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                    }
                }
            }, 200);
        }

        /**
         * Fails without writing when no path or no save options exist. Any exception or
         * out-of-memory error also yields false rather than propagating.
         */
        private Boolean saveImage(Bitmap... paramVarArgs) {
            if (TextUtils.isEmpty(FaceSwapCustomResultActivity.this.savePath)) {
                return Boolean.valueOf(false);
            }
            if (FaceSwapCustomResultActivity.this.saveSettings == null) {
                return Boolean.valueOf(false);
            }
            try {
                // Creates the DCIM subfolder if it is missing; a null parent would throw and be
                // caught as a failure.
                new File(FaceSwapCustomResultActivity.this.savePath).getParentFile().mkdirs();
                String format = FaceSwapCustomResultActivity.this.saveSettings.format;
                if (".png".equals(format)) {
                    // Replaces every ".jpg" in the path and stores the new path back in savePath;
                    // formats other than ".png" and ".jpg" are rejected.
                    FaceSwapCustomResultActivity.this.savePath = FaceSwapCustomResultActivity.this.savePath.replace(".jpg", ".png");
                    return Boolean.valueOf(FaceSwapCustomResultActivity.savePng(paramVarArgs[0], FaceSwapCustomResultActivity.this.savePath));
                } else if (".jpg".equals(format)) {
                    return Boolean.valueOf(FaceSwapCustomResultActivity.saveJpeg(paramVarArgs[0], FaceSwapCustomResultActivity.this.savePath));
                } else {
                    return Boolean.valueOf(false);
                }
            } catch (Exception e) {
                return Boolean.valueOf(false);
            } catch (OutOfMemoryError e2) {
                return Boolean.valueOf(false);
            }
        }
    }

	/**
	 * Called from the detection callbacks; it needs both bitmaps. Index 0 of the pair from
	 * BitmapUtils.alignPair comes from the custom image and index 1 from the model, matching the
	 * argument order.
	 */
	public void mlkit_swap_Face(){
		if(scaledCustomBitmap!= null && modelBitmap!=null){
			Bitmap[] orientendBitmaps = BitmapUtils.alignPair(scaledCustomBitmap,modelBitmap);
			// The runnable runs after 500 ms on the worker thread, so the screen keeps drawing; its
			// results reach the views through runOnUiThread.
			workHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Each counter starts at 90 and gains 90 per miss on its image. Trace for the
					// custom side: a first miss rotates 90 degrees and sets 180, a second rotates
					// to 180 and sets 270, a third sets 360 and the loop gives up.
					int custom_cnt = 90;
					int model_cnt = 90;
					FaceSwap.fsStatus success = FaceSwap.fsStatus.FACE_NOT_FOUND_IMAGE1;
							while(success != FaceSwap.fsStatus.FACE_SWAP_OK) {
								try {
									// outputBitmap is copied into resultBitmap on every attempt,
									// whatever the status.
									success = faceSwap.swapFaces(orientendBitmaps[0], orientendBitmaps[1], customLandmarks, modelLandmarks);
									resultBitmap = faceSwap.outputBitmap;
								} catch (java.lang.NullPointerException ex) {
									// A null pointer inside the swap counts as a hard failure and
									// ends the loop.
									success = FaceSwap.fsStatus.FACE_SWAP_NOK;
								}

								// Rotate the image whose face was not found by 90 degrees and retry
								switch (success) {
									case FACE_NOT_FOUND_IMAGE1:
										orientendBitmaps[0] = BitmapUtils.rotateBitmap(orientendBitmaps[0], 90);
										// After each rotation the pair is passed through alignPair
										// again, and both slots are replaced with its result.
										Bitmap[] tmp1 = BitmapUtils.alignPair(orientendBitmaps[0], orientendBitmaps[1]);
										orientendBitmaps[0] = tmp1[0];
										orientendBitmaps[1] = tmp1[1];
										custom_cnt += 90;
										if (custom_cnt == 360) {
											success = FaceSwap.fsStatus.FACE_SWAP_NOK;
										}
										break;

									case FACE_NOT_FOUND_IMAGE2:
										orientendBitmaps[1] = BitmapUtils.rotateBitmap(orientendBitmaps[1], 90);
										Bitmap[] tmp2 =  BitmapUtils.alignPair(orientendBitmaps[0], orientendBitmaps[1]);
										orientendBitmaps[0] = tmp2[0];
										orientendBitmaps[1] = tmp2[1];
										model_cnt += 90;
										if (model_cnt == 360) {
											success = FaceSwap.fsStatus.FACE_SWAP_NOK;
										}
										break;

									// Too few landmarks on either side is not retried, since
									// rotating would not change the stored landmark lists.
									case FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE1:
										success = FaceSwap.fsStatus.FACE_SWAP_NOK;
										break;

									case FACE_SWAP_INSUFFICIENT_LANDMARKS_IMAGE2:
										success = FaceSwap.fsStatus.FACE_SWAP_NOK;
										break;

									default:
										break;
								}
								// FACE_SWAP_OK ends the loop through the while condition; NOK
								// breaks out here.
								if (success == FaceSwap.fsStatus.FACE_SWAP_NOK) {
									break;
								}
							}

					// On failure the model image stands in for the result and the smoothing
					// controls stay hidden.
					if (success == FaceSwap.fsStatus.FACE_SWAP_NOK) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								smoothBlurLayout.setVisibility(View.GONE);
								resultImageView.setImageBitmap(modelBitmap);
								loadingOverlay.setVisibility(View.GONE);
								ToastUtils.makeText(FaceSwapCustomResultActivity.this, getResources().getString(R.string.err_could_not_swap_x), Toast.LENGTH_SHORT).show();
							}
						});
					}
					if (success == FaceSwap.fsStatus.FACE_SWAP_OK) {
						// Undo the rotation applied to the model image
						if(model_cnt == 180){
							resultBitmap=  BitmapUtils.rotateBitmap(resultBitmap,270);
						}
						if(model_cnt==270){
							resultBitmap = BitmapUtils.rotateBitmap(resultBitmap,180);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(resultBitmap!=null){
									smoothBlurLayout.setVisibility(View.VISIBLE);
									// The unsmoothed copy is taken before applySmooth so every
									// smoothing pass has the same base.
									originalResultBitmap = Bitmap.createBitmap(resultBitmap);
									resultImageView.setImageBitmap(resultBitmap);
									loadingOverlay.setVisibility(View.GONE);
									applySmooth();
								}
							}
						});
					}
				}
			}, 500);
		}
	}

	/**
	 * Runs on the UI thread, from the seekbar listener and after a successful swap.
	 * originalResultBitmap must already be set, since both branches read it.
	 */
	protected final void applySmooth() {
		if ((this.smoothTask != null) && (!this.smoothTask.isCancelled())) {
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an outdated pass
			// never overwrites resultBitmap.
			this.smoothTask.cancel(true);
		}

		// Slider progress is scaled by 5 for the smoothing level. Example: progress 50 gives 250;
		// progress 0 skips smoothing, restores the unsmoothed image and closes a cancelled pass's
		// loading dialog.
		this.smoothAmount = (this.smoothSeekBar.getProgress() * 5);
		if (this.smoothAmount == 0)
		{
			this.resultBitmap = Bitmap.createBitmap(this.originalResultBitmap);
			this.resultImageView.setImageBitmap(this.originalResultBitmap);
			this.loadingOverlay.setVisibility(View.GONE);
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
			return;
		}
		// The level is passed as a float; the Integer argument to execute is not read by
		// doInBackground.
		this.smoothTask = new SmoothTask(this.smoothAmount);
		this.smoothTask.execute(new Integer[] { Integer.valueOf(0) });
	}

	/**
	 * Builds a smoothed copy of originalResultBitmap in the background and, on completion, makes
	 * it the shown and saved resultBitmap.
	 */
	final class SmoothTask extends AsyncTask<Object, Object, Object> {
        private float smoothLevel;

        public SmoothTask(float paramInt){
            this.smoothLevel = paramInt;
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            // Shown only if not already showing, so passes that replace each other share one
            // dialog, which the last one to finish dismisses.
            if ((FaceSwapCustomResultActivity.this.loadingDialog != null) &&
                    (!FaceSwapCustomResultActivity.this.loadingDialog.isShowing())) {
                FaceSwapCustomResultActivity.this.loadingDialog.show();
            }
        }

        protected final Object doInBackground(Object[] params) {
            return smoothBitmap();
        }

        protected final void onProgressUpdate(Object[] progress) {
            super.onProgressUpdate(progress);
        }

        protected final void onPostExecute(Object result) {
            Bitmap result2 = (Bitmap)result;
            super.onPostExecute(result2);
            FaceSwapCustomResultActivity.this.resultBitmap = result2;
            FaceSwapCustomResultActivity.this.resultImageView.setImageBitmap(FaceSwapCustomResultActivity.this.resultBitmap);
            if (FaceSwapCustomResultActivity.this.loadingDialog != null) {
                FaceSwapCustomResultActivity.this.loadingDialog.dismiss();
            }
        }

        /**
         * handleSmooth changes the bitmap in place, so it gets a mutable ARGB_8888 copy and
         * originalResultBitmap stays untouched. On an exception or out-of-memory error the
         * unsmoothed original is returned and shown instead.
         */
        private Bitmap smoothBitmap() {
            try {
                Bitmap smoothBitmap;
                Bitmap copy = Bitmap.createBitmap(Bitmap.createBitmap(FaceSwapCustomResultActivity.this.originalResultBitmap).copy(Bitmap.Config.ARGB_8888, true));
                PhotoProcessing.handleSmooth(copy, this.smoothLevel);
                smoothBitmap = copy;
                return smoothBitmap;
            } catch (Exception e) {
                return FaceSwapCustomResultActivity.this.originalResultBitmap;
            } catch (OutOfMemoryError e2) {
                return FaceSwapCustomResultActivity.this.originalResultBitmap;
            }
        }
    }

    /**
     * Runs on the worker thread for message 1; a null bitmap does nothing, leaving the loading
     * overlay up.
     */
    private void detectModelFace(Bitmap bitmap) {
        if (bitmap != null) {
            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
            // One detector is shared by both detect methods and built on first use, in fast mode
            // with all contours enabled, which the ALL_POINTS contour read below needs.
            if (this.faceDetector == null) {
                FirebaseVisionFaceDetectorOptions.Builder builder = new FirebaseVisionFaceDetectorOptions.Builder();
                builder.setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST);
                builder.setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS);
                FirebaseVisionFaceDetectorOptions options = builder.build();
                this.faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);
            }
            // Listeners added without an executor run on the main thread, so the landmark lists
            // are cleared and filled there.
            this.faceDetector.detectInImage(image).addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionFace>>() {
                @Override
                public void onSuccess(List<FirebaseVisionFace> faces) {
                    modelLandmarks.clear();
                    if (!faces.isEmpty()) {
                        for (FirebaseVisionPoint point : faces.get(0).getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints()) {
                            modelLandmarks.add(new Landmark(point.getX(), point.getY()));
                        }
                    }
                    // The swap starts from whichever detection finishes second: each callback
                    // refills only its own list (the first face's points) and starts the swap only
                    // if the other list already holds a face's points; with no face here it starts it
                    // at once, and the swap reports the missing face.
                    if (!customLandmarks.isEmpty() || faces.isEmpty()) {
                        mlkit_swap_Face();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Clearing the detector makes the next detection build a new one; the overlay
                    // is hidden so the screen can be left.
                    faceDetector = null;
                    loadingOverlay.setVisibility(View.GONE);
                    ToastUtils.makeText(FaceSwapCustomResultActivity.this, getResources().getString(R.string.err_could_not_swap_x), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Mirror of detectModelFace for message 2, filling customLandmarks and starting the swap once
     * modelLandmarks holds points.
     */
    private void detectCustomFace(Bitmap bitmap) {
        if (bitmap != null) {
            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
            if (this.faceDetector == null) {
                FirebaseVisionFaceDetectorOptions.Builder builder = new FirebaseVisionFaceDetectorOptions.Builder();
                builder.setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST);
                builder.setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS);
                FirebaseVisionFaceDetectorOptions options = builder.build();
                this.faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);
            }
            this.faceDetector.detectInImage(image).addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionFace>>() {
                @Override
                public void onSuccess(List<FirebaseVisionFace> faces) {
                    customLandmarks.clear();
                    if (!faces.isEmpty()) {
                        for (FirebaseVisionPoint point : faces.get(0).getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints()) {
                            customLandmarks.add(new Landmark(point.getX(), point.getY()));
                        }
                    }
                    if (!modelLandmarks.isEmpty() || faces.isEmpty()) {
                        mlkit_swap_Face();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    faceDetector = null;
                    loadingOverlay.setVisibility(View.GONE);
                    ToastUtils.makeText(FaceSwapCustomResultActivity.this, getResources().getString(R.string.err_could_not_swap_x), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Stops the worker thread so no queued detection or swap runs after the screen is gone,
        // and waits for a running swap before the bitmaps below are recycled.
        if (!(this.handlerThread == null || this.workHandler == null)) {
            this.handlerThread.quit();
            this.workHandler.removeCallbacks(null);
            try {
                this.handlerThread.join();
            } catch (InterruptedException e) {
            }
        }
        // Recycled only after the worker thread has been joined, so a running swap no longer reads
        // them.
        if (!(this.scaledCustomBitmap == null || this.scaledCustomBitmap.isRecycled())) {
            this.scaledCustomBitmap.recycle();
            this.scaledCustomBitmap = null;
        }
        if (!(this.modelBitmap == null || this.modelBitmap.isRecycled())) {
            this.modelBitmap.recycle();
            this.modelBitmap = null;
        }
        if (!(this.resultBitmap == null || this.resultBitmap.isRecycled())) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
        }
        if (!(this.originalResultBitmap == null || this.originalResultBitmap.isRecycled())) {
            this.originalResultBitmap.recycle();
            this.originalResultBitmap = null;
        }
        if (this.faceSwap != null) {
            // faceSwap is told to stop after the bitmaps it may have used are recycled.
            this.faceSwap.stop();
        }
        super.onDestroy();
        if (this.finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
        }
        if (this.smoothTask != null) {
            this.smoothTask.cancel(true);
            this.smoothTask = null;
        }
        if (this.loadingOverlay != null) {
            this.loadingOverlay.setVisibility(View.GONE);
        }
        // The listener is removed first so that setting progress to 0 does not start applySmooth
        // on recycled bitmaps.
        if (this.smoothSeekBar != null) {
            this.smoothSeekBar.setOnSeekBarChangeListener(null);
            this.smoothSeekBar.setProgress(0);
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

	
	@Override
	public void onResume() {
		super.onResume();
		// A stored path means a new image was picked while this screen was hidden. Only one is
		// handled per resume, the model first. A new model rescales the custom image too, so both
		// sides are detected again; a new custom image is detected alone.
		String img_model_path = PreferenceManager.getDefaultSharedPreferences(this).getString("model_image_path", null);
		String img_custom_path = PreferenceManager.getDefaultSharedPreferences(this).getString("custom_image_path", null);
		if(img_model_path!= null){
			modelBitmap = BitmapFactory.decodeFile(img_model_path);
			if (img_model_path.contains(getExternalFilesDir(null).getAbsolutePath()+ File.separator+"Pictures")){
				com.blankj.utilcode.util.FileUtils.deleteFile(img_model_path);
			}

			// A new model rescales the already stretched custom bitmap to the new size: a
			// 1000x1000 custom copy becomes 800x1200 for an 800x1200 model. With customFallback
			// set, this stays a copy of the old model while message 2 detects on the new
			// modelBitmap.
			scaledCustomBitmap = Bitmap.createScaledBitmap(scaledCustomBitmap, modelBitmap.getWidth(), modelBitmap.getHeight(), true);
			modelImageView.setImageBitmap(modelBitmap);
			loadingOverlay.setVisibility(View.VISIBLE);
			modelLandmarks.clear();
			customLandmarks.clear();
			Message load1 = Message.obtain();
			load1.what = 1;
			workHandler.sendMessage(load1);
			// An empty message with what 2 is handled the same as the message built in onCreate.
			workHandler.sendEmptyMessage(2);
		}else if(img_custom_path!=null){
			Bitmap rawBitmap = BitmapFactory.decodeFile(img_custom_path);
			if (img_custom_path.contains(getExternalFilesDir(null).getAbsolutePath()+ File.separator+"Pictures")){
				com.blankj.utilcode.util.FileUtils.deleteFile(img_custom_path);
			}
			// A path that can't be decoded falls back to a copy of the current model, as in
			// onCreate.
			scaledCustomBitmap = rawBitmap == null ? null : Bitmap.createScaledBitmap(rawBitmap, modelBitmap.getWidth(), modelBitmap.getHeight(), true);

			if(scaledCustomBitmap == null){
				customFallback = true;
				scaledCustomBitmap = Bitmap.createBitmap(modelBitmap);
				customImageView.setImageBitmap(scaledCustomBitmap);
			}else{
				customFallback = false;
				customImageView.setImageBitmap(rawBitmap);
			}
            loadingOverlay.setVisibility(View.VISIBLE);
			Message load2 = Message.obtain();
			load2.what = 2;
			workHandler.sendMessage(load2);

		}

		// Writing null removes each key, so a picked path is consumed on this resume only and
		// later resumes do not rerun detection.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("model_image_path", null).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("custom_image_path", null).apply();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * While the loading overlay is visible, leaving is refused with a "Please wait" toast;
	 * otherwise the screen broadcasts "close_animation" and finishes with the exit animation.
	 */
	@Override
	public void onBackPressed() {
		if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE) {
			ToastUtils.makeText(FaceSwapCustomResultActivity.this, "Please wait", Toast.LENGTH_SHORT).show();
			return;
		}else{
			LocalBroadcastManager.getInstance(FaceSwapCustomResultActivity.this).sendBroadcast(new Intent("close_animation"));
			FaceSwapCustomResultActivity.this.finish();
			FaceSwapCustomResultActivity.this.overridePendingTransition(0, R.anim.activity_out);

		}
	}
	
}

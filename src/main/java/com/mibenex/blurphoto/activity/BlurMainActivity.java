/*
 * Loads the image whose path arrives in the launch intent on a background task, shows it in a
 * paint-blur view inside a zoomable gesture layout, and lets the user paint blur, erase, undo,
 * redo, magnify or reset it from a bottom bar. One shared click listener routes every tool and
 * button click, and switches icons, text colours and visible panels. Saving runs in a fixed order:
 * the save dialog, or stored choices, set saveOption, then startSaving renders the full image to a
 * bitmap, scales it to the chosen size and hands it to a background task. That task writes the
 * file, restores the view's on-screen rect and opens the share screen. A local broadcast with
 * action "receiver_finish" closes the activity.
 */
package com.mibenex.blurphoto.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.ExitHelper;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveOption;
import com.base.common.save.SaveSize;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;
import com.base.common.media.MediaFileUtils;
import com.base.common.util.FileUtils;
import com.base.common.utils.SaveSizeUtils;
import com.base.common.utils.ScreenUtils;
import com.mibenex.blurphoto.R;
import com.mibenex.blurphoto.popup.MorePopup;
import com.mibenex.blurphoto.view.PaintBlurView;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.progress.loading.LoadingDialog;
import com.progress.loading.rotate.RotateLoading;

import loader.BitmapLoader;

import java.util.ArrayList;

/**
 * Works with shared state kept on PaintBlurView: strokes, grid cells, undo lists and counters, and
 * the bounds and savedRect pair. These fields are read and changed directly from the click
 * listener and the save path.
 */
public class BlurMainActivity extends BaseActivity {
	
	/**
	 * centerLayout, undoRedoLayout and undoLayout are made visible whenever the blur or eraser tab
	 * is chosen. blurLayout and eraserLayout replace each other as the visible panel.
	 */
	private LinearLayout undoLayout,redoLayout,undoRedoLayout,centerLayout;
	private LinearLayout eraserLayout,blurLayout;
    private ImageView  paintWidthButton,eraseButton,cleanButton,moreButton,saveButton, magnifyIcon;
    public FrameLayout saveContainer;
    private LinearLayout eraserBottomLayout,blurBottomLayout,moreBottomLayout,magnifyBottomLayout;
    private TextView blurText,eraserText, magnifyText,moreText;
    TextView blurSizeText,blurPowerText,eraserSizeText;
    /**
     * Both bars drive the same stroke width on paintBlurView, so whichever bar moved last sets the
     * width for painting and erasing alike.
     */
    SeekBar eraserSeekBar,paintWidthSeekBar;
    private SeekBar blurSeekBar;
    
    /**
     * Intent extra key under which start() passes the image path and onCreate reads it back; the
     * key's text is the same as the field name.
     */
    public static String paintBlurPath = "paintBlurPath";
    /**
     * Source image path, read once in onCreate. It is used both to load the picture and to work
     * out the size choices offered by the save dialog.
     */
    String imagePath;
    /**
     * Created in onCreate and shown only for the length of a save; startSaving shows it and
     * SaveTask.onPostExecute or a failed capture dismisses it.
     */
    Dialog progressDialog;
    private RotateLoading loadingView;
    public GestureFrameLayout gestureFrameLayout;
    public PaintBlurView paintBlurView;

    public ImageView loadButton;
    /**
     * Holds the running load so that onDestroy can cancel it and so that a new load first cancels
     * any previous one.
     */
    LoadTask loadTask;

    /**
     * Also works as a flag: non-null means finishReceiver is registered, and onDestroy nulls it
     * after unregistering.
     */
    private IntentFilter finishFilter;
    private FinishReceiver finishReceiver;
    /**
     * Rejects a null or empty path with a toast and never opens the screen in that case. Otherwise
     * it launches for a result with request code 18 and then stores false under
     * "blur_paint_to_camera" in the default preferences.
     */
    public static void start(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, BlurMainActivity.class);
        intent.putExtra(paintBlurPath, path);
        activity.startActivityForResult(intent, 18);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("blur_paint_to_camera", false).apply();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup sits in one try block: any exception finishes the activity and shows the error
        // toast instead of leaving a half-built screen.
        try {
            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.activity_blurmainactivity);
            
            finishFilter = new IntentFilter("receiver_finish");
            finishReceiver = new FinishReceiver();
            // Registered for the activity's whole lifetime; the matching unregister is in
            // onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, finishFilter);
            
            // Paired with ScreenUtils.markEnd at the end of this block, so the two calls bracket
            // the whole setup.
            ScreenUtils.markStart(this);
            
            loadingView = (RotateLoading) findViewById(R.id.loading_image);
            gestureFrameLayout = (GestureFrameLayout) findViewById(R.id.paint_gestureView);
            paintBlurView = (PaintBlurView) findViewById(R.id.iv_content);
            // The view gets the gesture layout so that painting and zooming can work together on
            // the same image.
            paintBlurView.setPaintBlurViewGesture(gestureFrameLayout);
            paintBlurView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_UP is passed on to the gesture layout's controller (the layout
                    // itself would hand it back here). Returning false lets the view paint.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        gestureFrameLayout.getController().onTouch(gestureFrameLayout, event);
                    }
                    return false;
                }
            });
            blurBottomLayout = (LinearLayout)findViewById(R.id.ll_blur_bottom);
            blurBottomLayout.setOnClickListener(clickListener);
            eraserBottomLayout = (LinearLayout)findViewById(R.id.ll_eraser_bottom);
            eraserBottomLayout.setOnClickListener(clickListener);
            moreBottomLayout = (LinearLayout)findViewById(R.id.ll_more_bottom);
            moreBottomLayout.setOnClickListener(clickListener);
            magnifyBottomLayout = (LinearLayout)findViewById(R.id.ll_magnify_bottom);
            magnifyBottomLayout.setOnClickListener(clickListener);
            magnifyIcon = (ImageView) findViewById(R.id.bt_magnify);
            magnifyText = (TextView) findViewById(R.id.tv_magnify);
            saveContainer = (FrameLayout) findViewById(R.id.ll_select_save);
            blurText = (TextView) findViewById(R.id.tv_blur);
            eraserText = (TextView) findViewById(R.id.tv_eraser);
            moreText = (TextView) findViewById(R.id.tv_more);
            blurSizeText = (TextView) findViewById(R.id.tv_blur_size);
            blurPowerText = (TextView) findViewById(R.id.tv_blur_power);
            eraserSizeText = (TextView) findViewById(R.id.tv_eraser_size);
            
            loadButton = (ImageView) findViewById(R.id.bt_load);
            cleanButton = (ImageView) findViewById(R.id.iv_clean);
            saveButton = (ImageView) findViewById(R.id.iv_save);
            moreButton = (ImageView) findViewById(R.id.bt_more);
            eraseButton = (ImageView) findViewById(R.id.bt_erase);
            paintWidthButton = (ImageView) findViewById(R.id.bt_paintwidth);
            
            loadButton.setOnClickListener(clickListener);
            cleanButton.setOnClickListener(clickListener);
            saveButton.setOnClickListener(clickListener);
            
            blurLayout = (LinearLayout)findViewById(R.id.ll_blur);
            blurLayout.setOnClickListener(clickListener);
            // On finger-up inside the blur panel, the blur tab is clicked in code, so that
            // touching the panel re-selects blur mode. Returning false leaves the event to the
            // panel's own handling.
            blurLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        blurBottomLayout.performClick();
                    }
                    return false;
                }
            });
            eraserLayout = (LinearLayout)findViewById(R.id.ll_eraser);
            eraserLayout.setOnClickListener(clickListener);

            undoRedoLayout = (LinearLayout)findViewById(R.id.ll_undo_redo);
            undoRedoLayout.setOnClickListener(clickListener);
            redoLayout = (LinearLayout)findViewById(R.id.ll_redo);
            redoLayout.setOnClickListener(clickListener);

            undoLayout = (LinearLayout)findViewById(R.id.ll_undo);
            undoLayout.setOnClickListener(clickListener);

            centerLayout = (LinearLayout)findViewById(R.id.ll_center);

            eraserSeekBar = (SeekBar)findViewById(R.id.sb_eraser);
            // These starting positions are set before any listener is attached, so they only place
            // the thumbs. The view keeps its own starting width and radius until a bar is moved.
            eraserSeekBar.setProgress(50);
            blurSeekBar = (SeekBar)findViewById(R.id.sb_set_blur);
            blurSeekBar.setProgress(27);
            paintWidthSeekBar = (SeekBar)findViewById(R.id.sb_setPaintWidth);
            paintWidthSeekBar.setProgress(50);
            eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Width is progress plus 40, so the thinnest stroke is 40; progress 0 gives 40
                    // and progress 50 gives 90.
                    paintBlurView.setStrokeWidth(progress + 40);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            paintWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same mapping as the eraser bar: progress 10 gives a stroke width of 50.
                    paintBlurView.setStrokeWidth(progress + 40);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Radius is (progress + 1) * 4, so progress 0 gives 4 and the starting value
                    // 27 gives 112. Every move also switches the effect back to BLUR.
                    paintBlurView.setBlurRadius((progress + 1) * 4);
                    paintBlurView.setEffect(PaintBlurView.Effect.BLUR);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The cast to LoadingDialog below depends on createLoadingDialog returning that type.
            progressDialog = BaseActivity.createLoadingDialog(this);
            // setAnchorView is posted so it runs from the view's message queue after onCreate has
            // finished, not during layout inflation.
            paintBlurView.post(new Runnable() {
                @Override
                public void run() {
                    ((LoadingDialog) progressDialog).setAnchorView(paintBlurView);
                }
            });
            imagePath = getIntent().getStringExtra(paintBlurPath);
            // A running load is cancelled before a new one starts, so only one task delivers a
            // bitmap to the view.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new LoadTask();
            loadTask.execute(imagePath);
            // An output path exists from the start; the save button asks for a new one on every
            // save.
            outputPath = FileUtils.createOutputFile().getAbsolutePath();
            // While this flag is true, the back button exits without asking, so a freshly opened
            // image can be left at once.
            AppConfig.isSaved = true;
            ScreenUtils.markEnd();
        } catch (Exception e) {
    		finish();
    		ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
    	}
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public void onDestroy() {
    	// The loading dialog is dismissed first so that its window is not left attached to a
    	// destroyed activity.
    	if (progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    	super.onDestroy();
    	// Unregistering only when finishFilter is non-null makes this step run at most once.
    	if (finishFilter != null) {
    		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    		finishFilter = null;
    	}
        // Cancelling stops a pending load from touching views after the activity is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // The global flag is reset on the way out, so the next editor screen starts in the saved
        // state.
        AppConfig.isSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Exits through ExitHelper at once when the work counts as saved. Otherwise it asks first, and
     * only the exit button leaves; cancel, or the back key while the dialog is open, just closes
     * the dialog.
     */
    @Override
	public void onBackPressed() {
		if (AppConfig.isSaved) {
			ExitHelper.exit(this);
		} else {
			View view = View.inflate(this, R.layout.dialog_exit, null);
			TextView exitMsg = (TextView) view.findViewById(R.id.exit_msg);
			TextView noBtn = (TextView) view.findViewById(R.id.cancel);
			TextView yesBtn = (TextView) view.findViewById(R.id.exit);
			exitMsg.setText(R.string.exit_or_save);

			final Dialog dialog = new Dialog(BlurMainActivity.this);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			// The platform's title divider is looked up by name. If no such view exists the lookup
			// gives null and the step is skipped; otherwise the line is made transparent.
			View actionBarDivider = dialog.findViewById(getResources()
					.getIdentifier("android:id/titleDivider", null, null));
			if (actionBarDivider != null) {
				actionBarDivider.setBackgroundColor(Color.TRANSPARENT);
			}

			noBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			yesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					ExitHelper.exit(BlurMainActivity.this);
				}
			});
			
			try {
				// The dialog is shown before its window size is set, so the 330dp width and
				// vertical centring apply to a window that already exists. Any exception here is
				// swallowed and leaves no dialog.
				dialog.show();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER_VERTICAL;
				dialog.setCancelable(true);
				// Touches outside the dialog do not close it; the back key still does, because the
				// dialog is cancelable.
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setAttributes(params);
			} catch (Exception e) {
			}
		}
	}
    /**
     * Any result that is not RESULT_OK, or that comes without data, finishes this screen with the
     * exit animation, whatever the request code was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }
    }



    /**
     * Picks the action by comparing the clicked view with each stored view in turn. A view that
     * matches no branch does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(loadButton)) {
                // The load button behaves exactly like the back key, including the unsaved-work
                // prompt.
                BlurMainActivity.this.onBackPressed();
            } else if (v.equals(cleanButton)) {
            	// Asks for confirmation before a reset; only the yes button calls
            	// paintBlurView.clean(), and cancel closes the dialog with the painting unchanged.
            	View view = View.inflate(BlurMainActivity.this, R.layout.dialog_reset, null);
    			TextView exitMsg = (TextView) view.findViewById(R.id.reset_msg);
    			TextView noBtn = (TextView) view.findViewById(R.id.no);
    			TextView yesBtn = (TextView) view.findViewById(R.id.yes);
    			exitMsg.setText(R.string.reset_blur);

    			final Dialog dialog = new Dialog(BlurMainActivity.this);
    			dialog.setContentView(view);
    			dialog.getWindow().setBackgroundDrawableResource(
    					android.R.color.transparent);
    			View actionBarDivider = dialog.findViewById(getResources()
    					.getIdentifier("android:id/titleDivider", null, null));
    			if (actionBarDivider != null) {
    				actionBarDivider.setBackgroundColor(Color.TRANSPARENT);
    			}

    			noBtn.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog.cancel();
    				}
    			});

    			yesBtn.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					dialog.cancel();
    					paintBlurView.clean();
    				}
    			});
    			
    			try {
					dialog.show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					params.gravity = Gravity.CENTER_VERTICAL;
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setAttributes(params);
				} catch (Exception e) {
				
				}
            } else if (v.equals(saveButton)) {
                PreferenceManager.getDefaultSharedPreferences(BlurMainActivity.this).getBoolean("is_prime_month", false);
                // A new output path is made each time before either save route uses it, so a path
                // rewritten to .png by an earlier save is not reused.
                outputPath = FileUtils.createOutputFile().getAbsolutePath();
                // Defaults to true, so the first save always goes through the full dialog.
                // saveImage writes false once the user turns off "show again".
                final boolean needDialog = PreferenceManager.getDefaultSharedPreferences(BlurMainActivity.this.getApplicationContext()).getBoolean("blur_paint_save_dialog_need_show", true);
                if (!needDialog) {
                    try {
                        String savedQuality = PreferenceManager.getDefaultSharedPreferences(BlurMainActivity.this.getApplicationContext()).getString("blur_paint_save_quality_without_show_save_dialog", null);
                        String savedFormat = PreferenceManager.getDefaultSharedPreferences(BlurMainActivity.this.getApplicationContext()).getString("blur_paint_save_format_without_show_save_dialog", null);

                        // If either stored choice is missing, the full dialog is shown, as on a
                        // first save.
                        if (savedQuality == null || savedFormat == null) {
                            saveImage();
                        } else {
                            ArrayList<SaveSize> sizes = SaveSizeUtils.getSaveSizes(BlurMainActivity.this.getResources(), imagePath);
                            // The dialog is built from the stored quality name and format. Its
                            // callback only records the option and starts saving, and ignores
                            // showAgain, so the stored choices stay as they are.
                            final SaveDialog dialog = new SaveDialog(BlurMainActivity.this, savedQuality, savedFormat, outputPath, sizes, new SaveCallback() {
                                @Override
                                public void onSave(SaveOption option, boolean showAgain) {
                                    saveOption = option;
                                    startSaving();
                                }

                                @Override
                                public void onError() {
                                    ToastUtils.makeText(BlurMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            });

                            // saved settings exist: confirm the dialog straight away
                            if (dialog.confirmButton != null) {
                                dialog.confirmButton.performClick();
                            } else {
                                dialog.showDialog();
                            }
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError error) {
                    }
                } else {
                    try {
                        saveImage();
                    } catch (Exception e) {
                    } catch (OutOfMemoryError error) {
                    }
                }
            } else if (v.equals(moreBottomLayout)) {
            	// The popup object is made once and reused, and its window is built only on the
            	// first open. Later clicks while it is showing do not reopen it.
            	if (moreMenu == null) {
                    moreMenu = new MorePopup(BlurMainActivity.this);
                }
            	final MorePopup menu = moreMenu;
                View anchor = moreButton;
                if (menu.popupWindow == null || !menu.popupWindow.isShowing()) {
                    int[] pos = new int[2];
                    anchor.getLocationInWindow(pos);

                    if (menu.popupWindow == null) {

                        // Half the screen wide and 270dp tall. Being focusable, it takes key and
                        // touch focus while open, and outside touches dismiss it.
                        menu.popupWindow = new PopupWindow(menu.contentView, menu.screenWidth / 2, com.blankj.utilcode.util.SizeUtils.dp2px(270.0F), true);
                        // Measuring with unspecified sizes gives the content's natural height,
                        // which the placement below needs before anything is shown.
                        menu.contentView.measure(0, 0);
                        menu.popupWindow.setTouchable(true);
                        menu.popupWindow.setFocusable(true);
                        menu.popupWindow.setOutsideTouchable(true);
                        Drawable drawable = menu.context.getResources().getDrawable(R.drawable.more_dialog_background_big_black);
                        menu.popupWindow.setBackgroundDrawable(drawable);
                    }
                    // Places the popup above the button: y is the anchor's top, minus the content
                    // height, minus half the anchor height. An anchor at y 1800 with height 120
                    // and content 600 tall gives 1800 - 600 - 60 = 1140.
                    menu.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, pos[0], pos[1] - menu.contentView.getMeasuredHeight() - (anchor.getHeight() / 2));
                }
                // When the popup closes, the highlight goes back to the active tool. erasing true
                // is the state set by the blur tab through setErase(true), so it re-highlights
                // blur; otherwise it re-highlights the eraser.
                moreMenu.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (paintBlurView.erasing) {
                            eraseButton.setImageResource(R.drawable.ic_eraser);
                            paintWidthButton.setImageResource(R.drawable.ic_blur_select);
                            moreButton.setImageResource(R.drawable.ic_more);
                            blurText.setTextColor(0xffffb3a7);
                            eraserText.setTextColor(0xffffffff);
                            moreText.setTextColor(0xffffffff);
                        } else {
                            eraseButton.setImageResource(R.drawable.ic_eraser_select_blur);
                            moreButton.setImageResource(R.drawable.ic_more);
                            paintWidthButton.setImageResource(R.drawable.ic_blur);
                            eraserText.setTextColor(0xffffb3a7);
                            moreText.setTextColor(0xffffffff);
                            blurText.setTextColor(0xffffffff);
                        }
                    }
                });
                // While the popup is open, More is highlighted in the selection colour 0xffffb3a7
                // and the other two tabs are white.
                moreButton.setImageResource(R.drawable.ic_more_select);
                eraseButton.setImageResource(R.drawable.ic_eraser);
                paintWidthButton.setImageResource(R.drawable.ic_blur);
                moreText.setTextColor(0xffffb3a7);
                eraserText.setTextColor(0xffffffff);
                blurText.setTextColor(0xffffffff);
            } else if (v.equals(magnifyBottomLayout)) {
                // Toggles the magnifier and keeps the icon and text colour in step with
                // paintBlurView.magnifierEnabled.
                if (paintBlurView.magnifierEnabled) {
                    paintBlurView.setStartMagnifier(false);
                    magnifyIcon.setImageResource(R.drawable.ic_magnify);
                    magnifyText.setTextColor(0xffffffff);
                } else {
                    paintBlurView.setStartMagnifier(true);
                    magnifyIcon.setImageResource(R.drawable.ic_magnify_select);
                    magnifyText.setTextColor(0xffffb3a7);
                }
            } else if (v.equals(eraserBottomLayout)) {
                // The eraser tab passes false to setErase, the blur tab passes true. The line
                // paint turns green at half alpha, and the eraser panel replaces the blur panel.
                paintBlurView.setErase(false);
                paintBlurView.linePaint.setColor(0xFF00FF00);
                paintBlurView.linePaint.setAlpha(127);
                centerLayout.setVisibility(View.VISIBLE);
                undoRedoLayout.setVisibility(View.VISIBLE);
                undoLayout.setVisibility(View.VISIBLE);
                eraserLayout.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.GONE);
                eraseButton.setImageResource(R.drawable.ic_eraser_select_blur);
                moreButton.setImageResource(R.drawable.ic_more);
                paintWidthButton.setImageResource(R.drawable.ic_blur);
                eraserText.setTextColor(0xffffb3a7);
                moreText.setTextColor(0xffffffff);
                blurText.setTextColor(0xffffffff);
            } else if (v.equals(blurBottomLayout)) {
                paintBlurView.setErase(true);
                paintBlurView.linePaint.setColor(0x2298F2);
                // setAlpha must follow setColor, because setColor also replaces the alpha.
                // 0x2298F2 carries an alpha byte of 0, and 127 then makes the line about half
                // opaque.
                paintBlurView.linePaint.setAlpha(127);
                centerLayout.setVisibility(View.VISIBLE);
                undoRedoLayout.setVisibility(View.VISIBLE);
                undoLayout.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.VISIBLE);
                eraserLayout.setVisibility(View.GONE);
                eraseButton.setImageResource(R.drawable.ic_eraser);
                paintWidthButton.setImageResource(R.drawable.ic_blur_select);
                moreButton.setImageResource(R.drawable.ic_more);
                blurText.setTextColor(0xffffb3a7);
                eraserText.setTextColor(0xffffffff);
                moreText.setTextColor(0xffffffff);
            } else if (v.equals(undoLayout)) {
                // undo keeps at most 10 steps for redo
                if (paintBlurView.mode == PaintBlurView.Mode.PATH) {
                    PaintBlurView view = paintBlurView;
                    // Nothing happens on an empty stroke list, so the counter never rises without
                    // a stroke being moved.
                    if (view.strokes.size() > 0) {
                        if (view.undoneStrokes == null) {
                            // The undo list is created lazily on the first undo; redo checks for
                            // null before using it.
                            view.undoneStrokes = new ArrayList<>();
                        }
                        if (view.strokeUndoCount < 10) {
                            view.strokeUndoCount++;
                            view.undoneStrokes.add(view.strokes.get(view.strokes.size() - 1));
                            view.strokes.remove(view.strokes.get(view.strokes.size() - 1));
                            view.updatePathMosaic();
                            view.invalidate();
                        }
                    }
                } else if (paintBlurView.mode == PaintBlurView.Mode.GRID) {
                    // Grid mode keeps the same rule with its own list and counter, so path and
                    // grid undos are counted separately.
                    PaintBlurView view = paintBlurView;
                    if (view.gridCells.size() > 0) {
                        if (view.undoneCells == null) {
                            view.undoneCells = new ArrayList<>();
                        }
                        if (view.cellUndoCount < 10) {
                            view.cellUndoCount++;
                            view.undoneCells.add(view.gridCells.get(view.gridCells.size() - 1));
                            view.gridCells.remove(view.gridCells.get(view.gridCells.size() - 1));
                            view.updateGridMosaic();
                            view.invalidate();
                        }
                    }
                }
            } else if (v.equals(redoLayout)) {
            	// Redo takes the last undone item, which is the most recently undone, appends it
            	// back, and decrements the counter, giving one undo slot back. In modes other than
            	// path or grid, undo and redo do nothing.
            	if (paintBlurView.mode == PaintBlurView.Mode.PATH) {
                    PaintBlurView view = paintBlurView;
                    if (view.undoneStrokes != null && view.undoneStrokes.size() > 0) {
                        view.strokeUndoCount--;
                        view.strokes.add(view.undoneStrokes.get(view.undoneStrokes.size() - 1));
                        view.undoneStrokes.remove(view.undoneStrokes.size() - 1);
                        view.updatePathMosaic();
                        view.invalidate();
                    }
                } else if (paintBlurView.mode == PaintBlurView.Mode.GRID) {
                    PaintBlurView view = paintBlurView;
                    if (view.undoneCells != null && view.undoneCells.size() > 0) {
                        view.cellUndoCount--;
                        view.gridCells.add(view.undoneCells.get(view.undoneCells.size() - 1));
                        view.undoneCells.remove(view.undoneCells.size() - 1);
                        view.updateGridMosaic();
                        view.invalidate();
                    }
                }
            }
        }
    };
    
    /**
     * Shared with SaveTask, which may change the extension; the share screen receives whatever
     * path is stored here once the write finishes.
     */
    private String outputPath;
    private MorePopup moreMenu;
    /**
     * Set by a save dialog callback and cleared at the end of every SaveTask. captureBitmap and
     * SaveTask both return false while it is null.
     */
    SaveOption saveOption;
    
    /**
     * The dialog opens with "Original" and ".jpg" preselected. If the user turns off showing it
     * again, the chosen quality name and format are stored, so later saves take the no-dialog
     * route in the click listener.
     */
    private void saveImage() {
        ArrayList<SaveSize> sizes = SaveSizeUtils.getSaveSizes(getResources(), imagePath);
        new SaveDialog(BlurMainActivity.this, "Original", ".jpg", outputPath, sizes, new SaveCallback() {
            @Override
            public void onSave(SaveOption option, boolean showAgain) {
                if (!showAgain) {
                    PreferenceManager.getDefaultSharedPreferences(BlurMainActivity.this.getApplicationContext()).edit().putBoolean("blur_paint_save_dialog_need_show", false).apply();
                    String quality = SaveSizeUtils.getQualityName(option);
                    PreferenceManager.getDefaultSharedPreferences(BlurMainActivity.this.getApplicationContext()).edit().putString("blur_paint_save_quality_without_show_save_dialog", quality).putString("blur_paint_save_format_without_show_save_dialog", option.format).apply();
                }
                saveOption = option;
                startSaving();
            }

            @Override
            public void onError() {
                ToastUtils.makeText(BlurMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }).showDialog();
    }

    /**
     * Does nothing while a finger is on the view, so a stroke is never captured half drawn. The
     * brush circle is hidden during capture so that it does not appear in the saved image.
     */
    private void startSaving() {
        if (!paintBlurView.touching) {
            paintBlurView.setNeedDrawCircle(false);
            // This dialog is dismissed in SaveTask.onPostExecute, or below if the capture fails.
            progressDialog.show();
            // Both checks are needed: captureBitmap reports success, and resultBitmap holds the
            // image that SaveTask will write.
            if (captureBitmap() && resultBitmap != null) {
                new SaveTask().execute(resultBitmap);
                paintBlurView.setNeedDrawCircle(true);
            } else {
                progressDialog.dismiss();
                // the circle and the user's view come back, as after a save
                paintBlurView.setNeedDrawCircle(true);
                if (paintBlurView.savedRect != null) {
                    paintBlurView.bounds.set(paintBlurView.savedRect);
                    paintBlurView.invalidate();
                    paintBlurView.savedRect = null;
                }
                ToastUtils.makeText(BlurMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Renders the view and, when the rendered width differs from the chosen size's width, scales
     * to that size and recycles the render. Example: a 4000x3000 render with a chosen size of
     * 2000x1500 is scaled, while a chosen width of 4000 uses the render as is. Only the width is
     * compared. It returns false when there is no option, no size, no render, or scaling fails.
     */
    final boolean captureBitmap() {
        if (saveOption == null) {
            return false;
        }
        SaveSize size = saveOption.size;
        if (size != null) {
            int width = size.width;
            int height = size.height;
            Bitmap bitmap = drawViewToBitmap(paintBlurView);
            if (bitmap != null) {
                if (bitmap.getWidth() != width) {
                    try {
                        resultBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        bitmap.recycle();
                    } catch (Exception e) {
                        return false;
                    } catch (OutOfMemoryError error) {
                        return false;
                    }
                } else {
                    resultBitmap = bitmap;
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * The bitmap waiting to be written. SaveTask recycles and clears it after a write that
     * succeeds, and clears it after one that fails.
     */
    Bitmap resultBitmap;
    
    /**
     * Draws the View passed in, while the rect changes are made on paintBlurView; the only caller
     * passes paintBlurView, so both are the same view. On failure it returns null with an error
     * toast, and savedRect stays set so the caller can restore the rect.
     */
    private Bitmap drawViewToBitmap(View v) {
        // draw the whole image: keep the current rect and restore it after saving
        PaintBlurView view = paintBlurView;
        // The on-screen rect is copied into savedRect before bounds is widened to the full
        // bitmap, so the drawing covers the whole image rather than the zoomed view.
        // SaveTask.onPostExecute puts savedRect back after the save, startSaving if the capture fails.
        view.savedRect = new Rect(view.bounds);
        view.bounds.set(0, 0, view.bitmapWidth, view.bitmapHeight);
        final Bitmap bitmap;
        try {
            // Both sizes come from bounds, which now spans the full bitmap, so a 4000x3000
            // image gives a 4000x3000 ARGB_8888 bitmap of 4000*3000*4 = 48,000,000 bytes. unusedX
            // is assigned twice and ends up holding the height.
            int width = paintBlurView.unusedX = Math.abs(paintBlurView.bounds.right - paintBlurView.bounds.left);
            bitmap = Bitmap.createBitmap(width, paintBlurView.unusedX = Math.abs(paintBlurView.bounds.bottom - paintBlurView.bounds.top), Bitmap.Config.ARGB_8888);
            // Drawing onto a canvas backed by the new bitmap renders the image with its painted
            // effects at the full size now held in bounds.
            v.draw(new Canvas(bitmap));
        } catch (Exception e) {
            // After a failed allocation or draw, the collector is asked to run before the error
            // toast is shown.
            System.gc();
            ToastUtils.makeText(BlurMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            return null;
        } catch (OutOfMemoryError error) {
            System.gc();
            ToastUtils.makeText(BlurMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            return null;
        }
        return bitmap;
    }
    
    /**
     * Shows the spinner before work starts, decodes and rotates the image off the main thread,
     * then stops the spinner and hands the result to the view.
     */
    final class LoadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... paths) {
            return loadBitmap(paths);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            if (bitmap != null) {
                // The view gets a mutable copy in the same pixel config, so it can be drawn on. A
                // null result shows the error toast, and the screen stays open with no image.
                paintBlurView.setBitmap(bitmap.copy(bitmap.getConfig(), true));
            } else {
                ToastUtils.makeText(BlurMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        /**
         * A null path gives null. Otherwise the image is rotated by the degree read from the file
         * at that path. Any error or out-of-memory during loading also gives null.
         */
        private Bitmap loadBitmap(String... paths) {
            if (paths[0] != null) {
                try {
                	Bitmap bitmap = BitmapLoader.loadBitmap(BlurMainActivity.this, paths[0]);
                	int degree = AppConfig.readPictureDegree(paths[0]);
                    return AppConfig.rotateBitmap(degree, bitmap);

                } catch (Exception e) {
                } catch (OutOfMemoryError error) {
                }
            }
            return null;
        }
    }
    
    /**
     * Writes the bitmap off the main thread and returns a Boolean as Object, which onPostExecute
     * unboxes. It reads saveOption and outputPath from the activity, and it may change outputPath.
     */
    public final class SaveTask extends AsyncTask<Bitmap, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Bitmap... bitmaps) {
            if (saveOption == null) {
                return false;
            }

            String format = saveOption.format;
            // For PNG, ".jpg" in the stored path is replaced, so "photo.jpg" becomes "photo.png".
            // The field is updated as well, so the share screen and the media scan see the .png
            // path.
            if (".png".equals(format)) {
                outputPath = outputPath.replace(".jpg", ".png");
                return BitmapSaver.savePng(bitmaps[0], outputPath);
            } else if (".jpg".equals(format)) {
                return BitmapSaver.saveJpg(bitmaps[0], outputPath);
            }
            // A format that is neither ".png" nor ".jpg" is treated as a failed save.
            return false;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The progress dialog shown by startSaving is closed first, whatever the result.
            progressDialog.dismiss();
            // The user's view comes back whether or not the file was written.
            PaintBlurView view = paintBlurView;
            if (view.savedRect != null) {
                view.bounds.set(view.savedRect);
                view.invalidate();
                view.savedRect = null;
            }

            if ((boolean) result) {
                // After a write that succeeds, the pixels are no longer needed, so the bitmap is
                // recycled and its reference cleared.
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }

                Intent intent = new Intent(BlurMainActivity.this, ShareActivity.class);
    			intent.putExtra("extra_output", outputPath);
                // The media scanner is given the written path so that other apps can see the new
                // file, and the share screen receives the same path under "extra_output".
                new MediaFileUtils.MediaScanner(getApplicationContext(), outputPath);
    			BlurMainActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                // Marks the work as saved, so back now exits without the unsaved-work prompt.
                AppConfig.isSaved = true;
            } else {
                resultBitmap = null;
                ToastUtils.makeText(BlurMainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
            // Clearing the option means the next save must set a new one through a dialog callback
            // first.
            saveOption = null;
        }
    }

    /**
     * Finishes the activity on any "receiver_finish" local broadcast. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    final class FinishReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
			BlurMainActivity.this.finish();
		}
	}
}

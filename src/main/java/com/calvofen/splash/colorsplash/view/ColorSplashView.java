/*
 * A View for selective-colour editing. It shows a grayscale copy of a picture, and finger strokes
 * either paint the original colours back in (reveal) or paint gray over them (cover). onLayout
 * fits and centres the bitmap in imageRect, and touches are mapped through imageRect into bitmap
 * coordinates. Each stroke's Path lives in bitmap space, and its Paint carries a BitmapShader of
 * the source image or the gray image. During a drag the growing stroke is rendered into
 * activeBitmap; on lift it is burned into layerBitmap, and onDraw stacks the cover, layerBitmap
 * and activeBitmap into imageRect. setColorSplashGesture and setBitmap, followed by a layout pass,
 * must happen before touches can paint.
 */
package com.calvofen.splash.colorsplash.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calvofen.splash.colorsplash.R;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorSplashView extends View {

	/**
	 * Last touch point in view coordinates; onDraw centres the brush circle here.
	 */
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Finger position at ACTION_DOWN in view coordinates, used to tell a drag of more than 10 px
	 * from a tap.
	 */
	private float downRawX;
	private float downRawY;
	/**
	 * Brush width in screen pixels. At each stroke start it is converted through fitScale to a
	 * width in bitmap pixels, so strokes look the same size on screen at any fit.
	 */
	public float brushSize = 50;
	/** The smallest brush size; the size bar adds its progress to it. */
	public int minBrushSize = 10;
	private Context context;
	/**
	 * Tint used only in colour mode, where its hue, saturation and brightness recolour the
	 * revealed pixels.
	 */
	private int paintColor = 0xff3fa6f5;
	private boolean showCircle;
	private int circleRadius;
	Paint circlePaint;
	/**
	 * True paints reveal strokes with the original colours; false paints cover strokes with the
	 * gray copy.
	 */
	private boolean erasing = true;

	/**
	 * Cleared, and its index set back to 0, whenever a new stroke begins.
	 */
	public List<PaintedPath> history;
	public int historyIndex;
	/**
	 * Alpha applied to the stroke paint in colour mode only; 127 is about half opacity.
	 */
	private int paintAlpha = 127;
	private Canvas layerCanvas;
	/**
	 * The picture passed to setBitmap. This view recycles it when the next picture is set.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Bitmap-sized accumulation of finished strokes, created lazily on the first lift and rebuilt
	 * by redrawLayers.
	 */
	private Bitmap layerBitmap;
	/**
	 * Grayscale copy of sourceBitmap, drawn first, under everything else.
	 */
	private Bitmap coverBitmap;
	/**
	 * Holds only the stroke in progress and is reallocated on every qualifying move.
	 */
	private Bitmap activeBitmap;
	/**
	 * True from the first qualifying move until the lift. It gates both rendering into
	 * activeBitmap and showing it.
	 */
	private boolean hasStroke = false;
	private Stroke currentStroke;
	private Paint bitmapPaint = new Paint();
	public boolean magnifierEnabled = false;
	private Bitmap magnifierBitmap;
	/**
	 * Snapshot of the view from which magnifier crops are cut; it is replaced and the old one
	 * recycled on each capture.
	 */
	private Bitmap magnifierSource;
	/**
	 * Side of the square magnifier crop and popup: one sixth of the screen height.
	 */
	private int magnifierSize;
	private View magnifierView;
	private ImageView magnifierImage;
	private PopupWindow magnifierPopup;
	private int screenHeight;
	public int screenWidth;
	/**
	 * The two edge flags make each switch of the magnifier to another side dismiss the popup once,
	 * so it can be shown again at the new position. dismissMagnifier resets both.
	 */
	private boolean leftEdgeFlag = true;
	private boolean rightEdgeFlag = true;
	/**
	 * Must be set before the first touch, because onTouchEvent changes its pan and zoom settings.
	 */
	private GestureFrameLayout gestureLayout;
	
	public void setColorSplashGesture(GestureFrameLayout g){
		this.gestureLayout = g;
	}
	
	/**
	 * Called from both constructors after context is stored, because it reads the window manager
	 * and inflates the magnifier layout through that context.
	 */
	private void init() {
		bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        layers = new ArrayList<PaintedPath>();
        outlineWidth = 6;
        outlineColor = 0xff2a5caa;
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setColor(outlineColor);
		circleRadius= 25;
		circlePaint = new Paint();
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
		// strokePaint's width (brushSize at construction) is what pads the dirty rectangle during
		// moves.
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		strokePaint.setStyle(Paint.Style.STROKE); 
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setPathEffect(new CornerPathEffect(10));
		strokePaint.setStrokeWidth(brushSize);
		strokePaint.setAntiAlias(true);
		imageRect = new Rect();
		setWillNotDraw(false);
		drawMode = Mode.PATH;
		effect = Effect.BLUR;
		DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        magnifierSize = screenHeight/6;
        // The magnifier layout is inflated once; the popup that wraps it is created lazily on
        // first show.
        magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow,null);
		magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
	}
	
	public enum Mode {
		PATH
	}
	
	public enum Effect{
		BLUR
	}
	
	public ColorSplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must come before init(), which uses context.
		this.context = context;
		init();
	}

	public ColorSplashView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Shows the magnifier just below the activity's topLayout at x = mLeft, so the context must be
	 * a SplashMainActivity or the cast fails. PopupWindow.showAtLocation does nothing while the
	 * popup is already showing, so moving it needs a dismiss first, as updateMagnifier does.
	 */
	private void showMagnifier(int mLeft) {
		if (magnifierPopup == null) {
			magnifierPopup = new PopupWindow(magnifierView, screenHeight / 6, screenHeight / 6, false);
			magnifierView.measure(0, 0);
			Drawable myDrawable = context.getResources().getDrawable(R.drawable.more_dialog_background_big_white);
			magnifierPopup.setBackgroundDrawable(myDrawable);
		}
		
		if (magnifierBitmap != null) {
            magnifierImage.setImageBitmap(magnifierBitmap);
        }
		
		magnifierPopup.showAtLocation(((SplashMainActivity) context).topLayout, Gravity.NO_GRAVITY, mLeft, ((SplashMainActivity) context).topLayout.getHeight());
	}
	
	/**
	 * Cuts an mWidth by mHeight square at (x, y) out of mBitmap, recycling the previous crop
	 * first. The callers clamp x and y against viewWidth and viewHeight.
	 */
	private Bitmap cropMagnifier(Bitmap mBitmap,int x, int y, int mWidth, int mHeight) {
		if (magnifierBitmap != null) {
			magnifierBitmap.recycle();
		}
		magnifierBitmap = Bitmap.createBitmap(mBitmap, x, y, mWidth, mHeight);
		return magnifierBitmap;
	}
	
	/**
	 * Replaces the picture. It recycles the cover, source and layer bitmaps, drops all finished
	 * strokes, the stroke in progress and the cached shader, then builds the gray cover and
	 * requests a layout so onLayout recomputes imageRect. Any exception, such as a null bitmap
	 * failing at getWidth, ends the method silently after the old state has already been cleared.
	 */
	public void setBitmap(Bitmap bitmap) {
        try {
            if (coverBitmap != null) {
                coverBitmap.recycle();
                coverBitmap = null;
            }

            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            if (layerBitmap != null) {
                layerBitmap.recycle();
                layerBitmap = null;
            }

            if (layerCanvas != null) layerCanvas = null;
            layers.clear();
            if (currentStroke != null) currentStroke = null;
            if (cachedShader != null) cachedShader = null;
            sourceBitmap = bitmap;
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
            // Must follow the size assignment, because getGrayCover returns null while the stored
            // size is zero.
            coverBitmap = getCoverLayer();
            requestLayout();
            invalidate();
        } catch (Exception e) {
            return;
        }
    }
	
	/**
	 * Chooses the cover image by effect; BLUR, the only value, gives the grayscale copy.
	 */
	private Bitmap getCoverLayer() {
	        switch (effect) {
	            case BLUR:
	                return getGrayCover();
	            default:
	                return null;
	        }
	    }
	
	/**
	 * Builds an opaque grayscale copy of sourceBitmap at the same size. It returns null until a
	 * non-empty size and a source are present.
	 */
	private Bitmap getGrayCover() {
	        if (bitmapWidth <= 0 || bitmapHeight <= 0) return null;
	        if (sourceBitmap == null) return null;
	        Bitmap mosaic, bitmap;
	
	        bitmap = sourceBitmap;
	        int w = bitmap.getWidth();
	        int h = bitmap.getHeight();
	        int[] pixels = new int[w * h];
	        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
	        // Pixels are row-major with stride w, so (x, y) sits at index w*y + x.
	        for (int pix, y = 0; y < h; y++) {
	            for (int x = 0; x < w; x++) {
	                pix = pixels[w * y + x];
	                int r = (pix & 0xFF0000) >> 16;
	                int g = (pix & 0xFF00) >> 8;
	                int b = pix & 0xFF;
	                // Luma weights 0.30, 0.59, 0.11. Example: r=200, g=100, b=50 gives 60 + 59 +
	                // 5.5 = 124.5, truncated to 124, so the pixel becomes 0xFF7C7C7C.
	                int gray = (int) (0.30 * r + 0.59 * g + 0.11 * b);
	                // Alpha is forced to 0xFF, so transparent source pixels come out as opaque
	                // gray.
	                pixels[w * y + x] = 0xFF000000 | gray << 16 | gray << 8 | gray;
	            }
	        }
	        mosaic = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        mosaic.setPixels(pixels, 0, w, 0, 0, w, h);
	        mosaic = ThumbnailUtils.extractThumbnail(mosaic, w, h);
	        return mosaic;
	    }
	
	/**
	 * The stroke in progress. Its Path is in bitmap coordinates, and its Paint is configured in
	 * the second pass of ACTION_DOWN. The same Path and Paint objects are shared with the
	 * PaintedPath added to layers, so later lineTo calls extend that entry too.
	 */
	final class Stroke {
        public int width;
        public int blurRadius;
        public int alpha;
        public Paint paint;
        public Path path;

        public Stroke(int radius, int alpha, int width, Paint paint) {
            this.paint = paint;
            path = new Path();
            this.blurRadius = radius;
            this.alpha = alpha;
            this.width = width;
        }

        public final void lineTo(float x, float y) {
            path.lineTo(x, y);
        }
    }
	
	private float startX;
	private float startY;
	
	/**
	 * Sets dirtyRect to the bounding box, in view coordinates, of the previous point (startX,
	 * startY) and the current one. Callers then pad and expand it before invalidating.
	 */
	private void updateDirtyRect(float eventX, float eventY) {
        dirtyRect.left = Math.min(startX, eventX);
        dirtyRect.right = Math.max(startX, eventX);
        dirtyRect.top = Math.min(startY, eventY);
        dirtyRect.bottom = Math.max(startY, eventY);
    }
	
	 /* Touch State Flags */
    private final int TOUCH_NONE = 2;
    private final int TOUCH_DRAG = 1;
    private int touchState = TOUCH_DRAG;
    /**
     * Set from outside through setIsZoom. While true, touches never paint, and ACTION_DOWN hands
     * gestures to the layout.
     */
    private boolean zooming = false;
    /**
     * PaintedPath.kind holds one of these: revealKind marks reveal strokes, coverKind marks cover
     * strokes.
     */
    public final int revealKind = 1;
    public final int coverKind = 2;
    private final RectF dirtyRect = new RectF();
    /**
     * Screen pixels per bitmap pixel: the smaller of the width and height ratios computed in
     * onLayout.
     */
    public float fitScale;
    /**
     * Latches true once a drag passes the 10 px threshold, and resets when any finger lifts.
     */
    private boolean moved;
    private boolean colorMode = false; // 色彩模式
    private int paintBlurRadius = 5;
    private BitmapShader cachedShader = null;
    /**
     * True when the view is larger than the bitmap along at least one axis.
     */
    private boolean needsScale;
    public Rect clipRect;
    private int viewWidth;
    private int viewHeight;
    private int viewRight;
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Where the bitmap is drawn inside the view, fitted and centred by onLayout. It stays empty
     * until the first layout after setBitmap.
     */
    public Rect imageRect;
    /** The on-screen imageRect, kept while the picture is drawn at full size for saving. */
    public Rect savedRect;
    public Mode drawMode;
    private Effect effect;
    private Paint outlinePaint;
    private int outlineWidth;
    private int outlineColor;
    /**
     * Every stroke begun since the last setBitmap, in order, as shared Path and Paint references;
     * redrawLayers replays it.
     */
    public List<PaintedPath> layers;
    Paint strokePaint;
	
	/**
	 * Handles each event in two passes. The first, keyed on the masked action, handles gesture
	 * hand-off, the magnifier, the drag threshold and extending the path. The second, keyed on the
	 * unmasked action so only primary-pointer DOWN, MOVE and UP match, configures the new stroke's
	 * paint on DOWN and burns the finished path into layerBitmap on UP. The first pass must run
	 * first: DOWN creates currentStroke there, and UP appends the final point before the path is
	 * burned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		super.onTouchEvent(event);
		float eventX = event.getX(); 	
		float eventY = event.getY();
        // Screen pixels per bitmap pixel along each axis, taken from the fitted imageRect.
        float scaleX = (float)(imageRect.right - imageRect.left) / bitmapWidth;
        float scaleY = (float)(imageRect.bottom - imageRect.top) / bitmapHeight;

        // Touch position in bitmap coordinates. Example: imageRect.left 60 and scaleX 0.96 map
        // eventX 540 to (540 - 60) / 0.96 = 500.
        int x = (int)((eventX - imageRect.left) / scaleX);
        int y = (int)((eventY - imageRect.top) / scaleY);

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// While zooming, a single finger only moves the picture, through the layout's
			// gestures.
			if (zooming) {
			    lockGestures();
			    break;
			} else {
			    touchState = TOUCH_DRAG;
                // Turns off the layout's gestures so this finger paints instead of panning.
                Settings settings = gestureLayout.getController().getSettings();
                settings.setPanEnabled(false);
                settings.setZoomEnabled(false);
                settings.setRotationEnabled(false);

                downRawX = event.getX();
                downRawY = event.getY();

				lastTouchX = eventX;
				lastTouchY = eventY;
				startX = eventX;
				startY = eventY;
				
				int mX = (int) event.getX();
				int mY = (int) event.getY();
				if (magnifierEnabled) {
					captureScreen();
					// Centres a magnifierSize square on the finger and clamps it inside the view.
					// Example: screen height 1920 gives size 320. In a 1080-wide view, x = 100
					// gives cropX -60, clamped to 0. x = 1000 gives cropX 840, and because 1080 -
					// 840 = 240 is at most 320, dstX becomes 760.
					int cropX = mX - magnifierSize / 2;
					int dstX = 0;
					if (cropX <= 0) {
						dstX = 0;
					} else if (viewWidth - cropX <= magnifierSize) {
						dstX = viewWidth - magnifierSize;
					} else {
						dstX = cropX;
					}
					int cropY = mY - magnifierSize / 2;
					int dstY = 0;
					if (cropY <= 0) {
						dstY = 0;
					} else if (viewHeight - cropY <= magnifierSize) {
						dstY = viewHeight - magnifierSize;
					} else {
						dstY = cropY;
					}
					cropMagnifier(magnifierSource, dstX, dstY, magnifierSize, magnifierSize);
					// A finger inside the top-left corner square would sit under the popup, so the
					// popup is shown at the right instead.
					if ((mX < screenHeight / 6) && (mY < screenHeight / 6)) {
						showMagnifier(viewRight);
					} else {
						showMagnifier(0);
					}
				}
					
					if (history != null) {
					    history.clear();
					}
	                if (historyIndex != 0)  historyIndex = 0;
					Paint paint = new Paint();
					// The path starts at the touch point in bitmap coordinates; the paint's
					// shader, blur and width are set in the second pass below.
					currentStroke = new Stroke(paintBlurRadius, paintAlpha, (int) brushSize, paint);
					currentStroke.path.moveTo(x, y);
				
				break;
			}
		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_DRAG && !zooming) {
				// The threshold is met once the finger has moved more than 10 px from the down
				// point along either axis. moved then stays true for the rest of the drag, so
				// small movements after that still draw.
				if (Math.abs(event.getX() - downRawX) > 10
						|| Math.abs(event.getY() - downRawY) > 10 && !moved) {
					moved = true;
				}
				if (moved) {
					hasStroke = true;
					lastTouchX = eventX;
					lastTouchY = eventY;
					updateMagnifier((int) eventX, (int) eventY); // 更新放大镜的位置
					updateDirtyRect(eventX, eventY); // 更新脏矩形
					// Pads a thin box, as from a nearly horizontal or vertical move, by the brush
					// width plus 5, so the round brush edge is repainted.
					float brushOffset = strokePaint.getStrokeWidth() + 5;
					if (dirtyRect.width() <= brushOffset || dirtyRect.height() <= brushOffset) {
						dirtyRect.inset(-brushOffset, -brushOffset);
					}

					if (currentStroke != null) {
	                    // Batched intermediate points since the last event are added in order
	                    // before the current point, so fast drags keep their shape.
	                    int historySize = event.getHistorySize();
	                    for (int i = 0; i < historySize; i++) {
	                        float pastX = event.getHistoricalX(i);
	                        float pastY = event.getHistoricalY(i);
	                        int px = (int) ((pastX - imageRect.left) / scaleX);
	                        int py = (int) ((pastY - imageRect.top) / scaleY);
	                        currentStroke.lineTo(px, py);
	                    }
	                    currentStroke.lineTo(x, y);
	                }
	                if (hasStroke) drawActiveStroke();
	                // Grows the box by its own width and height on each side. Example: a 10x10 box
	                // with brush width 50 is padded by 55 to 120x120, then expanded to 360x360.
	                dirtyRect.inset(-dirtyRect.width(), -dirtyRect.height());
	                // The current point becomes the corner of the next move's dirty box.
	                startX = eventX;
					startY = eventY;
					invalidate((int) dirtyRect.left, (int) dirtyRect.top, (int) dirtyRect.right, (int) dirtyRect.bottom);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			moved = false;
			if (touchState == TOUCH_DRAG && !zooming) {
				// On lift, the final point is appended when the finger ends within 10 px of the
				// down point on at least one axis. This includes taps, which never set moved.
				if (Math.abs(event.getX() - downRawX) < 10 || Math.abs(event.getY() - downRawY) < 10) {
					hasStroke = true;
					lastTouchX = eventX;
					lastTouchY = eventY;
					updateMagnifier((int) eventX, (int) eventY);
					updateDirtyRect(eventX, eventY);
					float brushOffset = strokePaint.getStrokeWidth() + 5;
					if (dirtyRect.width() <= brushOffset || dirtyRect.height() <= brushOffset) {
						dirtyRect.inset(-brushOffset, -brushOffset);
					}

					if (currentStroke != null) {
	                    int historySize = event.getHistorySize();
                        for (int i = 0; i < historySize; i++) {
	                        float pastX = event.getHistoricalX(i);
	                        float pastY = event.getHistoricalY(i);
	                        int px = (int) ((pastX - imageRect.left) / scaleX);
	                        int py = (int) ((pastY - imageRect.top) / scaleY);
	                        currentStroke.lineTo(px, py);
	                    }
	                    currentStroke.lineTo(x, y);
	                }
	                if (hasStroke) drawActiveStroke();
	                dirtyRect.inset(-dirtyRect.width(), -dirtyRect.height()); // 矩形膨胀
	                startX = eventX;
					startY = eventY;
					invalidate((int) dirtyRect.left, (int) dirtyRect.top, (int) dirtyRect.right, (int) dirtyRect.bottom);
				}
				// Clearing hasStroke hides activeBitmap from the next onDraw, since the second
				// pass burns the stroke into layerBitmap.
				hasStroke = false;
				// 消除放大镜
				dismissMagnifier();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends painting for this gesture and lets the layout pan and zoom.
			touchState = TOUCH_NONE;
			lockGestures();
			dismissMagnifier();
			break;
		}
		
		action = event.getAction();
        // Everything below is painting work, which needs drag state, no zoom and a loaded bitmap.
        if (drawMode != Mode.PATH || touchState != TOUCH_DRAG || zooming) return true;
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return true;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Converts brushSize from screen pixels to bitmap pixels. Example: with fitScale
                // 0.5, a 50 px brush becomes a 100 px stroke in bitmap space, which draws as 50 px
                // on screen.
                if (needsScale) {
                    if (fitScale > 1) currentStroke.paint.setStrokeWidth(brushSize / fitScale);
                    else if (fitScale <= 1) currentStroke.paint.setStrokeWidth(brushSize / fitScale);
                } else {
                    if (fitScale > 1) currentStroke.paint.setStrokeWidth(brushSize * fitScale);
                    else if (fitScale <= 1) currentStroke.paint.setStrokeWidth(brushSize / fitScale);
                }

                float scale = (imageRect.right - imageRect.left) / viewWidth;
                if (scale > 1) currentStroke.paint.setStrokeWidth(currentStroke.paint.getStrokeWidth() / scale);

                // Reveal strokes paint sourceBitmap through a shader in bitmap space, so the path
                // uncovers the same pixels of the original.
                if (erasing) {
                    if (colorMode) {
                        currentStroke.paint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                        Paint paint = currentStroke.paint;

                        int rgb = paintColor;
                        // brightness is twice the mean channel value over 255, with the sum
                        // divided by 3 in integer arithmetic first. Example: channels 60, 150, 240
                        // give 450 / 3 = 150, then 150 / 255 ≈ 0.588, doubled ≈ 1.18.
                        float brightness = ((rgb & 0xFF) + ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF)) / 3 / 255f;
                        brightness *= 2.0;

                        float hsv[] = new float[3];
                        Color.colorToHSV(rgb, hsv);
                        int pure = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });

                        float r = (float)((pure >> 16) & 0xFF) / 255;
                        float g = (float)((pure >> 8) & 0xFF) / 255;
                        float b = (float)(pure & 0xFF) / 255;

                        // Each output channel becomes (R + G + B) times that channel of
                        // paintColor's hue at full saturation and value. The next steps set
                        // saturation to the colour's own saturation and scale every channel by
                        // brightness.
                        ColorMatrix matrix1 = new ColorMatrix();
                        matrix1.set(new float[] {r, r, r, 0f, 0f,
                                                 g, g, g, 0f, 0f,
                                                 b, b, b, 0f, 0f,
                                                 0f, 0f, 0f, 1f, 0f});

                        ColorMatrix matrix2 = new ColorMatrix();
                        matrix2.setSaturation(hsv[1]);
                        matrix1.postConcat(matrix2);

                        ColorMatrix matrix3 = new ColorMatrix();
                        matrix3.set(new float[] {brightness, 0f, 0f, 0f, 0f,
                                                 0f, brightness, 0f, 0f, 0f,
                                                 0f, 0f, brightness, 0f, 0f,
                                                 0f, 0f, 0f, 1f, 0f});
                        matrix1.postConcat(matrix3);

                        paint.setColorFilter(new ColorMatrixColorFilter(matrix1));
                        currentStroke.paint.setMaskFilter(new BlurMaskFilter(paintBlurRadius, BlurMaskFilter.Blur.NORMAL));
                        currentStroke.paint.setAlpha(paintAlpha);
                    } else {
                        // The plain reveal shader is built once per picture and reused; setBitmap
                        // drops it so a new picture gets a new shader.
                        if (cachedShader == null) cachedShader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        currentStroke.paint.setShader(cachedShader);
                        currentStroke.paint.setMaskFilter(new BlurMaskFilter(paintBlurRadius, BlurMaskFilter.Blur.NORMAL));
                    }
                    // The entry is added at DOWN but shares currentStroke's Path, so it receives
                    // the points appended by later moves.
                    layers.add(new PaintedPath(currentStroke.path, currentStroke.paint, revealKind));
                } else {
                    // Cover strokes paint the gray copy back over any earlier reveals beneath
                    // them.
                    currentStroke.paint.setShader(new BitmapShader(coverBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    currentStroke.paint.setMaskFilter(new BlurMaskFilter(paintBlurRadius, BlurMaskFilter.Blur.NORMAL));
                    layers.add(new PaintedPath(currentStroke.path, currentStroke.paint, coverKind));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (bitmapWidth <= 0 || bitmapHeight <= 0) return true;
                // layerBitmap is created lazily at bitmap size on the first lift after setBitmap.
                if (layerBitmap == null) {
                    layerBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }
                if (layerCanvas == null) {
                    layerCanvas = new Canvas(layerBitmap);
                }
                if (currentStroke != null) {
                    Paint paint = currentStroke.paint;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setPathEffect(new CornerPathEffect(10.0f));
                    // Burns the finished stroke into layerBitmap in bitmap coordinates.
                    // currentStroke is then dropped, so later MOVE events cannot extend it.
                    layerCanvas.drawPath(currentStroke.path, currentStroke.paint);
                    currentStroke = null;
                }
                invalidate();
                break;
        }
				
		return true;
	}
	
	/**
	 * Replaces magnifierSource with a new snapshot from SplashMainActivity.captureView, recycling
	 * the previous one.
	 */
	private Bitmap captureScreen() {
		if (magnifierSource != null) {
            magnifierSource.recycle();
        }
		magnifierSource = SplashMainActivity.captureView(this);
		return magnifierSource;
	}

	public void setErase(boolean isErase) {
		erasing = isErase;
	}

	/**
	 * Radius of the brush-position circle that onDraw draws, not the stroke width.
	 */
	public void setRadius(int radius) {
		circleRadius = radius;
	}

	public void setColor(int color) {
		paintColor = color;
	}

	public int getColor() {
		return this.paintColor;
	}

	public void setStartMagnifier(boolean b) {
		magnifierEnabled = b;
	}
	
	 /**
	  * Hands control to the gesture layout: it enables pan and zoom with an overzoom factor of 2,
	  * keeps rotation off, and passes -1 to setDoubleTapZoom.
	  */
	 private void lockGestures() {
         Settings settings = gestureLayout.getController().getSettings();

         settings.setDoubleTapZoom(-1);
         settings.setPanEnabled(true);
         settings.setZoomEnabled(true);
         settings.setRotationEnabled(false);

         settings.setOverzoomFactor(2);
     }
	
	/**
	 * Hides the popup and resets both edge flags, so the next entry into a corner dismisses and
	 * repositions it again.
	 */
	private void dismissMagnifier() {
		if (magnifierPopup != null && magnifierPopup.isShowing()) { 
			leftEdgeFlag = true;
			rightEdgeFlag = true;
			magnifierPopup.dismiss();
		}
	}
	
	/**
	 * Refreshes the magnifier during a drag: it captures the view, crops the clamped square around
	 * (mX, mY) and updates the image. In the top-left corner square the popup moves to x =
	 * screenWidth - screenHeight / 6; near the top-right corner it moves to x = 0. Each edge flag
	 * allows a dismiss only on the first entry into its corner, so the following show call places
	 * the popup anew.
	 */
	private void updateMagnifier(int mX,int mY) {
		if (magnifierEnabled) {
				captureScreen();
				int cropX = mX - magnifierSize/2;
				int dstX = 0;
				if (cropX <= 0) {
					dstX = 0;
				} else if (viewWidth - cropX <= magnifierSize){
					dstX = viewWidth - magnifierSize;
				} else {
					dstX = cropX;
				}
				int cropY = mY - magnifierSize/2;
				int dstY = 0;
				if (cropY <= 0) {
					dstY = 0;
				} else if (viewHeight - cropY <= magnifierSize) {
					dstY = viewHeight - magnifierSize;
				} else {
					dstY = cropY;
				}
				
				cropMagnifier(magnifierSource,dstX,dstY,magnifierSize,magnifierSize);
				if ((mX < screenHeight/6) && (mY < screenHeight/6)) {
					if (leftEdgeFlag) {
						leftEdgeFlag = false;
						rightEdgeFlag = true;
						if (magnifierPopup != null && magnifierPopup.isShowing()) {
							magnifierPopup.dismiss();
						}
					}
					showMagnifier(screenWidth-screenHeight/6);
				}
				
				if ((mX > viewWidth - screenHeight/6) && (mY < (screenHeight/6))) {
					if (rightEdgeFlag) {
						rightEdgeFlag = false;
						leftEdgeFlag = true;
						if (magnifierPopup != null && magnifierPopup.isShowing()) {
							magnifierPopup.dismiss();
						}
					}
					showMagnifier(0);
				}
			// The crop is set on every call, which covers moves outside both corners where
			// showMagnifier is not called.
			magnifierImage.setImageBitmap(magnifierBitmap);
		}
	}
	
	public void setIsZoom(boolean zoom) {
		 zooming = zoom;
	} 
	
	public void setIsColor(boolean isColor) {
        colorMode = isColor;
    }

    public void setPaintAlpha(int alpha) {
        this.paintAlpha = alpha;
    }

    public void setPaintBlurRadius(int blurRadius) {
        this.paintBlurRadius = blurRadius;
    }
    
    /**
     * Renders only the stroke in progress into a new bitmap-sized activeBitmap, recycling the
     * previous one first; onDraw overlays it on layerBitmap while hasStroke holds. It allocates a
     * full-size bitmap on every qualifying move event.
     */
    private void drawActiveStroke() {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return;
        if (activeBitmap != null) activeBitmap.recycle();

        if (!hasStroke || currentStroke == null) return;
        activeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(activeBitmap);
        Paint paint = currentStroke.paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10.0f));
        canvas.drawPath(currentStroke.path, currentStroke.paint);
    }
	
    /**
     * A recorded stroke: its Path in bitmap coordinates, the Paint and shader used for it, and
     * kind, which is revealKind or coverKind.
     */
    public final class PaintedPath {
        public Path path;
        public Paint paint;
        public int kind; // revealKind or coverKind

        public PaintedPath(Path path, Paint paint, int kind) {
            this.path = path;
            this.paint = paint;
            this.kind = kind;
        }
    }
    
    /**
     * Rebuilds layerBitmap from scratch by replaying layers in order, so later strokes paint over
     * earlier ones. Reveal and cover entries are drawn the same way and differ only in the shader
     * on their Paint. bitmapWidth and bitmapHeight must be positive first, because
     * Bitmap.createBitmap rejects a zero size. An empty list leaves a blank, transparent layer.
     */
    public final void redrawLayers() {
        if (layerBitmap != null) layerBitmap.recycle();
        layerBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        if (layers == null || layers.size() == 0) return;
        for (PaintedPath entry : layers) {
            if (entry.kind == revealKind) {
                Paint paint = entry.paint;
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setPathEffect(new CornerPathEffect(10.0f));
                layerCanvas.drawPath(entry.path, entry.paint);
            } else if (entry.kind == coverKind) {
                Paint paint = entry.paint;
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setPathEffect(new CornerPathEffect(10.0f));
                layerCanvas.drawPath(entry.path, entry.paint);
            }
        }
    }
    
    public void setNeedDrawCircle(boolean needDrawCircle) {
		showCircle = needDrawCircle;
	}
    
    /**
     * Draws three layers, each scaled into imageRect: the gray cover, then finished strokes, then
     * the stroke in progress while hasStroke holds. The brush circle is drawn last, in view
     * coordinates at the last touch.
     */
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, null, imageRect, bitmapPaint);
        }

        if (layerBitmap != null) {
            canvas.drawBitmap(layerBitmap, null, imageRect, bitmapPaint);
        }
        if (activeBitmap != null && hasStroke) {
            canvas.drawBitmap(activeBitmap, null, imageRect, bitmapPaint);
        }
    	
	    if (showCircle) {
			canvas.drawCircle(lastTouchX,lastTouchY,circleRadius,circlePaint);
		}

    }
    
    /**
     * Does nothing until a bitmap is set. After that it fits the bitmap into the view, keeps its
     * aspect ratio and centres it. Example: a 1000x2000 bitmap in a 1080x1920 view gives ratios
     * 1.08 and 0.96, so fitScale is 0.96, the image is 960x1920, and imageRect runs from (60, 0)
     * to (1020, 1920).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return;
        viewRight = right;
        viewWidth = right - left;
        viewHeight = bottom - top;

        // needsScale is false only when the bitmap is at least as large as the view on both axes.
        if (viewWidth <= bitmapWidth && viewHeight <= bitmapHeight) needsScale = false;
        else needsScale = true;

        float scaleWidth = ((float) viewWidth) / bitmapWidth;
        float scaleHeight = ((float) viewHeight) / bitmapHeight;
        fitScale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

        int scaledWidth = (int)(bitmapWidth * fitScale);
        int scaledHeight = (int)(bitmapHeight * fitScale);
        int imageLeft = (viewWidth - scaledWidth) / 2;
        int imageTop = (viewHeight - scaledHeight) / 2;
        imageRect.set(imageLeft, imageTop, imageLeft + scaledWidth, imageTop + scaledHeight);
    }
}

/*
 * Shows a photo fitted into the view and lets the user brush strokes or drag rectangles over it to
 * blur or pixelate those regions, with an optional magnifier popup above the finger. The picture
 * is drawn into bounds, and mosaicBitmap is drawn over it: coverLayer, a full-size copy of the
 * picture with the effect applied, is kept only where an alpha mask is opaque (DST_IN). That mask
 * is pathMosaic for brush strokes, or a temporary bitmap for grid cells. onTouchEvent maps screen
 * points to bitmap pixels through bounds, records PathStroke or GridCell entries, and on finger up
 * rebuilds the overlay. setPaintBlurViewGesture must be called before any touch, and onLayout must
 * have run after setBitmap so bounds and scale fit the picture.
 */
package com.mibenex.blurphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mibenex.blurphoto.R;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.mibenex.blurphoto.util.BlurUtil;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PaintBlurView extends View {
    /**
     * Half-transparent preview stroke drawn along path while the finger is down; setStrokeWidth
     * keeps its width in step with the brush.
     */
    public Paint linePaint;
    private Paint bitmapPaint;
    private float linePaintWidth = 50.0F;
    private Context context;
    private int layoutLeft, layoutRight;

    public Rect viewRect;
    /**
     * Chooses which list a touch edits and which rebuild runs: PATH works on strokes, GRID on
     * gridCells.
     */
    public Mode mode;
    private Effect effect;
    /**
     * mosaicBitmap is the bitmap-sized overlay drawn over the picture. pathMosaic is the
     * persistent alpha mask of brush strokes in bitmap pixels; refreshPathMosaic adds to it and
     * updatePathMosaic redraws it.
     */
    public Bitmap mosaicBitmap, pathMosaic;
    public int bitmapWidth, bitmapHeight;
    /**
     * The whole picture with the current effect applied, at bitmap size; setBitmap and setEffect
     * rebuild it.
     */
    private Bitmap coverLayer;
    public Bitmap bitmap;
    private BlurMaskFilter blurMaskFilter;
    private CornerPathEffect cornerPathEffect;
    private PorterDuffXfermode dstInXfermode, clearXfermode;
    /**
     * Screen rectangle the picture and overlay are drawn into. Every view-to-bitmap conversion
     * divides by its size over the bitmap size.
     */
    public Rect bounds;
    /** The on-screen bounds, kept while the picture is drawn at full size for saving. */
    public Rect savedRect;
    /**
     * Brush strokes in bitmap pixels, in drawing order. Kind 1 adds the effect and kind 2 clears
     * it. Only updatePathMosaic replays the whole list.
     */
    public List<PathStroke> strokes;
    /**
     * Rectangles in view coordinates, replayed in order by every updateGridMosaic. Type 1 adds the
     * effect and type 2 clears it.
     */
    public List<GridCell> gridCells;
    /**
     * Stroke in progress in bitmap pixels. The latest PathStroke holds this same object, so points
     * appended after the down also land in the list. refreshPathMosaic sets it to null once it has
     * drawn it.
     */
    private Path strokePath;
    /**
     * Holds the paint of the stroke in progress, which refreshPathMosaic uses to draw strokePath
     * into the mask.
     */
    private StrokeBuffer currentStroke;
    private Canvas mosaicCanvas;
    public float strokeWidth = 50f;
    /**
     * When true, new strokes and cells get kind/type 1, which adds the effect. When false they get
     * 2, which clears it.
     */
    public boolean erasing = true;
    public final int modeDraw = 1;
    public final int modeGesture = 2;
    /**
     * Reset to modeDraw on every first finger down. It becomes modeGesture once a second finger
     * lands and stays so until the next down, so leftover single-finger moves draw nothing.
     */
    private int touchState = modeDraw;
    private int defaultStrokeWidth;
    private int defaultStrokeColor;
    private Paint gridPaint;
    /**
     * Anchor point and current selection rectangle of a grid drag, in view coordinates. Both are
     * null between drags.
     */
    private Point gridStartPoint;
    private Rect touchRect;
    /**
     * Edge of one pixelation cell in bitmap pixels: 5 dp converted by getGridSizePx.
     */
    private int gridSize;


    /**
     * Last finger position in view coordinates. It is the centre of the touch circle and of the
     * magnifier crop.
     */
    private float touchX;
    private float touchY;
    /**
     * Preview line in view coordinates. It is reset on finger up, while strokePath keeps the
     * stroke.
     */
    Path path;
    private int blurRadius = 12;
    Paint circlePaint;
    public boolean touching=false;
    private float downX;
    private float downY;
    private float lastX;

    private float lastY;
    private int circleRadius;
    /**
     * True when the view is wider or taller than the bitmap. It selects the stroke-width formula
     * on a path down.
     */
    private boolean scaled;
    private int viewWidth, viewHeight;
    /**
     * Fit-centre factor from onLayout: the smaller of the view/bitmap width and height ratios.
     */
    public float scale;
    private PopupWindow magnifierWindow;
    private View magnifierView;
    private ImageView magnifierImage;
    /**
     * One sixth of the screen height. It is both the edge of the cropped square and the size of
     * the popup.
     */
    private int magnifierSize;
    public int screenWidth;
    private int screenHeight;

    private final RectF dirtyRect = new RectF();

    public  int cellUndoCount=0;

    public boolean magnifierEnabled = false;
    /**
     * Reusable capture of the whole view, allocated at the view size of the first capture.
     */
    private Bitmap viewBitmap;
    private Bitmap magnifierSource;

    public void setStartMagnifier(boolean startMagnifier) {
        this.magnifierEnabled = startMagnifier;
    }

    private Bitmap magnifierBitmap;
    /**
     * Each flag allows one dismiss when the finger enters its top corner zone. Entering the
     * top-left zone clears leftMagnifierShown and re-arms the right flag, and the reverse for the
     * top-right zone. Both flags are set true again when the popup is dismissed on up or on a
     * second finger.
     */
    private  boolean leftMagnifierShown = true;
    private  boolean rightMagnifierShown = true;

    public int unusedX;
    private GestureFrameLayout gestureLayout;

    /**
     * Redo history held as public state; every new touch down and clean() empty it.
     */
    public List<PathStroke> undoneStrokes = null;
    public int strokeUndoCount = 0;
    public List<GridCell> undoneCells;
    /**
     * Counts onLayout passes made with a bitmap; bounds is set only on the first.
     */
    public int layoutCount = 0;

    /**
     * Needed before the first touch, because down and second-finger events change this layout's
     * controller settings.
     */
    public void setPaintBlurViewGesture(GestureFrameLayout layout){
        this.gestureLayout = layout;
    }
    private Canvas viewCanvas;
    /**
     * Creates the popup once as a square of screenHeight / 6. It places it at x horizontally and
     * at the height of saveContainer vertically, which needs context to be a BlurMainActivity.
     */
    private void showMagnifier(int x){
        if (magnifierWindow == null) {
            magnifierWindow = new PopupWindow(magnifierView, screenHeight / 6, screenHeight / 6, false);
            magnifierView.measure(0, 0);
            Drawable bg = context.getResources().getDrawable(R.drawable.more_dialog_background_big_white);
            magnifierWindow.setBackgroundDrawable(bg);
        }
        if (magnifierBitmap != null) {
            magnifierImage.setImageBitmap(magnifierBitmap);
        }
        magnifierWindow.showAtLocation(((BlurMainActivity) context).saveContainer, Gravity.NO_GRAVITY, x,
                ((BlurMainActivity) context).saveContainer.getHeight());
    }
    /**
     * Cuts a square out of the capture. The previous crop is recycled only after a new one exists,
     * so on an exception or out-of-memory the old crop stays and is returned.
     */
    private Bitmap cropMagnifier(Bitmap sourceBitmap, int x, int y, int width, int height) {
        try {
            Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap, x, y, width, height);
            if (targetBitmap != null && magnifierBitmap != null) {
                magnifierBitmap.recycle();

            }
            magnifierBitmap = targetBitmap;
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
        return magnifierBitmap;
    }
    /**
     * Takes over the new bitmap and recycles the previous picture and all three layers. Strokes
     * and cells are cleared, but the undo lists are not. mosaicBitmap stays null, so only the
     * plain picture shows until a rebuild. requestLayout lets onLayout recompute the scale.
     * Exceptions are swallowed.
     */
    public void setBitmap(Bitmap bitmap) {
        try {
            if (this.coverLayer != null) {
                this.coverLayer.recycle();
                this.coverLayer = null;
            }
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            if (this.mosaicBitmap != null) {
                this.mosaicBitmap.recycle();
                this.mosaicBitmap = null;
            }
            if (this.pathMosaic != null) {
                this.pathMosaic.recycle();
                this.pathMosaic = null;
            }
            this.strokes.clear();
            this.gridCells.clear();
            this.bitmap = bitmap;
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            // Built at once, because only the picture and its size are needed, not the layout.
            this.coverLayer = this.getCoverLayer();
            this.mosaicBitmap = null;
            requestLayout();
            invalidate();

        } catch (Exception e) {

        }
    }

    public void setEffect(Effect effect) {
        // Blur is rebuilt even when it is already selected, so a radius passed to setBlurRadius
        // takes effect here; setBlurRadius itself rebuilds nothing.
        if (this.effect == effect && this.effect != Effect.BLUR) { // unless it's blur, do nothing
            return;
        }
        this.effect = effect;
        if (coverLayer != null) {
            coverLayer.recycle();
        }
        this.coverLayer = getCoverLayer();
        // In PATH mode the existing stroke mask is reused with the new cover layer. In GRID mode
        // the overlay is rebuilt from the cells.
        if (mode == Mode.GRID) {
            updateGridMosaic();
        } else if (mode == Mode.PATH) {
            refreshPathMosaic();

        }
        invalidate();
    }

    /**
     * Both lists are kept across switches. The overlay is recomposed from the new mode's entries
     * only: after switching to GRID, brush strokes no longer show until switching back.
     */
    public void setMode(Mode mode) {
        if (this.mode == mode) {
            return;
        }
        if (mosaicBitmap != null) {
            mosaicBitmap.recycle();
            mosaicBitmap = null;
        }
        this.mode = mode;
        if (this.mode == Mode.PATH) {
            refreshPathMosaic();
        } else {
            updateGridMosaic();
        }
        invalidate();
    }

    /**
     * Returns null for any effect other than GRID or BLUR.
     */
    private Bitmap getCoverLayer() {
        if (this.effect == Effect.GRID) {
            return this.getGridMosaic();
        } else if (this.effect == Effect.BLUR) {
            return this.getBlurMosaic();
        }
        return null;
    }


    public void setBlurRadius(int radius) {
        this.blurRadius = radius;
    }

    /**
     * Blurs the whole picture at blurRadius; the mask later limits where it shows.
     */
    private Bitmap getBlurMosaic() {
        if (this.bitmapWidth <= 0 || this.bitmapHeight <= 0) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        return BlurUtil.blur(this.bitmap, this.blurRadius);
    }

    /**
     * Pixelates the picture: each gridSize cell is filled with the colour of its top-left pixel.
     */
    private Bitmap getGridMosaic() {
        if (this.bitmapWidth <= 0 || this.bitmapHeight <= 0) {
            return null;
        }
        Bitmap coverLayer = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(coverLayer);

        // Rounded up so a partial cell covers the edge. With gridSize 15 and a 1000×750 bitmap
        // this gives 67 columns and 50 rows.
        int columns = (int) Math.ceil((float) this.bitmapWidth / (float) gridSize);
        int rows = (int) Math.ceil((float) this.bitmapHeight / (float) gridSize);

        Paint p = new Paint();
        p.setAntiAlias(true);

        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                int left = x * gridSize;
                int top = y * gridSize;
                int right = left + gridSize;
                // Clamps the last column and row to the bitmap: the 67th column runs from 990 to
                // 1000.
                if (right > bitmapWidth) {
                    right = bitmapWidth;
                }
                int bottom = top + gridSize;
                if (bottom > bitmapHeight) {
                    bottom = bitmapHeight;
                }

                int c = bitmap.getPixel(left, top);

                Rect rect = new Rect(left, top, right, bottom);
                p.setColor(c);
                bitmapCanvas.drawRect(rect, p);
            }
        }
        bitmapCanvas.save();
        return coverLayer;
    }

    public void setErase(boolean isErase) {
        this.erasing = isErase;
    }


    /**
     * circleRadius is the radius of the touch circle drawn in onDraw.
     */
    public void setRadius(int value) {
        circleRadius = value;
    }

    /**
     * Bounding box of the previous and current finger points, used to invalidate only the area the
     * preview line changed.
     */
    private void updateDirtyRect(float eventX, float eventY) {
        dirtyRect.left = Math.min(lastX, eventX);
        dirtyRect.right = Math.max(lastX, eventX);
        dirtyRect.top = Math.min(lastY, eventY);
        dirtyRect.bottom = Math.max(lastY, eventY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        // Screen-to-bitmap factors. With bounds (7,0,1073,1600) on a 2000-wide bitmap, scalePicX
        // is 0.533, so a touch at x 540 maps to (540−7)/0.533 = 1000.
        float scalePicX = (float) (bounds.right - bounds.left) / (float) bitmapWidth;
        float scalePicY = (float) (bounds.bottom - bounds.top) / (float) bitmapHeight;
        int startX = (int) ((x - bounds.left) / scalePicX);
        int startY = (int) ((y - bounds.top) / scalePicY);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Every first finger starts drawing and stops the gesture layout from panning,
                // zooming or rotating under it.
                touchState = modeDraw;
                Settings mSettings=gestureLayout.getController().getSettings();
                mSettings.setPanEnabled(false);
                mSettings.setZoomEnabled(false);
                mSettings.setRotationEnabled(false);
                downX = event.getX();
                downY = event.getY();
                touching=true;
                needDrawCircle = true;
                lastX = x;
                lastY = y;
                touchX = x;
                touchY = y;
                int touchPointX = (int) this.touchX;
                int touchPointY = (int) this.touchY;
                if (this.magnifierEnabled) {
                    this.captureMagnifier();
                    int size = magnifierSize;
                    // Centres the crop on the touch and keeps it inside the view. With size 320
                    // and view width 1080, x 1000 gives 840, then 1080−840 = 240 ≤ 320 clamps it
                    // to 760; x 100 gives −60, clamped to 0.
                    int leftXPosition = (touchPointX - (size / 2));
                    if (leftXPosition <= 0) {
                        leftXPosition = 0;
                    } else if (viewWidth - leftXPosition <= size) {
                        leftXPosition = viewWidth - size;
                    }


                    int topYPosition = (touchPointY - (size / 2));
                    if (topYPosition <= 0) {
                        topYPosition = 0;
                    } else if (viewHeight - topYPosition <= size) {
                        topYPosition = viewHeight - size;
                    }

                    cropMagnifier(magnifierSource, leftXPosition, topYPosition,
                            size,
                            size);

                    // A finger in the top-left square of one sixth of the screen height would sit
                    // under the popup, so the popup goes to the right edge: 1080−320 = 760.
                    if (touchPointX < screenHeight / 6 && touchPointY < screenHeight / 6)
                        showMagnifier(viewWidth - screenHeight / 6);
                    else showMagnifier(0);
                }
                path = new Path();
                if (path != null) {
                    path.moveTo(touchX, touchY);
                }
                // Starting a new touch drops the redo history of both modes.
                if (undoneStrokes != null) {
                    undoneStrokes.clear();
                }
                if (strokeUndoCount != 0) {
                    strokeUndoCount = 0;
                }
                if (undoneCells != null) {
                    undoneCells.clear();
                }
                if (cellUndoCount != 0) {
                    cellUndoCount = 0;
                }
                // Same stroke in bitmap pixels; this is what ends up in the mask.
                strokePath = new Path();
                strokePath.moveTo(startX, startY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == modeDraw) {
                    // Points are added only after the finger has moved more than 10 px from the
                    // down point on either axis. moved then stays true until up or a pointer up.
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                        if (!moved) moved = true;
                    }
                    if (moved) {
                        touchX = x;
                        touchY = y;
                        updateDirtyRect(x, y);
                        final float dirtyRectOutset = linePaint.getStrokeWidth() + 5.0f;
                        // Widens a thin box by the stroke width plus 5. From (100,100) to
                        // (110,100) with width 50 the outset is 55, giving (45,45,165,155).
                        if (dirtyRect.width() <= dirtyRectOutset || dirtyRect.height() <= dirtyRectOutset) {
                            dirtyRect.inset(-dirtyRectOutset, -dirtyRectOutset);
                        }
                        if (path != null && strokePath != null) {
                            // Batched historical points are appended too, so fast moves still give
                            // a continuous line.
                            int N = event.getHistorySize();
                            for (int i = 0; i < N; i++) {
                                float curX = event.getHistoricalX(i);
                                float curY = event.getHistoricalY(i);
                                path.lineTo(curX, curY);
                                int startcurX = (int) ((curX - bounds.left) / scalePicX);
                                int startcurY = (int) ((curY - bounds.top) / scalePicY);
                                strokePath.lineTo(startcurX, startcurY);
                            }
                            path.lineTo(touchX, touchY);
                            strokePath.lineTo(startX, startY);
                        }
                        updateMagnifier((int) touchX, (int) touchY);
                        // Grows the box by its own size on each side. (45,45,165,155) becomes
                        // (−75,−65,285,265), which covers the rounded caps and the blur.
                        dirtyRect.inset(-dirtyRect.width(), -dirtyRect.height());
                        lastX = x;
                        lastY = y;
                        invalidate((int) dirtyRect.left, (int) dirtyRect.top,
                                (int) dirtyRect.right, (int) dirtyRect.bottom);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                moved = false;
                if (touchState == modeDraw) {
                    // Runs when the finger lifts less than 10 px from the down point on at least
                    // one axis. It appends the final point the same way a move does.
                    if (Math.abs(event.getX() - downX) < 10 || Math.abs(event.getY() - downY) < 10) {
                        touchX = x;
                        touchY = y;
                        updateDirtyRect(x, y);
                        final float dirtyRectOutset = linePaint.getStrokeWidth() + 5.0f;
                        if (dirtyRect.width() <= dirtyRectOutset || dirtyRect.height() <= dirtyRectOutset) {
                            dirtyRect.inset(-dirtyRectOutset, -dirtyRectOutset);
                        }
                        if (path != null && strokePath != null) {
                            int N = event.getHistorySize();
                            for (int i = 0; i < N; i++) {
                                float curX = event.getHistoricalX(i);
                                float curY = event.getHistoricalY(i);
                                path.lineTo(curX, curY);
                                int startcurX = (int) ((curX - bounds.left) / scalePicX);
                                int startcurY = (int) ((curY - bounds.top) / scalePicY);
                                strokePath.lineTo(startcurX, startcurY);
                            }
                            path.lineTo(touchX, touchY);
                            strokePath.lineTo(startX, startY);
                        }
                        updateMagnifier((int) touchX, (int) touchY);
                        dirtyRect.inset(-dirtyRect.width(), -dirtyRect.height());
                        lastX = x;
                        lastY = y;
                        invalidate((int) dirtyRect.left, (int) dirtyRect.top,
                                (int) dirtyRect.right, (int) dirtyRect.bottom);
                    }
                }
                // The last finger is up, also after a gesture that had two fingers.
                needDrawCircle = false;
                touching=false;
                // Clears only the preview; the stroke stays in strokePath for the path rebuild
                // below.
                if (path != null) {
                    path.reset();
                }

                try {
                    if (magnifierWindow != null && magnifierWindow.isShowing()) {
                        leftMagnifierShown = true;
                        rightMagnifierShown = true;
                        magnifierWindow.dismiss();
                    }
                } catch (Exception e) {

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // second finger down: the gesture layout takes over, and a grid selection begun
                // by the first finger is dropped
                touchState = modeGesture;
                gridStartPoint = null;
                touchRect = null;
                Settings multiSettings = gestureLayout.getController().getSettings();
                // −1 is passed as the double-tap zoom level. Overzoom is allowed up to twice the
                // normal limit.
                multiSettings.setDoubleTapZoom(-1.0F);
                multiSettings.setPanEnabled(true);
                multiSettings.setZoomEnabled(true);
                multiSettings.setRotationEnabled(false);
                multiSettings.setOverzoomFactor(2.0F);

                try {
                    if (magnifierWindow != null && magnifierWindow.isShowing()) {
                        leftMagnifierShown = true;
                        rightMagnifierShown = true;
                        magnifierWindow.dismiss();
                    }
                } catch (Exception e) {

                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The next moves must pass the 10 px threshold again before they draw.
                moved = false;
                break;
        }


        // Unmasked action. ACTION_UP carries no pointer index, so the comparison holds for it,
        // while pointer up and down events never match.
        int action = event.getAction();
        // Runs after the switch for every first-finger event, including the down that starts the
        // selection.
        if (this.mode == Mode.GRID && touchState == modeDraw) { // working with grid mosaic

            int touchX = (int) x;
            int touchY = (int) y;

            // Points outside the picture are ignored, and the selection keeps its last inside
            // value. If no point of a drag is inside, touchRect stays null and a cell with a null
            // rect is stored, which updateGridMosaic skips.
            if (touchX >= bounds.left
                    && touchX <= bounds.right
                    && touchY >= bounds.top
                    && touchY <= bounds.bottom) {

                int left;
                int top;
                int right;
                int bottom;

                if (gridStartPoint == null) {
                    // first point
                    gridStartPoint = new Point();
                    gridStartPoint.set(touchX, touchY);

                    touchRect = new Rect();

                    left = touchX;
                    top = touchY;
                    right = touchX;
                    bottom = touchY;

                } else {
                    // next point
                    if (gridStartPoint.x < touchX) {
                        left = gridStartPoint.x;
                    } else {
                        left = touchX;
                    }

                    if (gridStartPoint.y < touchY) {
                        top = gridStartPoint.y;
                    } else {
                        top = touchY;
                    }

                    if (touchX > gridStartPoint.x) {
                        right = touchX;
                    } else {
                        right = gridStartPoint.x;
                    }

                    if (touchY > gridStartPoint.y) {
                        bottom = touchY;
                    } else {
                        bottom = gridStartPoint.y;
                    }
                }

                touchRect.set(left, top, right, bottom);
            }

            // The cell keeps the rectangle object itself. touchRect is then set to null, so the
            // next drag allocates a new one.
            if (action == MotionEvent.ACTION_UP) {

                if (erasing) {
                    gridCells.add(new GridCell(touchRect, 1));
                } else {
                    gridCells.add(new GridCell(touchRect, 2));
                }

                touchRect = null;
                gridStartPoint = null;
                updateGridMosaic();
            }
            invalidate();

        } else if (this.mode == Mode.PATH) { // working with path mosaic

            // A second finger turned drawing off; the gesture layout handles these events.
            if (touchState != modeDraw) {
                return true;
            }

            if (this.bitmapWidth <= 0 || this.bitmapHeight <= 0) {
                return true;
            }

            // A new Paint draws opaque black. In the DST_IN mask only its alpha matters.
            Paint strokePaint = new Paint();

            if (action == MotionEvent.ACTION_DOWN) {
                currentStroke = new StrokeBuffer(strokePaint);
                // Converts the on-screen brush width to bitmap pixels. For a 2000×3000 picture in
                // a 1080×1600 view, scale is 0.533, so 50 becomes about 94 pixels; a 500×400
                // picture gives scale 2.16 and about 23 pixels.
                if (scaled) {
                    if (scale > 1) {
                        strokePaint.setStrokeWidth(strokeWidth / scale);
                        currentStroke.paint.setStrokeWidth(strokeWidth / scale);
                    } else if (scale <= 1) {
                        strokePaint.setStrokeWidth(strokeWidth / scale);
                        currentStroke.paint.setStrokeWidth(strokeWidth / scale);
                    }

                } else {
                    if (scale > 1) {
                        strokePaint.setStrokeWidth(strokeWidth * scale);
                        currentStroke.paint.setStrokeWidth(strokeWidth * scale);
                    } else if (scale <= 1) {
                        strokePaint.setStrokeWidth(strokeWidth / scale);
                        currentStroke.paint.setStrokeWidth(strokeWidth / scale);
                    }
                }
                // Integer division, so zoom is a whole number: bounds 1066 wide in a 1080 view
                // gives 0, and only bounds at least twice the view width shrink the width.
                float zoom = (bounds.right - bounds.left) / viewWidth;

                if (zoom > 1) {
                    strokePaint.setStrokeWidth(strokePaint.getStrokeWidth() / zoom);
                    currentStroke.paint.setStrokeWidth(currentStroke.paint.getStrokeWidth() / zoom);
                }

                // currentStroke wraps strokePaint, so setMosaicPaint or setEraserPaint also
                // configures the paint stored in the list.
                if (erasing) {
                    strokes.add(new PathStroke(strokePath, strokePaint, 1));
                    setMosaicPaint(currentStroke.paint);
                } else {
                    strokes.add(new PathStroke(strokePath, strokePaint, 2));
                    setEraserPaint(currentStroke.paint);
                }

            } else if (action == MotionEvent.ACTION_UP) {

                // Draws the finished stroke into the persistent mask and recomposes the overlay.
                refreshPathMosaic();
                invalidate();
            }
        }

        return true;
    }

    /**
     * Draws the whole view through onDraw, so the capture includes the touch circle and the
     * preview line.
     */
    private Bitmap captureMagnifier() {
        magnifierSource = drawViewToBitmap(this);
        return magnifierSource;
    }
    /**
     * The bitmap and canvas are created once; later captures reuse the first size.
     */
    private Bitmap drawViewToBitmap(View view) {
        if (viewBitmap == null) {
            viewBitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (viewCanvas == null) {
            viewCanvas = new Canvas(viewBitmap);
        }
        viewCanvas.drawColor(Color.TRANSPARENT);
        view.draw(viewCanvas);

        return viewBitmap;
    }

    /**
     * Changes only the preview line; the mask width is set per stroke on the next down.
     */
    public void setLinePaintWidth(int linePaintWidth) {
        this.linePaintWidth = linePaintWidth;
        linePaint.setStrokeWidth(this.linePaintWidth);
    }

    /**
     * The brush width for the next strokes and for the preview line.
     */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        setLinePaintWidth(width);
    }

    /**
     * Takes all blur and mosaic off the picture: every stroke and cell, and their undo history.
     */
    public void clean() {
        // With both lists empty, the rebuild yields an empty mask, so only the plain picture
        // shows.
        strokes.clear();
        gridCells.clear();
        if (undoneStrokes != null) {
            undoneStrokes.clear();
        }
        if (undoneCells != null) {
            undoneCells.clear();
        }
        strokeUndoCount = 0;
        cellUndoCount = 0;
        if (mode == Mode.GRID) {
            updateGridMosaic();
        } else {
            updatePathMosaic();
        }
        invalidate();
    }

    /**
     * Repeats the crop from the down for the new point, then moves the popup away from the finger.
     * Any exception is swallowed so the stroke keeps drawing.
     */
    private void updateMagnifier(int eventX, int eventY) {
        try {


            if (magnifierEnabled) {
                {
                    this.captureMagnifier();
                    int size = magnifierSize;
                    int leftXPosition = (eventX - (size / 2));
                    if (leftXPosition <= 0) {
                        leftXPosition = 0;
                    } else if (viewWidth - leftXPosition <= size) {
                        leftXPosition = viewWidth - size;
                    }


                    int topYPosition = (eventY - (size / 2));
                    if (topYPosition <= 0) {
                        topYPosition = 0;
                    } else if (viewHeight - topYPosition <= size) {
                        topYPosition = viewHeight - size;
                    }


                    cropMagnifier(magnifierSource, leftXPosition, topYPosition,
                            size,
                            size);

                    // Top-left zone: dismiss once on entry, then show at the right edge.
                    if (eventX < screenHeight / 6 && eventY < screenHeight / 6) {
                        if (leftMagnifierShown) {

                            leftMagnifierShown = false;
                            rightMagnifierShown = true;
                            magnifierWindow.dismiss();
                        }
                        showMagnifier(viewWidth - screenHeight / 6);
                    }
                    // Top-right zone: the mirror case, shown at x 0.
                    if (eventX > viewWidth - screenHeight / 6 && eventY < screenHeight / 6) {
                        if (rightMagnifierShown) {

                            rightMagnifierShown = false;
                            leftMagnifierShown = true;
                            magnifierWindow.dismiss();
                        }
                        showMagnifier(0);
                    }

                    magnifierImage.setImageBitmap(magnifierBitmap);
                }

            }
        } catch (Exception e) {

        }
    }

    private boolean moved;

    public enum Effect {
        GRID, BLUR
    }

    public enum Mode {
        GRID, PATH
    }

    /**
     * One brush stroke in bitmap pixels with its own paint. kind 1 adds the effect and kind 2
     * clears it.
     */
    public final class PathStroke {
        public Path path;
        public Paint paint;
        public int kind;
        public PathStroke(Path path, Paint paint, int kind) {
            this.path = path;
            this.paint = paint;
            this.kind = kind;
        }
    }

    /**
     * Pairs the stroke paint with a spare path that refreshPathMosaic resets.
     */
    final class StrokeBuffer {
        public Path path;
        public Paint paint;

        public StrokeBuffer(Paint paint) {
            this.paint = paint;
            this.path = new Path();
        }
    }

    /**
     * A selected rectangle in view coordinates. type 1 adds the effect and type 2 clears it.
     */
    public final class GridCell {
        public Rect rect;
        public int type;

        GridCell(Rect rect, int type) {
            this.type = type;
            this.rect = rect;
        }
    }

    /**
     * Unlike the attribute constructor, this one does not switch to a software layer.
     */
    public PaintBlurView(Context context) {
        super(context);
        this.context = context;
        initPaints();

    }

    public PaintBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A software layer: on older platform levels BlurMaskFilter draws
        // only in software.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaints();

    }

    /**
     * Sets up the lists, the paints and the screen-derived sizes. gridSize needs resources, so it
     * is computed here and not as a field initializer.
     */
    private void initPaints() {
        this.strokes = new ArrayList<PathStroke>();
        this.gridCells = new ArrayList<GridCell>();
        this.defaultStrokeWidth = 6;
        this.defaultStrokeColor = 0xFF2A5CAA;

        this.gridSize = this.getGridSizePx();

        // The blur gives mask strokes and cells soft edges, so the effect fades out. The corner
        // effect rounds path joints.
        this.blurMaskFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
        this.cornerPathEffect = new CornerPathEffect(10f);
        // DST_IN keeps the destination only where the source has alpha; CLEAR wipes the mask under
        // eraser strokes.
        this.dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(this.defaultStrokeWidth);
        gridPaint.setColor(this.defaultStrokeColor);

        circleRadius = 25;
        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setPathEffect(cornerPathEffect);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setAntiAlias(true);
        linePaint.setMaskFilter(blurMaskFilter);
        // The colour literal has no alpha byte, so the setAlpha(127) after it is what makes the
        // preview show at about half opacity.
        linePaint.setColor(0x2298F2);
        linePaint.setAlpha(127);
        bounds = new Rect();
        setWillNotDraw(false);

        // A fresh view starts with blur brushing.
        mode = Mode.PATH;
        effect = Effect.BLUR;
        DisplayMetrics metric = new DisplayMetrics();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);


        Display display = ((WindowManager)context.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Display width and height in pixels; the magnifier sizes derive from the height.
        magnifierSize = screenHeight / 6;
        magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
        magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    private boolean needDrawCircle = false;

    public void setNeedDrawCircle(boolean needDrawCircle) {
        this.needDrawCircle = needDrawCircle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        new StringBuilder("onDraw canvas ").append(canvas).append(" mTouchRect ").append(touchRect);

        if (this.bitmap != null) {
            // Both bitmaps are scaled into the same bounds, so overlay pixels line up with the
            // picture.
            canvas.drawBitmap(this.bitmap, null, bounds, bitmapPaint);
        }
        if (this.mosaicBitmap != null) {
            canvas.drawBitmap(this.mosaicBitmap, null, bounds, bitmapPaint);
        }
        if (path != null && mode == Mode.PATH && touching) {
            canvas.drawPath(path, linePaint);
        }

        if (needDrawCircle) {

            canvas.drawCircle(touchX, touchY, circleRadius, circlePaint);
        }
        if (touchRect != null && mode == Mode.GRID) {
            canvas.drawRect(touchRect, gridPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.bitmapWidth <= 0 || this.bitmapHeight <= 0) {
            return;
        }
        this.layoutLeft = left;
        this.layoutRight = right;
        int width = right - left;
        int height = bottom - top;
        viewWidth = width;
        viewHeight = height;
        // scaled is true when the view is larger than the bitmap in either dimension.
        if (viewWidth > bitmapWidth || viewHeight > bitmapHeight) {
            scaled = true;
        } else {
            scaled = false;
        }
        float scaleX = (float) viewWidth / (float) bitmapWidth;
        float scaleY = (float) viewHeight / (float) bitmapHeight;
        if (!(scaleX < scaleY)) {
            scaleX = scaleY;
        }
        scale = scaleX;
        int scaledWidth = (int) ((float) bitmapWidth * scaleX);
        int scaledHeight = (int) ((float) bitmapHeight * scaleX);
        int offsetX = (width - scaledWidth) / 2;
        int offsetY = (height - scaledHeight) / 2;
        int boundsRight = scaledWidth + offsetX;
        int boundsBottom = scaledHeight + offsetY;
        this.layoutCount++;
        // Only the first pass sets bounds. Later passes update scale and view size but keep the
        // first bounds while layoutCount is above 1.
        if (this.layoutCount == 1) {
            this.bounds.set(offsetX, offsetY, boundsRight, boundsBottom);
        }

    }

    /**
     * Style for a stroke that adds the effect; the paint keeps its opaque default colour for the
     * mask.
     */
    private void setMosaicPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(cornerPathEffect);
        paint.setMaskFilter(blurMaskFilter);
    }

    /**
     * Style for a stroke that clears the mask where it passes.
     */
    private void setEraserPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(cornerPathEffect);
        paint.setMaskFilter(blurMaskFilter);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(clearXfermode);
    }

    /**
     * Rebuilds the mask from every stored stroke. On out-of-memory both layers stay null and
     * nothing is drawn over the picture.
     */
    public final void updatePathMosaic() {

        if (this.bitmapWidth <= 0 || this.bitmapHeight <= 0) {
            return;
        }
        long start = System.currentTimeMillis();
        if (mosaicBitmap != null) {
            mosaicBitmap.recycle();
        }
        if (pathMosaic != null) {
            pathMosaic.recycle();
        }
        try {
            mosaicBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            pathMosaic = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError e) {
            System.gc();
            // the old bitmaps are recycled: none is drawn until the next refresh makes new ones
            mosaicBitmap = null;
            pathMosaic = null;
            return;
        }
        // 为pathMosaic的上色
        Bitmap clipMosaic = pathMosaic;
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setPathEffect(cornerPathEffect);
        linePaint.setStrokeWidth(strokeWidth);
        Canvas pathCanvas = new Canvas(clipMosaic);
        // Replaying in order matters: a later clearing stroke wipes earlier adds, and a later add
        // refills it.
        if (strokes != null && strokes.size() != 0) {
            for (PathStroke stroke : strokes) {
                if (stroke.kind == 1) {
                    Paint mPaint = stroke.paint;
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeJoin(Paint.Join.ROUND);
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    mPaint.setPathEffect(cornerPathEffect);
                    mPaint.setMaskFilter(blurMaskFilter);
                    pathCanvas.drawPath(stroke.path, stroke.paint);
                } else if (stroke.kind == 2) {
                    Paint mPaint = stroke.paint;
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeJoin(Paint.Join.ROUND);
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    mPaint.setPathEffect(cornerPathEffect);
                    mPaint.setMaskFilter(blurMaskFilter);
                    mPaint.setColor(Color.TRANSPARENT);
                    mPaint.setXfermode(clearXfermode);
                    pathCanvas.drawPath(stroke.path, stroke.paint);
                }
            }
        }
        // 为mosaicBitmap上色
        Bitmap clipBitmap = mosaicBitmap;
        // Composes the overlay: the cover layer first, then the mask with DST_IN, which keeps
        // cover pixels only where strokes made the mask opaque.
        Canvas canvas = new Canvas(clipBitmap);
        canvas.drawARGB(0x00, 0, 0, 0);
        canvas.drawBitmap(coverLayer, 0, 0, bitmapPaint);
        Paint paint = new Paint();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(dstInXfermode);
        canvas.drawBitmap(pathMosaic, 0, 0, paint);
        paint.setXfermode(null);
        canvas.save();
        long end = System.currentTimeMillis();
        new StringBuilder("updatePathMosaic ").append(end - start);
    }

    /**
     * Incremental rebuild. It draws only the pending strokePath into the existing mask, then
     * recomposes the overlay. It creates missing bitmaps, so it also serves after setMode or
     * setBitmap.
     */
    private void refreshPathMosaic() {

        if (this.bitmapWidth <= 0 || this.bitmapHeight <= 0) {
            return;
        }
        if (mosaicBitmap == null) {
            mosaicBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        if (pathMosaic == null) {
            pathMosaic = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        mosaicCanvas = new Canvas(pathMosaic);
        // 为pathMosaic的上色
        if (currentStroke != null && strokePath != null) {
            mosaicCanvas.drawPath(strokePath, currentStroke.paint);
            // drawn once: a later refresh (effect or mode change, new photo) must not draw it again
            strokePath = null;
        }
        // 为mosaicBitmap上色
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mosaicCanvas.setBitmap(mosaicBitmap);
        mosaicCanvas.drawARGB(0x00, 0, 0, 0);
        if (coverLayer!=null){
            mosaicCanvas.drawBitmap(coverLayer, 0, 0, bitmapPaint);
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(dstInXfermode);
        mosaicCanvas.drawBitmap(pathMosaic, 0, 0, paint);
        paint.setXfermode(null);
        if (currentStroke != null) {
            currentStroke.path.reset();

        }
    }

    /**
     * Rebuilds the grid overlay from scratch using a temporary mask that is recycled at the end.
     * On out-of-memory mosaicBitmap is null and only the picture shows.
     */
    public final void updateGridMosaic() {

        if (this.bitmapWidth <= 0 || this.bitmapHeight <= 0) {
            return;
        }
        long start = System.currentTimeMillis();
        if (mosaicBitmap != null) {
            mosaicBitmap.recycle();
        }
        float scalePicX = (float) (bounds.right - bounds.left) / (float) bitmapWidth;
        float scalePicY = (float) (bounds.bottom - bounds.top) / (float) bitmapHeight;
        try {
            mosaicBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Bitmap pathMosaic = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            mosaicCanvas = new Canvas(pathMosaic);
            Paint gridPaint = new Paint();
            if (gridCells != null && gridCells.size() != 0) {

                for (GridCell grid : gridCells) {

                    if (grid.rect != null) {
                        // View to bitmap coordinates with the current bounds. With bounds left 7
                        // and scalePicX 0.533, a cell edge at 300 maps to about 549.
                        int left = (int) ((grid.rect.left - bounds.left) / scalePicX);
                        int right = (int) ((grid.rect.right - bounds.left) / scalePicX);
                        int top = (int) ((grid.rect.top - bounds.top) / scalePicY);
                        int bottom = (int) ((grid.rect.bottom - bounds.top) / scalePicY);
                        if (grid.type == 1) {
                            gridPaint.setStyle(Paint.Style.FILL);
                            gridPaint.setColor(defaultStrokeColor);
                            gridPaint.setMaskFilter(blurMaskFilter);
                        } else if (grid.type == 2) {
                            gridPaint.setColor(Color.TRANSPARENT);
                            gridPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            gridPaint.setMaskFilter(blurMaskFilter);

                        }
                        mosaicCanvas.drawRect(left, top, right, bottom, gridPaint);
                        // Reset after each cell so the CLEAR mode of an erasing cell does not
                        // carry over to the next one.
                        gridPaint.reset();
                    }


                }
            }


            Canvas canvas = new Canvas(mosaicBitmap);
            canvas.drawARGB(0x00, 0, 0, 0);
            if (coverLayer != null) {
                canvas.drawBitmap(coverLayer, 0, 0, bitmapPaint);
            }
            Paint paint = new Paint();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(pathMosaic, 0, 0, paint);
            paint.setXfermode(null);
            canvas.save();
            pathMosaic.recycle();
        } catch (OutOfMemoryError e) {
            System.gc();
            mosaicBitmap = null;
        }
        long end = System.currentTimeMillis();
        new StringBuilder("updateGridMosaic ").append(end - start);
    }

    /**
     * Rounds 5 dp to whole pixels; at density 2.75 this is 13.75, rounded to 14.
     */
    private int getGridSizePx() {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5,
                getContext().getResources().getDisplayMetrics()));
    }


}

/*
 * Lets the user trace a closed selection over a photo with a finger, or erase parts of it. Strokes
 * go into the static path and erasePath of ROX_PHOTOIN_HOLE_EditActivity, which onDraw paints as a
 * translucent blue shape. On lift, the selection's bounding box is written to static fields of
 * ROX_PHOTOIN_HOLE_PreviewActivity. While a finger is down, onDraw renders a 2x magnified patch
 * into one of the activity's two preview images, and onTouchEvent picks which one is visible. The
 * xs/ys point lists let undo and getPath rebuild the path. setImageBitmap must have supplied a
 * bitmap before touches start, since the magnifier copies it.
 */
package telratra.crete.threphotoeditorphotoinhole.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telratra.crete.threphotoeditorphotoinhole.activities.ROX_PHOTOIN_HOLE_EditActivity;
import telratra.crete.threphotoeditorphotoinhole.activities.ROX_PHOTOIN_HOLE_PreviewActivity;

@SuppressLint("NewApi")
public class DrawView extends View {

    /**
     * Minimum movement in pixels on either axis before touch_move extends the path; smaller jitter
     * is dropped.
     */
    private static final float TOUCH_TOLERANCE = 4;
    Bitmap bitmap;
    Bitmap bitmapzoom;
    private Bitmap bitmapOriginal;
    private Paint paint;
    private Paint erasePaint;
    /**
     * Last accepted point; it is the control point of the next quadratic segment.
     */
    private float mX, mY;
    private BitmapShader shader;
    private Matrix matrix;
    private PointF zoomPos;
    private int color = Color.parseColor("#0000FF");
    private float width = 11.0F;
    private List<Holder> holderList = new ArrayList<>();
    int count = 0;
    /**
     * Full-size bitmap that receives the magnified square before a 200×200 patch is cut out of it.
     */
    Bitmap bm;
    /**
     * Half the view width and a quarter of its height, refreshed by onDraw only while not zooming.
     * onTouchEvent treats the area up to these values as the top-left zone that moves the
     * magnifier to the right.
     */
    int iwidth;
    int iheight;
    /**
     * True from finger down to finger up; makes onDraw build the magnifier.
     */
    private boolean zooming = false;
    private float xpos = 50;
    /**
     * Bounding box of the current selection. The max values start at -500 on down so that the
     * first move replaces them; on lift they are recomputed exactly from xs/ys.
     */
    private int minimumX;
    private int maximumX = 0;
    private int minimumY;
    private int maximumY = 0;
    private int cuttingWidth;
    private int cuttingHeight;

    /**
     * Selection points in touch order, starting with the down point, cleared on every non-eraser
     * down. The eraser lists hold points of all eraser strokes made since that selection began.
     */
    public ArrayList<Integer> xs = new ArrayList<>();
    public ArrayList<Integer> ys = new ArrayList<>();
    public ArrayList<Integer> eraserXs = new ArrayList<>();
    public ArrayList<Integer> eraserYs = new ArrayList<>();
    // Index in eraserXs of the first point of each eraser stroke, so undo can replay them apart.
    private ArrayList<Integer> eraserStarts = new ArrayList<>();
    private int thumbX;
    private int thumbY;
    /**
     * False while a finger is down; onDraw chooses stroke or fill from it.
     */
    private boolean touchup = true;
    /**
     * When false, nothing is drawn, undo does nothing and touches are consumed without effect.
     */
    private boolean showPath = true;
    private float mEraserX;
    private float mEraserY;
    Canvas c;
    private int lastTransparentPosition = -1;
    private PorterDuffXfermode mEraserXfermode = new PorterDuffXfermode(
            PorterDuff.Mode.CLEAR);
    private boolean eraser = false;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);
        init();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMinimumX() {
        return minimumX;
    }

    public void setMinimumX(int minimumX) {
        this.minimumX = minimumX;
    }

    public int getMaximumX() {
        return maximumX;
    }

    public void setMaximumX(int maximumX) {
        this.maximumX = maximumX;
    }

    public int getMinimumY() {
        return minimumY;
    }

    public void setMinimumY(int minimumY) {
        this.minimumY = minimumY;
    }

    public int getMaximumY() {
        return maximumY;
    }

    public void setMaximumY(int maximumY) {
        this.maximumY = maximumY;
    }

    public int getCuttingWidth() {
        return cuttingWidth;
    }

    public void setCuttingWidth(int cuttingWidth) {
        this.cuttingWidth = cuttingWidth;
    }

    public int getCuttingHeight() {
        return cuttingHeight;
    }

    public void setCuttingHeight(int cuttingHeight) {
        this.cuttingHeight = cuttingHeight;
    }

    /**
     * The paint built here is replaced by a new one at the start of every onDraw. The eraser's
     * width of 10 is overwritten with width whenever onDraw draws the paths.
     */
    private void init() {
        zoomPos = new PointF(0, 0);
        matrix = new Matrix();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.BLUE);


        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeWidth(width);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(10);
        // CLEAR makes the eraser path remove pixels already drawn beneath it instead of adding
        // colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setColor(Color.TRANSPARENT);

    }


    /**
     * Resetting first keeps the shared path to a single contour beginning at the touch.
     */
    private void touch_start(float x, float y) {
        ROX_PHOTOIN_HOLE_EditActivity.path.reset();
        ROX_PHOTOIN_HOLE_EditActivity.path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    public float getStroke() {
        return width;
    }

    /**
     * Each segment is a quad from the last point to the midpoint, using the last point as control,
     * which smooths corners. For example, from (100,100) to (110,104), dx is 10, so
     * quadTo(100,100,105,102) is added. A move to (102,101) would be dropped, and the next point
     * is measured from (100,100) again.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            ROX_PHOTOIN_HOLE_EditActivity.path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up_eraser() {
        ROX_PHOTOIN_HOLE_EditActivity.erasePath.lineTo(mEraserX, mEraserY);
        ROX_PHOTOIN_HOLE_EditActivity.erasePath.close();
    }

    /**
     * lineTo plus close joins the end back to the start, so the fill is a closed region; in eraser
     * mode the selection path is left open.
     */
    private void touch_up() {
        if (!eraser) {

            ROX_PHOTOIN_HOLE_EditActivity.path.lineTo(mX, mY);
            ROX_PHOTOIN_HOLE_EditActivity.path.close();

        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // outline while drawing, filled once the stroke is finished or in eraser mode
        if (!touchup) {
            paint.setStyle(Paint.Style.STROKE);
            if (eraser) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
        } else {
            paint.setStyle(Paint.Style.FILL);

        }

        paint.setStrokeWidth(width);
        // Translucent blue, with alpha 0x4D in the ARGB string.
        paint.setColor(Color.parseColor("#4D0000ff"));
        if (showPath) {
            canvas.drawPath(ROX_PHOTOIN_HOLE_EditActivity.path, paint);
            erasePaint.setStrokeWidth(width);
            canvas.drawPath(ROX_PHOTOIN_HOLE_EditActivity.erasePath, erasePaint);
        }


        // Zones are only refreshed while no finger is down, so they hold the size from the last
        // idle draw.
        if (!zooming) {
            iwidth = (getWidth()) / 2;
            iheight = (getHeight()) / 4;
            System.out.println("III : " + iwidth + " : " + iheight);
        } else {
            // render a 2x magnified patch around the touch point into the preview image
            buildDrawingCache();
            // A fresh copy of the photo gets the view's drawing cache, which holds the traced
            // paths, drawn on top, so the magnifier shows both.
            bitmap = bitmapOriginal.copy(Bitmap.Config.ARGB_8888, true);
            Canvas c = new Canvas(bitmap);
            c.drawBitmap(getDrawingCache(), 0, 0, null);
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            paint.setShader(shader);
            matrix.reset();
            // Scaling by 2 about the touch point keeps that pixel fixed and spreads its neighbours
            // twice as far apart.
            matrix.postScale(2, 2, zoomPos.x, zoomPos.y);
            matrix.postTranslate(0, 0);
            paint.getShader().setLocalMatrix(matrix);
            bm = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(bm);
            try {
                // Near the left or top edge the square starts at the touch point instead of
                // centring on it. For example, at zoomPos (300,400) the square is 200..400 ×
                // 300..500, and at x=60 it starts at 60.
                int left = (((int) zoomPos.x) - 100) >= 0 ? (((int) zoomPos.x) - 100) : (int) zoomPos.x;
                int top = (((int) zoomPos.y) - 100) >= 0 ? (((int) zoomPos.y) - 100) : (int) zoomPos.y;
                int right = (int) zoomPos.x + 100;
                int bottom = (int) zoomPos.y + 100;
                canvasTemp.drawRect(new Rect(left, top, right, bottom), paint);

                if (ROX_PHOTOIN_HOLE_EditActivity.img_preview_left.getVisibility() == VISIBLE) {
                    int x = (((int) zoomPos.x) - 100) >= 0 ? (((int) zoomPos.x) - 100) : (int) zoomPos.x;
                    int y = (((int) zoomPos.y) - 100) >= 0 ? (((int) zoomPos.y) - 100) : (int) zoomPos.y;

                    // The 200×200 cut uses the same corner as the square drawn just above. If it
                    // runs past the bitmap edge, createBitmap throws and the catch leaves the
                    // previous preview image showing.
                    ROX_PHOTOIN_HOLE_EditActivity.img_preview_left.setImageBitmap(Bitmap.createBitmap(bm, x, y, 200, 200));
                    ROX_PHOTOIN_HOLE_EditActivity.img_preview_left.invalidate();

                } else {
                    int x = (((int) zoomPos.x) - 100) >= 0 ? (((int) zoomPos.x) - 100) : (int) zoomPos.x;
                    int y = (((int) zoomPos.y) - 100) >= 0 ? (((int) zoomPos.y) - 100) : (int) zoomPos.y;

                    ROX_PHOTOIN_HOLE_EditActivity.img_preview_right.setImageBitmap(Bitmap.createBitmap(bm, x, y, 200, 200));
                    ROX_PHOTOIN_HOLE_EditActivity.img_preview_right.invalidate();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Removes one point per call, not a whole stroke. Eraser points are undone before any
     * selection point. The selection is then replayed through the 4px tolerance, and the eraser
     * strokes as they were drawn, each from its own start.
     */
    public void undo() {

        if (showPath) {
            if (eraserXs.size() > 0) {
                eraserXs.remove(eraserXs.size() - 1);
                eraserYs.remove(eraserYs.size() - 1);

                // Integer.valueOf selects remove(Object) rather than remove(index). A start marker
                // goes only when the removed point began its stroke. For example, starts [0,5]
                // with 6 points: after removal the size is 5, so 5 is dropped, leaving [0].
                eraserStarts.remove(Integer.valueOf(eraserXs.size()));

                ROX_PHOTOIN_HOLE_EditActivity.erasePath.reset();
                for (int i = 0; i < eraserXs.size(); i++) {
                    if (eraserStarts.contains(i)) {
                        ROX_PHOTOIN_HOLE_EditActivity.erasePath.moveTo(eraserXs.get(i), eraserYs.get(i));
                    } else {
                        ROX_PHOTOIN_HOLE_EditActivity.erasePath.lineTo(eraserXs.get(i), eraserYs.get(i));
                    }
                }
            } else {
                Log.d("drawingsize", xs.size() + "");
                if (xs.size() > 0) {
                    xs.remove(xs.size() - 1);
                    ys.remove(ys.size() - 1);

                }

                ROX_PHOTOIN_HOLE_EditActivity.path.reset();
                // With only one point left, nothing is replayed and the path stays empty. The
                // replayed path is not closed, but FILL style still fills it as a closed shape.
                if (xs.size() > 1) {
                    touch_start(xs.get(0), ys.get(0));

                    for (int i = 1; i < xs.size(); i++) {
                        touch_move(xs.get(i), ys.get(i));
                    }
                }
            }

            Log.d("drawingsize", xs.size() + "");
            invalidate();
        }
    }

    public void showPath(boolean value) {
        showPath = value;
    }


    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        zoomPos.x = event.getX();
        zoomPos.y = event.getY();

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touches outside the view, except the lift that ends a stroke, or while the path is
        // hidden, are still consumed (true) but change nothing.
        if ((action == MotionEvent.ACTION_UP || x >= 0 && x <= getWidth() && y >= 0
                && y <= getHeight()) && showPath) {

            // show the magnifier on the side opposite to the touch
            if (x < iwidth && y < iheight) {
                if (ROX_PHOTOIN_HOLE_EditActivity.img_preview_left != null && ROX_PHOTOIN_HOLE_EditActivity.img_preview_right != null) {
                    ROX_PHOTOIN_HOLE_EditActivity.img_preview_left.setVisibility(GONE);
                    ROX_PHOTOIN_HOLE_EditActivity.img_preview_right
                            .setVisibility(VISIBLE);
                }
                try {
                    xpos = getDrawingCache().getWidth() - 200;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("III : left gone" + x + " : " + y);
            } else {
                if (ROX_PHOTOIN_HOLE_EditActivity.img_preview_left != null && ROX_PHOTOIN_HOLE_EditActivity.img_preview_right != null) {
                    ROX_PHOTOIN_HOLE_EditActivity.img_preview_left
                            .setVisibility(VISIBLE);
                    ROX_PHOTOIN_HOLE_EditActivity.img_preview_right
                            .setVisibility(GONE);
                }

                xpos = 50;
                System.out.println("III : right gone" + x + " : " + y);
            }
            this.thumbX = x;
            this.thumbY = y;
            switch (action) {

                // A non-eraser down starts a new selection: points, eraser strokes and the preview
                // box are all cleared, so no stale box survives. An eraser down keeps the
                // selection and begins a new erase contour.
                case MotionEvent.ACTION_DOWN:
                    touchup = false;

                    if (!eraser) {
                        xs.clear();
                        ys.clear();
                        eraserXs.clear();
                        eraserYs.clear();
                        eraserStarts.clear();
                        ROX_PHOTOIN_HOLE_PreviewActivity.x = 0;
                        ROX_PHOTOIN_HOLE_PreviewActivity.y = 0;
                        ROX_PHOTOIN_HOLE_PreviewActivity.width = 0;
                        ROX_PHOTOIN_HOLE_PreviewActivity.height = 0;
                    }

                    if (!eraser) {
                        holderList.clear();
                        ROX_PHOTOIN_HOLE_EditActivity.path.reset();
                        ROX_PHOTOIN_HOLE_EditActivity.erasePath.reset();
                    }

                    zooming = true;
                    if (eraser) {
                        ROX_PHOTOIN_HOLE_EditActivity.erasePath.moveTo(x, y);
                    } else {
                        touch_start(event.getX(), event.getY());
                    }
                    minimumX = (int) event.getX();
                    minimumY = (int) event.getY();

                    maximumX = -500;
                    maximumY = -500;
                    // Dropping the cache makes the next buildDrawingCache in onDraw capture the
                    // paths as they now are.
                    destroyDrawingCache();

                    cuttingHeight = 0;
                    cuttingWidth = 0;
                    if (!eraser) {
                        xs.add((int) event.getX());
                        ys.add((int) event.getY());
                    } else {
                        // The index is recorded before adding, so it equals the new point's
                        // position, which undo relies on.
                        eraserStarts.add(eraserXs.size());
                        eraserXs.add((int) event.getX());
                        eraserYs.add((int) event.getY());
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    destroyDrawingCache();
                    if (!eraser) {
                        touch_move(x, y);
                    }
                    zooming = true;
                    if (eraser) {
                        // Every eraser sample becomes a straight segment, with no tolerance.
                        ROX_PHOTOIN_HOLE_EditActivity.erasePath.lineTo(x, y);
                    }

                    // In eraser mode these fields also move, but they are not recomputed on lift
                    // nor copied to the preview activity.
                    if (event.getX() < minimumX) {
                        minimumX = (int) event.getX();
                    }

                    if (event.getX() > maximumX) {
                        maximumX = (int) event.getX();
                    }

                    if (event.getY() < minimumY) {
                        minimumY = (int) event.getY();
                    }

                    if (event.getY() > maximumY) {
                        maximumY = (int) event.getY();
                    }
                    if (!eraser) {
                        xs.add((int) event.getX());
                        ys.add((int) event.getY());
                    } else {
                        eraserXs.add((int) event.getX());
                        eraserYs.add((int) event.getY());
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touchup = true;
                    destroyDrawingCache();
                    zooming = false;
                    if (!eraser) {

                        // bounding box of the drawn selection
                        ArrayList<Integer> temxs = new ArrayList<>();
                        temxs.addAll(xs);
                        ArrayList<Integer> temys = new ArrayList<>();
                        temys.addAll(ys);

                        // Sorting copies gives the extremes without disturbing the touch order
                        // that undo and getPath replay. For example, x values {120, 80, 200} give
                        // min 80, max 200 and width 120.
                        Collections.sort(temxs);
                        Collections.sort(temys);

                        minimumX = temxs.get(0);
                        maximumX = temxs.get(temxs.size() - 1);
                        minimumY = temys.get(0);
                        maximumY = temys.get(temys.size() - 1);


                        cuttingWidth = maximumX - minimumX;
                        cuttingHeight = maximumY - minimumY;

                        Log.d("PATH WIDTH", String.valueOf(cuttingWidth));
                        Log.d("PATH HEIGHT", String.valueOf(cuttingHeight));

                        // Publishes the box in view pixels through static fields; a new non-eraser
                        // down zeroes them again.
                        ROX_PHOTOIN_HOLE_PreviewActivity.x = minimumX;
                        ROX_PHOTOIN_HOLE_PreviewActivity.y = minimumY;
                        ROX_PHOTOIN_HOLE_PreviewActivity.width = cuttingWidth;
                        ROX_PHOTOIN_HOLE_PreviewActivity.height = cuttingHeight;

                        touch_up();
                    }


                    invalidate();
                    // Both magnifiers are hidden on lift, whichever one was showing.
                    if (ROX_PHOTOIN_HOLE_EditActivity.img_preview_left != null && ROX_PHOTOIN_HOLE_EditActivity.img_preview_right != null) {
                        ROX_PHOTOIN_HOLE_EditActivity.img_preview_left
                                .setVisibility(GONE);
                        ROX_PHOTOIN_HOLE_EditActivity.img_preview_right
                                .setVisibility(GONE);
                    }
                    break;

                default:
                    break;
            }
            invalidate();
            return true;
        } else {
            return true;
        }
    }


    /**
     * Resets only the holders' paths; the shared selection and erase paths are left untouched.
     */
    public void resetPaths() {
        for (Holder holder : holderList) {
            holder.path.reset();
        }
        invalidate();
    }

    public void setBrushColor(int colour) {
        color = colour;
    }

    public void setWidth(float strokeWidth) {
        width = strokeWidth;
    }

    /**
     * The bitmap becomes the magnifier's source, and both shared paths are cleared; the point
     * lists are kept until the next non-eraser down.
     */
    public void setImageBitmap(Bitmap bitmap) {
        bitmapOriginal = bitmap;
        ROX_PHOTOIN_HOLE_EditActivity.path.reset();
        ROX_PHOTOIN_HOLE_EditActivity.erasePath.reset();
        invalidate();
    }

    public boolean isEraser() {
        return eraser;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    /**
     * Pairs a path with its paint. In the eraser variant, colour is replaced by CLEAR so strokes
     * punch through.
     */
    public class Holder {
        Path path = new Path();
        Paint paint = new Paint(Paint.DITHER_FLAG);

        Holder(int color, float width, boolean eraser) {
            paint.setAntiAlias(true);
            paint.setStrokeWidth(width);// brush size
            paint.setColor(color);
            Log.d("eraser", String.valueOf(eraser));
            if (eraser) {
                paint.setColor(Color.TRANSPARENT);
                paint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.CLEAR));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

    }

    /**
     * Needs at least one recorded point, otherwise get(0) throws. The path is rebuilt through the
     * tolerance and closed. The shared static object is returned, so later touches change what the
     * caller holds.
     */
    public Path getPath() {
        ROX_PHOTOIN_HOLE_EditActivity.path.reset();
        touch_start(xs.get(0), ys.get(0));
        for (int i = 1; i < xs.size(); i++) {
            touch_move(xs.get(i), ys.get(i));
        }
        touch_up();
        return ROX_PHOTOIN_HOLE_EditActivity.path;
    }


}

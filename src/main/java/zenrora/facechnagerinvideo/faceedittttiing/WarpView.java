/*
 * Shows a bitmap through a grid of mesh vertices that touch gestures move, so the image warps
 * under the finger. setWarpBitmap copies the bitmap, then initPaints creates the paints and
 * buildMesh fills displayMesh and originalMesh with an evenly spaced grid. meshPoints points at
 * the same array as displayMesh, so touch edits appear on the next draw. onDraw calls drawWarp,
 * which scales and centres the mesh in the view and masks the spare margins. onTouchEvent maps the
 * touch back into bitmap coordinates and, by mode, attracts, repels, drags or restores nearby
 * vertices, with a circle animation in modes 0 and 1. Drawing and touch edits do nothing until
 * setWarpBitmap has run.
 */
package zenrora.facechnagerinvideo.faceedittttiing;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import zenrora.facechnagerinvideo.activityes.LivingActivity;

/**
 * A view that allows to interact with a bitmap mesh, for instance
 * to warp the image.
 */
public class WarpView extends View {
    /**
     * Circle radius in bitmap units, written by the grow and shrink update listeners.
     */
    int radius;
    /**
     * True while a circle animation runs; onDraw keeps invalidating and drawing the circle until a
     * listener clears it.
     */
    public boolean animating = false;
    private Paint circlePaint;
    /**
     * 0 attracts, 1 repels, 2 drags, 3 restores; other values only redraw.
     */
    private int mode;
    /**
     * Horizontal shift last written by attractPoints or repelPoints.
     */
    float lastDelta = 0;
    /**
     * Last touch in bitmap coordinates, also the centre of the animated circle.
     */
    float touchX;
    float touchY;
    /**
     * Mutable copy made by setWarpBitmap; buildMesh reads its size.
     */
    private Bitmap sourceBitmap;
    /**
     * Blank bitmap of the source size that drawWarp fills when noClear is true.
     */
    private Bitmap warpBitmap;
    public boolean showMesh;
    /**
     * Stride is (cols + 1) + (rows + 1) and sets which float indices the touch loops visit and
     * skip.
     */
    private int rows, cols, stride;
    private int gridSize;
    /**
     * Margins of the centred image in view pixels, set by drawWarp and reused by onTouchEvent to
     * undo the fit.
     */
    private float offsetX, offsetY;
    /**
     * Equal to cols; buildMesh divides the bitmap width and height by it.
     */
    private float divisions = 0;
    private Paint meshPaint;
    private Paint clearPaint;
    private int touchCol;
    private int touchRow;
    private int pointCount;
    /**
     * Interleaved x,y vertex positions drawn by drawBitmapMesh and moved by touch.
     */
    private float[] displayMesh;
    /**
     * Untouched grid positions that restorePoints pulls vertices back toward.
     */
    private float[] originalMesh;
    /**
     * Null until buildMesh runs; the touch handlers return early while it is null.
     */
    private float[] meshPoints;
    /**
     * Created as an identity matrix in setup and not changed in this class.
     */
    private Matrix touchMatrix;
    /**
     * Recent touch points for dragPoints, at most 10.
     */
    private List<PointF> pointHistory;
    private RectF maskRect;
    private Paint maskPaint;
    /**
     * Bitmap-to-view scale from drawWarp; zero until the first draw.
     */
    private float scale;

    public WarpView(Context context) {
        super(context);

        // Both grid sizes come from warpSize / 6, mode starts at 2 (drag), and the mesh is not
        // built yet because no bitmap exists.
        setup(LivingActivity.warpSize / 6, LivingActivity.warpSize / 6, false, 2);
    }


    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(LivingActivity.warpSize / 6, LivingActivity.warpSize / 6, false, 2);
    }

    public WarpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup(LivingActivity.warpSize / 6, LivingActivity.warpSize / 6, false, 2);
    }

    /**
     * Resizes the vertex arrays and resets transient state; buildMesh needs sourceBitmap, so
     * buildNow must be false before setWarpBitmap.
     */
    public void setup(int cols, int rows, boolean buildNow, int mode) {
        this.divisions = cols;
        this.displayMesh = null;
        this.originalMesh = null;
        this.meshPoints = null;
        this.pointHistory = null;
        this.touchMatrix = null;
        this.maskRect = null;
        this.cols = cols;
        this.rows = rows;
        // For cols = rows = 4: stride 10, pointCount 25, so each mesh array holds 50 floats.
        this.stride = (this.cols + 1) + (this.rows + 1);
        this.gridSize = cols;
        this.pointCount = (this.cols + 1) * (this.rows + 1);
        this.mode = mode;
        this.showMesh = false;
        this.displayMesh = new float[(this.pointCount * 2)];
        this.originalMesh = new float[(this.pointCount * 2)];
        this.touchMatrix = new Matrix();
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.maskRect = new RectF();
        this.pointHistory = new ArrayList<>();
        this.touchCol = -9999;
        // When false, the grid is filled later by initPaints.
        if (buildNow) {
            buildMesh();
        }
    }

    /**
     * Places vertices evenly over the bitmap. For an 800x600 bitmap and cols 4, x runs 0, 200,
     * ..., 800 and y runs 0, 150, ..., 600.
     */
    private void buildMesh() {
        int index = 0;
        float bitmapWidth = this.sourceBitmap.getWidth();
        float bitmapHeight = this.sourceBitmap.getHeight();
        // Both loops run to cols, giving (cols + 1)^2 points, which equals pointCount when rows ==
        // cols, as in the constructors' calls.
        for (int row = 0; row <= this.cols; row++) {
            float y = (row * bitmapHeight) / this.divisions;
            for (int col = 0; col <= this.cols; col++) {
                float x = (col * bitmapWidth) / this.divisions;
                setPoint(this.displayMesh, index, x, y);
                setPoint(this.originalMesh, index, x, y);
                index++;
                // Aliases meshPoints to displayMesh, so touch edits change what is drawn.
                this.meshPoints = this.displayMesh;
            }
        }
    }


    /**
     * Writes vertex index as the pair at 2 * index; index 3 fills floats 6 and 7.
     */
    private static void setPoint(float[] mesh, int index, float x, float y) {
        int offset = index * 2;
        mesh[offset] = x;
        mesh[offset + 1] = y;
    }

    /**
     * Resets the grids points to their original positions.
     */
    public void reset() {
        // Rebuilds the paints and the grid, so displayMesh returns to the even layout; it needs
        // sourceBitmap to be set.
        initPaints();
        invalidate();
    }

    /**
     * Shows a growing circle around the touch point.
     */
    public void animateGrow(float x, float y, Paint paint) {
        // Animates the radius from 0 to warpSize / 12 over 500 ms; the circle is drawn at touchX,
        // touchY, set by onTouchEvent before this call.
        ValueAnimator animator = ValueAnimator.ofInt(0, LivingActivity.warpSize / 6 / 2);
        animator.setDuration(500L);
        animator.addUpdateListener(new GrowUpdateListener(this));
        animator.addListener(new GrowAnimatorListener(this));
        animator.start();
    }

    /**
     * Shows a shrinking circle around the touch point.
     */
    public void animateShrink(float x, float y, Paint paint) {
        // Same as animateGrow with the radius running down to 0.
        ValueAnimator animator = ValueAnimator.ofInt(LivingActivity.warpSize / 6 / 2, 0);
        animator.setDuration(500L);
        animator.addUpdateListener(new ShrinkUpdateListener(this));
        animator.addListener(new ShrinkAnimatorListener(this));
        animator.start();
    }

    /**
     * Draws the warp.
     *
     * @param canvas  The canvas on which the warp needs to be drawn.
     * @param noClear Whether to render the mesh into the warp bitmap instead of the canvas.
     */
    public void drawWarp(Canvas canvas, boolean noClear) {

        // Nothing is drawn before setWarpBitmap or after the source is recycled.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }

        // clearPaint is set only by initPaints, so this also waits for setWarpBitmap.
        if (clearPaint == null)
            return;


        if (noClear)

        {

            // Renders the mesh at bitmap scale into warpBitmap, with no fit, mask or grid overlay.
            Canvas warpCanvas = new Canvas(warpBitmap);
            warpCanvas.drawBitmapMesh(sourceBitmap, cols, cols,
                    displayMesh, 0, null, 0, null);


        } else {
            int canvasW = getWidth();
            int canvasH = getHeight();
            int bitmapW = sourceBitmap.getWidth();
            int bitmapH = sourceBitmap.getHeight();
            // Fits the whole bitmap in the view, centred, with mask bars on the spare sides. For
            // example, a 720x1280 bitmap in a 1080x1920 view gives scale 1.5 and zero offsets.
            scale = Math.min((float) canvasW / bitmapW, (float) canvasH / bitmapH);
            // Halves the unused width or height so the image is centred.
            offsetX = (canvasW - scale * bitmapW) / 2;
            offsetY = (canvasH - scale * bitmapH) / 2;
            Log.d("skia", "mdx = " + offsetX + "mdy = " + offsetY);
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.postTranslate(offsetX, offsetY);
            // The canvas is not restored afterwards, so the circle drawn in onDraw uses this same
            // transform and bitmap-space touchX, touchY land under the finger.
            canvas.concat(m);
            canvas.drawBitmapMesh(sourceBitmap, cols, cols,
                    displayMesh, 0, null, 0, null);

            // Draw a black mask to hide the image that exceeds the borders
            Matrix inverse = new Matrix(m);
            // Because the canvas now draws in bitmap space, each view-space margin is mapped back
            // through the inverse before it is filled.
            inverse.invert(inverse);
            // For a 1000x1000 bitmap in a 1080x1920 view, scale is 1.08 and offsetY 420, so the
            // top bar maps to y from about -388.9 to 0 in bitmap units.
            maskRect.set(0, 0, offsetX, canvasH);
            inverse.mapRect(maskRect);
            canvas.drawRect(maskRect, maskPaint);
            maskRect.set(canvasW - offsetX, 0, canvasW, canvasH);
            inverse.mapRect(maskRect);
            canvas.drawRect(maskRect, maskPaint);
            maskRect.set(0, 0, canvasW, offsetY);
            inverse.mapRect(maskRect);
            canvas.drawRect(maskRect, maskPaint);
            maskRect.set(0, canvasH - offsetY, canvasW, canvasH);
            inverse.mapRect(maskRect);
            canvas.drawRect(maskRect, maskPaint);

            // Draw mesh on top of the warp, assuming rows of 101 points
            if (showMesh) {
                // Counts points from 1; every 101st is a row end, so no line joins it to the next
                // row's first point.
                int pointNumber = 1;
                for (int i = 0; i < displayMesh.length - 2; i += 2) {
                    if (pointNumber % 101 != 0) {
                        canvas.drawLine(displayMesh[i], displayMesh[i + 1],
                                displayMesh[i + 2], displayMesh[i + 3], meshPaint);
                    }
                    pointNumber++;
                }
                // Each vertical line, in every column, joins a point to the one 202 floats later,
                // one row down. This holds only when a row has 101 points.
                for (int i = 0; i < displayMesh.length - 203; i += 2) {
                    canvas.drawLine(displayMesh[i], displayMesh[i + 1],
                            displayMesh[i + 202], displayMesh[i + 202 + 1], meshPaint);

                }

                // Marks every vertex over the grid lines.
                canvas.drawPoints(displayMesh, meshPaint);

            }
        }

    }

    /**
     * Returns the warped bitmap.
     */
    public Bitmap getWarpBitmap() {

        return warpBitmap;
    }

    /**
     * Callback to draw the view. Calls upon {@link #drawWarp(Canvas, boolean)}
     * to do the actual work.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // drawWarp leaves the canvas transformed, which the circle below relies on.
        drawWarp(canvas, false);

        // Invalidating here redraws every frame while an animation is running.
        if (animating) {
            canvas.drawCircle(touchX, touchY, radius, circlePaint);
            invalidate();
        }
    }

    /**
     * Handles touch events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // A new gesture drops old drag history, so the first drag event only records a point.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            pointHistory.clear();

        // Map the device coords to the view's coords
        float[] pts = new float[2];
        // Undoes drawWarp's fit: with scale 1.5 and offsetX 0, a touch at x 300 maps to 200 in the
        // bitmap.
        pts[0] = -offsetX / scale + motionEvent.getX() / scale;
        pts[1] = -offsetY / scale + motionEvent.getY() / scale;
        // Leaves pts unchanged while touchMatrix is identity.
        touchMatrix.mapPoints(pts);

        // Truncated to whole bitmap units.
        touchRow = (int) pts[1];
        touchCol = (int) pts[0];

        touchX = pts[0];
        touchY = pts[1];

        // Runs on every touch event, so a move in modes 0 and 1 starts a new animation each time.
        if (mode == 1) {

            this.animateGrow(touchX, touchY, this.circlePaint);
            repelPoints(pts[0],pts[1]);

        }
        if (mode == 0) {
            this.animateShrink(touchX, touchY, this.circlePaint);
            attractPoints(pts[0], pts[1]);
        }

        if (mode == 2) {
            dragPoints(pts[0], pts[1]);
            animating = false;
        }

        if (mode == 3) {
            restorePoints(pts[0], pts[1]);
            animating = false;
        }
        // Redraws the warp with the edited vertices.
        invalidate();

        return true;

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Moves each visited vertex toward the touch by a share that falls to zero at distance cols /
     * 2.
     */
    private void attractPoints(float touchX, float touchY) {
        if (this.meshPoints == null) {
            return;
        }
        float[] pnts = this.meshPoints;
        // Walks floats from stride up to stride * cols, skipping indices whose remainder by stride
        // is 0 or cols + rows.
        for (int i = this.stride; i < this.stride * this.cols; i += 2) {
            if (i % this.stride != 0 && i % this.stride != this.cols + this.rows) {
                float px = pnts[i];
                float py = pnts[i + 1];
                float dx = touchX - px;
                float dy = touchY - py;
                double dist = Math.sqrt(dx * dx + dy * dy);
                // Integer division: cols 4 gives reach 2, cols 5 also gives 2.
                double reach = this.cols / 2;
                float weight = (float) (1.0d - dist / reach);
                if (weight < 0.0f) {
                    weight = 0.0f;
                }
                // With cols 4 and a vertex 1 unit from the touch, weight is 0.5 and step 0.025, so
                // a vertex at x 9 with touch at x 10 moves to 9.025.
                float step = weight * 0.05f;
                float shiftX = dx * step;
                this.meshPoints[i] = px + shiftX;
                this.meshPoints[i + 1] = py + dy * step;
                this.lastDelta = shiftX;
            }
        }
    }

    /**
     * Mirror of attractPoints: the same weighted step is subtracted, pushing vertices away.
     */
    private void repelPoints(float touchX, float touchY) {
        if (this.meshPoints == null) {
            return;
        }
        float[] pnts = this.meshPoints;
        for (int i = this.stride; i < this.stride * this.cols; i += 2) {
            if (i % this.stride != 0 && i % this.stride != this.cols + this.rows) {
                float px = pnts[i];
                float py = pnts[i + 1];
                float dx = touchX - px;
                float dy = touchY - py;
                double dist = Math.sqrt(dx * dx + dy * dy);
                double reach = this.cols / 2;
                float weight = (float) (1.0d - dist / reach);
                if (weight < 0.0f) {
                    weight = 0.0f;
                }
                float step = weight * 0.05f;
                // Stores the horizontal shift before it is applied.
                this.lastDelta = dx * step;
                this.meshPoints[i] = px - lastDelta;
                this.meshPoints[i + 1] = py - step * dy;
            }
        }
    }

    /**
     * Shifts nearby vertices along the recent finger motion, weighted by distance.
     */
    private void dragPoints(float touchX, float touchY) {
        if (this.meshPoints == null) {
            return;
        }
        this.pointHistory.add(new PointF(touchX, touchY));
        // Keeps only the 10 newest points, dropping the oldest.
        if (this.pointHistory.size() > 10) {
            this.pointHistory.remove(0);
        }
        if (this.pointHistory.size() < 2) {
            return;
        }
        float lastX = this.pointHistory.get(0).x;
        float lastY = this.pointHistory.get(0).y;
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 1; i < this.pointHistory.size(); i++) {
            PointF pnt = this.pointHistory.get(i);
            sumX += pnt.x - lastX;
            sumY += pnt.y - lastY;
            lastX = pnt.x;
            lastY = pnt.y;
        }
        // Divides by the number of points, not moves: history x of 0, 2 and 6 sums to 6, giving 2.
        float avgX = sumX / this.pointHistory.size();
        float avgY = sumY / this.pointHistory.size();
        float[] pnts = this.meshPoints;
        for (int p = this.stride; p < this.stride * this.cols; p += 2) {
            if (p % this.stride != 0 && p % this.stride != this.cols + this.rows) {
                float px = pnts[p];
                float py = pnts[p + 1];
                float dx = touchX - px;
                float dy = touchY - py;
                double dist = Math.sqrt(dx * dx + dy * dy);
                double reach = this.cols / 2;
                float weight = (float) (1.0d - dist / reach);
                if (weight < 0.0f) {
                    weight = 0.0f;
                }
                // Ten times the attract and repel step, so a drag moves vertices further per
                // event.
                float step = weight * 0.5f;
                this.meshPoints[p] = px + avgX * step;
                this.meshPoints[p + 1] = step * avgY + py;
            }
        }
    }

    /**
     * Pulls vertices back toward originalMesh, fully at the touch point and not at all from cols /
     * 2 away.
     */
    private void restorePoints(float touchX, float touchY) {
        if (this.meshPoints == null) {
            return;
        }
        float[] pnts = this.meshPoints;
        for (int p = this.stride; p < this.stride * this.cols; p += 2) {
            if (p % this.stride != 0 && p % this.stride != this.cols + this.rows) {
                float px = pnts[p];
                float py = pnts[p + 1];
                float dx = touchX - px;
                float dy = touchY - py;
                // Offset from the current position to the original grid position.
                float storedDx = this.originalMesh[p] - px;
                float storedDy = this.originalMesh[p + 1] - py;
                double dist = Math.sqrt(dx * dx + dy * dy);
                double reach = this.cols / 2;
                float weight = (float) (1.0d - dist / reach);
                if (weight < 0.0f) {
                    weight = 0.0f;
                }
                // With weight 0.5, a vertex 4 units from its original spot moves 2 units back.
                this.meshPoints[p] = px + storedDx * weight;
                this.meshPoints[p + 1] = weight * storedDy + py;
            }
        }
    }

    /**
     * Sets the bitmap and the mesh.
     *
     * @param bitmap The bitmap.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void setWarpBitmap(final Bitmap bitmap) {
        // Draws from a mutable ARGB_8888 copy, so the caller's bitmap is not the one drawn.
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        warpBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Applies to the argument, not to the copy.
        bitmap.setHasAlpha(true);
        initPaints();
    }

    /**
     * Initializes the paints required by this class.
     */
    private void initPaints() {
        // Also rebuilds the grid at its end, so calling it discards all warping.
        this.setFocusable(true);
        meshPaint = new Paint();
        meshPaint.setColor(Color.BLACK);
        meshPaint.setStrokeCap(Paint.Cap.ROUND);
        meshPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);
        circlePaint = new Paint();
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.GREEN);
        circlePaint.setAntiAlias(true);
        // Needs sourceBitmap set, which setWarpBitmap and reset provide.
        buildMesh();

    }

    /**
     * Sets animating true on start and false on end, cancel or repeat, invalidating each time.
     */
    class ShrinkAnimatorListener implements Animator.AnimatorListener {
        final WarpView view;

        ShrinkAnimatorListener(WarpView view) {
            this.view = view;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            view.animating = false;
            view.invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            view.animating = false;
            view.invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            view.animating = false;
            view.invalidate();
        }

        @Override
        public void onAnimationStart(Animator animator) {
            view.animating = true;
            view.invalidate();
        }
    }

    /**
     * Copies each animated radius into the view and requests a redraw.
     */
    class ShrinkUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final WarpView view;

        ShrinkUpdateListener(WarpView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            view.radius = (Integer) animator.getAnimatedValue();
            view.animating = true;
            view.invalidate();
        }
    }

    /**
     * Same flag handling as ShrinkAnimatorListener, for the growing circle.
     */
    class GrowAnimatorListener implements Animator.AnimatorListener {
        final WarpView view;

        GrowAnimatorListener(WarpView view) {
            this.view = view;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            view.animating = false;
            view.invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            view.animating = false;
            view.invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            view.animating = false;
            view.invalidate();
        }

        @Override
        public void onAnimationStart(Animator animator) {
            view.animating = true;
            view.invalidate();
        }
    }

    /**
     * Same radius update as ShrinkUpdateListener, for the growing circle.
     */
    class GrowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final WarpView view;

        GrowUpdateListener(WarpView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            view.radius = (Integer) animator.getAnimatedValue();
            view.animating = true;
            view.invalidate();
        }
    }

}

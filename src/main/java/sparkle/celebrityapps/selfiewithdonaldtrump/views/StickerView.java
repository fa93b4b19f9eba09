/*
 * Keeps all of a sticker's placement in one Matrix that maps bitmap pixels to view pixels.
 * Drawing, hit tests, handle positions and the centre all go through that matrix, so moves, scales
 * and rotations simply compose onto it. A new bitmap is placed in onSizeChanged. Each gesture
 * picks a mode on ACTION_DOWN; its moves then apply changes relative to the previous event, and
 * any other action resets the mode. The listener is told of deletes, touches and selection, but
 * this view never changes inEdit itself.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap that can be moved, scaled and rotated over the photo. In edit mode it shows a border,
 * a delete handle on its top-left corner and a scale/rotate handle on its bottom-right corner.
 * Touches outside the bitmap and its handles are left to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onSelected(StickerView stickerView);

        void onTouched(StickerView stickerView);
    }

    /**
     * The touch mode chosen on ACTION_DOWN, held until an action other than down or move arrives.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private Bitmap bitmap;
    /**
     * The only record of position, scale and rotation.
     */
    private final Matrix matrix = new Matrix();
    /**
     * False until onSizeChanged has centred the current bitmap. setBitmap clears it, so the next
     * onSizeChanged places the new bitmap.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp converted to pixels. It is both the drawn radius and the hit radius of each handle.
     */
    private final float handleRadius;

    private int mode = NONE;
    private float lastX, lastY;
    /**
     * The pointer's distance and angle from the centre at the previous event, so each move applies
     * only the change since then.
     */
    private float lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 14 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        // A flat x,y array in bitmap space, mapped in place to view space.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null && !placed && w > 0 && h > 0) {
            // A new sticker is centred, at most half the view's width.
            float scale = Math.min(1f, w / 2f / bitmap.getWidth());
            // A 160 px bitmap in a 1080 px view gets min(1, 540/160) = 1 and keeps its size. A
            // 2000 px bitmap gets 0.27.
            matrix.setScale(scale, scale);
            // Centres the scaled bitmap. For a 160 px bitmap at scale 1 in a 1080 × 1500 view, the
            // offset is (460, 670).
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Joins each corner to the next; the modulo closes the loop from bottom-left back to
            // top-left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            // The handles are drawn after the border, so they sit on top of it at corner 0 and
            // corner 2.
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, scalePaint);
        }
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // A point exactly on the circle's edge counts as on the handle.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap space, where a plain rectangle test works at any
        // rotation or scale. Edges count as inside.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Returning false lets the touch pass to the views below.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested before the bitmap, so where the two overlap,
                // deletion wins. What deletion does is left to the listener.
                if (inEdit && onHandle(x, y, c[0], c[1])) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (inEdit && onHandle(x, y, c[4], c[5])) {
                    float[] center = center();
                    // Records the starting distance and angle for the scale-rotate moves that
                    // follow.
                    lastDistance = (float) Math.hypot(x - center[0], y - center[1]);
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                    mode = SCALE_ROTATE;
                    return true;
                }
                if (!onBitmap(x, y)) {
                    // Returning false on ACTION_DOWN means this view gets no more events of the
                    // gesture, and the touch goes to the views below.
                    return false;
                }
                if (operationListener != null) {
                    // onTouched fires for every touch on the bitmap. onSelected fires only when
                    // the sticker is not already in edit mode. Both run before the drag starts.
                    operationListener.onTouched(this);
                    if (!inEdit) {
                        operationListener.onSelected(this);
                    }
                }
                lastX = x;
                lastY = y;
                mode = DRAG;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // postTranslate applies the screen-space movement after the existing
                    // transform, so dragging behaves the same at any rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == SCALE_ROTATE) {
                    float[] center = center();
                    float distance = (float) Math.hypot(x - center[0], y - center[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                    // A previous distance of 0 (pointer exactly on the centre) would divide by
                    // zero, so scaling is skipped that time.
                    if (lastDistance > 0) {
                        // Scaling about the current centre keeps the centre fixed. Moving the
                        // handle from 100 px to 150 px away scales by 1.5.
                        matrix.postScale(distance / lastDistance, distance / lastDistance, center[0], center[1]);
                    }
                    // atan2 gives -180..180, so crossing the negative x axis makes a difference
                    // near ±360. As a rotation, that equals the small actual turn.
                    matrix.postRotate(angle - lastAngle, center[0], center[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                invalidate();
                return true;
            default:
                // Up, cancel and second-pointer actions end the mode. Returning true keeps this
                // view as the gesture's target.
                mode = NONE;
                return true;
        }
    }
}

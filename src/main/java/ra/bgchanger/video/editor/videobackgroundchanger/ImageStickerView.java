/*
 * Keeps all placement in one Matrix from bitmap to view coordinates. fitBitmap sets it once, a
 * drag posts a translation, and the size control posts a scale and a rotation about the mapped
 * centre. mappedPoints maps the corners and centre through that matrix, and drawing, control hits
 * and size gestures all read them from it. A down event picks a mode, and later moves follow it
 * until up or cancel clears it. Delete and copy act on the down itself and go straight to the
 * listener.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * The image sticker. It spans its parent and draws its bitmap under a matrix, first fitted inside
 * the view and centred. In edit it draws a frame round the bitmap and three controls on its
 * corners: delete (top left), copy (top right) and size (bottom right), which scales and rotates
 * the bitmap about its centre. Dragging the bitmap moves it. A touch that misses the bitmap and the
 * controls is not consumed, so the sticker below gets it.
 */
public class ImageStickerView extends View {
    public interface OperationListener {
        /** The delete control was tapped. */
        void onDeleteClick();

        /** The copy control was tapped. */
        void onCopyClick(ImageStickerView imageStickerView);

        /** A touch started on the bitmap. */
        void onSelect(ImageStickerView imageStickerView);
    }

    /**
     * Gesture modes: no gesture, moving the bitmap, or scaling and rotating it with the
     * bottom-right control.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_SIZE = 2;

    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public boolean inEdit = false;
    /**
     * True once the matrix has been set from the view size. It stops later size changes from
     * refitting and undoing the user's moves.
     */
    public boolean fitted = false;
    public OperationListener operationListener;
    public int mode = MODE_NONE;
    /**
     * Pointer position at the last event; every move works from the step since then.
     */
    public float lastX;
    public float lastY;
    /**
     * Used both as the drawn circle's radius and as the hit radius of each control.
     */
    public float controlRadius;
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageStickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        controlRadius = 16 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextSize(10 * density);
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Cleared so the new bitmap is fitted from scratch; if the view has no size yet,
        // onSizeChanged fits it later.
        fitted = false;
        fitBitmap();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits here when the bitmap arrived before the view had a size; once fitted, this does
        // nothing.
        fitBitmap();
    }

    /**
     * Shows the bitmap whole, at most at its own size, centred in the view. Runs once the view has
     * a size.
     */
    public void fitBitmap() {
        if (fitted || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 640x480 bitmap in a 320x300 view gives min(1, 0.5, 0.625) = 0.5. A 240x240
        // bitmap gives 1, so it stays at its own size.
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        // Centring with scale 0.5 in that view: x offset (320-320)/2 = 0 and y offset (300-240)/2
        // = 30.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        fitted = true;
    }

    /**
     * The bitmap's corners on the view, clockwise from the top left, and last its centre.
     */
    public float[] mappedPoints() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Pairs of x,y: indices 0..7 are the corners and 8,9 the centre. Callers index the result
        // by these positions.
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        // The frame follows the mapped corners, so it turns and scales with the bitmap.
        float[] p = mappedPoints();
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        frame.lineTo(p[2], p[3]);
        frame.lineTo(p[4], p[5]);
        frame.lineTo(p[6], p[7]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        // Controls sit on corners 0, 1 and 2, the same corners isOnControl tests for delete, copy
        // and size.
        drawControl(canvas, p[0], p[1], Color.rgb(198, 40, 40), "Del");
        drawControl(canvas, p[2], p[3], Color.rgb(21, 101, 192), "Copy");
        drawControl(canvas, p[4], p[5], Color.rgb(46, 125, 50), "Size");
    }

    public void drawControl(Canvas canvas, float x, float y, int color, String word) {
        controlPaint.setColor(color);
        canvas.drawCircle(x, y, controlRadius, controlPaint);
        // Ascent is negative, so moving the baseline by half of ascent plus descent centres the
        // word on the circle.
        canvas.drawText(word, x, y - (wordPaint.ascent() + wordPaint.descent()) / 2, wordPaint);
    }

    public boolean isOnControl(float[] p, int corner, float x, float y) {
        // corner picks p[2*corner], p[2*corner+1]: 0 is top left, 1 top right, 2 bottom right. Out
        // of edit, no control is ever hit.
        return inEdit && Math.hypot(x - p[corner * 2], y - p[corner * 2 + 1]) <= controlRadius;
    }

    public boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted; then no point counts as on the bitmap.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The touch is mapped back into bitmap pixels, so the test follows rotation and scale; the
        // edges count as inside.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // With no bitmap the touch is refused, so it passes on.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = mappedPoints();
                // Controls are tested before the bitmap, so a touch on a control that overlaps the
                // bitmap acts as that control.
                if (isOnControl(p, 0, x, y)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    // Delete and copy act on down and set no mode, so the moves that follow do
                    // nothing.
                    return true;
                }
                if (isOnControl(p, 1, x, y)) {
                    if (operationListener != null) {
                        operationListener.onCopyClick(this);
                    }
                    return true;
                }
                if (isOnControl(p, 2, x, y)) {
                    mode = MODE_SIZE;
                } else if (isOnBitmap(x, y)) {
                    mode = MODE_DRAG;
                } else {
                    // Refusing the down means this view gets no more of the gesture, and the
                    // parent offers it to the sticker below.
                    return false;
                }
                lastX = x;
                lastY = y;
                // onSelect runs only after a mode is set, so only a size or drag start selects the
                // sticker.
                if (operationListener != null) {
                    operationListener.onSelect(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_SIZE) {
                    // The centre is mapped again on each move, since the previous step may have
                    // moved it.
                    float[] c = mappedPoints();
                    double before = Math.hypot(lastX - c[8], lastY - c[9]);
                    double after = Math.hypot(x - c[8], y - c[9]);
                    // A zero distance from the centre would divide by zero, so that step is
                    // skipped.
                    if (before > 0 && after > 0) {
                        // Example: centre (180,140), finger from (240,200) to (270,230). The
                        // distances are 84.9 and 127.3, so the scale is 1.5; the angle is
                        // unchanged, so there is no rotation.
                        float scale = (float) (after / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - c[9], x - c[8]) - Math.atan2(lastY - c[9], lastX - c[8]));
                        // Scaling and rotating about the mapped centre keeps the centre where it
                        // is.
                        matrix.postScale(scale, scale, c[8], c[9]);
                        matrix.postRotate(degrees, c[8], c[9]);
                    }
                }
                // Updated in every mode, so the next move measures only its own step.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The next gesture must pick its mode again on down.
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }
}

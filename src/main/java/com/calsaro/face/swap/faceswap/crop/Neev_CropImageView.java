/*
 * Keeps a crop window as a RectF in picture pixels and maps between view and picture coordinates
 * with one scale and a centring offset, both worked out from the current bitmap and the view size.
 * onDraw maps the window out to the view. onTouchEvent maps each touch back in and picks what
 * ACTION_DOWN grabbed. Each ACTION_MOVE then passes the change since the previous event to drag,
 * which clamps the window to the picture. original stays as it was set, while bitmap is the
 * possibly rotated copy that drawing, touches and getCroppedBitmap all use.
 */
package com.calsaro.face.swap.faceswap.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture fitted into the view with a crop window over it. The window is kept in the
 * picture's own pixels: dragging inside it moves it, dragging a corner resizes it, and it never
 * leaves the picture. rotate turns the picture, window included, 90 degrees clockwise; reset
 * brings back the picture as it was set, with the first window, which covers all of it.
 */
public class Neev_CropImageView extends View {
    /**
     * Which part of the window the current gesture holds; with NONE, drag matches no branch and
     * changes nothing.
     */
    private static final int NONE = -1, BODY = 0, TOP_LEFT = 1, TOP_RIGHT = 2, BOTTOM_LEFT = 3, BOTTOM_RIGHT = 4;
    /** How far from a corner, in view pixels, a touch still grabs it. */
    private static final float CORNER_TOUCH = 48;
    /** The smallest window side, in picture pixels. */
    private static final float MIN_SIZE = 16;

    /**
     * The picture as last passed to setBitmap; reset returns bitmap to it.
     */
    private Bitmap original;
    /**
     * The shown picture, either original or a rotated copy; while it is null, drawing, touches,
     * rotate and getCroppedBitmap all return early.
     */
    private Bitmap bitmap;
    private final RectF window = new RectF();
    private final Paint windowPaint = new Paint();
    private int grabbed = NONE;
    /**
     * The previous touch in picture pixels, so that MOVE works with differences rather than
     * absolute positions.
     */
    private float lastX, lastY;

    public Neev_CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setStrokeWidth(4);
        windowPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bmp) {
        original = bmp;
        // reset restores bitmap and sets a full window, so a new picture never keeps the previous
        // window.
        reset();
    }

    public void reset() {
        bitmap = original;
        if (bitmap != null) {
            // A full-picture window: for a 200x100 picture it is (0, 0, 200, 100).
            window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public void rotate() {
        if (bitmap == null) {
            return;
        }
        // Read before bitmap is replaced, because the window mapping needs the height of the
        // unrotated picture.
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // A 90 degree matrix gives a new bitmap with width and height swapped: 200x100 becomes
        // 100x200.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height, matrix, true);
        // Clockwise, the picture's point (x, y) goes to (height - y, x).
        window.set(height - window.bottom, window.left, height - window.top, window.right);
        invalidate();
    }

    public Bitmap getCroppedBitmap(Context context) {
        if (bitmap == null) {
            return null;
        }
        // Edges are rounded to whole pixels, and the size is taken between the rounded edges:
        // window 50.4..200 gives left 50 and width 150.
        int left = Math.round(window.left), top = Math.round(window.top);
        return Bitmap.createBitmap(bitmap, left, top, Math.round(window.right) - left, Math.round(window.bottom) - top);
    }

    /** The picture's scale in the view: it fits the view whole, centred. */
    private float scale() {
        // The smaller ratio lets the whole picture fit: a 200x100 picture in a 400x400 view gives
        // min(2, 4) = 2.
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float offsetX() {
        // Half the spare width centres the picture: (400 - 200 * 2) / 2 = 0; vertically (400 - 100
        // * 2) / 2 = 100.
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float scale = scale(), left = offsetX(), top = offsetY();
        // The picture is drawn under translate and scale; restore comes before the window is
        // drawn, so its stroke stays 4 view pixels wide instead of being scaled.
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        canvas.drawRect(left + window.left * scale, top + window.top * scale,
                left + window.right * scale, top + window.bottom * scale, windowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The touch in the picture's pixels.
        float x = (event.getX() - offsetX()) / scale();
        float y = (event.getY() - offsetY()) / scale();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 48 view pixels are turned into picture pixels, so a corner is just as easy to
                // grab at any scale.
                grabbed = grab(x, y, CORNER_TOUCH / scale());
                break;
            case MotionEvent.ACTION_MOVE:
                // The difference from lastX and lastY, which the previous event stored at the end
                // of this method.
                drag(x - lastX, y - lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                grabbed = NONE;
                break;
        }
        // Stored for every action, DOWN included, so the first MOVE is measured from the press
        // point.
        lastX = x;
        lastY = y;
        // Returning true keeps the gesture, so MOVE and UP events keep arriving.
        return true;
    }

    private int grab(float x, float y, float reach) {
        boolean left = Math.abs(x - window.left) <= reach, right = Math.abs(x - window.right) <= reach;
        boolean top = Math.abs(y - window.top) <= reach, bottom = Math.abs(y - window.bottom) <= reach;
        // Corners are tested in this order before the body, so on a window small enough for
        // several corners to be in reach, top left wins.
        if (top && left) return TOP_LEFT;
        if (top && right) return TOP_RIGHT;
        if (bottom && left) return BOTTOM_LEFT;
        if (bottom && right) return BOTTOM_RIGHT;
        // Away from the corners, a touch inside moves the window and a touch outside grabs
        // nothing; edges alone are not handles.
        return window.contains(x, y) ? BODY : NONE;
    }

    private void drag(float dx, float dy) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (grabbed == BODY) {
            // Clamps the move so the window stops at the picture's edge without changing size:
            // with left 50 and right 200 in a 200-wide picture, dx 500 becomes 0 and dx -400
            // becomes -50.
            dx = Math.max(-window.left, Math.min(dx, width - window.right));
            dy = Math.max(-window.top, Math.min(dy, height - window.bottom));
            window.offset(dx, dy);
            return;
        }
        if (grabbed == TOP_LEFT || grabbed == BOTTOM_LEFT) {
            // The left edge stays at or above 0 and at least MIN_SIZE left of the right edge; each
            // of the other edges follows the same rule toward its own side.
            window.left = Math.max(0, Math.min(window.left + dx, window.right - MIN_SIZE));
        }
        if (grabbed == TOP_RIGHT || grabbed == BOTTOM_RIGHT) {
            window.right = Math.min(width, Math.max(window.right + dx, window.left + MIN_SIZE));
        }
        if (grabbed == TOP_LEFT || grabbed == TOP_RIGHT) {
            window.top = Math.max(0, Math.min(window.top + dy, window.bottom - MIN_SIZE));
        }
        if (grabbed == BOTTOM_LEFT || grabbed == BOTTOM_RIGHT) {
            window.bottom = Math.min(height, Math.max(window.bottom + dy, window.top + MIN_SIZE));
        }
    }
}

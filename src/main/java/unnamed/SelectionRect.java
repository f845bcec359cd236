/*
 * Keeps one RectF in view coordinates and records which part of it the current gesture holds.
 * Callers must call touchDown, then move with each change in position, then touchUp. Handle
 * positions are worked out from the rect on every draw and every touchDown, so they follow the
 * rect as it moves or resizes. The handle bitmaps are static fields of Neev_FaceSwapView and must
 * be set before draw or touchDown runs.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calsaro.face.swap.faceswap.Neev_FaceSwapView;

/**
 * A rect that the user sets over a face before the swap. It is drawn with its outline and four
 * handles: Neev_FaceSwapView.verticalScroll on the top and bottom edges, horizontalScroll on the
 * left and right. touchDown grabs a handle to resize that edge or the body to move the whole rect;
 * move acts only while something is grabbed, until touchUp.
 */
public class SelectionRect {
    /**
     * Which edge, or the body, the current gesture holds.
     */
    private static final int NONE = -1, BODY = 0, LEFT = 1, TOP = 2, RIGHT = 3, BOTTOM = 4;
    /** No edge is dragged closer than this to the opposite one. */
    private static final float MIN_SIZE = 20;

    private final RectF rect;
    private final Paint paint = new Paint();
    private int grabbed = NONE;

    public SelectionRect(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    /**
     * getX and getY give the top left corner; getWidth and getHeight cut the size to whole pixels,
     * so 96.7 becomes 96.
     */
    public float getX() {
        return rect.left;
    }

    public float getY() {
        return rect.top;
    }

    public int getWidth() {
        return (int) rect.width();
    }

    public int getHeight() {
        return (int) rect.height();
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(rect, paint);
        drawHandle(canvas, Neev_FaceSwapView.verticalScroll, rect.centerX(), rect.top);
        drawHandle(canvas, Neev_FaceSwapView.verticalScroll, rect.centerX(), rect.bottom);
        drawHandle(canvas, Neev_FaceSwapView.horizontalScroll, rect.left, rect.centerY());
        drawHandle(canvas, Neev_FaceSwapView.horizontalScroll, rect.right, rect.centerY());
    }

    private void drawHandle(Canvas canvas, Bitmap handle, float centerX, float centerY) {
        // Centres the handle bitmap on the given point.
        canvas.drawBitmap(handle, centerX - handle.getWidth() / 2f, centerY - handle.getHeight() / 2f, null);
    }

    public void touchDown(float x, float y) {
        // Tested in the order top, bottom, left, right, then body, so on a small rect where handle
        // areas overlap, the earlier handle wins.
        if (onHandle(Neev_FaceSwapView.verticalScroll, rect.centerX(), rect.top, x, y)) {
            grabbed = TOP;
        } else if (onHandle(Neev_FaceSwapView.verticalScroll, rect.centerX(), rect.bottom, x, y)) {
            grabbed = BOTTOM;
        } else if (onHandle(Neev_FaceSwapView.horizontalScroll, rect.left, rect.centerY(), x, y)) {
            grabbed = LEFT;
        } else if (onHandle(Neev_FaceSwapView.horizontalScroll, rect.right, rect.centerY(), x, y)) {
            grabbed = RIGHT;
        } else if (rect.contains(x, y)) {
            grabbed = BODY;
        } else {
            grabbed = NONE;
        }
    }

    /** The handle's area is twice its picture's size, so that a finger finds it. */
    private boolean onHandle(Bitmap handle, float centerX, float centerY, float x, float y) {
        // Each axis distance is compared with the full handle size: a 40-wide handle is hit within
        // 40 on either side of its centre.
        return Math.abs(x - centerX) <= handle.getWidth() && Math.abs(y - centerY) <= handle.getHeight();
    }

    public void move(float dx, float dy) {
        // With NONE grabbed, no case matches and move does nothing.
        switch (grabbed) {
            case BODY:
                // The body moves with no limit; nothing keeps it inside the view.
                rect.offset(dx, dy);
                break;
            case LEFT:
                // Only the grabbed edge moves, and it stops MIN_SIZE short of the opposite edge:
                // left 100 with right 150 and dx 60 becomes min(160, 130) = 130.
                rect.left = Math.min(rect.left + dx, rect.right - MIN_SIZE);
                break;
            case TOP:
                rect.top = Math.min(rect.top + dy, rect.bottom - MIN_SIZE);
                break;
            case RIGHT:
                rect.right = Math.max(rect.right + dx, rect.left + MIN_SIZE);
                break;
            case BOTTOM:
                rect.bottom = Math.max(rect.bottom + dy, rect.top + MIN_SIZE);
                break;
        }
    }

    public void touchUp() {
        grabbed = NONE;
    }
}

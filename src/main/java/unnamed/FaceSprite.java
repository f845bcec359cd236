/*
 * Keeps a face bitmap, its top left position and one scale factor. Drawing and hit testing both
 * use that same factor, so the outline a user sees is the area a touch finds. setScale and scale
 * both overwrite the one factor, so whichever is called last decides the size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A face cut out by the swap, drawn over the picture with its top left corner at x, y and scaled
 * from its cut size. Touching it selects it; the selected face is outlined.
 */
public class FaceSprite {
    private Bitmap bitmap;
    private float x, y;
    /**
     * 1 is the cut size.
     */
    private float scale = 1;
    private boolean selected;
    private final Paint outline = new Paint();

    public FaceSprite(Bitmap bitmap, float x, float y) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3);
        outline.setColor(Color.YELLOW);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Selects the face when the point is on it, and deselects it otherwise. */
    public void touchDown(float touchX, float touchY) {
        // The bounds use the scaled size: at scale 1.9, a 112-wide face at x 172 is hit up to 172
        // + 212.8 = 384.8.
        selected = touchX >= x && touchX <= x + bitmap.getWidth() * scale
                && touchY >= y && touchY <= y + bitmap.getHeight() * scale;
    }

    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /** The pinch: s times the cut size. */
    public void setScale(float s) {
        scale = s;
    }

    /** The seek bar: (100 + f) percent of the cut size, f from -90 to 90. */
    public void scale(float f) {
        // f = 80 gives (100 + 80) / 100 = 1.8; f = -90 gives 0.1.
        scale = (100 + f) / 100;
    }

    public void draw(Canvas canvas) {
        Matrix matrix = new Matrix();
        // Scales first and then translates, so the scaling is about the top left corner, which
        // stays at x, y.
        matrix.setScale(scale, scale);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(bitmap, matrix, null);
        if (selected) {
            // The outline uses the same scaled size as the image, so it frames what was drawn.
            canvas.drawRect(x, y, x + bitmap.getWidth() * scale, y + bitmap.getHeight() * scale, outline);
        }
    }
}

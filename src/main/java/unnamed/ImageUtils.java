/*
 * Static bitmap helpers: one makes an RGB_565 copy of even width for face detection, and the other
 * mirrors a bitmap from left to right.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {

    /**
     * FaceDetector takes only RGB_565 bitmaps of an even width: this returns such a copy, one
     * column narrower when the width is odd.
     */
    public static Bitmap prepareForFaceDetection(Bitmap bmp) {
        // Drops the last column, so a 201-wide picture becomes 200 wide; an even-width picture
        // goes straight to copy.
        Bitmap even = bmp.getWidth() % 2 == 0 ? bmp
                : Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() - 1, bmp.getHeight());
        // copy returns a new bitmap, so the caller's input is left unchanged.
        return even.copy(Bitmap.Config.RGB_565, false);
    }

    /**
     * Returns the horizontal mirror image, which the Flip button applies to a face.
     */
    public static Bitmap transformBitmap(Bitmap bmp) {
        Matrix mirror = new Matrix();
        // Scaling x by -1 flips the picture; createBitmap shifts the result back into place, so
        // the first column becomes the last.
        mirror.preScale(-1, 1);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mirror, true);
    }
}

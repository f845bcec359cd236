/*
 * A single static slot with no copying or locking; each write replaces the previous picture.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Hands the picture from one screen to the next: the chooser and the crop screen set it, the crop
 * screen and the editor read it.
 */
public class BitmapHolder {
    public static Bitmap bitmap;
}

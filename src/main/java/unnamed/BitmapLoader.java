/*
 * Wraps BitmapFactory.decodeFile in one shared instance that is created when the class loads; it
 * keeps no state, decodes at full size and caches nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files, such as the one the camera wrote.
 */
public class BitmapLoader {
    private static final BitmapLoader instance = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return instance;
    }

    /**
     * Returns the decoded file, or null when it is missing or is not a picture.
     */
    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}

/*
 * Holds a file between load and into, then decodes it on the calling thread at full size each
 * time. with ignores its context and always returns a new loader, so loaders are never shared.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a picture file in an ImageView: ImageLoader.with(context).load(file).into(imageView).
 * A null file leaves the view as it is.
 */
public class ImageLoader {
    private File file;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(File file) {
        this.file = file;
        return this;
    }

    public void into(ImageView imageView) {
        if (file != null) {
            // A file that fails to decode passes null, which clears the view's image.
            imageView.setImageBitmap(BitmapLoader.getInstance().loadBitmap(file.getPath()));
        }
    }
}

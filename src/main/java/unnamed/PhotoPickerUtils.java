/*
 * Each opener casts the context to Activity and starts a picker for a result under the caller's
 * request code, so the result comes back to that activity's onActivityResult. The camera path
 * returns its target file at once, because the camera writes the photo there. The gallery path
 * returns nothing, and the caller reads the chosen picture with getBitmapFromUri.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * Starts the camera and the gallery for a result, and reads the picture that the gallery returns.
 * The context is the activity that receives the result.
 */
public class PhotoPickerUtils {

    /**
     * Starts the camera with a new file to write the photo to, and returns that file.
     */
    public static File openCamera(Context context, int requestCode) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Tells the camera to write the full photo to this file instead of returning it in the
        // result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        ((Activity) context).startActivityForResult(intent, requestCode);
        return file;
    }

    public static void openGallery(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Narrows the pick to images.
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the picture behind the URI, or null when it can't be read or is not a picture.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}

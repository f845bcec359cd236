/*
 * Test helpers: halves builds a two-colour bitmap and writeJpeg saves it, so tests can check sizes
 * and which side lands where; isRed and isBlue classify pixels loosely enough to survive JPEG
 * loss. Two Robolectric shadows replace platform pieces: ShadowFaceDetector reports whatever faces
 * a test puts in its static array, and ShadowMediaStore returns file URIs. A test turns a shadow
 * on through @Config(shadows = ...), as ImageChooserTest does for the media store.
 */
package com.calsaro.face.swap.faceswap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.ContentResolver;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures that the tests make, a FaceDetector that finds the faces a test gives it, and a
 * MediaStore without a media provider.
 */
public class Pictures {

    /** Left half red, right half blue. */
    public static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the right half makes drawColor fill only columns from width / 2 on; for
        // width 61 red gets columns 0 to 29 and blue 30 to 60, so an odd extra column goes to
        // blue.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        return bitmap;
    }

    public static File writeJpeg(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 is lossy, so read-back colours drift from pure red and blue.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static boolean isRed(int color) {
        // Ranges instead of equality absorb that drift: a red pixel read back as (250, 5, 8) still
        // counts.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    public static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }

    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /** Each face as {midpoint x, midpoint y, eye distance}. */
        public static float[][] faces = {};

        /**
         * Robolectric injects the FaceDetector being shadowed; Face is an inner class, so each one
         * is built with it as the enclosing instance.
         */
        @RealObject
        private FaceDetector detector;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
            // Fills found from index 0 for every configured face and ignores the bitmap; found
            // must have at least faces.length slots or the store throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < faces.length; i++) {
                found[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                        ClassParameter.from(FaceDetector.class, detector));
                // Sets Face's private fields by name so getMidPoint and eyesDistance return the
                // test's values; confidence is always 0.9.
                ReflectionHelpers.setField(found[i], "mMidPointX", faces[i][0]);
                ReflectionHelpers.setField(found[i], "mMidPointY", faces[i][1]);
                ReflectionHelpers.setField(found[i], "mEyesDist", faces[i][2]);
                ReflectionHelpers.setField(found[i], "mConfidence", 0.9f);
            }
            // faces is static, so the configured faces stay in effect for later calls until a test
            // resets them.
            return faces.length;
        }
    }

    /**
     * Robolectric has no media provider to turn the camera's file:// output into a content URI,
     * as Android does for apps that target SDK 29 or less: here the file URI stays.
     */
    @Implements(MediaStore.class)
    public static class ShadowMediaStore {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }
}

/*
 * Drives Neev_ImageCropActivity under Robolectric, with the picture passed in through
 * BitmapHolder. The crop view is touched in view pixels, which drag works out from picture pixels
 * using the view's own fit-and-centre rule. Buttons are found by their visible text, so renaming a
 * label breaks click. As the assertions show, the tests rely on Pictures.halves having a red left
 * half and a blue right half, which lets them check which pixels a window covers.
 */
package com.calsaro.face.swap.faceswap;

import static com.calsaro.face.swap.faceswap.Pictures.isBlue;
import static com.calsaro.face.swap.faceswap.Pictures.isRed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.calsaro.face.swap.faceswap.crop.Neev_CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import unnamed.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    private Neev_ImageCropActivity activity;
    private Neev_CropImageView view;

    private void open(Bitmap picture) {
        // Set before the activity is built, so the crop screen starts on this picture.
        BitmapHolder.bitmap = picture;
        activity = Robolectric.buildActivity(Neev_ImageCropActivity.class).setup().get();
        view = activity.cropImageView;
    }

    private void click(String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; get(0) throws when none is found.
        found.get(0).performClick();
    }

    /** Drags in the view from the picture's point (x, y) by (dx, dy) of its pixels; w, h: its size. */
    private void drag(int w, int h, float x, float y, float dx, float dy) {
        // Uses the same scale and offsets as the view, so a picture point lands exactly where the
        // view draws it.
        float scale = Math.min(view.getWidth() / (float) w, view.getHeight() / (float) h);
        float left = (view.getWidth() - w * scale) / 2, top = (view.getHeight() - h * scale) / 2;
        float viewX = left + x * scale, viewY = top + y * scale;
        // Sends one DOWN, one MOVE and one UP, all stamped with time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, viewX + dx * scale, viewY + dy * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, viewX + dx * scale, viewY + dy * scale, 0));
    }

    @Test
    public void cropPassesThePixelsUnderTheWindowToTheEditor() {
        open(Pictures.halves(200, 100));
        // Grabs the top left corner at (0, 0) and drags it to (50, 25), leaving a 150 by 75 window
        // at x 50..200, y 25..100.
        drag(200, 100, 0, 0, 50, 25);
        click("Crop");
        Bitmap cropped = BitmapHolder.bitmap;
        assertEquals(150, cropped.getWidth());
        assertEquals(75, cropped.getHeight());
        // Crop column 49 is picture column 99, the last red one; crop column 50 is picture column
        // 100, the first blue one.
        assertTrue(isRed(cropped.getPixel(49, 0)));
        assertTrue(isBlue(cropped.getPixel(50, 74)));
        assertEquals(Neev_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotateTurnsThePictureWithItsWindowAndResetUndoesBoth() {
        open(Pictures.halves(200, 100));
        drag(200, 100, 0, 0, 50, 25);
        click("Rotate");
        // Clockwise, the window x 50..200, y 25..100 becomes x 0..75, y 50..200 of a 100x200 picture.
        Bitmap rotated = view.getCroppedBitmap(activity);
        assertEquals(75, rotated.getWidth());
        assertEquals(150, rotated.getHeight());
        // After the turn, the picture's left half runs along its top: crop row 49 is picture y 99,
        // still red, and row 50 is y 100, blue.
        assertTrue(isRed(rotated.getPixel(0, 49)));
        assertTrue(isBlue(rotated.getPixel(0, 50)));
        // Its bottom right corner, in the turned picture's pixels.
        drag(100, 200, 75, 200, -25, -50);
        // Dragging that corner by (-25, -50) leaves x 0..50, y 50..150, which is 50 by 100.
        assertEquals(50, view.getCroppedBitmap(activity).getWidth());
        assertEquals(100, view.getCroppedBitmap(activity).getHeight());

        click("Reset");
        // Reset brings back the unturned 200x100 picture and the full window.
        assertEquals(200, view.getCroppedBitmap(activity).getWidth());
        assertEquals(100, view.getCroppedBitmap(activity).getHeight());
    }

    @Test
    public void aWindowDraggedPastTheEdgeStopsThere() {
        open(Pictures.halves(200, 100));
        // Moves the bottom right corner to (100, 50), so the window becomes x 0..100, y 0..50.
        drag(200, 100, 200, 100, -100, -50);
        // Drags the body far down and to the right; it stops against the edges at x 100..200, y
        // 50..100, the blue quarter.
        drag(200, 100, 50, 25, 500, 500);
        Bitmap cropped = view.getCroppedBitmap(activity);
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        assertTrue(isBlue(cropped.getPixel(0, 0)));
        // (100, 50) is now the window's top left corner, so this drag resizes the window; the
        // edges stop at 0 and the whole picture is covered again.
        drag(200, 100, 100, 50, -400, -400);
        assertEquals(200, view.getCroppedBitmap(activity).getWidth());
        assertEquals(100, view.getCroppedBitmap(activity).getHeight());
    }

    @Test
    public void withoutPictureNothingIsCroppedAndBackLeaves() {
        open(null);
        // Without a picture the view's bitmap stays null, so getCroppedBitmap returns null.
        assertNull(view.getCroppedBitmap(activity));
        click("Back");
        assertTrue(activity.isFinishing());
    }
}

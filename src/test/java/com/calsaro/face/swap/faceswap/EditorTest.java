/*
 * Runs Neev_MainActivity under Robolectric, with the face detector replaced by
 * Pictures.ShadowFaceDetector. Each test fills that shadow's static faces array before opening the
 * editor, and noFaces empties it afterwards. A test puts a picture in BitmapHolder, opens the
 * editor and advances the main looper. It then touches faceSwapView and clicks buttons, and checks
 * the rects, the cut faces, the toasts, the saved file and the next activity started. The
 * coordinates passed to touch and drag are view coordinates, sent unchanged.
 */
package com.calsaro.face.swap.faceswap;

import static com.calsaro.face.swap.faceswap.Pictures.isBlue;
import static com.calsaro.face.swap.faceswap.Pictures.isRed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.BitmapHolder;
import unnamed.SelectionRect;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pictures.ShadowFaceDetector.class)
public class EditorTest {

    @After
    public void noFaces() {
        // This array is shared static state; emptying it stops one test's faces from reaching the
        // next test.
        Pictures.ShadowFaceDetector.faces = new float[0][];
    }

    /** Opens the editor on the picture and lets its delayed setImage run. */
    private Neev_MainActivity openEditor(Bitmap picture) {
        BitmapHolder.bitmap = picture;
        Neev_MainActivity activity = Robolectric.buildActivity(Neev_MainActivity.class).setup().get();
        // Advancing the paused main looper by 100 ms runs only tasks posted with a delay of 100 ms
        // or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds an event with down time and event time both 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void assertRect(SelectionRect rect, float x, float y, int width, int height) {
        // Positions may be off by up to half a pixel and sizes by up to one, because getWidth and
        // getHeight cut the size to whole pixels.
        assertEquals(x, rect.getX(), 0.5);
        assertEquals(y, rect.getY(), 0.5);
        assertEquals(width, rect.getWidth(), 1);
        assertEquals(height, rect.getHeight(), 1);
    }

    @Test
    public void withoutPictureFinishes() {
        BitmapHolder.bitmap = null;
        // With no picture in BitmapHolder, the editor finishes during setup.
        assertTrue(Robolectric.buildActivity(Neev_MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void noFaceScalesToScreenWidthAndPlacesTwoDefaultRects() {
        Neev_MainActivity activity = openEditor(Pictures.halves(640, 640));
        // The 640x640 picture is halved to 320.
        assertEquals(320, Neev_FaceSwapView.baseImage.getWidth());
        assertEquals(320, Neev_FaceSwapView.baseImage.getHeight());
        // With no face found, the two default rects sit side by side at x 32..144 and 192..288,
        // both spanning y 32..224.
        assertRect(activity.faceSwapView.rects.get(0), 32, 32, 112, 192);
        assertRect(activity.faceSwapView.rects.get(1), 192, 32, 96, 192);
    }

    @Test
    public void twoFacesCropAroundBothWithARectOnEach() {
        // Two faces at x 100 and 220, y 150; with 20 as the eye distance, the crop runs from 100 -
        // 40 to 220 + 40.
        Pictures.ShadowFaceDetector.faces = new float[][]{{100, 150, 20}, {220, 150, 20}};
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        // Crop x 60..260 (two eye distances beyond the faces), y from 110, scaled by 320 / 200.
        assertEquals(320, Neev_FaceSwapView.baseImage.getWidth());
        // Each rect is centred on its face: (100 - 60) * 1.6 = 64 is the middle of 32..96, and
        // (220 - 60) * 1.6 = 256 is the middle of 224..288.
        assertRect(activity.faceSwapView.rects.get(0), 32, 9.6f, 64, 108);
        assertRect(activity.faceSwapView.rects.get(1), 224, 9.6f, 64, 108);
    }

    @Test
    public void oneFaceGetsARectAndADefaultOneWithAToast() {
        Pictures.ShadowFaceDetector.faces = new float[][]{{100, 150, 20}};
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        // The single face gets a rect at x 80..120, centred on x 100; the second rect falls back
        // to the first default rect.
        assertRect(activity.faceSwapView.rects.get(0), 80, 116, 40, 68);
        assertRect(activity.faceSwapView.rects.get(1), 32, 32, 112, 192);
        // The toast text must match exactly, including its trailing space.
        assertEquals("Please Set Image Manually ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchMovesARectByItsBodyAndResizesItByAHandle() {
        Neev_FaceSwapView view = openEditor(Pictures.halves(320, 320)).faceSwapView;
        // (88, 128) lies inside the first rect, so its body moves by 10 in both directions, to
        // (42, 42).
        drag(view, 88, 128, 10, 10);
        assertRect(view.rects.get(0), 42, 42, 112, 192);
        // The right edge's handle, at its middle.
        drag(view, 154, 138, 20, 0);
        assertRect(view.rects.get(0), 42, 42, 132, 192);
        assertRect(view.rects.get(1), 192, 32, 96, 192);
    }

    @Test
    public void swapCrossesTheFacesCutThroughTheMask() {
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        activity.findViewById(R.id.swap).performClick();
        Neev_FaceSwapView view = activity.faceSwapView;
        assertTrue(view.facesReady);
        // Face 0 is cut from the second rect, on the blue half, and is 96 wide like that rect;
        // face 1 comes from the first rect, on the red half.
        Bitmap fromRight = view.faces.get(0).getBitmap();
        assertEquals(96, fromRight.getWidth());
        assertTrue(isBlue(fromRight.getPixel(48, 96)));
        // Alpha 0 at the corner: the mask leaves the corners of the cut transparent.
        assertEquals(0, fromRight.getPixel(0, 0) >>> 24);
        assertTrue(isRed(view.faces.get(1).getBitmap().getPixel(56, 96)));
        // After the swap, seek_rel and button are shown and the swap button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_rel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swap).getVisibility());
    }

    @Test
    public void swapCutsARectThatRunsPastTheEdgeAtTheEdge() {
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        // The body of the second rect (192..288) is dragged 60 to the right, to 252..348, past the
        // edge of the 320-wide picture.
        drag(activity.faceSwapView, 240, 128, 60, 0);
        activity.findViewById(R.id.swap).performClick();
        // The cut stops at the picture's right edge: 320 - 252 = 68 pixels.
        assertEquals(320 - 252, activity.faceSwapView.faces.get(0).getBitmap().getWidth());
    }

    @Test
    public void touchSelectsAFaceThatDragAndSeekBarMoveAndScale() {
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        activity.findViewById(R.id.swap).performClick();
        Neev_FaceSwapView view = activity.faceSwapView;
        SeekBar seekBar = activity.findViewById(R.id.customseekbar);

        // (5, 300) lies on neither face, so nothing is selected and the seek bar only shows a
        // toast.
        touch(view, MotionEvent.ACTION_DOWN, 5, 300);
        assertEquals(-1, view.getSelectedFace());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        assertEquals("Please select face by touching it", ShadowToast.getTextOfLatestToast());

        // The touch at 250 selects face 1, placed over the second rect at 192; the drag moves it
        // to 172.
        drag(view, 250, 128, -20, 0);
        assertEquals(1, view.getSelectedFace());
        assertFalse(view.faces.get(0).isSelected());
        seekBar.setProgress(180);
        // Moved 20 to the left and drawn at 190%: a touch beyond its cut size still finds it.
        touch(view, MotionEvent.ACTION_DOWN, 172 + 112 * 1.8f, 128);
        assertEquals(1, view.getSelectedFace());
        // At 190% the face spans 172 to 172 + 112 * 1.9 = 384.8, so 373.6 hits it and 393.6 misses
        // it and deselects it.
        touch(view, MotionEvent.ACTION_DOWN, 192 + 112 * 1.8f, 128);
        assertEquals(-1, view.getSelectedFace());
    }

    @Test
    public void flipMirrorsTheSelectedFace() {
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        // The first flip readies the faces, and facesReady becomes true; the second flip, with no
        // face selected, only shows a toast.
        activity.findViewById(R.id.flip).performClick();
        Neev_FaceSwapView view = activity.faceSwapView;
        assertTrue(view.facesReady);
        activity.findViewById(R.id.flip).performClick();
        assertEquals("Please select face by touching it", ShadowToast.getTextOfLatestToast());

        // A 100x40 red-and-blue bitmap replaces face 0 so the mirroring can be checked by colour;
        // the touch at (40, 40) selects it.
        view.faces.get(0).setBitmap(Pictures.halves(100, 40));
        touch(view, MotionEvent.ACTION_DOWN, 40, 40);
        activity.findViewById(R.id.flip).performClick();
        // The mirror moves the blue right half to the left: column 0 is blue and column 99 is red.
        assertTrue(isBlue(view.faces.get(0).getBitmap().getPixel(0, 20)));
        assertTrue(isRed(view.faces.get(0).getBitmap().getPixel(99, 20)));
    }

    @Test
    public void doneSavesTheSwappedPictureAndOpensTheShareScreen() {
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        activity.findViewById(R.id.swap).performClick();
        activity.findViewById(R.id.done).performClick();

        // Done writes into the app-named folder on external storage and exposes the file through
        // the static outputFile.
        File saved = Neev_MainActivity.outputFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Auto Face Swap Photo Editor"), saved.getParentFile());
        assertTrue(saved.getName().matches("cameff_\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, picture.getWidth());
        // The halves are swapped in the saved picture: blue at 80 and red at 248, the opposite of
        // the original.
        assertTrue(isBlue(picture.getPixel(80, 128)));
        assertTrue(isRed(picture.getPixel(248, 128)));
        // The saved path was passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals("Image Saved in Auto Face Swap Photo Editor", ShadowToast.getTextOfLatestToast());
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedSaveToastsTheError() {
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        // A directory that does not exist makes the save fail.
        activity.saveDirectory = new File("/missing");
        Neev_MainActivity.outputFile = null;
        activity.findViewById(R.id.done).performClick();
        assertEquals("Error in Image Saved ", ShadowToast.getTextOfLatestToast());
        // A failed save starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void retryAndBackReturnToTheHomeScreen() {
        Neev_MainActivity activity = openEditor(Pictures.halves(320, 320));
        // Checks retry and back in one loop; each click's intent is taken off the queue before the
        // next click.
        for (int id : new int[]{R.id.retry, R.id.btnBack}) {
            activity.findViewById(id).performClick();
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(Neev_ImageChooser.class.getName(), home.getComponent().getClassName());
            // Masking keeps the check true even when other flags are also set.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }
}

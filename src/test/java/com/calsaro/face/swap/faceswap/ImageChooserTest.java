/*
 * Drives Neev_ImageChooser under Robolectric through its launch screen, camera and gallery flows,
 * drawer items and back button, checking which activities it starts and what it leaves in
 * BitmapHolder.bitmap. Each test gets a freshly set-up activity from launch(), which clears the
 * shared static bitmap and drains the intents onCreate started, so later reads of the
 * started-activity queues see only what the test triggers. A picture that reaches the crop screen
 * is checked by its size: the test writes a JPEG of known dimensions and reads them back from
 * BitmapHolder. ShadowMediaStore from Pictures keeps the camera's output as a file URI.
 */
package com.calsaro.face.swap.faceswap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.time.Duration;

import unnamed.BitmapHolder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pictures.ShadowMediaStore.class)
public class ImageChooserTest {
    /**
     * Rebuilt before every test, so only statics such as BitmapHolder.bitmap and cameraImageFile
     * carry across tests.
     */
    private Neev_ImageChooser activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(Neev_ImageChooser.class).setup().get();
        // BitmapHolder.bitmap is static and outlives each activity; clearing it keeps one test's
        // bitmap from satisfying another's size or null assertion.
        BitmapHolder.bitmap = null;
        // The permission request of onCreate.
        shadowOf(activity).getNextStartedActivity();
        // Drains the for-result queue too, so the first IntentForResult a test reads comes from
        // its own click.
        shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Granting through the application shadow makes the gallery and share paths find the
     * permission held and skip their request.
     */
    private void grantReadStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Consumes one queued started intent, so callers must not read it first; the size check proves
     * the decoded picture was handed over through BitmapHolder.
     */
    private void assertCropScreenOpensWith(int width, int height) {
        assertEquals(Neev_ImageCropActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(width, BitmapHolder.bitmap.getWidth());
        assertEquals(height, BitmapHolder.bitmap.getHeight());
    }

    @Test
    public void opensWithToolbarDrawerAdsFolderAndPermissionRequest() {
        // The launch intent resolves from the manifest, so this checks that Neev_ImageChooser is
        // the launcher entry.
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(Neev_ImageChooser.class.getName(), launcher.getComponent().getClassName());
        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
        assertEquals("Face Swap", activity.getSupportActionBar().getTitle());
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        assertEquals(4, navigation.getMenu().size());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.banner_container2)).getChildCount());
        // onCreate must create the app's folder on external storage, the one MyCreationTest and
        // ShareTest fill with saved pictures.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Auto Face Swap Photo Editor").isDirectory());
        // Code 1 with five permissions is the startup request; the gallery uses 5 and sharing 6,
        // so the codes tell the requests apart.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void cameraPhotoOpensTheCropScreen() throws Exception {
        activity.findViewById(R.id.imgCamera).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(111, camera.requestCode);
        // The camera is told to write into the static cameraImageFile, the file the result handler
        // later decodes.
        assertEquals(Uri.fromFile(Neev_ImageChooser.cameraImageFile), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Writing a 60 by 40 JPEG there and then delivering RESULT_OK with null data shows the
        // camera result is read from that file, not from a returned intent.
        Pictures.writeJpeg(Pictures.halves(60, 40), Neev_ImageChooser.cameraImageFile);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertCropScreenOpensWith(60, 40);
    }

    @Test
    public void galleryAsksForReadAccessAndAGrantOpensThePicker() {
        // Without read access the click only requests it under code 5 and starts no picker.
        activity.findViewById(R.id.imgGallery).performClick();
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A denial asks again while Android still shows the prompt, and stops once it won't.
        for (boolean prompt : new boolean[]{true, false}) {
            // Kept to compare by identity: a fresh request after the result is a different object.
            Object asked = shadowOf(activity).getLastRequestedPermission();
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, prompt);
            activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            // With prompt true the activity requests again, so the last request changes; with
            // prompt false nothing new is requested and the identity check yields false.
            assertEquals(prompt, asked != shadowOf(activity).getLastRequestedPermission());
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Only a grant for code 5 starts the picker, under request code 222.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(222, picker.requestCode);
    }

    @Test
    public void pickedPictureOpensTheCropScreen() throws Exception {
        // Granting first makes the click start the picker directly, without a permission round
        // trip.
        grantReadStorage();
        activity.findViewById(R.id.imgGallery).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(222, picker.requestCode);

        // The picked picture comes back as a file URI in the result's data; at 80 by 50 its size
        // differs from the camera test's, so each flow is checked on its own numbers.
        File picked = Pictures.writeJpeg(Pictures.halves(80, 50), new File(activity.getCacheDir(), "picked.jpg"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertCropScreenOpensWith(80, 50);
    }

    @Test
    public void aCancelOrAnEmptyResultStaysHome() {
        grantReadStorage();
        activity.findViewById(R.id.imgGallery).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Drains any plain started activity so the final null check sees only what the three
        // results start.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // Three ways to end with nothing: a cancel, OK with null data, and OK with an intent
        // carrying no URI; none may start the crop screen or set the bitmap.
        activity.onActivityResult(222, Activity.RESULT_OK, null);
        activity.onActivityResult(222, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(BitmapHolder.bitmap);
    }

    @Test
    public void drawerItemsCloseTheDrawerAndStartTheirPages() {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        String store = "https://play.google.com/store/apps/details?id=com.calsaro.face.swap.faceswap";
        // Parallel arrays: item i must close the drawer and open page i as an ACTION_VIEW intent.
        int[] items = {R.id.home, R.id.logout, R.id.trash};
        String[] pages = {store, "https://sites.google.com/view/sample-app/home", "market://search?q=pub:Calsaro"};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation and idling leaves the drawer fully open before each click,
            // so the close is what the assertion checks.
            activity.drawerLayout.openDrawer(Gravity.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            navigation.getMenu().performIdentifierAction(items[i], 0);
            // Robolectric draws no frames: the drawer's slide settles in the next one drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Runs the drag helper's settle step a drawn frame would trigger, finishing the close
            // so isDrawerOpen turns false.
            activity.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }

        // The share item needs read access: without it, it requests under code 6 and starts
        // nothing; after a grant it opens a chooser whose text is the store link with an English
        // language parameter.
        navigation.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
        grantReadStorage();
        navigation.getMenu().performIdentifierAction(R.id.settings, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(store + "&hl=en", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savedOpensMyCreationsAndBackGoesToTheDeviceHome() {
        // Back from this screen starts a home-category intent rather than returning to an earlier
        // activity.
        activity.findViewById(R.id.imgSaved).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}

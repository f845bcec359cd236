/*
 * Tests ShareActivity opened after a save: setup writes a 60 by 40 JPEG into the app's folder and
 * points the static Neev_MainActivity.outputFile at it, which the activity shows and shares. With
 * activity checking on, an intent aimed at a package starts only if an installed activity resolves
 * it, and the activity reports a miss with a toast. Sharing goes through a FileProvider content
 * URI, checked by decoding the stream back to the saved width.
 */
package com.calsaro.face.swap.faceswap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private ShareActivity activity;

    @Before
    public void openAfterASave() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Auto Face Swap Photo Editor");
        folder.mkdirs();
        // Set before building the activity, which reads it during setup to show the picture.
        Neev_MainActivity.outputFile = Pictures.writeJpeg(Pictures.halves(60, 40), new File(folder, "cameff_1.jpg"));
        // FileProvider keeps its roots from the first test; each test has its own external storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The shown bitmap's width of 60 later proves the activity loaded this file.
        activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Only apps that are installed take an intent.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    @Test
    public void showsThePictureAndSendsItToAnInstalledApp() throws Exception {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.finalimg)).getDrawable();
        assertEquals(60, shown.getBitmap().getWidth());

        // Registers an installed activity whose filter accepts ACTION_SEND with the default
        // category and image types, which is what the button's intent needs to resolve.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        activity.findViewById(R.id.iv_whatsapp).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        // The text opens with the app's name and a store link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Auto Face Swap Photo Editor Created By : https://play.google.com/"));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus .provider; opening and decoding the stream proves
        // the provider serves the saved 60-pixel-wide file.
        assertEquals("com.calsaro.face.swap.faceswap.provider", stream.getAuthority());
        assertEquals(60, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).getWidth());
    }

    @Test
    public void anAppThatIsNotInstalledToasts() {
        // Parallel arrays: with no app registered, button i must toast with name i and start
        // nothing.
        int[] buttons = {R.id.iv_whatsapp, R.id.iv_instagram, R.id.iv_facebook};
        String[] names = {"WhatsApp", "Instagram", "Facebook"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareMoreOpensTheChooserHomeReturnsAndBackCloses() {
        // Turning the check off lets the chooser start though no registered activity resolves it.
        shadowOf(activity.getApplication()).checkActivities(false);
        activity.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With no saved file, as after the process was recreated, Home and Back still work.
        Neev_MainActivity.outputFile = null;
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that flag alone, so other flags may also be
        // set.
        activity.findViewById(R.id.home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Neev_ImageChooser.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Back finishes the activity instead of starting another.
        activity.findViewById(R.id.ic_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

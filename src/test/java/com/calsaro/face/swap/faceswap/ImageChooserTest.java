package com.calsaro.face.swap.faceswap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserTest {

    @Test
    public void launcherOpens() {
        Neev_ImageChooser activity = Robolectric.buildActivity(Neev_ImageChooser.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertSame(toolbar, activity.toolbar);
        assertEquals("Face Swap", activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertNotNull(menu.findItem(R.id.trash));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Auto Face Swap Photo Editor").isDirectory());
        Intent request = shadowOf(activity).getNextStartedActivity();
        System.out.println(request);
    }
}

/*
 * Checks that MyCreationActivity lists the JPEGs in the app's external storage folder, newest by
 * modification time first, and that tapping one stores it in the static
 * Neev_MainActivity.outputFile and opens ShareActivity. With no files, the grid is empty and the
 * empty view shows instead.
 */
package com.calsaro.face.swap.faceswap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    @Test
    public void listsTheSavedPicturesNewestFirstAndATapSharesIt() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Auto Face Swap Photo Editor");
        folder.mkdirs();
        File older = Pictures.writeJpeg(Pictures.halves(40, 40), new File(folder, "cameff_1.jpg"));
        File newer = Pictures.writeJpeg(Pictures.halves(40, 40), new File(folder, "cameff_2.jpg"));
        // Fixed times keep the order independent of write timing; cameff_2 sorts after cameff_1 by
        // name, so listing it first shows the order is by time, 2000000 ms before 1000000.
        older.setLastModified(1000000);
        newer.setLastModified(2000000);

        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.creation_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        assertEquals(View.GONE, activity.findViewById(R.id.creation_empty).getVisibility());

        // In newest-first order position 1 is the older file, so that is what the tap must hand
        // over through outputFile.
        grid.performItemClick(null, 1, 1);
        assertEquals(older, Neev_MainActivity.outputFile);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFolderShowsTheWord() {
        // Relies on each test having its own external storage, so the other test's folder and
        // files are absent here.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(0, ((GridView) activity.findViewById(R.id.creation_grid)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.creation_empty).getVisibility());
    }
}

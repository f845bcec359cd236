/*
 * Lists the .jpg files in a folder named after the app_name string on external storage and sorts
 * them newest first by modification time. It shows them in a grid, with an empty view when the
 * list is empty. The pictures array is filled once in onCreate. The anonymous adapter and the
 * click listener both index into it, so it must not change afterwards. A tap passes the chosen
 * file to ShareActivity through the static Neev_MainActivity.outputFile and then starts that
 * activity.
 */
package com.calsaro.face.swap.faceswap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.ImageLoader;

/**
 * Shows the pictures that the editor saved in its folder (external storage / app_name), newest
 * first. Tapping one opens ShareActivity on it.
 */
public class MyCreationActivity extends Activity {
    public File[] pictures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        // Only names ending in lowercase ".jpg" pass, so ".JPG" or ".png" files are not listed.
        pictures = folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        // listFiles returns null when the folder does not exist or can't be read; an empty array
        // keeps getCount at zero, so the empty view appears.
        if (pictures == null) {
            pictures = new File[0];
        }
        Arrays.sort(pictures, new Comparator<File>() {
            public int compare(File a, File b) {
                // b is compared before a, so the larger lastModified comes first: times 100 and
                // 200 sort as 200, 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        GridView grid = (GridView) findViewById(R.id.creation_grid);
        grid.setEmptyView(findViewById(R.id.creation_empty));
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return pictures.length;
            }

            public Object getItem(int position) {
                return pictures[position];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the view the grid recycles; every cell this adapter makes is an
                // ImageView, so the cast holds.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(MyCreationActivity.this);
                // Every cell is 320 pixels high, and CENTER_CROP fills it by cutting off what
                // overflows.
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decodes the whole file on the UI thread each time a cell is bound, because
                // ImageLoader calls BitmapFactory.decodeFile directly.
                ImageLoader.with(MyCreationActivity.this).load(pictures[position]).into(imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ShareActivity shows and shares Neev_MainActivity.outputFile.
                Neev_MainActivity.outputFile = pictures[position];
                startActivity(new Intent(MyCreationActivity.this, ShareActivity.class));
            }
        });
    }
}

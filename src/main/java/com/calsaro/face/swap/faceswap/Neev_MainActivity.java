/*
 * Shows the image from BitmapHolder.bitmap, scaled to the screen width, inside a Neev_FaceSwapView
 * hosted in fatLayout, and drives that view from buttons and a seek bar. Swap calls cropFaces and
 * reveals the seek bar and the other buttons, flip calls swapFaces, and the seek bar feeds
 * scaleSelected. Done snapshots fatLayout and writes it as a JPEG under a folder named after the
 * app. It then registers the file with the media scanner and opens ShareActivity, which reads the
 * static outputFile. Two interstitial ads start loading in onCreate and are shown a second after
 * swap or done if they have loaded by then.
 */
package com.calsaro.face.swap.faceswap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.BitmapHolder;
import unnamed.Messages;

/**
 * Editing screen for the image held in BitmapHolder.bitmap. outputFile is static so that
 * ShareActivity can read the path of the last saved image.
 */
public class Neev_MainActivity extends Activity {


    public ImageButton backButton;
    /**
     * Display size captured in onCreate; screenWidth sets both the square view size and the image
     * scale factor.
     */
    public static int screenWidth;
    public static int screenHeight;
    public LinearLayout buttonLayout;
    public ImageButton swapButton;
    /**
     * Size of the source bitmap before scaling, recorded in onCreate.
     */
    public static int imageWidth;
    public static int imageHeight;
    public RelativeLayout fatLayout;
    public Neev_FaceSwapView faceSwapView;
    public RelativeLayout seekLayout;
    /**
     * One listener is shared by done, swap, flip and retry; ButtonActionListener tells them apart
     * by view id.
     */
    public View.OnClickListener clickListener = new ButtonActionListener();
    public String appName;
    public File saveDirectory;
    /**
     * Replaced on each trySaveImage call when saveDirectory exists; otherwise it keeps its earlier
     * value.
     */
    public static File outputFile;
    /**
     * Path of the file last passed to saveBitmapToFile, set before the write, and sent to
     * ShareActivity as the ImagePath extra.
     */
    public String imagePath;

    public InterstitialAd firstInterstitialAd, secondInterstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neev_activity_main);
        // Loading starts here, well before any show call; the show methods skip an ad that has not
        // finished loading.
        loadFirstInterstitial();
        loadSecondInterstitial();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RelativeLayout layout=(RelativeLayout)findViewById(R.id.mainparent);
        layout.setBackgroundResource(R.drawable.bg);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // appName must be set before getSaveDirectory, which uses it as the folder name.
        appName = getResources().getString(R.string.app_name);
        saveDirectory = getSaveDirectory();
        buttonLayout = (LinearLayout) findViewById(R.id.button);
        swapButton = (ImageButton) findViewById(R.id.swap);
        seekLayout = (RelativeLayout) findViewById(R.id.seek_rel);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new Neev_MainActivity.BackButtonListener());

        Bitmap bitmapImage = BitmapHolder.bitmap;
        // Without a source image there is nothing to edit; returning right after finish keeps the
        // getWidth calls below from running on null.
        if(bitmapImage==null){
            finish();
            return;
        }
        imageWidth = bitmapImage.getWidth();
        imageHeight = bitmapImage.getHeight();

        fatLayout=(RelativeLayout)findViewById(R.id.fatlayout);
        fatLayout.setVisibility(View.VISIBLE);
        RelativeLayout loadingLayout=(RelativeLayout)findViewById(R.id.loadingparent);
        loadingLayout.setVisibility(View.INVISIBLE);
        System.gc();
        try{
            faceSwapView = new Neev_FaceSwapView(this);
            // The view is a square of screenWidth by screenWidth pixels.
            faceSwapView.setLayoutParams( new ViewGroup.LayoutParams(screenWidth,screenWidth));

        final Matrix matrixs = new Matrix();
        // Scaling to the screen width keeps the aspect ratio: a 2160x1440 image on a
        // 1080-pixel-wide screen gives scale 0.5 and a 1080x720 bitmap.
        float scale=screenWidth / (bitmapImage.getWidth() * 1.0F);
        matrixs.setScale(scale,scale);


            final Neev_FaceSwapView v= faceSwapView;
            final int ih= bitmapImage.getHeight();
            final int iw= bitmapImage.getWidth();

            Handler handler = new Handler();
            // The runnable runs after onCreate returns; view sizes read before the first layout
            // pass are 0, and v.getWidth() and getHeight() are needed below.
            handler.postDelayed(new Runnable() {
                public void run() {
                    v.setImage(Bitmap.createBitmap(bitmapImage,0,0,iw,ih,matrixs,true));
                    // fatLayout takes the smaller of the scaled image and the view in each
                    // dimension and is centred. A 1080x720 image in a 1080x1080 view makes it
                    // 1080x720, the area later captured on done.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            Math.min(Neev_FaceSwapView.baseImage.getWidth(), v.getWidth()),
                            Math.min(Neev_FaceSwapView.baseImage.getHeight(), v.getHeight()));
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    fatLayout.setLayoutParams(layoutParams);
                }
            }, 100);

        }catch (Exception _ex){
            Messages.show(this,"press back and try with another picture...");
        }

        fatLayout.addView(faceSwapView);
        ((ImageButton) findViewById(R.id.done)).setOnClickListener(clickListener);
        ((ImageButton) findViewById(R.id.swap)).setOnClickListener(clickListener);
        ((ImageButton) findViewById(R.id.flip)).setOnClickListener(clickListener);
        ((ImageButton) findViewById(R.id.retry)).setOnClickListener(clickListener);
        ((SeekBar) findViewById(R.id.customseekbar)).setOnSeekBarChangeListener(new SeekBarChangeHandler());


    }
    /**
     * Creates the first interstitial and starts loading it with empty callbacks, so the load
     * outcome is only seen later through isAdLoaded in showFirstInterstitialDelayed.
     */
    public void loadFirstInterstitial() {
        firstInterstitialAd = new InterstitialAd(
                this,
                getResources().getString(R.string.fbintertital2));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        firstInterstitialAd.loadAd(
                firstInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


    /**
     * Same as loadFirstInterstitial, with a different placement ID resource; the ad is read by
     * showSecondInterstitialDelayed.
     */
    public void loadSecondInterstitial() {
        secondInterstitialAd = new InterstitialAd(
                this,
                getResources().getString(R.string.fbintertital5));
        InterstitialAdListener interstitialAdListener2 = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        secondInterstitialAd.loadAd(
                secondInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener2)
                        .build());
    }

    /**
     * Returns a folder named appName at the external storage root, creating it if needed; if
     * mkdirs fails it falls back to the root itself.
     */
    public final File getSaveDirectory() {
        File file = Environment.getExternalStorageDirectory();
        if(file==null){
            return Environment.getExternalStorageDirectory();
        }else{
            File direct = new File(file,appName);
            if (!direct.exists()) {
                if(!direct.mkdirs()){
                    return  Environment.getExternalStorageDirectory();
                }

            }
            return direct;
        }

    }
    public class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Progress is offset by 90: progress 90 passes 0, progress 120 passes 30 and progress
            // 0 passes -90.
            faceSwapView.scaleSelected(progress - 90);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A value of -1 from getSelectedFace triggers a prompt to touch a face; progress
            // changes are still forwarded to scaleSelected either way.
            if ( faceSwapView.getSelectedFace() == -1) {
                Toast.makeText(Neev_MainActivity.this, "Please select face by touching it",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {

        }
    }

    public class BackButtonListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // If a chooser is already in the task, CLEAR_TOP finishes the activities above it,
            // this screen included, instead of stacking another; retry builds the same intent.
            Intent i = new Intent(Neev_MainActivity.this, Neev_ImageChooser.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    public class ButtonActionListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {


            switch (view.getId()) {
                case R.id.done:
                    // reset runs before trySaveImage, so the snapshot of fatLayout is drawn after
                    // it.
                    faceSwapView.reset();
                    if (trySaveImage()) {
                        Toast.makeText(getApplicationContext(),
                                "Image Saved in " + appName, Toast.LENGTH_SHORT).show();
                        // ShareActivity shows the outputFile that trySaveImage has just set; the
                        // ad is scheduled after this start, so if loaded it shows about a second
                        // later.
                        Intent intent = new Intent(Neev_MainActivity.this, ShareActivity.class);
                        intent.putExtra("ImagePath", imagePath);
                        startActivity(intent);
                        showFirstInterstitialDelayed();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
                    }


                    break;
                case R.id.retry:
                    Intent i = new Intent(Neev_MainActivity.this, Neev_ImageChooser.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    break;
                case R.id.swap:
                    // Hiding swap means cropFaces runs once per visit to this screen; later
                    // changes go through flip and the seek bar.
                    faceSwapView.cropFaces();
                    seekLayout.setVisibility(View.VISIBLE);
                    swapButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    showSecondInterstitialDelayed();
                    break;
                case R.id.flip:

                    faceSwapView.swapFaces();
                    seekLayout.setVisibility(View.VISIBLE);

                    break;
            }
        }
    }

    /**
     * Builds a name from the current time in milliseconds; for example, 123456 gives
     * cameff_123456.jpg. If saveDirectory is null or missing, outputFile keeps its previous value;
     * a null one makes saveBitmapToFile fail inside its try and return false.
     */
    public final boolean trySaveImage() {
        if (saveDirectory != null && saveDirectory.exists()) {
            outputFile = new File(saveDirectory,
                    "cameff_" + System.currentTimeMillis() + ".jpg");
        }
        return saveBitmapToFile(outputFile);
    }


    /**
     * Renders fatLayout and its children, the face-swap view included, through the view drawing
     * cache; the bitmap is created before destroyDrawingCache releases the cache.
     */
    public Bitmap captureFatLayout() {
        fatLayout.postInvalidate();
        fatLayout.setDrawingCacheEnabled(true);
        fatLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(fatLayout.getDrawingCache());
        fatLayout.destroyDrawingCache();
        return  bitmap;
    }
    private boolean saveBitmapToFile(File outputFile) {

        try {
            Bitmap combineBitmap = captureFatLayout();
             // imagePath is set before the write, so it holds this path even when the write then
             // fails.
             imagePath = outputFile.getPath();

            FileOutputStream out = new FileOutputStream(outputFile);
            combineBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

            // Flushing and closing complete the file before the media scanner is asked to read it.
            out.flush();
            out.close();

            final String[] imagesType = new String[]{"image/jpeg"};
            String[] list = new String[1];
            list[0] = outputFile.getAbsolutePath();
            // Registers the file as image/jpeg so it shows up in media queries; the null callback
            // means completion is not awaited.
            MediaScannerConnection.scanFile(this, list, imagesType, null);

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }
    /**
     * Waits one second on a handler bound to the calling thread, then shows the first ad only if
     * it has loaded and is not invalidated; otherwise nothing happens.
     */
    public final void showFirstInterstitialDelayed() {
        int delay = 1000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (firstInterstitialAd != null && firstInterstitialAd.isAdLoaded()) {
                    if (firstInterstitialAd.isAdInvalidated()) {
                        return;
                    }
                    firstInterstitialAd.show();
                }
            }
        }, delay);
    }

    /**
     * Same check-and-show as showFirstInterstitialDelayed, for the second ad, triggered by swap.
     */
    public final void showSecondInterstitialDelayed() {
        int delay = 1000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (secondInterstitialAd != null && secondInterstitialAd.isAdLoaded()) {
                    if (secondInterstitialAd.isAdInvalidated()) {
                        return;
                    }
                    secondInterstitialAd.show();
                }
            }
        }, delay);
    }

}

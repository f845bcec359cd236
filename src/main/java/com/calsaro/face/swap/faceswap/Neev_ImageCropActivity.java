/*
 * Full-screen crop screen: it loads the picked photo from the static BitmapHolder.bitmap into
 * Neev_CropImageView, and its click handlers rotate, reset, go back or crop. Cropping writes the
 * result back into BitmapHolder.bitmap before Neev_MainActivity starts, so the next screen reads
 * the cropped image from the same static slot. An interstitial starts loading in onCreate and is
 * shown one second after the crop hands off, if it is ready by then.
 */
package com.calsaro.face.swap.faceswap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.calsaro.face.swap.faceswap.crop.Neev_CropImageView;

import unnamed.BitmapHolder;

public class Neev_ImageCropActivity extends Activity {
    public Context context;
    public Neev_CropImageView cropImageView;
    public InterstitialAd interstitialAd;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.neev_activity_my_image_crop_view);
        loadInterstitialAd();
        this.cropImageView = (Neev_CropImageView) findViewById(R.id.CropWindow);
        this.context = this;
        // The chooser screen set this bitmap before starting this activity.
        this.cropImageView.setBitmap(BitmapHolder.bitmap);
    }

    public void onDestroy() {
        this.interstitialAd.destroy();
        super.onDestroy();
    }

    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital1));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onInterstitialDismissed(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        };
        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Posts to the current thread's looper (the main thread when called from a click) and, after
     * 1000 ms, shows the ad only if it has loaded and is still valid; otherwise nothing happens.
     */
    public final void showInterstitialAdDelayed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Neev_ImageCropActivity.this.interstitialAd != null && Neev_ImageCropActivity.this.interstitialAd.isAdLoaded() && !Neev_ImageCropActivity.this.interstitialAd.isAdInvalidated()) {
                    Neev_ImageCropActivity.this.interstitialAd.show();
                }
            }
        }, 1000);
    }

    public void onClickCrop(View view) {
        BitmapHolder.bitmap = this.cropImageView.getCroppedBitmap(this.context);
        Intent intent = new Intent(getApplicationContext(), Neev_MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing Neev_MainActivity in the task
        // instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        showInterstitialAdDelayed();
    }

    public void onClickRotate(View view) {
        // invalidate forces a redraw so the new rotation shows on screen at once.
        this.cropImageView.rotate();
        this.cropImageView.invalidate();
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickReset(View view) {
        this.cropImageView.reset();
    }
}

/*
 * Shows the saved picture from Neev_MainActivity.outputFile and offers ways to share it, with a
 * banner ad and an interstitial loaded in onCreate. A single onClick handles every button. It
 * first builds a send intent carrying a credit text and, when outputFile is set, a FileProvider
 * URI for the file. It then aims that intent at one app, wraps a fresh copy in a chooser, returns
 * to Neev_ImageChooser, or finishes. The banner is destroyed in onDestroy; the interstitial is
 * shown only from the home button, a second after the chooser starts.
 */
package com.calsaro.face.swap.faceswap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import unnamed.ImageLoader;

/**
 * Serves as the click listener for its own buttons, registered in initViews.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView backButton;
    public ImageView finalImageView,whatsappButton,instagramButton ,facebookButton,shareMoreButton,homeButton;
    /**
     * Loaded in onCreate and shown only by showInterstitialDelayed.
     */
    public InterstitialAd interstitialAd;
    /**
     * Set by loadBannerAd during onCreate and destroyed in onDestroy.
     */
    public AdView adView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        LinearLayout adContainer2 = findViewById(R.id.banner_container2);
        // The banner view is added to banner_container2 right after loading starts, whether or not
        // an ad arrives.
        loadBannerAd(this, adContainer2);
        loadInterstitialAd();
        initViews();


    }

    @Override
    public void onDestroy() {
        // The interstitial is left alive: Home shows it a second after this screen has closed.
        adView.destroy();
        super.onDestroy();
    }
    /**
     * Starts loading the interstitial with empty callbacks; the outcome is checked later only
     * through isAdLoaded and isAdInvalidated.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(
                ShareActivity.this,
                getResources().getString(R.string.fbintertital3));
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
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


    public final void initViews() {
        backButton=findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);
        finalImageView=findViewById(R.id.finalimg);
        // The picture comes from the static outputFile set by trySaveImage, not from an intent
        // extra.
        ImageLoader.with(ShareActivity.this).load(Neev_MainActivity.outputFile).into(finalImageView);
        homeButton=findViewById(R.id.home);
        homeButton.setOnClickListener(this);
        whatsappButton=findViewById(R.id.iv_whatsapp);
        whatsappButton.setOnClickListener(this);
        instagramButton=findViewById(R.id.iv_instagram);
        instagramButton.setOnClickListener(this);
        facebookButton=findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);
        shareMoreButton=findViewById(R.id.iv_Share_More);
        shareMoreButton.setOnClickListener(this);

    }




    /**
     * Creates a banner of the library's 90-height size, starts loading it with no-op callbacks and
     * attaches it to adContainer2; adView must be set here before onDestroy calls destroy on it.
     */
    public void loadBannerAd(Activity activity, LinearLayout adContainer2) {
        adView = new AdView(activity,
                activity.getString(R.string.fb_banner3),
                AdSize.BANNER_HEIGHT_90);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        adView.loadAd(adView.buildLoadAdConfig()
                .withAdListener(adListener).build());

        adContainer2.addView(adView);

    }

    /**
     * After one second, shows the interstitial if it has loaded and is not invalidated; otherwise
     * it does nothing.
     */
    public final void showInterstitialDelayed() {
        int delay = 1000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    if (interstitialAd.isAdInvalidated()) {
                        return;
                    }
                    interstitialAd.show();
                }
            }
        }, delay);
    }




    @Override
    public void onClick(View v) {

            // This intent is built before the switch for every button, home and back included. Its
            // stream URI comes from outputFile, when there is one.
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("image/*");
            waIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) +
                    " Created By : https://play.google.com/store/apps/details?id=" +
                    getApplicationContext().getPackageName() +
                    "&hl=en");
            // getUriForFile throws unless the authority matches a FileProvider declared for the
            // app and the file lies in one of its configured paths; with no outputFile the intent
            // carries only the text.
            if (Neev_MainActivity.outputFile != null) waIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    ShareActivity.this,
                    "com.calsaro.face.swap.faceswap.provider", Neev_MainActivity.outputFile)
            );
            switch (v.getId()){
                case R.id.iv_whatsapp:
                    try {
                        // setPackage restricts the intent to that one package; if it is not
                        // installed, startActivity throws ActivityNotFoundException, which the
                        // catch turns into a toast. The other two app buttons work the same way.
                        waIntent.setPackage("com.whatsapp");
                        startActivity(waIntent);
                    } catch (Exception e) {
                        Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.iv_instagram:
                    try {
                        waIntent.setPackage("com.instagram.android");
                        startActivity(waIntent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.iv_facebook:
                    try {
                        waIntent.setPackage("com.facebook.katana");
                        startActivity(waIntent);
                    } catch (Exception e) {
                        Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case  R.id.iv_Share_More:
                    // A separate intent with no package, wrapped in a chooser so the user picks
                    // the target app.
                    Intent waIntents = new Intent(Intent.ACTION_SEND);
                    waIntents.setType("image/*");
                    waIntents.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) +
                            " Create By : https://play.google.com/store/apps/details?id=" +
                            getApplicationContext().getPackageName() +
                            "&hl=en");
                    if (Neev_MainActivity.outputFile != null) waIntents.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            ShareActivity.this,
                            "com.calsaro.face.swap.faceswap.provider", Neev_MainActivity.outputFile));
                    startActivity(Intent.createChooser(waIntents, "Share Image using"));
                    break;
                case R.id.home:
                    // CLEAR_TOP returns to an existing chooser in this task and finishes the
                    // screens above it, this one included.
                    Intent i = new Intent(getApplicationContext(), Neev_ImageChooser.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    showInterstitialDelayed();
                    break;
                case R.id.ic_back:
                    // Back only finishes, returning to the screen below, which is
                    // Neev_MainActivity when reached from its done button.
                    finish();
                    break;

            }
        }
    }

/*
 * Start screen that lets the user take a photo with the camera or pick one from the gallery, then
 * passes the decoded bitmap to the crop screen through the static BitmapHolder.bitmap. Around that
 * flow it shows native, banner and interstitial ads and a navigation drawer. onCreate requests any
 * missing permissions, starts the ad loads, builds the toolbar and drawer, and wires the three
 * image buttons. The camera button stores its target file in the static cameraImageFile so
 * onActivityResult can read it back under request code 111, while a gallery pick returns a Uri
 * under code 222. onRequestPermissionsResult re-runs the gallery or share action once the user
 * grants access.
 */
package com.calsaro.face.swap.faceswap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapHolder;
import unnamed.BitmapLoader;
import unnamed.PhotoPickerUtils;

public class Neev_ImageChooser extends AppCompatActivity {
    /**
     * Filled from the app_name string resource in onCreate; being static, it can be read without a
     * reference to this activity.
     */
    public static String appName;
    /**
     * Set by PhotoPickerUtils.openCamera each time the camera button is tapped, and read back in
     * onActivityResult for request code 111. While it is still null, a 111 result is dropped
     * without opening the crop screen.
     */
    public static File cameraImageFile = null;
    /**
     * hasPermissions checks these as one set in onCreate; if any one is missing, the whole array
     * is requested at once under code 1.
     */
    public String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.INTERNET};

    /**
     * Set by loadNativeAd; onAdLoaded compares the delivered ad against this field, so only the ad
     * from the latest request is rendered.
     */
    public NativeAd nativeAd;
    /**
     * Both this and nativeAdView are looked up or inflated in renderCurrentNativeAd, so they stay
     * null until a native ad has loaded.
     */
    public NativeAdLayout adContainer;
    public LinearLayout nativeAdView;
    public InterstitialAd interstitialAd;

    /**
     * Assigned in setupNavigationDrawer after the item listener is installed; the listener reads
     * it only when an item is tapped, by which time it is set.
     */
    public DrawerLayout drawerLayout;
    public ImageView cameraButton;
    /**
     * Holds this activity, assigned in onCreate after the drawer is set up; the button handlers
     * and onActivityResult pass it to PhotoPickerUtils.
     */
    public Context context;
    public ImageView galleryButton;
    public ImageView savedButton;
    public Toolbar toolbar;

    /**
     * Returns false at the first permission that is not granted, otherwise true. Below API 23
     * permissions are granted at install time, so it returns true there, and it also returns true
     * for a null context or array. Example: with CAMERA granted and READ_EXTERNAL_STORAGE denied,
     * the loop returns false on the second entry.
     */
    public static boolean hasPermissions(Context mContext, String... strArr) {
        if (Build.VERSION.SDK_INT < 23 || mContext == null || strArr == null) {
            return true;
        }
        for (String permission : strArr) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the interstitial from the fbintertital4 placement id and starts loading it. Every
     * listener callback is empty, so showInterstitialAd later checks readiness by polling
     * isAdLoaded.
     */
    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital4));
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
     * Returns the app's folder under the external storage root, creating it when it is missing; if
     * mkdirs fails, the storage root itself is returned. onCreate calls it only to create the
     * folder and ignores the result.
     */
    public final File getAppFolder() {

        File storageDirectory = Environment.getExternalStorageDirectory();
        if (storageDirectory == null) {
            return Environment.getExternalStorageDirectory();
        }

        File appFolder = new File(storageDirectory, "Auto Face Swap Photo Editor");
        if (!appFolder.exists()) {
            if (!appFolder.mkdirs()) {
                appFolder = Environment.getExternalStorageDirectory();
            }
        }
        return appFolder;

    }

    /**
     * Inflates native_fbad into native_ad_container and fills it from the loaded ad's text fields.
     * unregisterView first detaches the ad from any earlier view, so registerViewForInteraction
     * can bind it to the new one. Only the title and the call-to-action button are passed as
     * clickable views; the two media views go in separately as main media and icon.
     */
    public final void renderCurrentNativeAd(NativeAd nativeAd2) {
        nativeAd2.unregisterView();
        this.adContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        this.nativeAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_fbad, this.adContainer, false);
        this.adContainer.addView(this.nativeAdView);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd2, this.adContainer);
        // Cleared first so that only one options view is ever shown in the choices container.
        linearLayout.removeAllViews();
        linearLayout.addView(adOptionsView, 0);
        MediaView mediaView = (MediaView) this.nativeAdView.findViewById(R.id.native_ad_icon);
        TextView textView = (TextView) this.nativeAdView.findViewById(R.id.native_ad_title);
        MediaView mediaView2 = (MediaView) this.nativeAdView.findViewById(R.id.native_ad_media);
        TextView textView2 = (TextView) this.nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView textView3 = (TextView) this.nativeAdView.findViewById(R.id.native_ad_body);
        TextView textView4 = (TextView) this.nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button button = (Button) this.nativeAdView.findViewById(R.id.native_ad_call_to_action);
        textView.setText(nativeAd2.getAdvertiserName());
        textView3.setText(nativeAd2.getAdBodyText());
        textView2.setText(nativeAd2.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        button.setVisibility(nativeAd2.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        button.setText(nativeAd2.getAdCallToAction());
        textView4.setText(nativeAd2.getSponsoredTranslation());
        ArrayList arrayList = new ArrayList();
        arrayList.add(textView);
        arrayList.add(button);
        nativeAd2.registerViewForInteraction(this.nativeAdView, mediaView2, mediaView, (List<View>) arrayList);
    }

    /**
     * Installs the drawer item handler and the toolbar toggle. It must run after this.toolbar is
     * assigned, because the toggle is built from it. syncState makes the toggle icon match the
     * drawer's current open or closed state.
     */
    public void setupNavigationDrawer() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Intent intent;
                // Each item closes the drawer before launching its intent: home opens this
                // package's store listing, logout opens a web page, settings shares the listing
                // link as text, and trash runs a store search on the account_name resource.
                switch (menuItem.getItemId()) {
                    case R.id.home:
                        Neev_ImageChooser.this.drawerLayout.closeDrawers();
                        Neev_ImageChooser.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + Neev_ImageChooser.this.getApplicationContext().getPackageName())));
                        break;
                    case R.id.logout:
                        Neev_ImageChooser.this.drawerLayout.closeDrawers();
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("https://sites.google.com/view/sample-app/home"));
                        Neev_ImageChooser.this.startActivity(intent);
                        break;
                    case R.id.settings:
                        Neev_ImageChooser.this.drawerLayout.closeDrawers();
                        // On API 23 and above the share goes ahead only when READ_EXTERNAL_STORAGE
                        // is granted. Otherwise it is requested under code 6, and
                        // onRequestPermissionsResult re-triggers this item after a grant.
                        if (Build.VERSION.SDK_INT < 23) {
                            Intent intent2 = new Intent("android.intent.action.SEND");
                            intent2.setType("text/plain");
                            intent2.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + Neev_ImageChooser.this.getApplicationContext().getPackageName() + "&hl=en");
                            Neev_ImageChooser.this.startActivity(Intent.createChooser(intent2, "Share using"));
                            break;
                        } else if (!(Neev_ImageChooser.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)) {
                            if (Neev_ImageChooser.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                Neev_ImageChooser.this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 6);
                                break;
                            }
                        } else {
                            Intent intent3 = new Intent("android.intent.action.SEND");
                            intent3.setType("text/plain");
                            intent3.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + Neev_ImageChooser.this.getApplicationContext().getPackageName() + "&hl=en");
                            Neev_ImageChooser.this.startActivity(Intent.createChooser(intent3, "Share using"));
                            break;
                        }
                        break;
                    case R.id.trash:
                        Neev_ImageChooser.this.drawerLayout.closeDrawers();
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:" + Neev_ImageChooser.this.getResources().getString(R.string.account_name)));
                        Neev_ImageChooser.this.startActivity(intent);
                        break;
                }
                return true;
            }
        });
        this.drawerLayout = findViewById(R.id.drawer);
        // The toggle ties the toolbar's navigation icon to this drawer; the overridden callbacks
        // only call super.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        this.drawerLayout.addDrawerListener(drawerToggle);
        // Without this call the toggle icon would not reflect the drawer's state until the drawer
        // is first opened or closed.
        drawerToggle.syncState();
    }

    /**
     * Creates a banner 50 dp high with the fb_banner1 placement id, starts loading it, and adds it
     * to the given container right away rather than waiting for the load to finish.
     */
    public void loadBannerAd(Activity activity, LinearLayout linearLayout) {
        AdView adView =
                new AdView(activity, activity.getString(R.string.fb_banner1), AdSize.BANNER_HEIGHT_50);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new AdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        }).build());
        linearLayout.addView(adView);
    }

    /**
     * Only starts the request; the ad is rendered later and asynchronously from onAdLoaded.
     */
    public final void loadNativeAd() {
        this.nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
                // The identity check skips callbacks for any ad that is no longer the one held in
                // the field.
                if (Neev_ImageChooser.this.nativeAd != null && Neev_ImageChooser.this.nativeAd == ad) {
                    Neev_ImageChooser.this.renderCurrentNativeAd(Neev_ImageChooser.this.nativeAd);
                }
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onMediaDownloaded(Ad ad) {
            }
        };
        this.nativeAd.loadAd(this.nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * The crop screen reads its input from BitmapHolder.bitmap, so that field must be set before
     * this call, as onActivityResult does.
     */
    public void startCropActivity() {
        startActivity(new Intent(this.context, Neev_ImageCropActivity.class));
    }

    /**
     * Shows the ad only when it has loaded and is still valid; otherwise the call does nothing, so
     * a tap never waits on an ad.
     */
    public final void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded() && !this.interstitialAd.isAdInvalidated()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Works out which source the photo came from, decodes it, stores it in BitmapHolder.bitmap and
     * opens the crop screen. Any other request code, a non-OK result, or a missing file, intent or
     * Uri returns early, so the crop screen never opens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 111: photo taken with the camera, 222: photo picked from the gallery
        Bitmap bitmapToReturn = null;
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (cameraImageFile == null || cameraImageFile.getPath() == null) {
                return;
            }
            // Decodes the file whose path was saved when the camera was opened, not anything in
            // the returned intent.
            bitmapToReturn = BitmapLoader.getInstance().loadBitmap(cameraImageFile.getPath());

        } else if (requestCode == 222 && resultCode == RESULT_OK) {
            if (intent != null) {
                Uri uriGallery = intent.getData();
                if (uriGallery != null) {
                    // For a gallery pick the intent's data Uri is resolved through the activity's
                    // context.
                    bitmapToReturn = PhotoPickerUtils.getBitmapFromUri(context, uriGallery);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // Whatever the loader returned, null included, is stored here and the crop screen is
        // opened.
        BitmapHolder.bitmap = bitmapToReturn;
        startCropActivity();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen rather than finishing this activity, so the
        // activity stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Order matters here: this.toolbar is assigned before setupNavigationDrawer because the drawer
     * toggle is built from it, and the ad SDK is initialised before any ad is loaded.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main3);
        AudienceNetworkAds.initialize(this);
        if (!hasPermissions(this, this.permissions)) {
            // The request is asynchronous, so ad loading and UI setup continue without waiting for
            // the user's answer.
            ActivityCompat.requestPermissions(this, this.permissions, 1);
        }
        loadNativeAd();
        loadInterstitialAd();
        getAppFolder();
        loadBannerAd(this, (LinearLayout) findViewById(R.id.banner_container2));
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        this.toolbar.setTitle("Face Swap");
        setSupportActionBar(this.toolbar);
        setupNavigationDrawer();
        this.context = this;
        appName = getResources().getString(R.string.app_name);
        this.galleryButton = (ImageView) findViewById(R.id.imgGallery);
        this.cameraButton = (ImageView) findViewById(R.id.imgCamera);
        ImageView imageView = (ImageView) findViewById(R.id.imgSaved);
        this.savedButton = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The saved-photos screen is started first, and then the interstitial is shown on
                // top of it if one is ready.
                Neev_ImageChooser.this.startActivity(new Intent(Neev_ImageChooser.this, MyCreationActivity.class));
                Neev_ImageChooser.this.showInterstitialAd();
            }
        });

        this.cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Lifts the VM policy checks so a file:// URI can be handed to the camera app
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Neev_ImageChooser.cameraImageFile = PhotoPickerUtils.openCamera(Neev_ImageChooser.this.context, 111);
            }
        });
        this.galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The gallery opens at once when no runtime permission applies or access is
                // already granted. Otherwise access is requested under code 5, and
                // onRequestPermissionsResult opens the gallery after a grant.
                if (Build.VERSION.SDK_INT < 23 || Neev_ImageChooser.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    PhotoPickerUtils.openGallery(Neev_ImageChooser.this.context, 222);
                } else if (Neev_ImageChooser.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    Neev_ImageChooser.this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 5);
                }

            }
        });
    }

    /**
     * Codes 120 and 5 open the gallery on a grant, code 6 shares the app's link. For code 5, a
     * denial asks again while the permission is still missing and Android still shows the prompt.
     */
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 120 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PhotoPickerUtils.openGallery(context, 222);
        }

        if (requestCode == 5) {
            // An empty result means the request was cancelled
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPickerUtils.openGallery(this.context, 222);
            } else if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 5);
            }
        }

        if (requestCode == 6 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The drawer's share item runs again, now with the access it asked for.
            ((NavigationView) findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        }

    }
}

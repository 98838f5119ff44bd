/*
 * Shows the entry screen. It loads a native ad when online and an interstitial ad in every case,
 * asks for storage and phone-state permissions on Android M and later, and hands the start and
 * rate buttons to listener classes that receive this activity. Starting moves on to BucketActivity
 * once drawing over other apps is allowed; otherwise a dialog sends the user's choice to further
 * listeners. The static helpers at the end let code holding a Splash read or replace its ads and
 * layouts, and onDestroy frees whichever ads were created.
 */
package braberex.VideoPopupPlayer.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import braberex.VideoPopupPlayer.R;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import lal.adhish.gifprogressbar.GifView;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.RationaleDialogSettingsListener;
import unnamed.SplashButtonClickListener;
import unnamed.SplashCancelListener;
import unnamed.SplashExitListener;
import unnamed.SplashPlayClickListener;
import unnamed.SplashRetryListener;
import unnamed.SplashInterstitialAdListener;
import unnamed.SplashNativeAdListener;

public class Splash extends AppCompatActivity{
    /**
     * Created on every onCreate by loadInterstitialAd, so it is set for the activity's whole life.
     */
    public InterstitialAd interstitialAd;
    /**
     * Created only when a network is available, so it can stay null.
     */
    public NativeAd nativeAd;
    /**
     * Assigned only through setBannerContainer; nothing in this class reads it directly.
     */
    public LinearLayout bannerContainer;
    public LinearLayout nativeAdLayout;
    public LinearLayout bottomLayout;
    /**
     * Holds the latest dialog from showAdDialog so it can be dismissed later; nothing in this
     * class closes it.
     */
    public AlertDialog dialog;
    public AdManager adHelper;
    // Request code for the overlay permission screen
    public int overlayRequestCode = 101;
    // Request code for runtime permissions and the app details screen
    public int permissionRequestCode = 102;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        // The bottom area is shown only when connected; loadNativeAd checks the network again on
        // its own.
        if(isNetworkAvailable())
        {
            loadNativeAd();
            bottomLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            bottomLayout.setVisibility(View.GONE);
        }
        // The interstitial is requested even offline; its listener gets the result.
        loadInterstitialAd();
        adHelper = AdManager.getInstance(Splash.this);
        // Runtime permissions exist only from Android M, which requestRuntimePermissions requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions();
        }
        // Each listener is given this activity so it can call back into it.
        findViewById(R.id.start).setOnClickListener(new SplashPlayClickListener(this));
        findViewById(R.id.rate).setOnClickListener(new SplashButtonClickListener(this));
    }

    /**
     * Opens the system screen for drawing over other apps for this package, only on M and later
     * and only while that is not yet allowed; the result returns under overlayRequestCode.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), overlayRequestCode);
            }
        }
    }

    /**
     * Opens this app's details page in system settings under permissionRequestCode, but only on M
     * and later while overlay drawing is still not allowed; otherwise it does nothing.
     */
    public void openAppSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, permissionRequestCode);
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, holding an animated image on a transparent window
     * background, and keeps it in dialog.
     */
    public void showAdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_ad, null);
        builder.setView(inflate);
        builder.setCancelable(false);
        GifView imageView = (GifView) inflate.findViewById(R.id.gifView);
        imageView.setImageResource(R.mipmap.ad);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    /**
     * Checks both permissions and handles only the first matching case: both missing, storage
     * missing, or phone state missing. In each case it shows the rationale dialog when the system
     * asks for one, or else requests exactly the missing permissions under permissionRequestCode.
     * If both are granted, nothing happens.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void requestRuntimePermissions() {
        Log.e("MainActivity", "Runtimepermission==abc");
        int storagePermissionGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phonePermissionGranted = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        // With both missing, storage's rationale is checked first. For example, a storage
        // permission denied before shows the storage dialog, while two first-time denials lead to
        // one request for both.
        if (storagePermissionGranted != PackageManager.PERMISSION_GRANTED && phonePermissionGranted != PackageManager.PERMISSION_GRANTED) {
            Log.e("MainActivity", "Runtimepermission==aa");
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.e("MainActivity", "Runtimepermission==bb");
                showPermissionRationaleDialog(Splash.this, "Permission needed", getString(R.string.Write_storage_permission_dialog_message));
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                Log.e("MainActivity", "Runtimepermission==cc");
                showPermissionRationaleDialog(Splash.this, "Permission needed", getString(R.string.read_phone_state_permission_dialog_message));
            } else {
                Log.e("MainActivity", "Runtimepermission==dd");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
            }
        } else if (storagePermissionGranted != PackageManager.PERMISSION_GRANTED) {
            Log.e("MainActivity", "Runtimepermission==11");
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.e("MainActivity", "Runtimepermission==12");
                showPermissionRationaleDialog(Splash.this, "Permission needed", getString(R.string.Write_storage_permission_dialog_message));
            } else {
                Log.e("MainActivity", "Runtimepermission==13");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else if (phonePermissionGranted != PackageManager.PERMISSION_GRANTED) {
            Log.e("MainActivity", "Runtimepermission==1");
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                Log.e("MainActivity", "Runtimepermission==2");
                showPermissionRationaleDialog(Splash.this, "Permission needed", getString(R.string.read_phone_state_permission_dialog_message));
            } else {
                Log.e("MainActivity", "Runtimepermission==3");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
            }
        }
    }

    /**
     * Frees the interstitial and native ads' resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either ad may be null here: the native ad is never created offline.
        if(interstitialAd!=null)
            interstitialAd.destroy();
        if(nativeAd!=null)
            nativeAd.destroy();
    }

    /**
     * True only when there is an active network that is connected or connecting; no active network
     * gives false.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Replaces interstitialAd with a new ad for the interstitial_fb placement; the listener is
     * attached before loadAd so that it receives the load events.
     */
    public final void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        SplashInterstitialAdListener interstitialAdListener =new SplashInterstitialAdListener(this);
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }
    /**
     * Creates and loads the native ad only when online; offline it hides native_ad_container and
     * leaves nativeAd unchanged.
     */
    public final void loadNativeAd()
    {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.native_ad_container);
        if(isNetworkAvailable())
        {
            nativeAd = new NativeAd(Splash.this, getResources().getString(R.string.native_fb));
            SplashNativeAdListener nativeAdListener = new SplashNativeAdListener(this);
            nativeAd.setAdListener(nativeAdListener);
            nativeAd.loadAd();
        }
        else
        {
            viewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Below M there is no runtime overlay check, so BucketActivity opens at once; from M on it
     * opens only if overlays are allowed, otherwise the dialog asks the user.
     */
    public void checkOverlayAndStart() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openBucketActivity(true);
        } else {
            if(Settings.canDrawOverlays(this))
                openBucketActivity(true);
            else
                showOverlayPermissionDialog(this, "Permission needed", getString(R.string.System_permission_dialog_message));
        }
    }


    public final void openMarketPage()
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
    /**
     * Builds a dialog in the AlertDialogCustom style that cannot be cancelled, so the user must
     * choose: "Cancel" goes to SplashExitListener and "Give Permission" to
     * RationaleDialogSettingsListener. A null title leaves the dialog untitled.
     */
    public void showPermissionRationaleDialog(Activity activity, String title, CharSequence msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setPositiveButton("Cancel", new SplashExitListener(this));
        builder.setNegativeButton("Give Permission", new RationaleDialogSettingsListener(this));

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Marks AppUtils.isFromSplash, then starts BucketActivity with fullscreenmode set to true;
     * this activity is not finished here.
     */
    public final void openBucketActivity(boolean bb)
    {
        AppUtils.isFromSplash = true;
        Intent intent = new Intent(this,BucketActivity.class);
        intent.putExtra("fullscreenmode",true);
        startActivity(intent);
    }

    /**
     * Works like the rationale dialog and also cannot be cancelled: "CANCEL" goes to
     * SplashCancelListener and "SETTINGS" to SplashRetryListener.
     */
    public void showOverlayPermissionDialog(Activity activity, String title, CharSequence msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        if (title != null) builder.setTitle(title);

        builder.setMessage(msg);
        builder.setPositiveButton("CANCEL", new SplashCancelListener(this));

        builder.setNegativeButton("SETTINGS", new SplashRetryListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The static getters return the given Splash's fields as they are, so they may be null.
     */
    public static InterstitialAd getInterstitialAd(Splash splash) {
        return splash.interstitialAd;
    }
    public static void openMarketPageFor(Splash splash) {
        splash.openMarketPage();
    }
    public static NativeAd getNativeAd(Splash splash) {
        return splash.nativeAd;
    }
    public static LinearLayout getBannerContainer(Splash splash) {
        return splash.bannerContainer;
    }
    public static LinearLayout getNativeAdLayout(Splash splash) {
        return splash.nativeAdLayout;
    }
    /**
     * The setters store the layout on the given Splash and return that same layout, which lets a
     * caller assign and use it in one expression.
     */
    public static LinearLayout setBannerContainer(Splash splash, LinearLayout linearLayout) {
        splash.bannerContainer = linearLayout;
        return linearLayout;
    }
    public static LinearLayout setNativeAdLayout(Splash splash, LinearLayout linearLayout) {
        splash.nativeAdLayout = linearLayout;
        return linearLayout;
    }
}

/*
 * Robolectric tests of the Splash screen: buttons and ads at launch with and without a network,
 * the rationale dialog for the storage and phone permissions, Start through the ad dialog or the
 * overlay permission dialog, and the Rate link.
 */
package braberex.VideoPopupPlayer.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import braberex.VideoPopupPlayer.Fixtures;
import braberex.VideoPopupPlayer.R;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.resetStatics();
    }

    /**
     * With both runtime permissions granted, Splash has nothing to request or explain.
     */
    private static void grantPermissions() {
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private Splash launch() {
        // setup() runs the activity through resume, whereas create() alone stops after onCreate.
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock so that work posted with a delay up to that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchShowsStartRateAndTheAdsAndAsksForThePermissions() {
        Splash splash = launch();
        assertEquals("Start", ((Button) splash.findViewById(R.id.start)).getText().toString());
        assertEquals("Rate", ((Button) splash.findViewById(R.id.rate)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bottom).getVisibility());
        // The native ad layout is the container's first child, built by SplashNativeAdListener
        // from the test ad's advertiser name.
        LinearLayout ad = (LinearLayout) ((LinearLayout) splash.findViewById(R.id.native_ad_container)).getChildAt(0);
        assertEquals(Splash.getNativeAdLayout(splash), ad);
        assertEquals("Advertiser", ((TextView) ad.getChildAt(0)).getText().toString());
        assertTrue(Splash.getInterstitialAd(splash).isAdLoaded());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Both permissions are asked for in one request with code 102.
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // A null active network means offline: the bottom bar is hidden and no native ad is made,
        // but the interstitial still loads.
        shadowOf((ConnectivityManager) Fixtures.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash offline = launch();
        assertEquals(View.GONE, offline.findViewById(R.id.bottom).getVisibility());
        assertNull(Splash.getNativeAd(offline));
        assertTrue(Splash.getInterstitialAd(offline).isAdLoaded());
    }

    @Test
    public void rationaleDialogCancelClosesSplashAndGivePermissionOpensTheAppsSettings() {
        // With a rationale flagged for storage, Splash shows its explanation dialog and requests
        // nothing yet.
        shadowOf(Fixtures.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Splash splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.Write_storage_permission_dialog_message), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // The negative button opens this package's app details settings for a result, using the
        // same code 102 as the permission request.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:braberex.VideoPopupPlayer", settings.intent.getData().toString());
        assertEquals(102, settings.requestCode);

        // The positive button finishes Splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startShowsTheAdDialogThenOpensTheListWithTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        grantPermissions();
        Splash splash = launch();
        // With an ad loaded, Start first shows an ad dialog and opens nothing.
        splash.findViewById(R.id.start).performClick();
        Dialog adDialog = ShadowDialog.getLatestDialog();
        assertTrue(adDialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // After 2000 ms the dialog is gone, the interstitial has been used and is no longer
        // loaded, and the list opens with fullscreenmode set and AppUtils.isFromSplash true.
        idle(2000);
        assertFalse(adDialog.isShowing());
        assertFalse(Splash.getInterstitialAd(splash).isAdLoaded());
        Intent list = shadowOf(splash).getNextStartedActivity();
        assertEquals(BucketActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("fullscreenmode", false));
        assertTrue(AppUtils.isFromSplash);
    }

    @Test
    public void startWithoutAnAdOrTheOverlayPermissionAsksForItAtOnce() {
        ShadowSettings.setCanDrawOverlays(false);
        grantPermissions();
        // Built with create() only, unlike launch(), so Start does not wait on an ad and the
        // overlay dialog appears at once.
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        splash.findViewById(R.id.start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The negative button opens the overlay permission settings for this package.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.intent.getAction());
        assertEquals("package:braberex.VideoPopupPlayer", settings.intent.getData().toString());
        // The positive button only closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateOpensTheStorePage() {
        Splash splash = launch();
        splash.findViewById(R.id.rate).performClick();
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rate opens the store page through a market URI with the app's package id.
        assertEquals("market://details?id=braberex.VideoPopupPlayer", market.getData().toString());
    }
}

/*
 * Robolectric tests for the app's helpers: time formatting and progress conversion, settings
 * stored in shared preferences, a monitor that turns system-dialog-close broadcasts into playback
 * callbacks, and a check on whether the app's process is in front. Each test starts after
 * Fixtures.resetStatics().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braberex.VideoPopupPlayer.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Before
    public void setUp() throws Exception {
        Fixtures.resetStatics();
    }

    @Test
    public void timeFormatsAndProgressConvertsBothWays() {
        TimeFormatter formatter = new TimeFormatter();
        assertEquals("0:00", formatter.formatTime(-1));
        // 65999 ms is 65.999 s, and the expected "1:05" shows that leftover milliseconds are
        // dropped rather than rounded.
        assertEquals("1:05", formatter.formatTime(65999));
        // 3723000 ms is 3600 + 120 + 3 seconds, so an hour field appears only from one hour up.
        assertEquals("1:02:03", formatter.formatTime(3723000));
        assertEquals(50, formatter.getProgressPercentage(30000, 60000));
        // 61000 of 60000 would be 101 percent, and the expected value shows the result is capped
        // at 100.
        assertEquals(100, formatter.getProgressPercentage(61000, 60000));
        assertEquals(0, formatter.getProgressPercentage(30000, 0));
        assertEquals(0, formatter.getProgressPercentage(30000, -1));
        // 25 percent of 60000 ms is 15000 ms.
        assertEquals(15000, formatter.progressToTime(25, 60000));
        assertEquals(0, formatter.progressToTime(50, -1));
    }

    @Test
    public void settingsHaveTheirDefaultsAndReadWhatIsStored() {
        AdManager settings = AdManager.getInstance(Fixtures.app());
        assertTrue(settings.isLayoutInScreen());
        assertFalse(settings.isBackgroundPlayEnabled());
        assertTrue(settings.isSubtitleEnabled());
        assertTrue(settings.isTimedTextEnabled());
        // The values are written straight to the "settings" preferences after the instance exists,
        // so the asserts below expect each getter to read the stored value on every call.
        Fixtures.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("layout_in_screen", false)
                .putBoolean("background_play", true).putBoolean("subtitle", false).putBoolean("timed_text", false).commit();
        assertFalse(settings.isLayoutInScreen());
        assertTrue(settings.isBackgroundPlayEnabled());
        assertFalse(settings.isSubtitleEnabled());
        assertFalse(settings.isTimedTextEnabled());
    }

    @Test
    public void homeWatchCallsBackUntilStopped() {
        final List<String> calls = new ArrayList<>();
        Monitor monitor = new Monitor(Fixtures.app());
        monitor.setCallback(new PlaybackCallback() {
            @Override
            public void onPlaybackStopped() {
                calls.add("home");
            }

            @Override
            public void onPlaybackStarted() {
                calls.add("recents");
            }
        });
        monitor.start();
        // The reason extra decides the callback: "homekey" is expected to give onPlaybackStopped
        // and "recentapps" onPlaybackStarted, while "lock" gives nothing.
        for (String reason : new String[]{"homekey", "recentapps", "lock"}) {
            Fixtures.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        // Broadcasts are only delivered once the main looper runs, so it is idled before the calls
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("home", "recents"), calls);
        monitor.stop();
        // After stop() a home-key broadcast must not add a third call.
        Fixtures.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.size());
    }

    @Test
    public void appOpensOnlyWhileNoActivityOfItIsInFront() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(Fixtures.app().getPackageName(), 1, null);
        shadowOf((ActivityManager) Fixtures.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // A process of this package with foreground importance counts as an activity in front, so
        // the app must not open.
        assertFalse(AppUtils.canOpenApp(Fixtures.app()));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        assertTrue(AppUtils.canOpenApp(Fixtures.app()));
    }
}

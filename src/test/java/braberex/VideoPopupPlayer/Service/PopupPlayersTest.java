/*
 * Drives each of the four popup player services the way the app starts them. setUp resets statics,
 * seeds the MediaStore rows and opens the BucketActivity list. Each test then calls tap, which
 * clicks a list row, builds the service that the click asked for and finds its popup among the
 * window manager's views. Helpers read that popup's views, fire the VideoView's prepared,
 * completion, error and info callbacks with a Fixtures.Video, feed touches to the popup's touch
 * listener, and advance the main looper for timed work. After a minimize, tapNotification reopens
 * the player, reusing the service while its static instance is set and building a new one
 * otherwise.
 */
package braberex.VideoPopupPlayer.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.VideoView;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import braberex.VideoPopupPlayer.Activity.BucketActivity;
import braberex.VideoPopupPlayer.Activity.Splash;
import braberex.VideoPopupPlayer.Fixtures;
import braberex.VideoPopupPlayer.R;

/** What every popup player does, each run for each of the four players from the list's tap. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PopupPlayersTest {
    /**
     * Each run gets a display name and a slot. The slot picks the player from Fixtures.PLAYERS and
     * sets how many earlier players tap marks as showing.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> players() {
        return Arrays.asList(new Object[][]{{"VideoPlayerMain", 0}, {"VideoPlayer1", 1}, {"VideoPlayer2", 2}, {"VideoPlayer3", 3}});
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Index of the player under test, from 0 to 3.
     */
    private final int slot;
    private File dir;
    private BucketActivity list;
    /**
     * Kept across taps so a test can destroy the service, and so tapNotification can send a
     * running service a new start.
     */
    private ServiceController<? extends Service> controller;
    private Service service;
    /**
     * Root of the popup window that holds R.id.videoView. Each tap and tapNotification replaces
     * it, and every view helper reads from it.
     */
    private View popup;

    public PopupPlayersTest(String name, int slot) {
        this.slot = slot;
    }

    @Before
    public void setUp() throws Exception {
        // Statics are reset first, then the rows are written, then the list is built, so the list
        // sees a fresh app state and the current rows.
        Fixtures.resetStatics();
        dir = Fixtures.addVideos(folder.getRoot());
        list = Robolectric.buildActivity(BucketActivity.class).setup().get();
    }

    /** Taps the list's row while the players before this one show a popup, and starts what it asks for. */
    @SuppressWarnings("unchecked")
    private void tap(int row) {
        // Gives each earlier player's static instance a non-null value, so the tap is expected to
        // start this slot's player. For slot 2, VideoPlayerMain gets an uncreated service object
        // and VideoPlayer1 gets the application.
        for (int i = 0; i < slot; i++) {
            ReflectionHelpers.setStaticField(Fixtures.PLAYERS[i], "instance",
                    i == 0 ? Robolectric.buildService(VideoPlayerMain.class).get() : Fixtures.app());
        }
        list.locked = false;
        ListView rows = list.findViewById(R.id.videos);
        // The view is null, and both position and id are the row. In the tests, row 1 is Clips/a,
        // row 2 Clips/b, row 4 Movies/c and row 5 Movies/d.
        rows.performItemClick(null, row, row);
        // The click only records a service start. That intent is checked to name this slot's
        // player before the service is built from it.
        Intent intent = shadowOf(Fixtures.app()).getNextStartedService();
        assertEquals(Fixtures.PLAYERS[slot].getName(), intent.getComponent().getClassName());
        // The service is created, then started with flags 0 and start id 1, as the system would
        // start it; tapNotification uses start id 2.
        controller = Robolectric.buildService((Class<Service>) Fixtures.PLAYERS[slot], intent).create().startCommand(0, 1);
        service = controller.get();
        popup = shownPopup();
    }

    /** The popup window that this player shows, or null when it shows none. */
    private View shownPopup() {
        View shown = null;
        // Every view the window manager shadow still holds is checked. The last one containing
        // R.id.videoView wins, and none, as after a close or minimize, gives null.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.videoView) != null) {
                shown = view;
            }
        }
        return shown;
    }





    private ShadowVideoView video() {
        return shadowOf(videoView());
    }

    private VideoView videoView() {
        return popup.findViewById(R.id.videoView);
    }

    private View view(int id) {
        return popup.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shows(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private int icon(int id) {
        // The drawable resource the background was created from, so icons compare as R.drawable
        // ids.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a button without one fails
        // here.
        assertTrue(view(id).performClick());
    }

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    /** The sound players that the app creates from now on, in the device's states; these files play 10 s. */
    private List<MediaPlayer> soundPlayers(String... names) {
        final List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the app creates after this call joins players in creation order, so
        // players.get(size - 1) is always the newest. Each also emulates the device's response to
        // calls made in a wrong state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        for (String name : names) {
            // Each named file gets media info with a 10000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(name)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        return players;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs whatever falls due. Timed work such as
        // progress updates, subtitle checks and bar hiding runs only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The device reports the video prepared, at this size. */
    private Fixtures.Video prepare(int width, int height) {
        Fixtures.Video prepared = new Fixtures.Video(width, height);
        // Calls the prepared listener that the app set on the VideoView, passing a Video of this
        // size. Tests keep the returned Video to read its volume and selected track, or to move
        // its position.
        video().getOnPreparedListener().onPrepared(prepared);
        return prepared;
    }

    private WindowManager.LayoutParams window() {
        // The popup's layout params are its window params, so width, height, x and y are the
        // window's.
        return (WindowManager.LayoutParams) popup.getLayoutParams();
    }

    private Object instance() {
        // Non-null while this player's service holds the popup or plays sound. A close, or a
        // minimize without sound, clears it.
        return ReflectionHelpers.getStaticField(Fixtures.PLAYERS[slot], "instance");
    }

    private void setSetting(String key, boolean value) {
        // commit writes at once, so the service reads the new value at its next step.
        Fixtures.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /** Taps the notification: its trampoline starts the player, a running one or a new one. */
    @SuppressWarnings("unchecked")
    private void tapNotification(Notification notification) {
        // The notification's content intent opens an activity, and that activity starts the player
        // service. It is created here so that it does so.
        Intent trampoline = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity((Class<android.app.Activity>) ReflectionHelpers.loadClass(getClass().getClassLoader(), trampoline.getComponent().getClassName()), trampoline).create();
        Intent start = shadowOf(Fixtures.app()).getNextStartedService();
        assertEquals(Fixtures.PLAYERS[slot].getName(), start.getComponent().getClassName());
        // A null instance means the minimized service stopped itself, so a new one is built.
        // Otherwise the same controller receives the new intent.
        if (instance() == null) {
            controller = Robolectric.buildService((Class<Service>) Fixtures.PLAYERS[slot], start).create();
            service = controller.get();
        }
        controller.withIntent(start).startCommand(0, 2);
        popup = shownPopup();
    }

    /** The notification that leads back to the popup. */
    private Notification postedNotification() {
        // Only a notification with a content intent leads back; others are passed over, and null
        // means none was posted.
        for (Notification notification : shadowOf((NotificationManager) Fixtures.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notification.contentIntent != null) {
                return notification;
            }
        }
        return null;
    }

    /** Two fingers on a line, span apart around x = 160. */
    private MotionEvent pinch(int action, float span) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // A span of 200 puts the fingers at x 60 and 260. The first finger matches the single
            // touch at (60, 100) sent just before the pinch.
            at[i].x = 160 + (i == 0 ? -span : span) / 2;
            at[i].y = 100;
        }
        // Two pointers with no meta state or buttons, precision 1, and device, edge flags, source
        // and flags all 0.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void showsTheTappedVideoAndSizesTheWindowOncePrepared() {
        // Row 2 is Clips/b.mp4. The video starts before preparation, and the play button already
        // shows pause.
        tap(2);
        assertEquals(path("Clips/b.mp4"), video().getVideoURIString());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals("b.mp4", text(R.id.videoname));
        assertEquals(R.drawable.pause_1, icon(R.id.play_btn));

        Fixtures.Video prepared = prepare(1920, 1080);
        // 300 is the landscape base width from resetStatics. The height is 300 * 1080 / 1920 =
        // 168.75, taken down to 168.
        assertEquals(300, window().width);
        assertEquals(168, window().height);
        assertTrue(shows(R.id.bottom_layout) && shows(R.id.up_layout));
        assertFalse(shows(R.id.bottom_layout_portrait));
        // A freshly prepared video is not muted.
        assertTrue(prepared.volume > 0);
    }

    @Test
    public void windowSizeFollowsTheVideoShapeAndFullscreenFitsTheScreen() {
        tap(2);
        prepare(1080, 1920);
        // 200 is the portrait base width, and 200 * 1920 / 1080 = 355.5 gives 355.
        assertEquals(200, window().width);
        assertEquals(355, window().height);
        assertTrue(shows(R.id.bottom_layout_portrait));
        assertFalse(shows(R.id.bottom_layout));

        // The screen is 320 x 470: a tall video fills the short side's height, a wide one is
        // clamped to the long side.
        click(R.id.fullscreenplayer_portrait);
        assertEquals(320, window().height);
        // In fullscreen the width is 320 * 1080 / 1920 = 180.
        assertEquals(180, window().width);
        click(R.id.fullscreenplayer_portrait);
        assertEquals(200, window().width);
        assertEquals(355, window().height);
        click(R.id.fullscreenplayer_portrait);
        prepare(1920, 1080);
        // The third press goes fullscreen again. The wide video prepared next fills the width: 470
        // * 1080 / 1920 = 264.375, so 264.
        assertEquals(470, window().width);
        assertEquals(264, window().height);
    }

    @Test
    public void playButtonPausesAndResumes() {
        tap(1);
        // Pausing from the landscape button and resuming from the portrait one checks that both
        // button sets stay in step.
        click(R.id.play_btn);
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(R.drawable.play_1, icon(R.id.play_btn));
        assertEquals(R.drawable.play_1, icon(R.id.play_btn_portrait));
        click(R.id.play_btn_portrait);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(R.drawable.pause_1, icon(R.id.play_btn));
    }

    @Test
    public void forwardAndBackwardPassOverHeadersAndWrap() {
        tap(2);
        // From Clips/b, Next skips the Movies header to c. d then wraps to Clips/a, and Back
        // retraces d, c, b, a, then wraps to d again.
        click(R.id.forword_btn);
        assertEquals(path("Movies/c.mp4"), video().getVideoURIString());
        assertEquals("c.mp4", text(R.id.videoname));
        click(R.id.forword_btn_portrait);
        assertEquals(path("Movies/d.mp4"), video().getVideoURIString());
        click(R.id.forword_btn);
        assertEquals(path("Clips/a.mp4"), video().getVideoURIString());
        click(R.id.backword_btn);
        assertEquals(path("Movies/d.mp4"), video().getVideoURIString());
        click(R.id.backword_btn);
        click(R.id.backword_btn_portrait);
        assertEquals(path("Clips/b.mp4"), video().getVideoURIString());
        click(R.id.backword_btn);
        assertEquals(path("Clips/a.mp4"), video().getVideoURIString());
        click(R.id.backword_btn);
        assertEquals(path("Movies/d.mp4"), video().getVideoURIString());
    }

    @Test
    public void seekBarsFollowPlaybackAndDraggingSeeks() {
        tap(1);
        // With a 60 s duration, progress is position * 100 / 60000: 30000 gives 50 and 36000 gives
        // 60.
        video().setDuration(60000);
        videoView().seekTo(30000);
        // 100 ms lets the periodic update refresh both texts and both seek bars.
        idle(100);
        assertEquals("0:30", text(R.id.mplayer_curpos));
        assertEquals("1:00", text(R.id.mplayer_maxpos));
        SeekBar seekBar = (SeekBar) view(R.id.mplayer_seekbar);
        assertEquals(50, seekBar.getProgress());
        assertEquals(50, ((SeekBar) view(R.id.mplayer_seekbar_portrait)).getProgress());
        videoView().seekTo(36000);
        idle(100);
        assertEquals(60, seekBar.getProgress());

        SeekBar.OnSeekBarChangeListener drag = (SeekBar.OnSeekBarChangeListener) service;
        // While a drag is in progress, updates must not move the bar. Position 48000 would be 80,
        // but the bar stays at 60.
        drag.onStartTrackingTouch(seekBar);
        videoView().seekTo(48000);
        idle(300);
        assertEquals(60, seekBar.getProgress());
        seekBar.setProgress(25);
        // Releasing at 25 seeks to 25 * 60000 / 100 = 15000 ms.
        drag.onStopTrackingTouch(seekBar);
        assertEquals(15000, videoView().getCurrentPosition());
        idle(100);
        assertEquals("0:15", text(R.id.mplayer_curpos));
    }

    @Test
    public void repeatButtonCyclesAndTheEndOfAVideoFollowsIt() {
        tap(2);
        MediaPlayer.OnCompletionListener end = video().getOnCompletionListener();
        // The start mode is 1 from resetStatics, which acts as repeat-one: the end replays Clips/b
        // instead of moving on.
        end.onCompletion(null);
        assertEquals(path("Clips/b.mp4"), video().getVideoURIString());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        click(R.id.repeat_btn);
        assertEquals("Repeat All", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.popup_reapeat_list, icon(R.id.repeat_btn));
        assertEquals(R.drawable.popup_reapeat_list, icon(R.id.repeat_btn_portrait));
        // Under repeat-all each end moves on: b to c, then to d, then a wrap to Clips/a.
        end.onCompletion(null);
        assertEquals(path("Movies/c.mp4"), video().getVideoURIString());
        end.onCompletion(null);
        end.onCompletion(null);
        assertEquals(path("Clips/a.mp4"), video().getVideoURIString());

        // A second press returns to repeat-one, so the two presses go to All and back to one.
        click(R.id.repeat_btn_portrait);
        assertEquals("Repeat", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.popup_reapeat_one, icon(R.id.repeat_btn));

        // The mode outlives the popup, and a new popup shows it.
        click(R.id.repeat_btn);
        // A third press sets repeat-all again before the popup closes.
        click(R.id.cross);
        // A new service in the same slot shows the mode that was stored.
        tap(1);
        assertEquals(R.drawable.popup_reapeat_list, icon(R.id.repeat_btn));
        assertEquals(R.drawable.popup_reapeat_list, icon(R.id.repeat_btn_portrait));
    }

    @Test
    public void soundButtonMutesAndUnmutesTheVideoThatPlays() {
        AudioManager audio = (AudioManager) Fixtures.app().getSystemService(Context.AUDIO_SERVICE);
        // A known stream volume of 5, checked again at the end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        tap(1);
        Fixtures.Video playing = prepare(1920, 1080);
        click(R.id.sound_btn);
        // VideoPlayerMain mutes by reloading the video; the others set the volume of its player.
        playing = slot == 0 ? prepare(1920, 1080) : playing;
        assertEquals(R.drawable.mute_blue_60, icon(R.id.sound_btn));
        assertEquals(R.drawable.mute_blue_60, icon(R.id.sound_btn_portrait));
        assertEquals(0, playing.volume, 0);

        // The next video prepares muted, and the button unmutes that one.
        click(R.id.forword_btn);
        playing = prepare(1920, 1080);
        assertEquals(0, playing.volume, 0);
        click(R.id.sound_btn_portrait);
        playing = slot == 0 ? prepare(1920, 1080) : playing;
        assertEquals(R.drawable.volume_icon, icon(R.id.sound_btn));
        assertEquals(1, playing.volume, 0);
        // The device's own volume is the user's: the button leaves it alone.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void fullscreenFitsTheScreenAndHomeOrASecondTapReturnsToTheBaseSize() {
        tap(1);
        // 1280 x 720 has the same shape as 1920 x 1080, so fullscreen is 470 wide and 470 * 720 /
        // 1280 = 264.375 gives 264.
        prepare(1280, 720);
        click(R.id.fullscreenplayer);
        assertEquals(470, window().width);
        assertEquals(264, window().height);
        click(R.id.fullscreenplayer);
        assertEquals(300, window().width);
        assertEquals(168, window().height);

        click(R.id.fullscreenplayer);
        // The home key arrives as the close-system-dialogs broadcast with reason "homekey".
        // idle(10) delivers it, and fullscreen gives way to the base size.
        Fixtures.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10);
        assertEquals(300, window().width);
        assertEquals(168, window().height);
    }

    @Test
    public void touchDragsWithinHalfAScreenTapsToggleTheBarsAndTheyHide() {
        tap(1);
        prepare(1280, 720);
        View.OnTouchListener touch = shadowOf(popup).getOnTouchListener();
        // The window moves by the finger's travel from the down point: (150 - 100, 130 - 100) =
        // (50, 30).
        touch.onTouch(popup, touch(MotionEvent.ACTION_DOWN, 100, 100));
        touch.onTouch(popup, touch(MotionEvent.ACTION_MOVE, 150, 130));
        assertEquals(50, window().x);
        assertEquals(30, window().y);
        // A move far off screen is clamped to half the 320 x 470 screen: x to -160 and y to 235.
        touch.onTouch(popup, touch(MotionEvent.ACTION_MOVE, -900, 900));
        assertEquals(-160, window().x);
        assertEquals(235, window().y);
        touch.onTouch(popup, touch(MotionEvent.ACTION_UP, -900, 900));

        // Pinching out grows the window, as laid out on the device, in proportion.
        popup.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(168, View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, 300, 168);
        touch.onTouch(popup, touch(MotionEvent.ACTION_DOWN, 60, 100));
        // ACTION_POINTER_DOWN with pointer index 1 in the index bits means the second finger
        // lands.
        touch.onTouch(popup, pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        // The span grows from 200 to 260 to 300 as the fingers spread. The window grows with it
        // and keeps its height at 720 / 1280 of its width, within 2 px of rounding.
        touch.onTouch(popup, pinch(MotionEvent.ACTION_MOVE, 260));
        touch.onTouch(popup, pinch(MotionEvent.ACTION_MOVE, 300));
        assertTrue(window().width > 300);
        assertEquals(window().width * 720 / 1280, window().height, 2);
        // Lifting the second finger, then the first, ends the pinch.
        touch.onTouch(popup, pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
        touch.onTouch(popup, touch(MotionEvent.ACTION_UP, 60, 100));

        // The pinch hid the bars: a tap shows them, the next hides them, and they hide 5 s after
        // the last tap.
        idle(1000);
        // Tap 0 shows the bars, tap 1 hides them and tap 2 shows them again; 400 ms pass after
        // each tap before the check.
        for (int tap = 0; tap < 3; tap++) {
            touch.onTouch(popup, touch(MotionEvent.ACTION_DOWN, 10, 10));
            touch.onTouch(popup, touch(MotionEvent.ACTION_UP, 10, 10));
            idle(400);
            assertEquals(tap != 1, shows(R.id.up_layout) && (shows(R.id.bottom_layout) || shows(R.id.bottom_layout_portrait)));
        }
        // 5 s after the last tap, every bar is hidden.
        idle(5000);
        assertFalse(shows(R.id.up_layout) || shows(R.id.bottom_layout) || shows(R.id.bottom_layout_portrait));
    }

    @Test
    public void aTapShowsTheWideBarForALandscapeVideoAndTheCompactOneForAPortraitVideo() {
        tap(1);
        View.OnTouchListener touch = shadowOf(popup).getOnTouchListener();
        // The same popup is prepared wide first, then tall.
        for (int[] size : new int[][]{{1280, 720}, {720, 1280}}) {
            prepare(size[0], size[1]);
            // Two taps leave the bars shown, so the check sees which bottom bar the video's shape
            // selects.
            for (int tap = 0; tap < 2; tap++) {
                touch.onTouch(popup, touch(MotionEvent.ACTION_DOWN, 10, 10));
                touch.onTouch(popup, touch(MotionEvent.ACTION_UP, 10, 10));
                idle(400);
            }
            assertTrue(shows(R.id.up_layout));
            assertEquals(size[0] > size[1], shows(R.id.bottom_layout));
            assertEquals(size[0] < size[1], shows(R.id.bottom_layout_portrait));
        }
    }

    @Test
    public void crossClosesThePopupAndStopsTheService() {
        tap(1);
        // Closing removes the window, clears the static instance and has the service stop itself.
        click(R.id.cross);
        assertNull(shownPopup());
        assertNull(instance());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void minimizeLeavesANotificationThatReopensTheSavedItem() {
        tap(1);
        // 2000 ms is the position that the notification reopens at.
        videoView().seekTo(2000);
        click(R.id.minimize);
        assertNull(shownPopup());
        assertEquals(Fixtures.app().getString(R.string.minimize), ShadowToast.getTextOfLatestToast());
        assertNull(instance());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The minimized service has stopped, so tapping the notification builds a new one. It is
        // expected back on Clips/a at 2000 ms, playing.
        tapNotification(postedNotification());
        assertNotNull(popup);
        assertEquals(path("Clips/a.mp4"), video().getVideoURIString());
        assertEquals(2000, videoView().getCurrentPosition());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        // A new popup in the same slot plays what was tapped, not the saved item.
        click(R.id.cross);
        // Row 4 is Movies/c.mp4.
        tap(4);
        assertEquals(path("Movies/c.mp4"), video().getVideoURIString());
    }

    @Test
    public void minimizeWithBackgroundSoundGoesOnThroughTheListAndComesBackWhereTheSoundIs() {
        setSetting("background_play", true);
        final List<MediaPlayer> players = soundPlayers("Movies/d.mp4", "Clips/a.mp4");
        // Row 5 is Movies/d.mp4, the last item, so the wrap to Clips/a under repeat-all happens at
        // its end.
        tap(5);
        click(R.id.repeat_btn);
        videoView().seekTo(2000);
        click(R.id.minimize);
        assertNull(shownPopup());
        // With background play on, the service keeps running for the sound, so instance stays set.
        assertNotNull(instance());
        MediaPlayer sound = players.get(players.size() - 1);
        // idle with no time runs what is queued now, including the sound's preparation and start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sound.isPlaying());
        // The sound goes on from the video's 2000 ms, within 100 ms.
        assertEquals(2000, sound.getCurrentPosition(), 100);

        // A call pauses the sound; idle goes on with it.
        TelephonyManager telephony = (TelephonyManager) Fixtures.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(sound.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(sound.isPlaying());

        // Repeat-all: at the end of the last video the sound goes on with the first, and the
        // notification names it.
        shadowOf(sound).invokeCompletionListener();
        // Each item gets a new sound player, so the newest one in players is Clips/a's.
        sound = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(path("Clips/a.mp4")), shadowOf(sound).getDataSource());
        assertTrue(sound.isPlaying());
        shadowOf(sound).setCurrentPosition(3000);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("a.mp4", shadowOf(notification).getContentText());
        tapNotification(notification);
        assertNotNull(popup);
        // Reopening stops the sound, and the video takes over at the sound's 3000 ms.
        assertFalse(shadowOf(sound).isReallyPlaying());
        assertEquals(path("Clips/a.mp4"), video().getVideoURIString());
        assertEquals(3000, videoView().getCurrentPosition(), 100);
    }

    @Test
    public void backgroundSoundThatCannotPlayIsReportedAndTheServiceStops() {
        setSetting("background_play", true);
        // Clips/a fails to load as sound, while Clips/b is playable.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path("Clips/a.mp4")), new java.io.IOException("unsupported"));
        final List<MediaPlayer> players = soundPlayers("Clips/b.mp4");
        tap(1);
        click(R.id.minimize);
        // The failure is reported by a toast and the service stops, but the notification that
        // reopens the popup is left posted.
        assertEquals(Fixtures.app().getString(R.string.NotSupportedAudio), ShadowToast.getTextOfLatestToast());
        assertNull(instance());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNotNull(postedNotification());

        // The stopped service frees its sound players.
        controller.destroy();
        // Each recorded player reaches END, the state after release.
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }

        // A later sound that plays is paused by a call, as any background sound is.
        tap(2);
        click(R.id.minimize);
        MediaPlayer sound = players.get(players.size() - 1);
        assertTrue(sound.isPlaying());
        shadowOf((TelephonyManager) Fixtures.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(sound.isPlaying());
    }

    @Test
    public void aNewPopupAfterAMinimizeThatWasNeverReopenedIsNotTakenForMinimized() {
        tap(1);
        click(R.id.minimize);
        // The minimized service is destroyed without being reopened. The next popup must act as a
        // fresh one: no notification, and a call pauses its video.
        controller.destroy();
        tap(2);
        assertNull(postedNotification());
        shadowOf((TelephonyManager) Fixtures.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
    }

    @Test
    public void aClosedPopupNoLongerAnswersCalls() {
        tap(1);
        click(R.id.cross);
        // After close and destroy, the call must leave the old view untouched, so it stays in
        // START.
        controller.destroy();
        shadowOf((TelephonyManager) Fixtures.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    }

    @Test
    public void appButtonOpensSplashOnlyWhileNoActivityOfTheAppIsInFront() {
        tap(1);
        ActivityManager activityManager = (ActivityManager) Fixtures.app().getSystemService(Context.ACTIVITY_SERVICE);
        // One process for this package, with pid 1; its importance decides whether the app button
        // opens anything.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                Fixtures.app().getPackageName(), 1, null);
        // FOREGROUND means an activity of the app is in front, so the button starts nothing.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activityManager).setProcesses(java.util.Collections.singletonList(process));
        shadowOf(Fixtures.app()).clearNextStartedActivities();
        click(R.id.app);
        assertNull(shadowOf(Fixtures.app()).getNextStartedActivity());

        // Changed in place on the same object. FOREGROUND_SERVICE means only the service is in
        // front, so the button opens Splash.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        click(R.id.app);
        Intent started = shadowOf(Fixtures.app()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required to start an activity from a context that is not an activity, such
        // as a service.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void embeddedSubtitleTracksAreListedAndTheChosenOneShows() throws Exception {
        tap(1);
        Fixtures.Video prepared = prepare(1280, 720);
        // Video, sound, a metadata track, then two subtitle tracks.
        prepared.tracks = new MediaPlayer.TrackInfo[]{Fixtures.track(1, "und"), Fixtures.track(2, "en"),
                Fixtures.track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA, "und"), Fixtures.track(3, "en"), Fixtures.track(3, "fr")};
        // VideoView has no public getter for its info listener, so the private field is read.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(videoView(), "mOnInfoListener");
        // The metadata update makes the player select the first subtitle track, index 3 of the
        // five, and show the subtitle button and view.
        info.onInfo(prepared, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
        assertEquals(3, prepared.selectedTrack);
        assertTrue(shows(R.id.subtitle_btn) && shows(R.id.SubtitleTextView));

        click(R.id.subtitle_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is shown from a service, so it uses the overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        // Item 0 turns subtitles off. Subtitle tracks are numbered from 1 among themselves and
        // shown with their language.
        assertEquals(Arrays.asList("Disable", "Track 1 - [en]", "Track 2 - [fr]"), Arrays.asList(shadowOf(dialog).getItems()));
        // Item 2 is the French track, index 4 in the player's list.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(4, prepared.selectedTrack);
        prepared.timedTextListener.onTimedText(prepared, Fixtures.timedText("Bonjour"));
        assertEquals("Bonjour", text(R.id.SubtitleTextView));
        // The end of a cue comes as no cue, and clears the line.
        prepared.timedTextListener.onTimedText(prepared, null);
        assertEquals("", text(R.id.SubtitleTextView));

        click(R.id.subtitle_btn);
        // Item 0, Disable, hides the subtitle view.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(shows(R.id.SubtitleTextView));
    }

    @Test
    public void srtBesideTheVideoShowsInStepWithPlayback() {
        // Row 1 is Clips/a.mp4, which has Clips/a.srt beside it.
        tap(1);
        Fixtures.Video prepared = prepare(1280, 720);
        assertTrue(shows(R.id.subs_box));
        // Against the cues 1000–2000 "First line" and 3000–4500 "Second", 1500 and 3200 fall
        // inside a cue, 2500 falls between them and 5000 after the last.
        int[] positions = {1500, 2500, 3200, 5000};
        String[] shown = {"First line", "", "Second", ""};
        for (int i = 0; i < positions.length; i++) {
            prepared.position = positions[i];
            // 300 ms lets the periodic check read the new position.
            idle(300);
            assertEquals(shown[i], text(R.id.subs_box));
        }

        // Clips/b.mp4 has no .srt, so the box hides.
        click(R.id.forword_btn);
        prepare(1280, 720);
        assertFalse(shows(R.id.subs_box));
    }

    @Test
    public void callsPauseTheVideoAndIdleResumesIt() {
        tap(1);
        TelephonyManager telephony = (TelephonyManager) Fixtures.app().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the video and the icon shows play. Idle resumes it, and off-hook pauses
        // it again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(R.drawable.play_1, icon(R.id.play_btn));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(R.drawable.pause_1, icon(R.id.play_btn));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
    }

    @Test
    public void aFailingVideoMovesOnAndTheLastOneClosesThePopup() {
        tap(1);
        // An error on Clips/a moves on to Clips/b.
        video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(path("Clips/b.mp4"), video().getVideoURIString());
        assertEquals("b.mp4", text(R.id.videoname));

        // Next ends the error's extra step back: Back steps one item.
        click(R.id.forword_btn);
        click(R.id.forword_btn);
        // From b, Next twice reaches d, and Back returns one item to c.
        click(R.id.backword_btn);
        assertEquals(path("Movies/c.mp4"), video().getVideoURIString());
        click(R.id.forword_btn);
        assertEquals(path("Movies/d.mp4"), video().getVideoURIString());
        // An error on Movies/d, the last item, closes the popup and clears the instance instead of
        // wrapping.
        video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(shownPopup());
        assertNull(instance());
    }

    @Test
    public void theFirstBackAfterAnErrorStepsOverTheFailedVideoAndTheNextStepsOne() throws Exception {
        tap(1);
        video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(path("Clips/b.mp4"), video().getVideoURIString());
        // From Clips/b, the first Back skips the failed Clips/a and wraps to Movies/d. The next
        // Back is a single step, to c.
        click(R.id.backword_btn);
        assertEquals(path("Movies/d.mp4"), video().getVideoURIString());
        click(R.id.backword_btn);
        assertEquals(path("Movies/c.mp4"), video().getVideoURIString());

        // Once the popup moves on by itself, Back steps one item: the end of a video under repeat-all,
        File e = new File(dir, "Movies/e.mp4");
        assertTrue(e.createNewFile());
        Fixtures.rows.add(new String[]{e.getPath(), "Movies"});
        // A new list is built over the added row, so Movies now holds c, d and e.
        list = Robolectric.buildActivity(BucketActivity.class).setup().get();
        click(R.id.cross);
        tap(4);
        // With repeat-all on, the error on c moves to d, and d's end moves to e.
        click(R.id.repeat_btn);
        video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        video().getOnCompletionListener().onCompletion(null);
        assertEquals(path("Movies/e.mp4"), video().getVideoURIString());
        click(R.id.backword_btn);
        assertEquals(path("Movies/d.mp4"), video().getVideoURIString());

        // or the end of the background sound.
        setSetting("background_play", true);
        // Sound files for d and e. The popup opens on c again, and its error moves to d before the
        // minimize.
        final List<MediaPlayer> players = soundPlayers("Movies/d.mp4", "Movies/e.mp4");
        click(R.id.cross);
        tap(4);
        video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        click(R.id.minimize);
        shadowOf(Looper.getMainLooper()).idle();
        // The sound for d ends and moves on to e, and the notification reopens the popup on e.
        shadowOf(players.get(players.size() - 1)).invokeCompletionListener();
        tapNotification(shadowOf(service).getLastForegroundNotification());
        assertEquals(path("Movies/e.mp4"), video().getVideoURIString());
        // Back then steps one item, to d.
        click(R.id.backword_btn);
        assertEquals(path("Movies/d.mp4"), video().getVideoURIString());
    }
}

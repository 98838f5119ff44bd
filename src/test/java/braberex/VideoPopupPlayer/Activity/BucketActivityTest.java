/*
 * Robolectric tests of the video list screen, reached as the app reaches it through Splash's Start
 * button. They cover the folder-grouped rows, which player service a tap starts and when, and how
 * groupByFolder sorts and names folders.
 */
package braberex.VideoPopupPlayer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import braberex.VideoPopupPlayer.Fixtures;
import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer1;
import braberex.VideoPopupPlayer.Service.VideoPlayerMain;
import unnamed.PlaylistItem;
import unnamed.PlaylistState;

@RunWith(RobolectricTestRunner.class)
public class BucketActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BucketActivity list;
    private ListView rows;

    /** From the app's start: Splash's Start with the overlay permission opens the list. */
    @Before
    public void setUp() throws Exception {
        Fixtures.resetStatics();
        // The videos live in a JUnit temporary folder, so each test gets its own files.
        Fixtures.addVideos(folder.getRoot());
        // Overlay, storage and phone-state permissions are all granted, so Start leads straight to
        // the list with no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        splash.findViewById(R.id.start).performClick();
        // The list is built from the intent Splash started, so its extras such as fullscreenmode
        // reach it as in the app.
        list = Robolectric.buildActivity(BucketActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        rows = list.findViewById(R.id.videos);
    }

    @Test
    public void listsTheVideosOfEachFolderUnderItsName() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.add(rows.getAdapter().getItem(i).toString());
        }
        // Each folder name row is followed by that folder's files, and the window must carry the
        // fullscreen flag.
        assertEquals(Arrays.asList("Clips", "a.mp4", "b.mp4", "Movies", "c.mp4", "d.mp4"), shown);
        assertTrue((list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void aTapStartsTheFirstFreePlayerButNotOnAHeaderOrWhileLocked() {
        // Row 0 is the Clips header row, so no service starts.
        rows.performItemClick(null, 0, 0);
        assertNull(shadowOf(Fixtures.app()).getNextStartedService());

        // Row 2 is b.mp4. Position counts header rows, so PlaylistState.videos holds the headers
        // too and index 2 is that file.
        rows.performItemClick(null, 2, 2);
        Intent first = shadowOf(Fixtures.app()).getNextStartedService();
        assertEquals(VideoPlayerMain.class.getName(), first.getComponent().getClassName());
        assertEquals("popup", first.getStringExtra("mode"));
        assertEquals(2, PlaylistState.position);
        assertTrue(PlaylistState.videos.get(2).getPath().endsWith("Clips/b.mp4"));
        // Running the first service makes that player busy, so the next tap has to start a
        // different one.
        Robolectric.buildService(VideoPlayerMain.class, first).create().startCommand(0, 1);

        // A tap straight after the first starts nothing; after 1000 ms on the main looper the same
        // tap goes through.
        rows.performItemClick(null, 4, 4);
        assertNull(shadowOf(Fixtures.app()).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        rows.performItemClick(null, 4, 4);
        Intent second = shadowOf(Fixtures.app()).getNextStartedService();
        // The second player gets no mode extra, unlike the first.
        assertEquals(VideoPlayer1.class.getName(), second.getComponent().getClassName());
        assertFalse(second.hasExtra("mode"));
        assertEquals(4, PlaylistState.position);
    }

    @Test
    public void groupingSortsFoldersAndFilesByNameAndTakesAMissingFolderFromThePath() {
        // Each entry is a path and folder name. A null folder is taken from the parent directory,
        // so c.mp4 files under y.
        List<PlaylistItem> items = BucketActivity.groupByFolder(Arrays.asList(
                new String[]{"/m/z/b.mp4", "z"}, new String[]{"/n/z/a.mp4", "z"}, new String[]{"/x/y/c.mp4", null},
                new String[]{"/m/z/a.mp4", "z"}));
        List<String> paths = new ArrayList<>();
        for (PlaylistItem item : items) {
            // Header items are the ones whose shouldSkip is true, marked here with "# ".
            paths.add((item.shouldSkip() ? "# " : "") + item.getPath());
        }
        // Folders sort by name, and both z paths share one header. Within z the files sort by file
        // name, and the two a.mp4 files come out in path order.
        assertEquals(Arrays.asList("# y", "/x/y/c.mp4", "# z", "/m/z/a.mp4", "/n/z/a.mp4", "/m/z/b.mp4"), paths);
    }
}

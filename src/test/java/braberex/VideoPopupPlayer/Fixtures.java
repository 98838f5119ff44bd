/*
 * Sets up what the Robolectric tests share. addVideos writes empty video files and an .srt under a
 * test folder, records them in rows and registers MediaProvider, which serves those rows to any
 * MediaStore query. resetStatics puts the app's mutable statics back to the values a fresh process
 * would have; tests call it first in setUp, because statics can carry over from one test to the
 * next. Video lets a test act as the device's prepared MediaPlayer. track and timedText build the
 * objects that its subtitle callbacks carry.
 */
package braberex.VideoPopupPlayer;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;
import braberex.VideoPopupPlayer.Service.VideoPlayer2;
import braberex.VideoPopupPlayer.Service.VideoPlayer3;
import braberex.VideoPopupPlayer.Service.VideoPlayerMain;
import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.PlaylistState;

/**
 * What the tests share: a device with videos in two folders (a MediaStore provider over real files),
 * the app's statics back at their start values, and a MediaPlayer that stands for a prepared video.
 */
public final class Fixtures {
    /**
     * Indexed by test slot: slot n's player is PLAYERS[n], and the entries before it are the
     * players that tap marks as already showing.
     */
    public static final Class<?>[] PLAYERS = {VideoPlayerMain.class, VideoPlayer1.class, VideoPlayer2.class, VideoPlayer3.class};

    /** Rows as MediaStore lists them: path and folder, in no particular order. */
    public static final List<String[]> rows = new ArrayList<String[]>();

    private Fixtures() {
    }

    /** Movies/c.mp4, Clips/b.mp4, Movies/d.mp4, Clips/a.mp4 with Clips/a.srt beside it. */
    public static File addVideos(File dir) throws IOException {
        // Cleared first, so each call replaces the rows left by an earlier test. Each row is {full
        // path, parent folder name}.
        rows.clear();
        // Listed mixed across folders and out of name order, so any grouped or sorted order the
        // list shows comes from the app itself.
        for (String name : new String[]{"Movies/c.mp4", "Clips/b.mp4", "Movies/d.mp4", "Clips/a.mp4"}) {
            File file = new File(dir, name);
            // The files are created empty. They exist on disk but hold no media, so playback in
            // tests comes from Video and from ShadowMediaPlayer media info, not from these files.
            file.getParentFile().mkdirs();
            file.createNewFile();
            rows.add(new String[]{file.getPath(), file.getParentFile().getName()});
        }
        try (FileWriter srt = new FileWriter(new File(dir, "Clips/a.srt"))) {
            // Two cues with CRLF endings: 1000–2000 ms "First line" and 3000–4500 ms "Second".
            // Only a.mp4 has an .srt beside it.
            srt.write("1\r\n00:00:01,000 --> 00:00:02,000\r\nFirst line\r\n\r\n2\r\n00:00:03,000 --> 00:00:04,500\r\nSecond\r\n\r\n");
        }
        // Registered under the MediaStore authority, so resolver queries for MediaStore URIs reach
        // MediaProvider. That provider reads rows at query time, so a row added later shows up in
        // the next query.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        return dir;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts every static of the app's classes back to its start value, as a new process has them. */
    public static void resetStatics() throws Exception {
        // The four players of PLAYERS plus three helper classes whose statics the players read.
        for (Class<?> cls : new Class<?>[]{VideoPlayerMain.class, VideoPlayer1.class, VideoPlayer2.class, VideoPlayer3.class,
                AdManager.class, AppUtils.class, PlaylistState.class}) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final statics keep their values; only non-final ones are reset.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                // int becomes 0, boolean and Boolean become false, and every other type becomes
                // null.
                field.set(null, type == int.class ? (Object) 0 : type == boolean.class ? (Object) false
                        : type == Boolean.class ? Boolean.FALSE : null);
            }
        }
        // Non-zero start values are set after the sweep. Each player gets repeat mode 1, and the
        // popup base widths are set to 300 for a landscape video and 200 for a portrait one, which
        // the tests then expect as window widths.
        VideoPlayerMain.repeat = VideoPlayer1.repeatMode = VideoPlayer2.curRepeatMode = VideoPlayer3.repeatMode = 1;
        AppUtils.landscapePopupWidth = 300;
        AppUtils.portraitPopupWidth = 200;
        // An empty list, not the null the sweep left behind.
        PlaylistState.videos = new ArrayList<>();
    }

    public static MediaPlayer.TrackInfo track(int type, String language) throws Exception {
        // TrackInfo has no public constructor, so the (type, format) one is opened by reflection.
        // The format carries only the language, which the subtitle dialog lists, for example as
        // [en].
        Constructor<MediaPlayer.TrackInfo> constructor = MediaPlayer.TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
        constructor.setAccessible(true);
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        return constructor.newInstance(type, format);
    }

    public static TimedText timedText(String text) {
        // A cue carrying only this text, as a timed-text listener would receive it.
        return new TimedText(text, null);
    }

    /** A prepared video as the device's player reports it. */
    public static class Video extends MediaPlayer {
        /**
         * width and height are the fixed size that the prepared listener reads to size the window.
         */
        public final int width;
        public final int height;
        /**
         * Tests set position to move playback forward; getCurrentPosition reports it.
         */
        public int position;
        /**
         * Records the last left-channel volume set. It starts at 1, so a video that was never
         * muted reads as audible.
         */
        public float volume = 1;
        /**
         * -1 until the app calls selectTrack. After that it holds the chosen index into tracks.
         */
        public int selectedTrack = -1;
        public TrackInfo[] tracks = new TrackInfo[0];
        /**
         * Captured so a test can deliver cues, or the null that ends a cue, to the app's listener.
         */
        public OnTimedTextListener timedTextListener;

        public Video(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getVideoWidth() {
            return width;
        }

        @Override
        public int getVideoHeight() {
            return height;
        }

        @Override
        public int getCurrentPosition() {
            return position;
        }

        @Override
        public void setVolume(float left, float right) {
            volume = left;
        }

        @Override
        public TrackInfo[] getTrackInfo() {
            return tracks;
        }

        @Override
        public void selectTrack(int index) {
            selectedTrack = index;
        }

        @Override
        public void setOnTimedTextListener(OnTimedTextListener listener) {
            timedTextListener = listener;
        }
    }

    /** The device's MediaStore, answering the video rows above. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns are exactly the projection that was asked for. Selection, arguments and
            // sort order are ignored, so rows come back in the order they were added.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Only the path and folder columns get values; any other requested column is
                    // null.
                    values[i] = projection[i].equals(MediaStore.Video.Media.DATA) ? row[0]
                            : projection[i].equals(MediaStore.Video.Media.BUCKET_DISPLAY_NAME) ? row[1] : null;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

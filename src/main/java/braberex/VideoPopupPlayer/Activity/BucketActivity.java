/*
 * Reads every video's path and folder from MediaStore, turns them into one flat list of folder
 * header rows and video rows, and shows a label for each row in a ListView. The adapter's labels
 * and the videos field are built in the same order, so a clicked position indexes straight into
 * videos. A tap stores that list and the tapped position in PlaylistState, then starts a player
 * service. A banner ad view is added to the layout's container and released in onDestroy.
 */
package braberex.VideoPopupPlayer.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer1;
import braberex.VideoPopupPlayer.Service.VideoPlayer2;
import braberex.VideoPopupPlayer.Service.VideoPlayer3;
import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.BucketActivityUnlocker;
import unnamed.BucketBannerAdListener;
import unnamed.PlaylistItem;
import unnamed.PlaylistState;

/**
 * The device's videos grouped by folder: a header row with the folder's name, then its videos by
 * file name. A tap on a video opens it in the first free popup player.
 */
public class BucketActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public ArrayList<PlaylistItem> videos = new ArrayList<PlaylistItem>();
    public AdView adView;
    public Handler handler = new Handler();
    // Set by a tap and cleared a second later by BucketActivityUnlocker; taps meanwhile start nothing.
    public boolean locked = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only an intent with fullscreenmode set to true hides the status bar; a missing extra
        // counts as false.
        if (getIntent().getBooleanExtra("fullscreenmode", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_bucket);
        videos = groupByFolder(queryVideos());
        List<String> rows = new ArrayList<String>();
        for (PlaylistItem item : videos) {
            // A header row's path holds the folder name, so it is shown as is; a video row shows
            // only its file name, e.g. Movies/trip/a.mp4 shows as a.mp4.
            rows.add(item.shouldSkip() ? item.getPath() : new File(item.getPath()).getName());
        }
        ListView listView = (ListView) findViewById(R.id.videos);
        // Labels follow the order of videos one to one, which onItemClick relies on when it looks
        // up a position.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);

        adView = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(adView);
        adView.setAdListener(new BucketBannerAdListener(this));
        adView.loadAd();
    }

    /**
     * Each video's path and folder name from MediaStore, as {path, folder} pairs.
     */
    public final List<String[]> queryVideos() {
        List<String[]> found = new ArrayList<String[]>();
        // With only these two columns requested, column 0 is the file path and column 1 the folder
        // name; no sort order is asked for because groupByFolder sorts afterwards.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null, null);
        // A null cursor gives an empty list, so the screen shows no rows.
        if (cursor == null) {
            return found;
        }
        try {
            while (cursor.moveToNext()) {
                found.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return found;
    }

    /**
     * Folders in name order, each a skipped header row with the folder's name followed by its
     * videos in file name order.
     */
    public static ArrayList<PlaylistItem> groupByFolder(List<String[]> pathsAndFolders) {
        TreeMap<String, TreeMap<String, String>> folders = new TreeMap<String, TreeMap<String, String>>();
        for (String[] video : pathsAndFolders) {
            // A null folder name falls back to the parent directory's name, e.g. Movies/trip/a.mp4
            // gives trip.
            String folder = video[1] != null ? video[1] : new File(video[0]).getParentFile().getName();
            if (!folders.containsKey(folder)) {
                folders.put(folder, new TreeMap<String, String>());
            }
            // The key starts with the file name so videos sort by name, and ends with the full
            // path so two same-named files in one folder stay separate; the same path twice
            // overwrites its own entry.
            folders.get(folder).put(new File(video[0]).getName() + "\n" + video[0], video[0]);
        }
        ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();
        for (Map.Entry<String, TreeMap<String, String>> folder : folders.entrySet()) {
            // The header row carries the folder name as its path and is marked skip, so taps and
            // the players' next-item logic pass over it.
            items.add(new PlaylistItem(folder.getKey(), true));
            for (String path : folder.getValue().values()) {
                items.add(new PlaylistItem(path, false));
            }
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps while locked and taps on a header row do nothing.
        if (locked || videos.get(position).shouldSkip()) {
            return;
        }
        locked = true;
        // The unlock is posted before a player is chosen, so a tap that finds every player busy
        // still locks the list for one second.
        handler.postDelayed(new BucketActivityUnlocker(this), 1000);
        // PlaylistState is filled before the intent is sent, so it already holds this tap's list
        // and position when the service starts.
        PlaylistState.videos = videos;
        PlaylistState.position = position;
        Intent intent;
        // Players are tried in a fixed order and the first with a null instance gets the intent;
        // only the main player gets the popup mode extra, and with all four running the tap starts
        // nothing.
        if (VideoPlayerMain.instance == null) {
            intent = new Intent(this, VideoPlayerMain.class).putExtra("mode", "popup");
        } else if (VideoPlayer1.instance == null) {
            intent = new Intent(this, VideoPlayer1.class);
        } else if (VideoPlayer2.instance == null) {
            intent = new Intent(this, VideoPlayer2.class);
        } else if (VideoPlayer3.instance == null) {
            intent = new Intent(this, VideoPlayer3.class);
        } else {
            return;
        }
        // startForegroundService exists only from API 26, so older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner view before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}

/*
 * Runs a floating video player as a foreground Service: a popup view is added to the WindowManager
 * as an overlay window and plays items from the PlaylistState.videos list in a VodView. onCreate
 * builds the notification, window parameters and popup, and registers a Monitor and a phone call
 * listener. onStartCommand then branches on the static saved_state: minimized writes 1000, 2000
 * selects a restore from the saved statics, and both are set to 3 once handled. On minimize the
 * popup either hands playback to a separate background MediaPlayer or stops the service and leaves
 * a notification that reopens it. Static fields carry state from one service instance to the next,
 * and listener classes get this instance and reach its fields through the static accessors.
 */
package braberex.VideoPopupPlayer.Service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import braberex.VideoPopupPlayer.Activity.OpenVideoPlayerMain;
import braberex.VideoPopupPlayer.Activity.Splash;
import braberex.VideoPopupPlayer.Other.SubtitleTextView;
import braberex.VideoPopupPlayer.Other.VodView;
import braberex.VideoPopupPlayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.CompletionListener;
import unnamed.TouchListener;
import unnamed.AdManager;
import unnamed.PreparedListener;
import unnamed.ObserverCallback;
import unnamed.AppUtils;
import unnamed.ResetCompletionListener;
import unnamed.Monitor;
import unnamed.ControlsHelper;
import unnamed.PlaylistState;
import unnamed.TimeFormatter;
import unnamed.TimedTextListener2;
import unnamed.SubtitleChoiceListener;
import unnamed.SeekRunnable;
import unnamed.PlaylistItem;
import unnamed.CallStateListener;
import unnamed.HideControlsTask;
import unnamed.ErrorListener;

/**
 * Acts as its own seek bar, info and click listener. Every button in the popup reports to onClick,
 * and both seek bars report to the seek bar callbacks below.
 */
@SuppressLint("WrongConstant")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class VideoPlayerMain extends Service implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener, View.OnClickListener {
    /**
     * Points to the running service. It is set in onCreate and nulled whenever the service stops
     * itself from destroypopup, minimized or a failed background start, so a null here means no
     * live popup.
     */
    public static VideoPlayerMain instance;
    public static int saved_index;
    /**
     * Playback position in milliseconds. minimized records it from the video, the hand-back in
     * onStartCommand overwrites it with the background player's position, and both
     * resumeInBackground and the restore seek to it.
     */
    public static int saved_seek;
    /**
     * Path of the item now loaded. It is static so the next service instance and the notifications
     * can read it, and destroypopup sets it to null.
     */
    public static String videoPath;
    /**
     * Repeat mode, shown by updateRepeatIcon: 0, 1 or 2. repeat() cycles 0 to 1, 1 to 2 and 2 back
     * to 1, so 0 is reachable only as a starting value.
     */
    public static int repeat = 1;
    /**
     * Source of the user options read here: layout flag, background play, subtitles and timed
     * text.
     */
    public static AdManager settings;
    public static boolean saved_timed_text_on;
    public static boolean saved_subtitles_on;
    /**
     * 1000 after minimized, 2000 to restore from the saved statics, 3 once onStartCommand has
     * handled either, and 0 when createPopupView starts a new popup.
     */
    public static int saved_state;
    /**
     * Set true when a background MediaPlayer fails to start playing. A restore clears it and
     * reloads resume_on from the settings.
     */
    public static Boolean AudioNotSupported = false;
    public TextView curPosView;
    public VodView videoView;
    /**
     * With videoHeight, the popup size being worked on. onScaleBegin reads it from the video view
     * and onScale multiplies it by each scale factor.
     */
    public int videoWidth;
    /**
     * Compared with displayHeight: wider than high selects the landscape popup width and the full
     * bottom control bar.
     */
    public int displayWidth;
    /**
     * Width over height of the video. Fullscreen sizing multiplies the screen height by it and
     * divides a width by it to keep the picture's shape.
     */
    public float aspect;
    public int displayHeight;
    public RelativeLayout frameLayout;
    public TextView videoName;
    public WindowManager windowManager;
    public Button next_btn;
    public Button forword_btn_portrait;
    public Button fullscreenplayer;
    public Button fullscreenplayerportrait;
    /**
     * Background sound player. resumeInBackground creates it, playAudioAtIndex reuses it, the
     * hand-back in onStartCommand stops and releases it, and onDestroy releases it.
     */
    public MediaPlayer mediaPlayer;
    public GestureDetector gestureDetector;
    public Monitor appMonitor;
    public CallStateListener phoneStateListener;
    public Runnable hide_controls;
    public ScaleGestureDetector scaleDetector;
    /**
     * The player that last reported an info event while timed text was on.
     */
    public MediaPlayer player;
    public Button minimizeBtn;
    public Notification notification;
    public View popupView;
    public NotificationManager mNotificationManager;
    public WindowManager.LayoutParams windowLayoutParams;
    public Button play_btn;
    public Button playportrait;
    public Button repeat_btn;
    public Button repeatportrait;
    public ControlsHelper controlsHelper;
    /**
     * With h_screen, set in onCreate so that w_screen is the long side and h_screen the short side
     * in either orientation: a 1080 x 1920 portrait display gives w_screen 1920 and h_screen 1080.
     */
    public int w_screen;
    public int h_screen;
    public SeekBar seekBar;
    public SeekBar seekBarPortrait;
    public ArrayList<PlaylistItem> videos;
    public Button mute_btn;
    public Button app_btn;
    public Thread thread;
    public Button muteportrait;
    public Button subtitle;
    public Button back_btn;
    public TextView subsLabel;
    public Button backword_btn_portrait;
    public SubtitleTextView subtitleTextView;
    public RelativeLayout bottomLayout;
    public TextView maxPosView;
    public RelativeLayout controlsLayoutPortrait;
    public RelativeLayout up_layout;
    public Button cross;
    public String nextPath;
    public int videoHeight;
    public TimeFormatter mTimeFormatter;
    /**
     * Count of non-timed-text tracks seen by onInfo. onInfo and showdialog both subtract subCount
     * - 1 from a track index to get its row in titles.
     */
    public int subCount = 0;
    /**
     * One channel id shared by the foreground, background and minimized notifications.
     */
    public String CHANNEL_ID = "my_channel_50";
    public String mode = "";
    /**
     * Rows of the subtitle dialog, rebuilt by onInfo, with "Disable" at row 0.
     */
    public ArrayList<String> titles = new ArrayList<String>();
    public Boolean progressEnabled = true;
    /**
     * Whether minimizing hands playback to the background MediaPlayer instead of stopping the
     * service. It is read from the settings for a new popup.
     */
    public boolean resume_on = false;
    public int currentIndex = 0;
    /**
     * 1 normally; previous() treats 2 as a request for one extra step back, and next() sets it
     * back to 1.
     */
    public int direction = 1;
    public boolean fullscreen = false;
    /**
     * When true, onStartCommand starts the video again.
     */
    public boolean wasPlaying = false;
    public boolean muted = false;
    public boolean seekbarTrack = false;
    /**
     * Id of the minimized notification and request code of its PendingIntent. createPopupView
     * cancels it when a new popup starts.
     */
    public int notification_id = 4;
    public boolean prepared = false;
    public boolean buffer = false;
    /**
     * Both handlers are created with the service on its main thread, so the runnables posted to
     * them run there and can touch the views.
     */
    public Handler progressHandler = new Handler();
    public Handler controlsHandler = new Handler();
    /**
     * Posted 100 ms out by scheduleSeekUpdation, and removed while the user drags a seek bar and
     * when the popup is destroyed.
     */
    public Runnable progressRunner = new SeekRunnable(this);
    public int z_order = 1;
    /**
     * Track index, not dialog row, of the selected timed-text track. 0 counts as no selection.
     */
    public int subtitleSelected = 0;
    public boolean timed_text_on = false;
    public boolean subtitles_on = false;
    /**
     * Set by reload so that the next toggleMute call flips the mute state instead of just
     * reapplying it.
     */
    public boolean muted_through_reload = false;
    public String selectedVideoPath = "";

    /**
     * Static accessors for code that holds this instance. Each getter returns the field, and each
     * setter writes it and returns the value written.
     */
    public static Handler getProgressHandler(VideoPlayerMain main) {
        return main.progressHandler;
    }

    public static int getVideoWidth(VideoPlayerMain main) {
        return main.videoWidth;
    }

    public static String getSelectedPath(VideoPlayerMain main) {
        return main.selectedVideoPath;
    }

    public static ScaleGestureDetector getScaleDetector(VideoPlayerMain main) {
        return main.scaleDetector;
    }

    public static GestureDetector getGestureDetector(VideoPlayerMain main) {
        return main.gestureDetector;
    }

    public static int getVideoHeight(VideoPlayerMain main) {
        return main.videoHeight;
    }

    public static WindowManager.LayoutParams getLayoutParams(VideoPlayerMain main) {
        return main.windowLayoutParams;
    }

    public static View getPopupView(VideoPlayerMain main) {
        return main.popupView;
    }

    public static WindowManager getWindowManager(VideoPlayerMain main) {
        return main.windowManager;
    }

    public static Handler getControlsHandler(VideoPlayerMain main) {
        return main.controlsHandler;
    }

    public static int getCurrentIndex(VideoPlayerMain main) {
        return main.currentIndex;
    }

    public static int setVideoWidth(VideoPlayerMain main, int width) {
        main.videoWidth = width;
        return width;
    }

    /**
     * Static forwards to the instance methods of the same names.
     */
    public static void playVideoAtIndex(VideoPlayerMain main, int index) {
        main.playVideoAtIndex(index);
    }

    public static void playAudioAtIndex(VideoPlayerMain main, int index) {
        main.playAudioAtIndex(index);
    }

    public static int setVideoHeight(VideoPlayerMain main, int height) {
        main.videoHeight = height;
        return height;
    }

    public static int setCurrentIndex(VideoPlayerMain main, int index) {
        main.currentIndex = index;
        return index;
    }

    public static void toggleMute(VideoPlayerMain main, MediaPlayer mp) {
        main.toggleMute(mp);
    }

    /**
     * Only started, never bound: onBind returns null, so bindService gives no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        foregroundify();
        mTimeFormatter = new TimeFormatter();

        instance = this;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        settings = AdManager.getInstance(this);

        // The display size is taken so that the long side goes to w_screen, swapping width and
        // height when the configuration is portrait.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w_screen = wm.getDefaultDisplay().getWidth();
            h_screen = wm.getDefaultDisplay().getHeight();

        } else {
            h_screen = wm.getDefaultDisplay().getWidth();
            w_screen = wm.getDefaultDisplay().getHeight();
        }

        controlsHelper = new ControlsHelper(this);
        gestureDetector = new GestureDetector(this, new GestureListener());
        int type;
        // From API 26 an overlay window has to use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE serves
        // earlier releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;

        }

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath while touches still reach the
        // popup. The setting picks between keeping the window inside the screen and letting it
        // extend past the edges.
        if (settings.isLayoutInScreen()) {
            windowLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
        } else {
            windowLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
        }
        windowLayoutParams.gravity = Gravity.CENTER | Gravity.CENTER;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // createPopupView adds the popup to the window, so the popup is on screen before
        // onStartCommand loads a video into it.
        createPopupView();
        registerObserver();
        registerPhoneStateListener();
    }

    /**
     * Starts a Monitor with an ObserverCallback for this service. onDestroy stops it.
     */
    public final void registerObserver() {
        appMonitor = new Monitor(this);
        appMonitor.setCallback(new ObserverCallback(this));
        appMonitor.start();
    }

    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        mode = intent.getStringExtra("mode");
        videos = PlaylistState.videos;

        // Empties the subtitle box and detaches its player so that no text from the previous video
        // stays on screen while the next one loads.
        if (subtitleTextView != null) {

            subtitleTextView.setText("");
            subtitleTextView.setVisibility(View.GONE);
            subtitleTextView.setPlayer(null);
        }


        try {
            // hide_controls is created in createPopupView, which onCreate has already run. Any
            // exception from posting it is ignored.
            controlsHandler.postDelayed(hide_controls, 5000);


        } catch (Exception e) {
        }


            if (wasPlaying) {
                videoView.start();
                play_btn.setBackgroundResource(R.drawable.pause_1);
                playportrait.setBackgroundResource(R.drawable.pause_1);

            }


            // Restore path. The saved path is loaded and played from saved_seek, after taking the
            // background sound's position when background play was on.
            if (VideoPlayerMain.saved_state == 2000) {

                if (resume_on) {
                    try {
                        // Only the background-play minimize keeps the service alive with its view
                        // removed, so this is where the view comes back; createPopupView adds it
                        // only in onCreate. A BadTokenException leaves the popup off screen.
                        windowManager.addView(popupView, windowLayoutParams);


                    } catch (WindowManager.BadTokenException b) {
                    }
                        // The hand-back from the background sound: its position is kept, that
                        // player is stopped and freed, and mute and fullscreen are reset so the
                        // popup starts in its default state.
                        saved_seek = mediaPlayer.getCurrentPosition();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        if (muted) {
                            mute_btn.setBackgroundResource(R.drawable.volume_icon);
                            muteportrait.setBackgroundResource(R.drawable.volume_icon);
                            muted = false;
                        }
                        if (fullscreen) {
                            fullscreen();
                        }

                }

                try {


                    // Any failure while loading or starting the saved video is ignored, leaving
                    // the popup without playback.
                    videoView.setVideoURI(Uri.parse(videoPath));
                    videoView.seekTo(saved_seek);
                    play_btn.setBackgroundResource(R.drawable.pause_1);
                    playportrait.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();

                    updateTitle();
                    scheduleSeekUpdation();

                } catch (Exception st) {
                }
            } else {
            // New-item path: the index comes from the playlist position chosen elsewhere.
            currentIndex = PlaylistState.position;


            // A new item arriving while the background sound plays after a minimize: the popup is
            // shown again and that player's position kept before it is stopped and released.
            if (AudioNotSupported != null && !AudioNotSupported) {


                if (resume_on && VideoPlayerMain.saved_state == 1000) {
                    windowManager.addView(popupView, windowLayoutParams);
                    saved_seek = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                    mediaPlayer.release();


                }
            }


            // In popup mode the item at PlaylistState.position becomes the current path and is
            // loaded into the view.
            if (mode.equals("popup")) {

                nextPath = videos.get(PlaylistState.position).getPath();
                videoPath = nextPath;
                videoView.setVideoURI(Uri.parse(videoPath));
            }
            }
                    // saved_state is tested again after the branch above: a restore also resets
                    // AudioNotSupported and rereads resume_on, and both restore and hand-back
                    // leave saved_state at 3 so a later start does not repeat them.
                    if (
                            saved_state == 2000) {


                        if (AudioNotSupported != null && AudioNotSupported) {
                            resume_on = settings.isBackgroundPlayEnabled();
                            AudioNotSupported = false;
                        }


                        saved_state = 3;

                    } else {

                        if (resume_on && saved_state == 1000) {
                            saved_state = 3;
                        }

                        // A new popup item starts at once, and both seek bars go back to 0 within
                        // the 0 to 100 range.
                        if (mode.equals("popup")) {

                            videoView.start();
                            seekBar.setProgress(0);
                            seekBar.setMax(100);


                            seekBarPortrait.setProgress(0);
                            seekBarPortrait.setMax(100);


                            updateTitle();
                            scheduleSeekUpdation();
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // The info listener is attached only from API 17. onInfo is where the
                        // timed-text tracks are listed and the first one is selected.
                        videoView.setOnInfoListener(this);
                    }

                    videoView.setOnPreparedListener(new PreparedListener(this));


                    // Brings both repeat buttons in line with the static repeat value, which
                    // outlives the service.
                    updateRepeatIcon();
                    // A reopen (no mode) returns START_NOT_STICKY, while a new popup returns
                    // START_STICKY_COMPATIBILITY.
                    return mode == null ? START_NOT_STICKY : START_STICKY_COMPATIBILITY;
    }

    /**
     * Makes the service foreground from API 14 with a bare notification under id 900. From API 26
     * a channel is made first, with a null sound, so the notification is silent.
     */
    public final void foregroundify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            Notification.Builder builder;
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel adminChannel;
                adminChannel = new NotificationChannel(CHANNEL_ID, "Video Popup PLayer(1)", NotificationManager.IMPORTANCE_HIGH);

                adminChannel.setSound(null, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());

                mNotificationManager.createNotificationChannel(adminChannel);

                builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);

                builder.setSmallIcon(R.drawable.notification)
                        .setContentTitle("Video Popup PLayer(1)")
                        .setChannelId(CHANNEL_ID);
                notification = builder.build();
                // Marks the notification as ongoing so it stays while the service runs.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                startForeground(900, notification);
            } else {

                builder = new Notification.Builder(getApplicationContext());
                builder.setSmallIcon(R.drawable.notification).setContentTitle("Video Popup PLayer(1)");
                notification = builder.build();
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                startForeground(900, notification);
            }

        }
    }


    @Override
    public void onDestroy() {
        // appMonitor is set in onCreate, so the null test only matters if onCreate ended before
        // registerObserver.
        if (appMonitor != null) {
            appMonitor.stop();
        }
        // A destroyed service stops answering calls: the statics it reads belong to the next popup.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The background sound's player, if a minimize made one, is freed with the service.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.0, cast to 23.
     */
    public int dpToPx(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Returns the path with its extension replaced by .srt: /sdcard/a.mp4 gives /sdcard/a.srt, a
     * path with no dot gets .srt appended, and null or empty gives "".
     */
    public String getSubtitlePath(String videoPath) {
        if (videoPath == null) {
            return "";
        }
        if (videoPath.length() < 1) {
            return "";
        }
        int dotLocation = videoPath.lastIndexOf(".");
        if (dotLocation < 0) {
            return videoPath + ".srt";
        }
        return videoPath.substring(0, dotLocation) + ".srt";
    }


    @Override
    @SuppressLint("NewApi")
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The track list is built only while timed text is on. Every info event is reported as
        // handled.
        if (timed_text_on) {
            // The reporting player is kept, and its track list is read afresh on every info event.
            player = mp;
            MediaPlayer.TrackInfo[] trackInfos = mp.getTrackInfo();
            // titles is rebuilt from empty each time, so repeated info events do not stack
            // duplicate rows.
            if (!titles.isEmpty()) {
                titles.clear();

            }


            subtitleSelected = 0;

            titles.add(0, "Disable");
            subCount = 0;
            boolean first = true;
            for (int i = 0; i < trackInfos.length; i++) {


                // Track types 1 and 2 are the video and audio constants of MediaPlayer.TrackInfo.
                // subCount counts those tracks and every other one that is no timed text (such as
                // metadata) so that i - (subCount - 1) turns a timed-text track index into its row
                // in titles. For tracks [video, audio, text, text], subCount is 2 at i = 2 and at
                // i = 3, which gives rows 1 and 2 below "Disable" at row 0.
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    subCount++;
                }

                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    titles.add(i - (subCount - 1), "Track" + " " + (i - (subCount - 1)) + " " + "-" + " [" + trackInfos[i].getLanguage() + "]");
                    // Only the first timed-text track is selected automatically, and its track
                    // index is kept for the dialog's checked row.
                    if (first) {
                        mp.selectTrack(i);
                        subtitleSelected = i;
                        first = false;
                    }
                }


                if (trackInfos[i].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
                        && trackInfos[i].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    subCount++;
                }
            }
            // The subtitle button and label are shown only when a track was selected; otherwise
            // the dialog cannot be opened.
            if (subtitleSelected != 0) {

                subsLabel.setVisibility(View.VISIBLE);
                subtitle.setVisibility(View.VISIBLE);
            } else {

                subsLabel.setVisibility(View.GONE);
                subtitle.setVisibility(View.GONE);
            }

        }
        return true;
    }

    /**
     * Inflates the popup, looks up its views, restores or reads the subtitle options, wires every
     * control to this service and adds the popup to the window. onCreate calls it once per service
     * instance.
     */
    public void createPopupView() {

        // Inflating with no parent means the popup's size and position come only from
        // windowLayoutParams.
        popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_xml, null);
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        videoView = (VodView) popupView.findViewById(R.id.videoView);
        seekBar = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar);
        curPosView = (TextView) popupView.findViewById(R.id.mplayer_curpos);
        maxPosView = (TextView) popupView.findViewById(R.id.mplayer_maxpos);
        videoName = (TextView) popupView.findViewById(R.id.videoname);
        videoName.setSelected(true);
        repeat_btn = (Button) popupView.findViewById(R.id.repeat_btn);
        mute_btn = (Button) popupView.findViewById(R.id.sound_btn);
        play_btn = (Button) popupView.findViewById(R.id.play_btn);
        bottomLayout = (RelativeLayout) popupView.findViewById(R.id.bottom_layout);
        up_layout = (RelativeLayout) popupView.findViewById(R.id.up_layout);
        next_btn = (Button) popupView.findViewById(R.id.forword_btn);
        back_btn = (Button) popupView.findViewById(R.id.backword_btn);
        frameLayout = (RelativeLayout) popupView.findViewById(R.id.video_frame);
        subtitleTextView = (SubtitleTextView) popupView.findViewById(R.id.subs_box);
        subsLabel = (TextView) popupView.findViewById(R.id.SubtitleTextView);


        subtitle = (Button) popupView.findViewById(R.id.subtitle_btn);
        fullscreenplayer = (Button) popupView.findViewById(R.id.fullscreenplayer);

        minimizeBtn = (Button) popupView.findViewById(R.id.minimize);
        cross = (Button) popupView.findViewById(R.id.cross);
        app_btn = (Button) popupView.findViewById(R.id.app);

        controlsLayoutPortrait = (RelativeLayout) popupView.findViewById(R.id.bottom_layout_portrait);
        playportrait = (Button) popupView.findViewById(R.id.play_btn_portrait);
        backword_btn_portrait = (Button) popupView.findViewById(R.id.backword_btn_portrait);
        forword_btn_portrait = (Button) popupView.findViewById(R.id.forword_btn_portrait);
        fullscreenplayerportrait = (Button) popupView.findViewById(R.id.fullscreenplayer_portrait);
        repeatportrait = (Button) popupView.findViewById(R.id.repeat_btn_portrait);
        muteportrait = (Button) popupView.findViewById(R.id.sound_btn_portrait);
        seekBarPortrait = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar_portrait);
        // Both bars use a 0 to 100 range, and onStopTrackingTouch turns the progress into a time
        // with the video's duration.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        seekBarPortrait.setOnSeekBarChangeListener(this);
        seekBarPortrait.setProgress(0);
        seekBarPortrait.setMax(100);
        long duration = videoView.getDuration();
        long currentPosition = videoView.getCurrentPosition();
        curPosView.setText("" + mTimeFormatter.formatTime(currentPosition));
        maxPosView.setText("" + mTimeFormatter.formatTime(duration));

        // Created here, before onStartCommand first posts it and before the tap listener reposts
        // it.
        hide_controls = new HideControlsTask(this);
        // A saved state of 2000 restores the index, subtitle and timed-text choices from the
        // statics. Any other state reads them from the settings.
        if (saved_state == 2000) {

            currentIndex = saved_index;
            subtitles_on = saved_subtitles_on;
            timed_text_on = saved_timed_text_on;

        } else {
            currentIndex = PlaylistState.position;
            // A new popup: a minimize that was never reopened no longer counts, and its
            // notification can reopen nothing.
            saved_state = 0;
            mNotificationManager.cancel(notification_id);

            resume_on = settings.isBackgroundPlayEnabled();
            subtitles_on = settings.isSubtitleEnabled();
            timed_text_on = settings.isTimedTextEnabled();
        }

        // Only the subtitle box is shown here. Timed text is handled when onInfo lists the tracks.
        if (subtitles_on) {
            subtitleTextView.setVisibility(View.VISIBLE);
        } else if (timed_text_on) {

        }


        // Each of these reports to onClick, which routes by view id.
        fullscreenplayer.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        repeat_btn.setOnClickListener(this);
        subtitle.setOnClickListener(this);

        app_btn.setOnClickListener(this);
        mute_btn.setOnClickListener(this);
        play_btn.setOnClickListener(this);
        minimizeBtn.setOnClickListener(this);
        cross.setOnClickListener(this);
        controlsLayoutPortrait.setOnClickListener(this);
        fullscreenplayerportrait.setOnClickListener(this);
        playportrait.setOnClickListener(this);
        backword_btn_portrait.setOnClickListener(this);
        forword_btn_portrait.setOnClickListener(this);
        repeatportrait.setOnClickListener(this);
        muteportrait.setOnClickListener(this);
        videoView.setOnErrorListener(new ErrorListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this));
        // Touches on the whole popup go to TouchListener, which can reach the gesture and scale
        // detectors through the static getters.
        popupView.setOnTouchListener(new TouchListener(this));
        // A BadTokenException, raised when the overlay window cannot be added, is ignored, and the
        // service runs without a visible popup.
        try {
            windowManager.addView(popupView, windowLayoutParams);

        } catch (WindowManager.BadTokenException c) {

        }

    }

    /**
     * Builds the notification shown while the background sound plays. Its text is the file name of
     * videoPath, and tapping it opens OpenVideoPlayerMain in a new task. startForeground with the
     * given id keeps the service foreground with this notification. videoPath must not be null,
     * since new File(null) throws NullPointerException.
     */
    public Notification buildNotification(int id) {
        Intent i = new Intent(this, OpenVideoPlayerMain.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultIntent = PendingIntent.getActivity(this, 5, i, 0);
        String t;
        File f = new File(videoPath);
        t = f.getName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel adminChannel = new NotificationChannel(CHANNEL_ID, "Video Popup PLayer(1)", NotificationManager.IMPORTANCE_HIGH);

            adminChannel.setSound(null, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
            mNotificationManager.createNotificationChannel(adminChannel);

            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Video Popup Player(1)")
                    .setContentText(t)
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(resultIntent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification)
                    .setChannelId(CHANNEL_ID)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle("Video Popup Player(1)")
                    .setContentText(t)
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(resultIntent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification)
                    .build();
        }
        startForeground(id, notification);
        return notification;

    }

    /**
     * Builds the notification left after a minimize and posts it with notify under
     * notification_id, without making the service foreground. Tapping it opens
     * OpenVideoPlayerMain, and FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent
     * with the same request code. videoPath must not be null here either.
     */
    public Notification buildMinimizedNotification(int id) {
        PendingIntent resultIntent = PendingIntent.getActivity(this, notification_id,
                new Intent(this, OpenVideoPlayerMain.class), PendingIntent.FLAG_UPDATE_CURRENT);

        File f = new File(videoPath);
        String note = f.getName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel adminChannel = new NotificationChannel(CHANNEL_ID, "Video Popup PLayer(1)", NotificationManager.IMPORTANCE_HIGH);

            adminChannel.setSound(null, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
            mNotificationManager.createNotificationChannel(adminChannel);

            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Video Popup PLayer(1)")
                    .setContentText(note)
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(resultIntent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification)
                    .setChannelId(CHANNEL_ID)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle("Video Popup PLayer(1)")
                    .setContentText(note)
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(resultIntent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification)
                    .build();
        }

        // FLAG_AUTO_CANCEL removes the notification when it is tapped, and the ongoing flag keeps
        // it from being swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.notify(notification_id, notification);
        return notification;
    }


    /**
     * Posts one update 100 ms out. Nothing is removed first, so callers that must not queue it
     * twice remove it themselves, as onStopTrackingTouch does.
     */
    public void scheduleSeekUpdation() {
        progressHandler.postDelayed(progressRunner, 100);
    }

    @Override
    public void onClick(View v) {
        // The sound buttons call reload instead of muting directly, because the mute state is
        // flipped once the reloaded video is prepared again.
        switch (v.getId()) {
            case R.id.app:
                appstart();
                break;
            case R.id.backword_btn:
            case R.id.backword_btn_portrait:
                previous();
                break;
            case R.id.cross:
                destroypopup();
                break;
            case R.id.forword_btn:
            case R.id.forword_btn_portrait:
                next();
                break;
            case R.id.fullscreenplayer:
            case R.id.fullscreenplayer_portrait:
                toggleFullscreen();
                break;
            case R.id.minimize:
                minimized();
                break;
            case R.id.play_btn:
            case R.id.play_btn_portrait:
                toggleplay_pauseButton();
                break;
            case R.id.repeat_btn:
            case R.id.repeat_btn_portrait:
                repeat();
                updateRepeatIcon();
                break;
            case R.id.sound_btn:
            case R.id.sound_btn_portrait:
                reload();
                break;
            case R.id.subtitle_btn:
                showdialog();
                break;
            default:
                break;
        }
    }

    public final void next() {
        // The controls and the old subtitles are hidden before the switch so that none of them
        // show over the next video.
        bottomLayout.setVisibility(View.GONE);
        controlsLayoutPortrait.setVisibility(View.GONE);
        up_layout.setVisibility(View.GONE);
        if (subtitleTextView != null) {

            subtitleTextView.setText("");
            subtitleTextView.setVisibility(View.GONE);
            subtitleTextView.setPlayer(null);
        }
        // From the last item this wraps to index 0, or to 1 past a skipped item 0. Only one skipped
        // item is stepped over: with five items at index 2, a skipped item 3 leads to 4, but from
        // index 3 a skipped item 4 wraps to the start. Next ends the error's extra step back.
        direction = 1;
        // Example with five items: at index 4 it wraps to 0, and with a single item it replays
        // index 0.
        if (currentIndex >= videos.size() - 1) {
            playVideoAtIndex(videos.get(0).shouldSkip() ? 1 : 0);
        } else {
            if (!videos.get(currentIndex + 1).shouldSkip()) {
                playVideoAtIndex(currentIndex + 1);
            } else if (currentIndex < videos.size() - 2) {
                playVideoAtIndex(currentIndex + 2);
            } else {
                playVideoAtIndex(videos.get(0).shouldSkip() ? 1 : 0);
            }
        }

    }

    /**
     * Steps back through the playlist, skipping one marked item, and wraps from the start to the
     * end.
     */
    public final void previous() {
        bottomLayout.setVisibility(View.GONE);
        controlsLayoutPortrait.setVisibility(View.GONE);
        up_layout.setVisibility(View.GONE);
        if (subtitleTextView != null) {

            subtitleTextView.setText("");
            subtitleTextView.setVisibility(View.GONE);
            subtitleTextView.setPlayer(null);
        }

        // With direction 2 (after an error's skip) the index moves back one extra step before the
        // previous item is chosen, once.
        if (direction == 2) {
            currentIndex--;
            direction = 1;
        }

        // From the first item it wraps to the last one, or to the one before it if the last is
        // marked to skip. Example with five items: at index 3 with item 2 marked, it plays 1; at
        // index 1 with item 0 marked, it wraps to 4 without checking that item.
        if (currentIndex <= 0) {

            if (!videos.get(videos.size() - 1).shouldSkip()) {
                playVideoAtIndex(videos.size() - 1);
            } else {
                playVideoAtIndex(videos.size() - 2);
            }

        } else {
            if (!videos.get(currentIndex - 1).shouldSkip()) {
                playVideoAtIndex(currentIndex - 1);
            } else if (currentIndex > 1) {
                playVideoAtIndex(currentIndex - 2);
            } else {
                playVideoAtIndex(videos.size() - 1);
            }
        }

    }

    // Reloads the current video so that the mute state is toggled once it is prepared again
    public final void reload() {
        muted_through_reload = true;
        try {
            // The position is read before setVideoURI, which loads the video from its start, and
            // then applied again with seekTo.
            int now = videoView.getCurrentPosition();
            Uri vidUri = Uri.parse(videoPath);
            if (subtitleTextView != null) {
                subtitleTextView.setPlayer(null);
            }
            videoView.setVideoURI(vidUri);
            videoView.seekTo(now);
            play_btn.setBackgroundResource(R.drawable.pause_1);
            playportrait.setBackgroundResource(R.drawable.pause_1);
            videoView.start();
        } catch (Exception e) {

        }
    }

    /**
     * A repeat value outside 0 to 2 leaves both icons as they were.
     */
    public final void updateRepeatIcon() {
        if (repeat == 0) {
            repeat_btn.setBackgroundResource(R.drawable.popup_pause_one);
            repeatportrait.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeat == 1) {
            repeat_btn.setBackgroundResource(R.drawable.popup_reapeat_one);
            repeatportrait.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeat == 2) {
            repeat_btn.setBackgroundResource(R.drawable.popup_reapeat_list);
            repeatportrait.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

    /**
     * Closes the popup for good: both handlers are cleared first so that no pending update touches
     * the removed view, and the shared playlist flags are then updated. If any step throws, the
     * steps after it are passed over and the service keeps running.
     */
    public final void destroypopup() {
        progressHandler.removeCallbacks(progressRunner);
        controlsHandler.removeCallbacks(hide_controls);

        try {
            if (subtitleTextView != null) {
                subtitleTextView.setPlayer(null);
            }
            videoPath = null;
            PlaylistState.closeFlag = 1;
            PlaylistState.popupCount--;
            windowManager.removeView(popupView);
            instance = null;
            stopSelf();
            return;

        } catch (Exception p) {

            return;
        }
    }

    public final void toggleplay_pauseButton() {

        // toggle play/pause based on state of video player
        if (videoView.isPlaying()) {
            // The button shows the action it will take: a play icon while paused, a pause icon
            // while playing.
            play_btn.setBackgroundResource(R.drawable.play_1);
            playportrait.setBackgroundResource(R.drawable.play_1);
            videoView.pause();
            return;
        }
        play_btn.setBackgroundResource(R.drawable.pause_1);
        playportrait.setBackgroundResource(R.drawable.pause_1);
        videoView.start();
    }


    /**
     * Cycles the static mode and names the new one in a toast.
     */
    public final void repeat() {

        if (repeat == 0) {
            repeat = 1;
            Toast.makeText(this, "Repeat current Video", Toast.LENGTH_SHORT).show();
        } else if (repeat == 1) {
            repeat = 2;
            Toast.makeText(this, "Repeat All", Toast.LENGTH_SHORT).show();
        } else if (repeat == 2) {
            repeat = 1;
            Toast.makeText(this, "Repeat", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Saves the position, index and subtitle options in the statics with saved_state 1000 so that
     * a later start can restore them. With background play on, the view is removed and the sound
     * goes on in this service; otherwise a minimized notification is posted and the service stops.
     * An exception at any point ends the method, keeping whatever was already saved.
     */
    public final void minimized() {
        controlsHandler.removeCallbacks(hide_controls);
        try {
            saved_seek = videoView.getCurrentPosition();
            saved_state = 1000;
            saved_index = currentIndex;
            saved_subtitles_on = subtitles_on;

            saved_timed_text_on = timed_text_on;
            if (subtitleTextView != null) {
                subtitleTextView.setPlayer(null);
            }
            if (resume_on) {
                windowManager.removeView(popupView);
                resumeInBackground();
            } else {
                Toast.makeText(getApplicationContext(), R.string.minimize, Toast.LENGTH_LONG).show();
                buildMinimizedNotification(1);
                windowManager.removeView(popupView);
                instance = null;
                stopSelf();


            }
        } catch (Exception p) {

        }

    }

    public final void appstart() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context.
        // Launching is gated by AppUtils.canOpenApp, and failures are ignored.
        if (AppUtils.canOpenApp(getApplicationContext())) {
            try {
                Intent intent = new Intent(this, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } catch (Exception p) {
            }
        }
    }

    /**
     * Resizes the popup with a pinch. onScaleBegin takes the view's current size, and each onScale
     * multiplies it by the detector's factor.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is the ratio since the last scale event, so sizes build up across a
            // gesture: 600 x 338 at factor 1.1 becomes 660 x 371.
            videoWidth = (int) (videoWidth * detector.getScaleFactor());
            videoHeight = (int) (videoHeight * detector.getScaleFactor());
            bottomLayout.setVisibility(View.GONE);
            controlsLayoutPortrait.setVisibility(View.GONE);
            up_layout.setVisibility(View.GONE);
            // A new size is applied only when its width is above the popup's minimum width for the
            // video's shape and its height is below w_screen, the long side of the display.
            if (displayWidth > displayHeight) {
                if (videoWidth > dpToPx(AppUtils.landscapePopupWidth)) {
                    if (videoHeight < w_screen) {
                        windowLayoutParams.width = videoWidth;
                        windowLayoutParams.height = videoHeight;
                        videoView.setSurfaceSize(windowLayoutParams.width, windowLayoutParams.height);
                        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(windowLayoutParams.width, windowLayoutParams.height));
                        frameLayout.requestLayout();
                        frameLayout.invalidate();
                        windowManager.updateViewLayout(popupView, windowLayoutParams);

                    }
                }
            } else {
                if (videoWidth > dpToPx(AppUtils.portraitPopupWidth)) {
                    if (videoHeight < w_screen) {
                        windowLayoutParams.width = videoWidth;
                        windowLayoutParams.height = videoHeight;
                        videoView.setSurfaceSize(windowLayoutParams.width, windowLayoutParams.height);
                        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(windowLayoutParams.width, windowLayoutParams.height));
                        frameLayout.requestLayout();
                        frameLayout.invalidate();
                        windowManager.updateViewLayout(popupView, windowLayoutParams);
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Records the starting size from the video view and hides all controls while the pinch
            // lasts.
            frameLayout.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            controlsLayoutPortrait.setVisibility(View.GONE);
            up_layout.setVisibility(View.GONE);
            videoWidth = videoView.getWidth();
            videoHeight = videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

    }

    /**
     * Turns a confirmed single tap, one not followed by a second, into showing or hiding the
     * controls.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The pending hide is removed before it is posted again so that it fires 5 s after the
            // latest tap.
            controlsHandler.removeCallbacks(hide_controls);
            controlsHandler.postDelayed(hide_controls, 5000);
            toggleControllerView();
            return true;
        }
    }

    /**
     * When fullscreen is set, leaves fullscreen: the window returns to the center at the popup
     * width for the video's shape, with the height derived from aspect. Example: a width of 300 px
     * at aspect 1.6 gives a height of 187. When fullscreen is not set, only the controls are made
     * clickable and fully opaque again.
     */
    @SuppressLint("NewApi")
    public void fullscreen() {

        if (fullscreen) {
            fullscreen = false;
            frameLayout.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenplayer.setBackgroundResource(R.drawable.screen_zoomin_popup);
            fullscreenplayerportrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (displayWidth > displayHeight) {
                windowLayoutParams.x = 0;
                windowLayoutParams.y = 0;
                windowLayoutParams.gravity = Gravity.CENTER | Gravity.CENTER;
                windowLayoutParams.width = dpToPx(AppUtils.landscapePopupWidth);
                windowLayoutParams.height = (int) (windowLayoutParams.width / aspect);
                // screenOrientation requests the orientation the display should take while this
                // window is shown.
                windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                videoView.setSurfaceSize(windowLayoutParams.width, windowLayoutParams.height);
                try {
                    windowManager.updateViewLayout(popupView, windowLayoutParams);

                } catch (IllegalArgumentException p) {
                    return;
                }
                return;
            }

            windowLayoutParams.x = 0;
            windowLayoutParams.y = 0;
            windowLayoutParams.gravity = Gravity.CENTER | Gravity.CENTER;
            windowLayoutParams.width = dpToPx(AppUtils.portraitPopupWidth);
            windowLayoutParams.height = (int) (windowLayoutParams.width / aspect);
            windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            videoView.setSurfaceSize(windowLayoutParams.width, windowLayoutParams.height);
            windowManager.updateViewLayout(popupView, windowLayoutParams);


        } else {
            fullscreenplayer.setClickable(true);
            app_btn.setClickable(true);
            minimizeBtn.setClickable(true);
            back_btn.setClickable(true);
            next_btn.setClickable(true);
            play_btn.setClickable(true);
            repeat_btn.setClickable(true);
            mute_btn.setClickable(true);
            cross.setClickable(true);
            fullscreenplayer.setAlpha(1);
            app_btn.setAlpha(1);
            minimizeBtn.setAlpha(1);
            back_btn.setAlpha(1);
            next_btn.setAlpha(1);
            play_btn.setAlpha(1);
            repeat_btn.setAlpha(1);
            mute_btn.setAlpha(1);
            cross.setAlpha(1);
            fullscreenplayerportrait.setClickable(true);
            backword_btn_portrait.setClickable(true);
            forword_btn_portrait.setClickable(true);
            playportrait.setClickable(true);
            repeatportrait.setClickable(true);
            muteportrait.setClickable(true);
            fullscreenplayerportrait.setAlpha(1);
            backword_btn_portrait.setAlpha(1);
            forword_btn_portrait.setAlpha(1);
            playportrait.setAlpha(1);
            repeatportrait.setAlpha(1);

            if (thread != null && thread.isAlive()) {


                progressEnabled = false;

            }
        }

    }

    /**
     * Enters fullscreen, or leaves it through fullscreen() when already in. The height is set to
     * the short side of the screen and the width follows from aspect. Example: h_screen 1080 at
     * aspect 1.78 gives a width of 1922; with w_screen 1920 the width is capped at 1920 and the
     * height becomes 1078.
     */
    public final void toggleFullscreen() {
        if (fullscreen) {
            fullscreen();
            return;
        }
        fullscreen = true;
        frameLayout.setBackgroundResource(R.color.popup_background_transparent);
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        windowLayoutParams.gravity = Gravity.CENTER | Gravity.CENTER;
        windowLayoutParams.height = h_screen;
        windowLayoutParams.width = (int) (windowLayoutParams.height * aspect);
        // A landscape orientation is requested for the fullscreen window.
        windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (windowLayoutParams.width > w_screen) {
            windowLayoutParams.width = w_screen;
            windowLayoutParams.height = (int) (windowLayoutParams.width / aspect);
        }
        fullscreenplayer.setBackgroundResource(R.drawable.screen_zoomin_popup);
        fullscreenplayerportrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
        windowManager.updateViewLayout(popupView, windowLayoutParams);
        videoView.setSurfaceSize(windowLayoutParams.width, windowLayoutParams.height);
        fullscreenplayer.setClickable(true);
        app_btn.setClickable(true);
        minimizeBtn.setClickable(true);
        back_btn.setClickable(true);
        next_btn.setClickable(true);
        play_btn.setClickable(true);
        repeat_btn.setClickable(true);
        mute_btn.setClickable(true);
        cross.setClickable(true);
        fullscreenplayer.setAlpha(1);
        app_btn.setAlpha(1);
        minimizeBtn.setAlpha(1);
        back_btn.setAlpha(1);
        next_btn.setAlpha(1);
        play_btn.setAlpha(1);
        repeat_btn.setAlpha(1);
        mute_btn.setAlpha(1);
        cross.setAlpha(1);
        fullscreenplayerportrait.setClickable(true);
        backword_btn_portrait.setClickable(true);
        forword_btn_portrait.setClickable(true);
        playportrait.setClickable(true);
        repeatportrait.setClickable(true);
        muteportrait.setClickable(true);
        fullscreenplayerportrait.setAlpha(1);
        backword_btn_portrait.setAlpha(1);
        forword_btn_portrait.setAlpha(1);
        playportrait.setAlpha(1);
        repeatportrait.setAlpha(1);
    }

    public void resumeInBackground() {

        // prepare is synchronous and runs on the calling thread. Failures from setDataSource or
        // prepare are only logged; the seek and start are then passed over, and the isPlaying check
        // below finds the sound unplayable.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(saved_seek);
            mediaPlayer.start();


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // isPlaying decides whether the sound can go on in the background. The sound copies the
        // popup's mute, and it is paused if the video was paused, so playback state carries over.
        if (mediaPlayer.isPlaying()) {

            try {
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                }
                if (!videoView.isPlaying()) {
                    mediaPlayer.pause();
                }

            } catch (Exception p) {
            }
                AudioNotSupported = false;
                // Id 44 makes the service foreground with the reopen notification, and the
                // completion listener is set on the background player.
                buildNotification(44);
                Toast.makeText(getApplicationContext(), R.string.minimize, Toast.LENGTH_LONG).show();
                mediaPlayer.setOnCompletionListener(new ResetCompletionListener(this));
                return;

        }

        // Failure: the flag tells the next restore to reread resume_on, and the minimized
        // notification is left so the user can reopen the popup after this service stops.
        // onDestroy releases the failed player.
        AudioNotSupported = true;
        buildMinimizedNotification(1);

        Toast.makeText(getApplicationContext(), R.string.NotSupportedAudio, Toast.LENGTH_LONG).show();
        instance = null;
        stopSelf();
    }

    /**
     * Dragging does not seek; the new position is applied only when the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }


    /**
     * Applies the mute state to a freshly prepared player. After a reload it flips the state and
     * its icons; otherwise it reapplies the current state to mp. The static toggleMute(main, mp)
     * forwards here.
     */
    public final void toggleMute(MediaPlayer mp) {
        if (muted_through_reload) {
            muted_through_reload = false;
            if (muted) {
                mute_btn.setBackgroundResource(R.drawable.volume_icon);
                muteportrait.setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(1, 1);
                muted = false;
            } else {
                mp.setVolume(0, 0);
                mute_btn.setBackgroundResource(R.drawable.mute_blue_60);
                muteportrait.setBackgroundResource(R.drawable.mute_blue_60);
                muted = true;

            }
        } else {


            if (muted) {
                mp.setVolume(0, 0);
                mute_btn.setBackgroundResource(R.drawable.mute_blue_60);
                muteportrait.setBackgroundResource(R.drawable.mute_blue_60);
            } else {
                mute_btn.setBackgroundResource(R.drawable.volume_icon);
                muteportrait.setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(1, 1);

            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updates so that they do not move the thumb while the user drags it.
        progressHandler.removeCallbacks(progressRunner);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressRunner);

        // The 0 to 100 progress is turned into a time through mTimeFormatter with the video's
        // duration, and the updates are scheduled again after the seek.
        int currentPosition = mTimeFormatter.progressToTime(seekBar.getProgress(),
                videoView.getDuration());

        videoView.seekTo(currentPosition);
        scheduleSeekUpdation();


    }

    /**
     * Hides every bar if the top bar and either bottom bar are showing; otherwise shows the top
     * bar together with the bottom bar that suits the video's shape and size.
     */
    public void toggleControllerView() {


        if (up_layout.isShown() && (bottomLayout.isShown() || controlsLayoutPortrait.isShown())) {

            up_layout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            controlsLayoutPortrait.setVisibility(View.GONE);
            return;

        }
        // A landscape video always uses the full bottom bar. A portrait one uses the compact bar
        // while it is no wider than the portrait popup width.
        if (displayWidth > displayHeight) {

            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.invalidate();
        } else {


            if (videoWidth > dpToPx(AppUtils.portraitPopupWidth)) {
                bottomLayout.setVisibility(View.VISIBLE);
                controlsLayoutPortrait.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                controlsLayoutPortrait.setVisibility(View.VISIBLE);
            }

        }
        up_layout.setVisibility(View.VISIBLE);
        up_layout.invalidate();
    }

    /**
     * The CallStateListener gets call state changes, and onDestroy unregisters it with
     * LISTEN_NONE. The null check covers a device with no telephony service.
     */
    public final void registerPhoneStateListener() {
        phoneStateListener = new CallStateListener(this);
        TelephonyManager telephonyManager = ((TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Shows the rows built by onInfo as a single-choice list, and the choice is handled by
     * SubtitleChoiceListener.
     */
    public void showdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] trackTitles = new String[titles.size()];
        titles.toArray(trackTitles);
        // The checked row uses the same track-to-row mapping as onInfo: for [video, audio, text,
        // text], subCount ends at 2 and track 2 maps to row 1. With no selection and subCount 2
        // the row is -1, which checks no item.
        builder.setSingleChoiceItems(trackTitles, subtitleSelected - (subCount - 1), new SubtitleChoiceListener(this));
        AlertDialog dialog = builder.create();
        // A Service has no window token for an ordinary dialog, so the dialog gets a system alert
        // window type to show over other apps: from API 26, the overlay type that the popup uses.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Attaches TimedTextListener2 to the given player. The lint check is suppressed because the
     * timed-text listener needs API 16.
     */
    @SuppressLint("NewApi")
    public void attachTimedTextListener(MediaPlayer mp) {
        mp.setOnTimedTextListener(new TimedTextListener2(this));
    }

    /**
     * Shows the file name of videoPath. A null path leaves the label unchanged.
     */
    public void updateTitle() {

        if (videoPath != null) {
            File f = new File(videoPath);
            videoName.setText("" + f.getName());
        }
    }

    /**
     * Loads and starts the item at index, updating the shared path, the seek bars and the title.
     * An index outside the list makes get throw before any field changes, and the exception is
     * swallowed, so the call does nothing.
     */
    public final void playVideoAtIndex(int index) {
        try {
            this.selectedVideoPath = this.videos.get(index).getPath();
            this.currentIndex = index;
            videoPath = this.selectedVideoPath;
            videoView.setVideoURI(Uri.parse(this.selectedVideoPath));
            this.seekBar.setProgress(0);
            this.seekBar.setMax(100);
            this.seekBarPortrait.setProgress(0);
            this.seekBarPortrait.setMax(100);


            this.videoView.start();
            updateTitle();
            scheduleSeekUpdation();
            this.play_btn.setBackgroundResource(R.drawable.pause_1);
            this.playportrait.setBackgroundResource(R.drawable.pause_1);
        } catch (Exception e) {
        }
    }


    /**
     * Switches the background sound to the item at index, from its start. reset returns the player
     * to its idle state, in which setDataSource is allowed. Success refreshes the foreground
     * notification under id 44. Failure posts the minimized notification and stops the service, as
     * in resumeInBackground. A bad index throws before any state changes.
     */
    public final void playAudioAtIndex(int index) {
        try {
            this.selectedVideoPath = this.videos.get(index).getPath();
            this.currentIndex = index;
            videoPath = this.selectedVideoPath;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mediaPlayer.isPlaying()) {
                try {
                    if (muted) {
                        mediaPlayer.setVolume(0, 0);
                    }
                } catch (Exception h) {
                }
                buildNotification(44);
            } else {
                AudioNotSupported = true;
                buildMinimizedNotification(1);
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                instance = null;
                stopSelf();
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Runs a floating video player as a foreground service. onCreate posts a foreground notification,
 * builds overlay window parameters and adds the inflated popup; onStartCommand loads the current
 * entry of PlaylistState.videos into the VodView; PreparedListener then sizes the window to the
 * video's aspect ratio. One onClick switch drives playlist stepping, play/pause, fullscreen,
 * repeat, mute, subtitles, minimize and close. Minimize either removes the window and continues
 * the sound through a second MediaPlayer, or posts a reopen notification and stops the service.
 * Static fields carry position, index and subtitle flags to the next instance, which setupViews
 * and onStartCommand restore only when restoreCode is 200.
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
import android.util.Log;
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

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Activity.OpenVideoPlayer1;
import braberex.VideoPopupPlayer.Activity.Splash;
import braberex.VideoPopupPlayer.Other.SubtitleTextView;
import braberex.VideoPopupPlayer.Other.VodView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.Monitor;
import unnamed.ControlsHelper;
import unnamed.PlaylistState;
import unnamed.TimeFormatter;
import unnamed.Player1TrackClickListener;
import unnamed.Player1ProgressUpdater;
import unnamed.Player1CallListener;
import unnamed.Player1HideControlsTask;
import unnamed.Player1ErrorListener;
import unnamed.Player1CompletionListener;
import unnamed.Player1DragListener;
import unnamed.Player1PlaybackCallback;
import unnamed.Player1AdvanceListener;
import unnamed.Player1SubtitleListener;
import unnamed.PlaylistItem;

/**
 * Acts as the seek-bar, media-info and click listener for its own popup, so both bottom bars
 * (landscape and portrait) report to the same methods, and each pair of matching button ids shares
 * one case in onClick.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint("WrongConstant")
public class VideoPlayer1 extends Service implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener,
        View.OnClickListener {
    /**
     * Set to this service in onCreate and set back to null by closePopup, by minimize without
     * background play and when audio-only playback fails, each time just before stopSelf.
     */
    public static Context instance;
    /**
     * Playlist index stored by minimize; setupViews copies it into currentIndex when restoreCode
     * is 200.
     */
    public static int savedIndex;
    /**
     * Playback position in milliseconds: minimize stores the video's position, onStartCommand
     * stores the audio player's position on a reopen, and both startAudioOnly and the reopen path
     * seek to it.
     */
    public static int savedPosition;
    /**
     * Static copy of currentFilePath, updated together with it; the notifications, updateTitle and
     * the subtitle lookup in PreparedListener read this copy, and closePopup clears it to null.
     */
    public static String videoPath;
    /**
     * Static, so the choice outlives each popup. Here it starts at 1; toggleRepeatMode moves 0 or
     * 2 to 1 and 1 to 2, and updateRepeatIcon maps 0, 1 and 2 to three icons.
     */
    public static int repeatMode = 1;
    /**
     * Settings source read for the window flag in onCreate and for the background-play, subtitle
     * and timed-text switches on a fresh start in setupViews.
     */
    public static AdManager settings;
    /**
     * Subtitle flags saved by minimize and copied back by setupViews on a restore, in place of the
     * values from settings.
     */
    public static boolean savedTimedTextEnabled;
    public static boolean savedSubtitlesVisible;
    /**
     * This class sets 100 in minimize and 0 after a fresh start or a reopen, and treats only 200
     * as a reopen; any other value leads to the fresh-start path.
     */
    public static int restoreCode;
    /**
     * Dimensions of the last prepared video, static and shared; every layout branch treats height
     * greater than width as a portrait video and anything else, squares included, as landscape.
     */
    public static int video_height;
    public static int video_width;
    /**
     * Set true when audio-only playback cannot start and false when startAudioOnly succeeds.
     */
    public static Boolean audioNotSupported = false;
    /**
     * Working pinch size in pixels, seeded from the video view in onScaleBegin and multiplied by
     * each scale step; toggleControls also compares scaledWidth with the landscape popup width.
     */
    public int scaledHeight;
    public RelativeLayout videoFrame;
    public TextView videoNameView;
    public TextView curPosView;
    public WindowManager windowManager;
    public int scaledWidth;
    /**
     * Current mute state, which outlives track changes: PreparedListener and both audio-only paths
     * apply it to each new player.
     */
    public boolean muted;
    public Button forwardBtn;
    public Button forwardBtnPortrait;
    public Button fullscreenBtn;
    public Button fullscreenBtnPortrait;
    /**
     * Second player used only for audio-only background play; startAudioOnly replaces it and
     * onDestroy releases it.
     */
    public MediaPlayer audioPlayer;
    public GestureDetector gestureDetector;
    public Monitor appMonitor;
    public Player1CallListener callListener;
    public Runnable hideControlsTask;
    public ScaleGestureDetector scaleDetector;
    /**
     * Captured in onPrepared and again in onInfo; it stays null until the first video is prepared,
     * so requestMuteToggle depends on that having happened.
     */
    public MediaPlayer timedTextPlayer;
    public Button minimizeBtn;
    public Notification note;
    public View popupView;
    public NotificationManager notificationManager;
    public WindowManager.LayoutParams layoutParams;
    public Button playBtn;
    public Button playBtnPortrait;
    public Button repeatBtn;
    public Button repeatBtnPortrait;
    public ControlsHelper controlsHelper;
    public int screenWidth;
    public int screenHeight;
    public SeekBar seekBar;
    public SeekBar seekBarPortrait;
    public Button soundBtn;
    /**
     * The same list object as PlaylistState.videos, not a copy, so changes made through either
     * name are seen by both.
     */
    public ArrayList<PlaylistItem> playlist;
    public Button soundBtnPortrait;
    public Button appBtn;
    public Button subtitleBtn;
    public Thread worker;
    public TextView subtitleLabel;
    public SubtitleTextView subtitleBox;
    public Button backwordBtn;
    public TextView maxPosView;
    public Button backwordBtnPortrait;
    public RelativeLayout upLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout bottomLayoutPortrait;
    public TimeFormatter timeFormatter;
    public VodView videoView;
    public Button crossBtn;
    /**
     * Width divided by height of the prepared video; for 1920 by 1080 it is about 1.778, and every
     * popup height is a width divided by it.
     */
    public float aspectRatio;
    /**
     * Count of non-timed-text tracks from the last onInfo pass; showSubtitleDialog subtracts this
     * count minus one from the raw track index to find the checked list row.
     */
    public int nonSubtitleTrackCount = 0;
    /**
     * Notification channel id shared by all three notification builders, so their notifications
     * land in one channel.
     */
    public String CHANNEL_ID = "my_channel_01";
    /**
     * Labels shown in the subtitle dialog; onInfo puts "Disable" at row 0 each time it rebuilds
     * the list.
     */
    public ArrayList<String> subtitleTrackLabels = new ArrayList<>();
    public Boolean control = true;
    /**
     * Read from settings only in the fresh-start branch of setupViews; a restored instance keeps
     * the initial false, so its minimize takes the notification path.
     */
    public boolean backgroundPlayAllowed = false;
    public boolean isScaled = false;
    public int currentIndex = 0;
    /**
     * 1 is normal stepping; in 2, playPrevious first lowers currentIndex by one, and both playNext
     * and playPrevious put it back to 1.
     */
    public int navigationMode = 1;
    public boolean fullscreen = false;
    public boolean stop = false;
    /**
     * Id 1 doubles as the reopen notification's id and its PendingIntent request code; setupViews
     * cancels it on a fresh start.
     */
    public int notification_id = 1;
    /**
     * Both handlers use the looper of the thread that constructs the service, which for an Android
     * service is the main thread, so tasks posted to them may update the popup views.
     */
    public Handler mainHandler = new Handler();
    public Handler hideHandler = new Handler();
    /**
     * Posted 100 ms after playback starts or a seek ends, and removed while the seek thumb is held
     * and on close.
     */
    public Runnable progressUpdater = new Player1ProgressUpdater(this);
    public int backgroundNotificationId = 1;
    /**
     * Raw index into getTrackInfo of the selected text track; 0 stands for none selected, and
     * showSubtitleDialog converts it to a list row.
     */
    public int selectedSubtitleTrack = 0;
    /**
     * Gates the track scan in onInfo and the timed-text listener in onPrepared.
     */
    public boolean timedTextEnabled = false;
    public boolean subtitlesVisible = false;
    /**
     * One-shot flag, true only between requestMuteToggle and the toggleMute call it makes, so
     * toggleMute flips the state for a button press and merely reapplies it otherwise.
     */
    public boolean muteRequested = false;
    public String currentFilePath = "";

    /**
     * Static pass-throughs that take the service as an argument; they read fields and call methods
     * without adding logic.
     */
    public static TimeFormatter getTimeFormatter(VideoPlayer1 player) {
        return player.timeFormatter;
    }

    public static Handler getMainHandler(VideoPlayer1 player) {
        return player.mainHandler;
    }

    public static int getCurrentIndex(VideoPlayer1 player) {
        return player.currentIndex;
    }

    public static String getCurrentFilePath(VideoPlayer1 player) {
        return player.currentFilePath;
    }

    public static ScaleGestureDetector getScaleDetector(VideoPlayer1 player) {
        return player.scaleDetector;
    }

    public static GestureDetector getGestureDetector(VideoPlayer1 player) {
        return player.gestureDetector;
    }

    public static int getScaledWidth(VideoPlayer1 player) {
        return player.scaledWidth;
    }

    public static int getScaledHeight(VideoPlayer1 player) {
        return player.scaledHeight;
    }

    public static WindowManager.LayoutParams getLayoutParams(VideoPlayer1 player) {
        return player.layoutParams;
    }

    public static View getPopupView(VideoPlayer1 player) {
        return player.popupView;
    }

    public static WindowManager getWindowManager(VideoPlayer1 player) {
        return player.windowManager;
    }

    public static Handler getHideHandler(VideoPlayer1 player) {
        return player.hideHandler;
    }

    /**
     * Each static setter returns the value it stored, so a caller can use the call as an
     * expression.
     */
    public static int setCurrentIndex(VideoPlayer1 player, int index) {
        player.currentIndex = index;
        return index;
    }

    /**
     * Loads the entry into the popup's video view, unlike playAudioAt, which plays it through the
     * audio-only player.
     */
    public static void playVideoAt(VideoPlayer1 player, int index) {
        player.playFromIndex(index);
    }

    public static void playAudioAt(VideoPlayer1 player, int index) {
        player.playInBackground(index);
    }

    public static int setScaledWidth(VideoPlayer1 player, int width) {
        player.scaledWidth = width;
        return width;
    }

    public static int setScaledHeight(VideoPlayer1 player, int height) {
        player.scaledHeight = height;
        return height;
    }

    /**
     * Unless requestMuteToggle set muteRequested just before, this reapplies the current mute
     * state to the given player instead of flipping it.
     */
    public static void applyMuteState(VideoPlayer1 player, MediaPlayer mediaPlayer) {
        player.toggleMute(mediaPlayer);
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once per instance before the first onStartCommand; layoutParams and the screen sizes
     * must exist before setupViews adds the window, and currentIndex is still 0 here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        playlist = PlaylistState.videos;
        // PlaylistState.videos needs at least one entry: get(0) runs before setupViews picks the
        // real index, and onStartCommand later replaces this path.
        currentFilePath = playlist.get(currentIndex).getPath();
        videoPath = currentFilePath;
        timeFormatter = new TimeFormatter();
        instance = this;
        settings = AdManager.getInstance(this);
        audioPlayer = new MediaPlayer();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification goes up, under id 400, before the window is built.
        startForegroundNotification();
        WindowManager displayWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // screenWidth takes the long side of the display
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = displayWindowManager.getDefaultDisplay().getWidth();
            screenHeight = displayWindowManager.getDefaultDisplay().getHeight();
        } else {
            // Example: a portrait display reporting 1080 wide and 2340 high gives screenWidth 2340
            // and screenHeight 1080, the pair that fullscreen later fits the video into.
            screenHeight = displayWindowManager.getDefaultDisplay().getWidth();
            screenWidth = displayWindowManager.getDefaultDisplay().getHeight();
        }
        controlsHelper = new ControlsHelper(this);
        gestureDetector = new GestureDetector(this, new GestureListener());
        int windowType;
        // Overlay windows must use TYPE_APPLICATION_OVERLAY from API 26, where TYPE_PHONE is no
        // longer accepted for app overlays; both types need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath; the setting picks whether
        // the window is confined to the screen (LAYOUT_IN_SCREEN) or may be dragged past its edges
        // (LAYOUT_NO_LIMITS).
        if (settings.isLayoutInScreen()) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        }
        // With CENTER gravity, x and y are offsets from the screen centre, which is why fullscreen
        // and its exit reset both to 0.
        layoutParams.gravity = Gravity.CENTER;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // setupViews needs windowManager and layoutParams from above, and it also resolves
        // currentIndex, which onStartCommand reads next.
        setupViews();
        startForegroundWatcher();
        registerPhoneListener();
    }

    /**
     * Called for every start request, the first just after onCreate; it reloads the entry at
     * currentIndex and restarts the video, so a repeated start also reloads the current entry.
     */
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A reopen moves restoreCode off 200, so the next new popup plays what was tapped. While the
        // sound goes on in the background, the window comes back and the sound stops.
        boolean reopen = restoreCode == 200;
        if (reopen) {
            restoreCode = 0;
            if (backgroundPlayAllowed) {
                windowManager.addView(popupView, layoutParams);
                // The audio position is taken before stop() and handed to the video seek below, so
                // playback picks up where the sound left off.
                savedPosition = audioPlayer.getCurrentPosition();
                audioPlayer.stop();
            }
        }

        currentFilePath = PlaylistState.videos.get(currentIndex).getPath();
        videoPath = currentFilePath;
        String path = new File(currentFilePath).getName();
        videoNameView.setText("" + path);

        if (currentFilePath != "") {
            Log.e("hello", currentFilePath);
            // The window is resized only later, in PreparedListener, once the new source is ready.
            videoView.setVideoURI(Uri.parse(currentFilePath));
            if (reopen) videoView.seekTo(savedPosition);
            videoView.start();
            scheduleProgressUpdate();
        }
        // START_STICKY_COMPATIBILITY lets the system recreate the service after a kill without
        // promising another onStartCommand call.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Runs each time a new source finishes preparing (first start, reopen, next, previous) and
     * adjusts subtitles, window size, control bar and mute for that video.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        public PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The video's own player, which the sound button mutes and unmutes.
            VideoPlayer1.this.timedTextPlayer = mp;
            // Timed-text callbacks are attached to each newly prepared player, since a new source
            // brings a new player.
            if ((VideoPlayer1.this.timedTextEnabled) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                VideoPlayer1.this.enableTimedText(mp);
            }
            // Subtitles come from an .srt file beside the video; when none exists the box is
            // emptied, hidden and given a null path so text from the previous video does not
            // linger.
            if (VideoPlayer1.this.subtitlesVisible) {
                String path = VideoPlayer1.videoPath;
                if (path != null) {
                    if (AppUtils.fileExists(subtitlePathFor(path))) {
                        VideoPlayer1.this.subtitleBox.setVisibility(View.VISIBLE);
                        VideoPlayer1.this.subtitleBox.setPlayer(mp);
                        VideoPlayer1.this.subtitleBox.checkMimeType(subtitlePathFor(VideoPlayer1.videoPath), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    } else {
                        subtitleBox.setText("");
                        subtitleBox.setVisibility(View.GONE);
                        subtitleBox.setPlayer(mp);
                        subtitleBox.checkMimeType(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    }
                }
            }
            video_height = mp.getVideoHeight();
            video_width = mp.getVideoWidth();

            // Example: 1280 by 720 gives 1.777…; the cast to float keeps this from being integer
            // division, which would give 1.
            aspectRatio = video_width / (float) video_height;

            // Fullscreen survives a track change: the new video is fitted to screen height first,
            // then clamped to screen width. Example with a 2340 by 1080 screen and ratio 2.4:
            // width 2592 exceeds 2340, so width becomes 2340 and height 975.
            if (fullscreen) {
                VideoPlayer1.this.layoutParams.x = 0;
                VideoPlayer1.this.layoutParams.y = 0;

                VideoPlayer1.this.layoutParams.gravity = Gravity.CENTER;

                VideoPlayer1.this.layoutParams.height = screenHeight;
                VideoPlayer1.this.layoutParams.width = (int) (VideoPlayer1.this.layoutParams.height * aspectRatio);

                if (VideoPlayer1.this.layoutParams.width > screenWidth) {
                    VideoPlayer1.this.layoutParams.width = screenWidth;
                    VideoPlayer1.this.layoutParams.height = (int) (VideoPlayer1.this.layoutParams.width / aspectRatio);
                }
                videoView.setSurfaceSize(layoutParams.width, layoutParams.height);

                fullscreenBtn.setBackgroundResource(R.drawable.screen_zoomin_popup);
                fullscreenBtnPortrait.setBackgroundResource(R.drawable.screen_zoomin_popup);

                windowManager.updateViewLayout(popupView, VideoPlayer1.this.layoutParams);
            } else {
                // Portrait video: fixed dp width from AppUtils, height from the ratio. Example: a
                // 9:16 video (ratio 0.5625) at 300 px wide gets 533 px high, and the portrait bar
                // replaces the landscape one.
                if (video_height > video_width) {
                    VideoPlayer1.this.layoutParams.width = dpToPx(AppUtils.portraitPopupWidth);
                    VideoPlayer1.this.layoutParams.height = (int) (VideoPlayer1.this.layoutParams.width / aspectRatio);
                    videoView.setSurfaceSize(layoutParams.width, layoutParams.height);

                    windowManager.updateViewLayout(popupView, VideoPlayer1.this.layoutParams);
                    bottomLayout.setVisibility(View.GONE);
                    bottomLayoutPortrait.setVisibility(View.VISIBLE);
                } else {
                    // Landscape or square video uses the landscape default width and the landscape
                    // bar.
                    VideoPlayer1.this.layoutParams.width = dpToPx(AppUtils.landscapePopupWidth);
                    VideoPlayer1.this.layoutParams.height = (int) (VideoPlayer1.this.layoutParams.width / aspectRatio);
                    videoView.setSurfaceSize(layoutParams.width, layoutParams.height);

                    windowManager.updateViewLayout(popupView, VideoPlayer1.this.layoutParams);

                    bottomLayoutPortrait.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            // muteRequested is normally false here, so this applies the stored mute state to the
            // new player rather than toggling it.
            VideoPlayer1.this.toggleMute(mp);
            // Only the top bar is forced visible on prepare; the bottom bar was chosen above for
            // the non-fullscreen cases.
            VideoPlayer1.this.upLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Views whose id matches no case are ignored.
        switch (view.getId()) {
            case R.id.backword_btn:
            case R.id.backword_btn_portrait: {
                playPrevious();
                break;
            }

            case R.id.forword_btn:
            case R.id.forword_btn_portrait: {
                playNext();
                break;
            }

            case R.id.play_btn:
            case R.id.play_btn_portrait: {
                togglePlayPause();
                break;
            }

            case R.id.fullscreenplayer:
            case R.id.fullscreenplayer_portrait: {
                toggleFullscreen();
                break;
            }

            case R.id.repeat_btn:
            case R.id.repeat_btn_portrait: {
                // The icon is refreshed after the toggle so both bars show the new repeat mode.
                toggleRepeatMode();
                updateRepeatIcon();
                break;
            }

            case R.id.sound_btn:
            case R.id.sound_btn_portrait: {
                requestMuteToggle();
                break;
            }
            case R.id.subtitle_btn: {
                showSubtitleDialog();
                break;
            }
            case R.id.app: {
                openSplash();
                break;
            }

            case R.id.minimize: {
                minimize();
                break;
            }

            case R.id.cross: {
                closePopup();
                break;
            }
        }
    }

    /**
     * The button shows the action a press will take: a play icon while paused, a pause icon while
     * playing.
     */
    public final void togglePlayPause() {
        if (videoView.isPlaying()) {
            playBtn.setBackgroundResource(R.drawable.play_1);
            playBtnPortrait.setBackgroundResource(R.drawable.play_1);
            videoView.pause();
        } else {
            playBtn.setBackgroundResource(R.drawable.pause_1);
            playBtnPortrait.setBackgroundResource(R.drawable.pause_1);
            videoView.start();
        }
    }

    /**
     * Starts the launcher entry only when AppUtils allows it; FLAG_ACTIVITY_NEW_TASK is required
     * because a service has no activity task, and any start failure is swallowed.
     */
    public final void openSplash() {
        if (AppUtils.canOpenApp(getApplicationContext())) {
            try {
                Intent intent = new Intent(this, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public final void minimize() {
        // The pending auto-hide is cancelled first because the view it would hide is about to
        // leave the window.
        this.hideHandler.removeCallbacks(this.hideControlsTask);
        try {
            VideoPlayer1.savedPosition = videoView.getCurrentPosition();
            // These statics let a later popup resume. savedPosition holds the playback position
            // in milliseconds, and savedIndex holds the playlist index, not a time.
            VideoPlayer1.restoreCode = 100;
            VideoPlayer1.savedIndex = this.currentIndex;
            VideoPlayer1.savedSubtitlesVisible = this.subtitlesVisible;
            VideoPlayer1.savedTimedTextEnabled = this.timedTextEnabled;
            // The subtitle view is detached from the video player before that player's view is
            // removed.
            if (this.subtitleBox != null) {
                this.subtitleBox.setPlayer(null);
            }

            // The popup view is removed in both branches. With background play, the service stays
            // alive and continues as audio only from savedPosition. Otherwise a notification is
            // posted and the service stops itself.
            if (backgroundPlayAllowed) {
                // On the background path the service keeps running, so instance stays set.
                windowManager.removeView(popupView);
                startAudioOnly();
            } else {
                // The toast and reopen notification come before the view is removed; an exception
                // at any step is swallowed and leaves the later steps undone.
                Toast.makeText(getApplicationContext(), R.string.minimize, Toast.LENGTH_LONG).show();
                showNotification(1);

                windowManager.removeView(popupView);
                instance = null;
                VideoPlayer1.this.stopSelf();
            }
        } catch (Exception e) {
        }
    }

    public final void playNext() {
        // Controls and the old subtitle are cleared before switching, so nothing from the previous
        // video shows while the next one prepares.
        this.bottomLayout.setVisibility(View.GONE);
        this.bottomLayoutPortrait.setVisibility(View.GONE);
        this.upLayout.setVisibility(View.GONE);

        if (this.subtitleBox != null) {
            this.subtitleBox.setText("");
            this.subtitleBox.setVisibility(View.GONE);
            this.subtitleBox.setPlayer(null);
        }

        // From the last entry, playback wraps to index 0, or to 1 past a skipped entry 0. Only the
        // next entry's skipped flag is checked; the entry two ahead is played without checking it.
        // If the skipped entry is the last one, playback wraps to the start. Next ends the error's
        // extra step back.
        this.navigationMode = 1;
        if (this.currentIndex >= this.playlist.size() - 1) {
            this.playFromIndex(this.playlist.get(0).shouldSkip() ? 1 : 0);
        } else {
            // Example with 5 entries: from index 2 with entry 3 skipped, index 4 plays; from index
            // 3 with entry 4 skipped, 3 < 3 fails and playback wraps to the start.
            if (!this.playlist.get(this.currentIndex + 1).shouldSkip()) {
                this.playFromIndex(this.currentIndex + 1);
            } else if (this.currentIndex < this.playlist.size() - 2) {
                this.playFromIndex(this.currentIndex + 2);
            } else {
                this.playFromIndex(this.playlist.get(0).shouldSkip() ? 1 : 0);
            }
        }
    }

    /**
     * Steps backwards with the same single look-ahead for skipped entries that playNext uses.
     */
    public final void playPrevious() {
        this.bottomLayout.setVisibility(View.GONE);
        this.bottomLayoutPortrait.setVisibility(View.GONE);
        this.upLayout.setVisibility(View.GONE);

        if (this.subtitleBox != null) {
            this.subtitleBox.setText("");
            this.subtitleBox.setVisibility(View.GONE);
            this.subtitleBox.setPlayer(null);
        }
        // In navigation mode 2 (after an error's skip) the index is lowered first, once, so the
        // checks below step back from one entry earlier.
        if (this.navigationMode == 2) {
            this.currentIndex--;
            this.navigationMode = 1;
        }
        // Example: from index 1 with entry 0 skipped, currentIndex > 1 fails, so the last entry
        // plays.
        if (this.currentIndex > 0) {
            try {
                if (!this.playlist.get(this.currentIndex - 1).shouldSkip()) {
                    this.playFromIndex(this.currentIndex - 1);
                } else if (this.currentIndex > 1) {
                    this.playFromIndex(this.currentIndex - 2);
                } else {
                    this.playFromIndex(this.playlist.size() - 1);
                }
            } catch (Exception e) {
            }
        } else {
            // From index 0, or -1 after the mode-2 step, playback wraps to the last entry, or to
            // the one before it when the last is skipped. With a single skipped entry that is
            // index -1, which playFromIndex rejects without changing anything.
            if (this.playlist.get(this.playlist.size() - 1).shouldSkip())
                this.playFromIndex(this.playlist.size() - 2);
            else
                this.playFromIndex(this.playlist.size() - 1);
        }
    }

    /**
     * Plays an entry as sound only: the fields are updated before the player is touched, and
     * prepare() is synchronous, so a slow file blocks the calling thread.
     */
    public final void playInBackground(int which) {
        try {
            currentFilePath = playlist.get(which).getPath();
            currentIndex = which;
            videoPath = currentFilePath;

            try {
                // reset returns the reused player to its idle state so a new data source can be
                // set.
                audioPlayer.reset();
                audioPlayer.setDataSource(videoPath);
                audioPlayer.prepare();
                audioPlayer.start();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (SecurityException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // isPlaying is the success test: any failure above leaves the player stopped, and the
            // service then falls back to the reopen notification and stops itself.
            if (audioPlayer.isPlaying()) {
                try {
                    if (muted) {
                        audioPlayer.setVolume(0, 0);
                    }
                } catch (Exception e) {
                }
                // The foreground notification moves to id 11, naming the file and opening
                // OpenVideoPlayer1 when tapped.
                showForegroundNotification(11);
            } else {
                audioNotSupported = true;
                showNotification(1);
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                instance = null;
                VideoPlayer1.this.stopSelf();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Continues the minimized video as sound from savedPosition; minimize calls it when background
     * play is allowed.
     */
    public void startAudioOnly() {
        // A fresh MediaPlayer replaces the one created in onCreate (or by the last minimize), which
        // is released, so the reset/prepare cycle in playInBackground acts on this new instance.
        audioPlayer.release();
        audioPlayer = new MediaPlayer();

        Log.e("play", String.valueOf(audioPlayer.isPlaying()));

        try {
            audioPlayer.setDataSource(currentFilePath);
            audioPlayer.prepare();
            // seekTo comes after the synchronous prepare because seeking needs a prepared player.
            audioPlayer.seekTo(savedPosition);
            audioPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (audioPlayer.isPlaying()) {
            try {
                if (muted) {
                    audioPlayer.setVolume(0, 0);
                }

                // If the video was paused at minimize time, the sound is started and at once
                // paused, keeping the paused state; isPlaying was already checked, so this still
                // counts as success.
                if (!videoView.isPlaying()) {
                    audioPlayer.pause();
                }
            } catch (Exception e) {
            }
                audioNotSupported = false;
                showForegroundNotification(11);
                Toast.makeText(getApplicationContext(), R.string.minimize, Toast.LENGTH_LONG).show();
                // Only a successful start gets the completion listener.
                audioPlayer.setOnCompletionListener(new Player1AdvanceListener(this));
                return;
        }

        // Failure path: the flag records the unsupported format, the reopen notification (id 1) is
        // posted and the service stops.
        audioNotSupported = true;
        showNotification(1);
        Toast.makeText(getApplicationContext(), R.string.NotSupportedAudio, Toast.LENGTH_LONG).show();
        instance = null;
        stopSelf();
    }

    /**
     * Left empty: the position is applied only once the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Lists the labels onInfo collected and checks row selectedSubtitleTrack -
     * (nonSubtitleTrackCount - 1). Example: tracks [video, audio, text] leave a count of 2 and
     * selection 2, so row 1 is checked; with no selection and that count the row is -1 and nothing
     * is checked.
     */
    @SuppressLint("InlinedApi")
    public void showSubtitleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] items = new String[subtitleTrackLabels.size()];
        subtitleTrackLabels.toArray(items);
        builder.setSingleChoiceItems(items, selectedSubtitleTrack - (nonSubtitleTrackCount - 1), new Player1TrackClickListener(this));

        AlertDialog dialog = builder.create();
        // A service has no activity window to attach a dialog to, so the dialog's window type is
        // changed before show(), to the overlay type that the popup uses from API 26.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Touching outside closes the dialog; the choice itself is handled by
        // Player1TrackClickListener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Attaches a timed-text listener to the given player; onPrepared checks timedTextEnabled
     * before calling this.
     */
    @SuppressLint("NewApi")
    public void enableTimedText(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnTimedTextListener(new Player1SubtitleListener(this));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Queued progress updates are dropped while the thumb is held.
        this.mainHandler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.mainHandler.removeCallbacks(this.progressUpdater);
        // The bar's 0–100 progress is converted to a time using the video duration, and updates
        // are queued again afterwards.
        this.videoView.seekTo(this.timeFormatter.progressToTime(seekBar.getProgress(), this.videoView.getDuration()));
        scheduleProgressUpdate();
    }

    /**
     * Pinch resizing of the popup. A working size is applied only when it is above the default
     * width for the video's orientation and its height stays under screenWidth, the long side of
     * the display.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        public ScaleListener() {
        }

        @SuppressLint("WrongConstant")
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is relative to the previous event, so steps compound: 600 px times
            // 1.1 gives 660, then times 1.05 gives 693; the int casts drop fractions at each step.
            scaledWidth = (int) (scaledWidth * detector.getScaleFactor());
            scaledHeight = (int) (scaledHeight * detector.getScaleFactor());
            bottomLayout.setVisibility(View.GONE);
            bottomLayoutPortrait.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);

            // A rejected step still keeps the new scaledWidth and scaledHeight, so the next factor
            // multiplies the rejected size, not the window's.
            if (video_height > video_width) {
                if (scaledWidth > dpToPx(AppUtils.portraitPopupWidth) && scaledHeight < screenWidth) {
                    layoutParams.width = scaledWidth;
                    layoutParams.height = scaledHeight;
                    videoView.setSurfaceSize(layoutParams.width, layoutParams.height);
                    // The inner frame gets the same size as the window so surface, frame and
                    // window agree.
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    windowManager.updateViewLayout(popupView, layoutParams);
                }
            } else {
                if (scaledWidth > dpToPx(AppUtils.landscapePopupWidth) && scaledHeight < screenWidth) {
                    layoutParams.width = scaledWidth;
                    layoutParams.height = scaledHeight;
                    videoView.setSurfaceSize(layoutParams.width, layoutParams.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();

                    windowManager.updateViewLayout(popupView, layoutParams);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            bottomLayoutPortrait.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);

            // The size is seeded from the video view at the start of each pinch, so each gesture
            // starts from what is on screen.
            scaledWidth = videoView.getWidth();
            scaledHeight = videoView.getHeight();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Tap handling; onSingleTapConfirmed fires only once the tap cannot be part of a double tap.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent ev) {
            return super.onDoubleTapEvent(ev);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            VideoPlayer1.this.hideHandler.removeCallbacks(VideoPlayer1.this.hideControlsTask);
            // Each tap restarts the 5000 ms countdown of the auto-hide task before the bars are
            // shown or hidden.
            VideoPlayer1.this.hideHandler.postDelayed(VideoPlayer1.this.hideControlsTask, 5000L);
            VideoPlayer1.this.toggleControls();
            return true;
        }
    }

    /**
     * Starts the Monitor with a playback callback; onDestroy stops it.
     */
    public final void startForegroundWatcher() {
        appMonitor = new Monitor(this);
        appMonitor.setCallback(new Player1PlaybackCallback(this));
        appMonitor.start();
    }

    /**
     * Puts the service in the foreground under id 400 with a silent channel; on API 26 and up the
     * channel is created first, and a repeated createNotificationChannel with the same id does not
     * add a second channel.
     */
    public final void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Video Popup PLayer(1)", importance);
                AudioAttributes att = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // A null sound URI makes the channel's notifications silent despite the high
                // importance.
                notificationChannel.setSound(null, att);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification foregroundNotification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle("Video Popup PLayer(1)")
                        .setChannelId(CHANNEL_ID)
                        .build();

                // FLAG_ONGOING_EVENT marks the notification as one the user cannot swipe away.
                foregroundNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                startForeground(400, foregroundNotification);

            } else {

                Notification foregroundNotification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle("Video Popup PLayer(1)")
                        .build();
                foregroundNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                startForeground(400, foregroundNotification);
            }
        }
    }

    /**
     * Moves the foreground notification to the given id with the current file name and a tap
     * target that opens OpenVideoPlayer1, and returns the note it built.
     */
    public Notification showForegroundNotification(int id) {
        Log.e("data", "foregroundBackNotification");
        Intent intent = new Intent(this, OpenVideoPlayer1.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 5 keeps this PendingIntent apart from the reopen notification's, which uses
        // notification_id.
        PendingIntent pendingIntent = PendingIntent.getActivity(VideoPlayer1.this, 5, intent, 0);

        File file = new File(videoPath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Video Popup PLayer(1)", importance);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            notificationChannel.setSound(null, att);

            notificationManager.createNotificationChannel(notificationChannel);

            note = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Video Popup PLayer(1)")
                    .setContentText(file.getName())
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification).setChannelId(CHANNEL_ID).build();

        } else {
            note = new Notification.Builder(this)
                    .setContentTitle("Video Popup PLayer(1)")
                    .setContentText(file.getName())
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification).build();
        }

        // Calling startForeground again keeps the service in the foreground, now with this note.
        startForeground(id, note);

        return note;
    }

    /**
     * Posts a reopen notification through NotificationManager.notify rather than startForeground,
     * so it remains after the service stops itself.
     */
    public Notification showNotification(int id) {
        // FLAG_UPDATE_CURRENT makes a later request with the same code update the existing
        // PendingIntent instead of adding a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id, new Intent(this, OpenVideoPlayer1.class), PendingIntent.FLAG_UPDATE_CURRENT);
        File file = new File(VideoPlayer1.videoPath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Video Popup PLayer(1)", importance);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            notificationChannel.setSound(null, att);

            notificationManager.createNotificationChannel(notificationChannel);

            note = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Video Popup PLayer(1)")
                    .setContentText(file.getName())
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification).setChannelId(CHANNEL_ID).build();
        } else {

            note = new Notification.Builder(this)
                    .setContentTitle("Video Popup PLayer(1)")
                    .setContentText(file.getName())
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.notification).build();
        }
        // ONGOING_EVENT blocks swiping the notification away, while AUTO_CANCEL removes it when
        // tapped.
        this.note.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id setupViews cancels on a fresh start, so a new popup clears an old reopen
        // notification.
        mNotificationManager.notify(notification_id, this.note);

        return note;
    }

    /**
     * Inflates the popup, looks up every control, resets both seek bars, picks fresh or restored
     * state, wires listeners and adds the view to the window last, once every listener is in
     * place.
     */
    public void setupViews() {
        // Inflated with no parent; its size comes from layoutParams when it is added to the
        // window.
        this.popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_xml, null);
        this.scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        this.videoView = ((VodView) popupView.findViewById(R.id.videoView));
        this.seekBar = ((SeekBar) popupView.findViewById(R.id.mplayer_seekbar));
        this.curPosView = ((TextView) popupView.findViewById(R.id.mplayer_curpos));
        this.maxPosView = ((TextView) popupView.findViewById(R.id.mplayer_maxpos));
        this.videoNameView = ((TextView) popupView.findViewById(R.id.videoname));
        this.repeatBtn = ((Button) popupView.findViewById(R.id.repeat_btn));
        this.soundBtn = ((Button) popupView.findViewById(R.id.sound_btn));
        this.playBtn = ((Button) popupView.findViewById(R.id.play_btn));
        this.bottomLayout = ((RelativeLayout) popupView.findViewById(R.id.bottom_layout));
        this.upLayout = ((RelativeLayout) popupView.findViewById(R.id.up_layout));
        this.forwardBtn = ((Button) popupView.findViewById(R.id.forword_btn));
        this.backwordBtn = ((Button) popupView.findViewById(R.id.backword_btn));
        this.videoFrame = ((RelativeLayout) popupView.findViewById(R.id.video_frame));
        this.fullscreenBtn = ((Button) popupView.findViewById(R.id.fullscreenplayer));
        this.subtitleBox = ((SubtitleTextView) popupView.findViewById(R.id.subs_box));
        this.subtitleLabel = ((TextView) popupView.findViewById(R.id.SubtitleTextView));
        this.subtitleBtn = ((Button) popupView.findViewById(R.id.subtitle_btn));
        this.minimizeBtn = ((Button) popupView.findViewById(R.id.minimize));
        this.crossBtn = ((Button) popupView.findViewById(R.id.cross));
        this.appBtn = ((Button) popupView.findViewById(R.id.app));

        this.bottomLayoutPortrait = ((RelativeLayout) popupView.findViewById(R.id.bottom_layout_portrait));
        this.playBtnPortrait = ((Button) popupView.findViewById(R.id.play_btn_portrait));
        this.backwordBtnPortrait = ((Button) popupView.findViewById(R.id.backword_btn_portrait));
        this.forwardBtnPortrait = ((Button) popupView.findViewById(R.id.forword_btn_portrait));
        this.fullscreenBtnPortrait = ((Button) popupView.findViewById(R.id.fullscreenplayer_portrait));
        this.repeatBtnPortrait = ((Button) popupView.findViewById(R.id.repeat_btn_portrait));
        this.soundBtnPortrait = ((Button) popupView.findViewById(R.id.sound_btn_portrait));
        this.seekBarPortrait = ((SeekBar) popupView.findViewById(R.id.mplayer_seekbar_portrait));

        // Both seek bars run 0–100; onStopTrackingTouch turns that into a time.
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setProgress(0);
        this.seekBar.setMax(100);

        this.seekBarPortrait.setOnSeekBarChangeListener(this);
        this.seekBarPortrait.setProgress(0);
        this.seekBarPortrait.setMax(100);

        // These times are read before any source is set; onStartCommand sets the video afterwards.
        long duration = videoView.getDuration();
        long position = videoView.getCurrentPosition();
        this.curPosView.setText("" + timeFormatter.formatTime(position));
        this.maxPosView.setText("" + timeFormatter.formatTime(duration));
        // updateTitle shows the file name of entry 0, set in onCreate, until onStartCommand writes
        // the real one.
        updateTitle();
        this.hideControlsTask = new Player1HideControlsTask(this);

        // On a restore, the index and subtitle flags come from the statics saved by minimize, and
        // settings are not read.
        if (VideoPlayer1.restoreCode == 200) {
            this.currentIndex = VideoPlayer1.savedIndex;
            this.subtitlesVisible = VideoPlayer1.savedSubtitlesVisible;
            this.timedTextEnabled = VideoPlayer1.savedTimedTextEnabled;
        } else {
            this.backgroundPlayAllowed = VideoPlayer1.settings.isBackgroundPlayEnabled();
            this.subtitlesVisible = VideoPlayer1.settings.isSubtitleEnabled();
            this.currentIndex = PlaylistState.position;
            // A minimize that was never reopened no longer counts, and its notification can
            // reopen nothing.
            VideoPlayer1.restoreCode = 0;
            this.notificationManager.cancel(this.notification_id);
            this.timedTextEnabled = VideoPlayer1.settings.isTimedTextEnabled();
        }

        // The subtitle box is shown now; PreparedListener hides it again when the video has no
        // .srt file.
        if (subtitlesVisible) {
            subtitleBox.setVisibility(View.VISIBLE);
        }
        updateRepeatIcon();

        // The subtitle, app, minimize and cross buttons have no portrait copies; the portrait set
        // wires its own play, step, fullscreen, repeat and sound buttons.
        fullscreenBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        backwordBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        subtitleBtn.setOnClickListener(this);
        appBtn.setOnClickListener(this);
        soundBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        minimizeBtn.setOnClickListener(this);
        crossBtn.setOnClickListener(this);
        bottomLayoutPortrait.setOnClickListener(this);
        fullscreenBtnPortrait.setOnClickListener(this);
        playBtnPortrait.setOnClickListener(this);
        backwordBtnPortrait.setOnClickListener(this);
        forwardBtnPortrait.setOnClickListener(this);
        repeatBtnPortrait.setOnClickListener(this);
        soundBtnPortrait.setOnClickListener(this);

        // Error and completion handling live in separate listener classes that receive this
        // service.
        this.videoView.setOnErrorListener(new Player1ErrorListener(this));

        this.videoView.setOnCompletionListener(new Player1CompletionListener(this));

        this.videoView.setOnPreparedListener(new PreparedListener());
        // The info listener, where the subtitle track list is built, is attached on API 17 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) this.videoView.setOnInfoListener(this);

        // Drags of the popup go to Player1DragListener, which also receives this service.
        this.popupView.setOnTouchListener(new Player1DragListener(this));

        // addView throws BadTokenException when the overlay cannot be added, for example without
        // the draw-over-other-apps permission; the flags then record the failure and the service
        // keeps running without a window.
        try {
            this.windowManager.addView(this.popupView, this.layoutParams);
        } catch (WindowManager.BadTokenException e) {
            PlaylistState.isClosed = false;
            PlaylistState.windowError = true;
            PlaylistState.isShowing = false;
        }
    }

    /**
     * Queues one run of the progress updater 100 ms from now; removeCallbacks on that Runnable
     * drops every queued copy.
     */
    public void scheduleProgressUpdate() {
        this.mainHandler.postDelayed(this.progressUpdater, 100L);
    }

    /**
     * Moves the static repeatMode from 1 to 2 and from 0 or 2 to 1, toasting the new mode; the
     * caller refreshes the icon.
     */
    public final void toggleRepeatMode() {
        if (repeatMode == 0) {
            repeatMode = 1;
            Toast.makeText(this, "Repeat current Video", Toast.LENGTH_SHORT).show();
        } else if (repeatMode == 1) {
            repeatMode = 2;
            Toast.makeText(this, "Repeat All", Toast.LENGTH_SHORT).show();
        } else if (repeatMode == 2) {
            repeatMode = 1;
            Toast.makeText(this, "Repeat", Toast.LENGTH_SHORT).show();
        }
    }

    public final void closePopup() {
        // Both queued tasks are removed first so none runs against the view about to be removed.
        this.mainHandler.removeCallbacks(this.progressUpdater);
        this.hideHandler.removeCallbacks(this.hideControlsTask);
        try {
            if (this.subtitleBox != null) {
                this.subtitleBox.setPlayer(null);
            }
            // PlaylistState records the close before removal; if removeView throws, those changes
            // stay, instance stays set and stopSelf is not reached.
            PlaylistState.isClosed = true;
            videoPath = null;
            PlaylistState.lastAction = 2;
            // The shared open-player count drops by one per close, and videoPath is cleared before
            // the view is removed.
            PlaylistState.openPlayers--;
            this.windowManager.removeView(this.popupView);
            instance = null;
            stopSelf();
        } catch (Exception e) {
        }
    }

    /**
     * Toggles between fullscreen and the default popup size; entering fullscreen fits the video to
     * the screen the same way PreparedListener does.
     */
    public final void toggleFullscreen() {
        if (this.fullscreen) {
            exitFullscreen();
        } else {
            this.fullscreen = true;

            this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            this.layoutParams.x = 0;
            this.layoutParams.y = 0;

            this.layoutParams.gravity = Gravity.CENTER;

            this.layoutParams.height = screenHeight;
            this.layoutParams.width = (int) (this.layoutParams.height * aspectRatio);

            // screenOrientation on the window's params asks for landscape while this window is
            // shown.
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (this.layoutParams.width > this.screenWidth) {
                this.layoutParams.width = this.screenWidth;
                this.layoutParams.height = (int) (this.layoutParams.width / aspectRatio);
            }

            this.fullscreenBtn.setBackgroundResource(R.drawable.screen_zoomin_popup);
            this.fullscreenBtnPortrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
            this.windowManager.updateViewLayout(this.popupView, this.layoutParams);
            Log.e("data", this.layoutParams.width + " :: " + this.layoutParams.height);
            videoView.setSurfaceSize(layoutParams.width, layoutParams.height);
            // The top and landscape-bar buttons and the portrait-bar buttons are made clickable
            // and fully opaque; the subtitle button is left as it is.
            fullscreenBtn.setClickable(true);
            appBtn.setClickable(true);
            minimizeBtn.setClickable(true);
            backwordBtn.setClickable(true);
            forwardBtn.setClickable(true);
            playBtn.setClickable(true);
            repeatBtn.setClickable(true);
            soundBtn.setClickable(true);
            crossBtn.setClickable(true);

            fullscreenBtn.setAlpha(1.0f);
            appBtn.setAlpha(1.0f);
            minimizeBtn.setAlpha(1.0f);
            backwordBtn.setAlpha(1.0f);
            forwardBtn.setAlpha(1.0f);
            playBtn.setAlpha(1.0f);
            repeatBtn.setAlpha(1.0f);
            soundBtn.setAlpha(1.0f);
            crossBtn.setAlpha(1.0f);

            fullscreenBtnPortrait.setClickable(true);
            backwordBtnPortrait.setClickable(true);
            forwardBtnPortrait.setClickable(true);
            playBtnPortrait.setClickable(true);
            repeatBtnPortrait.setClickable(true);
            soundBtnPortrait.setClickable(true);

            fullscreenBtnPortrait.setAlpha(1.0f);
            backwordBtnPortrait.setAlpha(1.0f);
            forwardBtnPortrait.setAlpha(1.0f);
            playBtnPortrait.setAlpha(1.0f);
            repeatBtnPortrait.setAlpha(1.0f);
            soundBtnPortrait.setAlpha(1.0f);
        }
    }

    /**
     * Returns to the default popup size for the video's orientation and asks for portrait; when
     * not in fullscreen it only re-enables the buttons.
     */
    @SuppressLint("NewApi")
    public void exitFullscreen() {

        if (this.fullscreen) {
            this.fullscreen = false;
            this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            this.fullscreenBtn.setBackgroundResource(R.drawable.screen_zoomin_popup);
            this.fullscreenBtnPortrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (video_height > video_width) {
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;

                this.layoutParams.gravity = Gravity.CENTER;
                // Example: at density 2.0, a default width of 200 dp is 400 px, and a 9:16 video
                // then gets a height of 400 / 0.5625 = 711 px.
                this.layoutParams.width = dpToPx(AppUtils.portraitPopupWidth);
                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                this.layoutParams.height = (int) (this.layoutParams.width / aspectRatio);
                this.videoView.setSurfaceSize(this.layoutParams.width, this.layoutParams.height);
                try {
                    this.windowManager.updateViewLayout(this.popupView, this.layoutParams);
                } catch (IllegalArgumentException e) {
                    return;
                }
                return;
            }

            this.layoutParams.x = 0;
            this.layoutParams.y = 0;

            this.layoutParams.gravity = Gravity.CENTER;
            this.layoutParams.width = dpToPx(AppUtils.landscapePopupWidth);
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            this.layoutParams.height = (int) (this.layoutParams.width / aspectRatio);
            this.videoView.setSurfaceSize(this.layoutParams.width, this.layoutParams.height);
            this.windowManager.updateViewLayout(this.popupView, this.layoutParams);

        } else {

            fullscreenBtn.setClickable(true);
            appBtn.setClickable(true);
            minimizeBtn.setClickable(true);
            backwordBtn.setClickable(true);
            forwardBtn.setClickable(true);
            playBtn.setClickable(true);
            repeatBtn.setClickable(true);
            soundBtn.setClickable(true);
            crossBtn.setClickable(true);

            fullscreenBtn.setAlpha(1.0f);
            appBtn.setAlpha(1.0f);
            minimizeBtn.setAlpha(1.0f);
            backwordBtn.setAlpha(1.0f);
            forwardBtn.setAlpha(1.0f);
            playBtn.setAlpha(1.0f);
            repeatBtn.setAlpha(1.0f);
            soundBtn.setAlpha(1.0f);
            crossBtn.setAlpha(1.0f);

            fullscreenBtnPortrait.setClickable(true);
            backwordBtnPortrait.setClickable(true);
            forwardBtnPortrait.setClickable(true);
            playBtnPortrait.setClickable(true);
            repeatBtnPortrait.setClickable(true);
            soundBtnPortrait.setClickable(true);

            fullscreenBtnPortrait.setAlpha(1.0f);
            backwordBtnPortrait.setAlpha(1.0f);
            forwardBtnPortrait.setAlpha(1.0f);
            playBtnPortrait.setAlpha(1.0f);
            repeatBtnPortrait.setAlpha(1.0f);
            soundBtnPortrait.setAlpha(1.0f);

            // control is cleared only while worker is running.
            if (this.worker != null && this.worker.isAlive()) {
                this.control = false;
            }
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest: 101 dp at density 2.75 gives 277.75 + 0.5
     * = 278.25, so 278 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (density * dp + 0.5F);
    }

    // Subtitle file next to the video: same name with an .srt extension
    public String subtitlePathFor(String path) {
        // Example: /videos/clip.mp4 becomes /videos/clip.srt; the last dot is used even when it
        // sits in a folder name, so /videos.old/clip becomes /videos.srt.
        if (path == null)
            return "";
        if ((path.length() < 1) || (!path.contains(".")))
            return "";
        return path.substring(0, path.lastIndexOf(".")) + ".srt";
    }

    /**
     * Call-state events go to Player1CallListener; onDestroy removes it with LISTEN_NONE.
     */
    public final void registerPhoneListener() {
        callListener = new Player1CallListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Runs for every info event the player reports, not only once, so the list is rebuilt and
        // the first text track reselected each time.
        if (this.timedTextEnabled) {
            this.timedTextPlayer = mp;
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            if (!subtitleTrackLabels.isEmpty()) {
                subtitleTrackLabels.clear();
            }
            // 0 doubles as "no selection".
            selectedSubtitleTrack = 0;
            subtitleTrackLabels.add(0, "Disable");
            nonSubtitleTrackCount = 0;
            boolean firstSubtitle = true;
            // Every other track (audio, video, metadata) is counted so that subtitle tracks map to
            // list positions.
            for (int index = 0; index < trackInfo.length; index++) {
                if (trackInfo[index].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    nonSubtitleTrackCount++;
                }
                if (trackInfo[index].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    // The label goes to list position index - (nonSubtitleTrackCount - 1), which
                    // discounts the other tracks seen so far. Example: tracks [video, audio,
                    // text] give a count of 2 at index 2, so the text track lands at position 1,
                    // right after "Disable".
                    subtitleTrackLabels.add(index - (nonSubtitleTrackCount - 1),
                            "Track " + (index - (nonSubtitleTrackCount - 1)) + " - [" + trackInfo[index].getLanguage() + "]");
                    // Only the first text track found is selected automatically.
                    if (firstSubtitle) {
                        mp.selectTrack(index);
                        selectedSubtitleTrack = index;
                        firstSubtitle = false;
                    }
                }
                if (trackInfo[index].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
                        && trackInfo[index].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    nonSubtitleTrackCount++;
                }
            }
            // The subtitle label and button show only when a track was chosen above.
            if (selectedSubtitleTrack != 0) {
                this.subtitleLabel.setVisibility(View.VISIBLE);
                this.subtitleBtn.setVisibility(View.VISIBLE);
            } else {
                this.subtitleLabel.setVisibility(View.GONE);
                this.subtitleBtn.setVisibility(View.GONE);
            }
        }
        return true;
    }

    public void toggleControls() {
        // isShown also checks the ancestors, so a bar counts only if its whole chain is visible;
        // when the top bar and either bottom bar are showing, all three hide.
        if (this.upLayout.isShown() && (this.bottomLayout.isShown() || this.bottomLayoutPortrait.isShown())) {
            this.upLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
            this.bottomLayoutPortrait.setVisibility(View.GONE);
            return;
        }

        // Bar choice: landscape or square video uses the landscape bar; a portrait video pinched
        // wider than the landscape default also gets it; otherwise the portrait bar.
        if (video_height <= video_width) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.bottomLayout.invalidate();
        } else if (this.scaledWidth > dpToPx(AppUtils.landscapePopupWidth)) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.bottomLayoutPortrait.setVisibility(View.GONE);
        } else {
            this.bottomLayout.setVisibility(View.GONE);
            this.bottomLayoutPortrait.setVisibility(View.VISIBLE);
        }

        this.upLayout.setVisibility(View.VISIBLE);
        this.upLayout.invalidate();
    }

    public final void requestMuteToggle() {
        // Sets the one-shot flag so the toggleMute call below flips the state of the video's
        // player.
        this.muteRequested = true;
        toggleMute(timedTextPlayer);
    }

    public final void toggleMute(MediaPlayer mediaPlayer) {
        // Only this player's volume changes (0 or full, as 0.0 to 1.0 scalars); the device's music
        // volume stays the user's.

        if (this.muteRequested) {
            this.muteRequested = false;
            // Example: muted true becomes false with volume 1,1 and the speaker icon; muted false
            // becomes true with 0,0 and the mute icon.
            if (muted) {
                soundBtn.setBackgroundResource(R.drawable.volume_icon);
                soundBtnPortrait.setBackgroundResource(R.drawable.volume_icon);
                mediaPlayer.setVolume(1, 1);
                muted = false;
            } else {
                mediaPlayer.setVolume(0, 0);
                soundBtn.setBackgroundResource(R.drawable.mute_blue_60);
                soundBtnPortrait.setBackgroundResource(R.drawable.mute_blue_60);
                muted = true;
            }
        } else {
            // Reapply path: the stored state is written to this player unchanged, as happens when
            // a new video is prepared.
            if (muted) {
                mediaPlayer.setVolume(0, 0);
                soundBtn.setBackgroundResource(R.drawable.mute_blue_60);
                soundBtnPortrait.setBackgroundResource(R.drawable.mute_blue_60);
            } else {
                soundBtn.setBackgroundResource(R.drawable.volume_icon);
                soundBtnPortrait.setBackgroundResource(R.drawable.volume_icon);

                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The monitor is stopped only if startForegroundWatcher ran.
        if (appMonitor != null)
            appMonitor.stop();
        // A destroyed service stops answering calls: the statics it reads belong to the next popup.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        // Releasing frees the audio player's native resources; it must not be used afterwards.
        audioPlayer.release();
        super.onDestroy();
    }

    /**
     * Loads an entry into the video view, resets both seek bars, starts playback and shows the
     * pause icon.
     */
    public final void playFromIndex(int index) {
        try {
            // The list lookup comes before any field changes. An out-of-range index throws here,
            // leaving currentIndex, currentFilePath and videoPath untouched, and the exception is
            // swallowed.
            this.currentFilePath = this.playlist.get(index).getPath();
            this.currentIndex = index;
            videoPath = this.currentFilePath;
            this.videoView.setVideoURI(Uri.parse(this.currentFilePath));

            // Progress starts at 0 again because the new video's position starts at 0.
            this.seekBar.setProgress(0);
            this.seekBar.setMax(100);
            this.seekBarPortrait.setProgress(0);
            this.seekBarPortrait.setMax(100);

            this.videoView.start();
            updateTitle();
            scheduleProgressUpdate();
            playBtn.setBackgroundResource(R.drawable.pause_1);
            playBtnPortrait.setBackgroundResource(R.drawable.pause_1);
        } catch (Exception e) {
        }
    }

    public void updateTitle() {
        // videoPath is null after closePopup, and the title is then left unchanged.
        if (videoPath != null) {
            File file = new File(videoPath);
            this.videoNameView.setText("" + file.getName());
        }
    }

    /**
     * Both bars get the same icon; a value other than 0, 1 or 2 leaves them as they are.
     */
    public final void updateRepeatIcon() {
        if (repeatMode == 0) {
            this.repeatBtn.setBackgroundResource(R.drawable.popup_pause_one);
            this.repeatBtnPortrait.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatMode == 1) {
            this.repeatBtn.setBackgroundResource(R.drawable.popup_reapeat_one);
            this.repeatBtnPortrait.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatMode == 2) {
            this.repeatBtn.setBackgroundResource(R.drawable.popup_reapeat_list);
            this.repeatBtnPortrait.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }
}

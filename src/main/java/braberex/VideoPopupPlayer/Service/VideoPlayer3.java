/*
 * Plays playlist videos in a floating overlay window run by a foreground service, and can carry
 * the current item on as sound only in a separate MediaPlayer. onCreate goes foreground, builds
 * the overlay window parameters, inflates and adds the popup through initViews, then starts a
 * connectivity monitor and a call-state listener. onStartCommand loads the item at currentIndex,
 * and PreparedListener sizes the window from the video's aspect ratio. Static fields keep path,
 * index, position and repeat mode beyond one instance, so a minimized popup's state can be
 * restored by the next one. Static accessors expose instance fields and methods, each taking the
 * player as an argument.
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

import braberex.VideoPopupPlayer.Activity.OpenVideoPlayer3;
import braberex.VideoPopupPlayer.Activity.Splash;
import braberex.VideoPopupPlayer.Other.SubtitleTextView;
import braberex.VideoPopupPlayer.Other.VodView;
import braberex.VideoPopupPlayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.Monitor;
import unnamed.ControlsHelper;
import unnamed.PlaylistState;
import unnamed.TimeFormatter;
import unnamed.Player3AudioTrackDialogListener;
import unnamed.Player3ProgressUpdater;
import unnamed.PhoneCallListener;
import unnamed.HideControlsRunnable;
import unnamed.VideoErrorListener;
import unnamed.VideoCompletionListener;
import unnamed.VideoTouchListener;
import unnamed.ConnectivityCallback;
import unnamed.AudioCompletionListener;
import unnamed.TimedTextListener;
import unnamed.PlaylistItem;

/**
 * Acts as the listener for both seek bars, the video's info events and every control button, so
 * all those callbacks work on this one instance's state. Minimize, close and the failing
 * background-sound paths clear instance and then end the service with stopSelf.
 */
@SuppressLint("WrongConstant")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class VideoPlayer3 extends Service implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener, View.OnClickListener {

    /**
     * Set to the service in onCreate, and set back to null just before each stopSelf this class
     * makes, so null after a close or minimize means that popup has ended.
     */
    public static Context instance;
    /**
     * Index of the item showing at the last minimize; initViews copies it back into currentIndex
     * when resumeCode is 600.
     */
    public static int savedIndex;
    /**
     * Playback position in milliseconds. minimizePopup takes it from the video, and a reopen while
     * sound plays in the background takes it from audioPlayer; resumeAudio and the reopen in
     * onStartCommand seek to it.
     */
    public static int savedPosition;
    /**
     * Path of the item now loaded, shared across instances. The notifications show its file name,
     * updateTitle and onPrepared read it, and closePopup sets it to null, which those two readers
     * check for.
     */
    public static String currentPath;
    /**
     * Repeat mode 0, 1 or 2, each with its own icon in updateRepeatIcon. cycleRepeatMode moves 0
     * to 1, 1 to 2 and 2 back to 1, so tapping never returns to 0. Being static, the mode is kept
     * for the process, across popups.
     */
    public static int repeatMode = 1;
    /**
     * Settings source, fetched in onCreate before anything reads it: it picks the window flags
     * and, on a fresh start, the background-play, subtitle and timed-text switches.
     */
    public static AdManager adManager;
    /**
     * Timed-text and subtitle switches saved at minimize and restored by initViews on a 600
     * reopen, in place of the adManager settings.
     */
    public static boolean savedTimedTextEnabled;
    public static boolean savedSubtitlesEnabled;
    /* 600 restores the saved state when the popup is reopened, 500 after minimizing */
    public static int resumeCode;
    /**
     * Set when background audio cannot start, and cleared once it does.
     */
    public static Boolean backgroundAudioFailed = false;
    /**
     * Video width divided by height, set in each onPrepared. Window heights are a width divided by
     * it and fullscreen widths a height times it; a 1920 by 960 video gives 2.0.
     */
    public float aspectRatio;
    public TextView currentTimeText;
    /**
     * Frame size of the current video from onPrepared; a height greater than the width selects the
     * portrait popup width and the portrait bottom bar.
     */
    public int videoWidth;
    /**
     * Running window width during a pinch: onScaleBegin seeds it from the video view and onScale
     * multiplies it by each scale factor. toggleControls also reads it to choose a bottom bar.
     */
    public int pinchWidth;
    public RelativeLayout videoFrame;
    public TextView titleText;
    public WindowManager windowManager;
    /**
     * Current mute state. applyMute flips and applies it to the video's player, and the
     * background-sound paths apply it to audioPlayer after start.
     */
    public boolean muted;
    public Button forwardButton;
    public Button forwardButtonPortrait;
    public Button fullscreenButton;
    public Button fullscreenButtonPortrait;
    /**
     * Sound-only player, separate from the one inside videoView. resumeAudio releases and replaces
     * it, playBackgroundAudio resets it for a new item, and onDestroy releases it.
     */
    public MediaPlayer audioPlayer;
    public GestureDetector gestureDetector;
    public Monitor monitor;
    public PhoneCallListener phoneListener;
    public Runnable hideControlsRunnable;
    public ScaleGestureDetector scaleGestureDetector;
    /**
     * Stays null until the first item is prepared or reports info. toggleSound hands it to
     * applyMute, which calls setVolume on it.
     */
    public MediaPlayer infoPlayer;
    public Button minimizeButton;
    public Notification notification;
    public View popupView;
    public NotificationManager notificationManager;
    public WindowManager.LayoutParams layoutParams;
    public Button playButton;
    public Button playButtonPortrait;
    public Button repeatButton;
    public Button repeatButtonPortrait;
    public ControlsHelper controlsHelper;
    public int screenWidth;
    public int screenHeight;
    public SeekBar seekBar;
    public SeekBar seekBarPortrait;
    public Button soundButton;
    public ArrayList<PlaylistItem> playlist;
    public Button appButton;
    public Button soundButtonPortrait;
    public Thread workerThread;
    public Button subtitleButton;
    public TextView subtitleLabel;
    public Button backwardButton;
    public SubtitleTextView subtitleView;
    public Button backwardButtonPortrait;
    public TextView durationText;
    public RelativeLayout bottomLayout;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayoutPortrait;
    public TimeFormatter timeFormatter;
    public Button closeButton;
    public VodView videoView;
    public int pinchHeight;
    public int videoHeight;
    /**
     * How many non-text tracks onInfo has counted. Subtracting that count minus one from a player
     * track index gives the text track's position in subtitleTracks, and showSubtitleDialog uses
     * the final count to turn selectedTrack back.
     */
    public int nonSubtitleTrackCount = 0;
    /**
     * One channel id is shared by the foreground notification and both media notifications, so
     * they all land in the same channel.
     */
    public String channelId = "my_channel_03";
    public String label = "";
    /**
     * Labels for the subtitle dialog. Once onInfo has run, position 0 holds the Disable entry and
     * the text tracks follow in order.
     */
    public ArrayList<String> subtitleTracks = new ArrayList<>();
    /**
     * A Boolean object, not a primitive; exitFullscreen sets it false while workerThread is alive.
     */
    public Boolean keepRunning = true;
    /**
     * Taken from the settings on a fresh start. When true, minimizePopup keeps the sound going in
     * audioPlayer; when false, it stops the service.
     */
    public boolean playAudioInBackground = false;
    public boolean unusedFlag = false;
    /**
     * Position in playlist of the item loaded now; the navigation methods and onStartCommand read
     * it.
     */
    public int currentIndex = 0;
    /**
     * Navigation mode: 2 makes playPrevious step back one extra place, and both playPrevious and
     * playNext leave it at 1.
     */
    public int playMode = 1;
    /**
     * True while the window fills the screen; onPrepared reapplies the fullscreen size for each
     * new item while it holds.
     */
    public boolean fullscreen = false;
    public boolean pendingLayout = false;
    /**
     * Id under which updateNotification posts, and the request code of its PendingIntent; a fresh
     * initViews cancels it. The foreground notifications use other ids, 600 and 33.
     */
    public int notificationId = 3;
    public boolean dragMode = false;
    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * builds the service, which for a service is the main thread.
     */
    public Handler progressHandler = new Handler();
    public Handler controlsHandler = new Handler();
    /**
     * Posted 100 ms out by scheduleProgressUpdate, and removed while a seek bar is dragged or the
     * popup closes.
     */
    public Runnable progressRunnable = new Player3ProgressUpdater(this);
    public int viewMode = 1;
    /**
     * Player track index of the text track in use, or 0 when onInfo found none.
     */
    public int selectedTrack = 0;
    /**
     * Embedded text tracks, shown through the player's timed-text events.
     */
    public boolean timedTextEnabled = false;
    /**
     * External .srt file beside the video, shown by subtitleView.
     */
    public boolean subtitlesEnabled = false;
    /**
     * One-shot request to flip the mute state; applyMute consumes it and clears it.
     */
    public boolean toggleMute = false;
    /**
     * Path of the current item. The methods that load an item copy it into the static currentPath
     * as well; setCurrentUri writes only this field.
     */
    public String currentUri = "";

    /**
     * Static accessors follow. Each one reads or writes a single field of the given player or
     * forwards to one of its methods, and each setter returns the value it wrote.
     */
    public static Handler getProgressHandler(VideoPlayer3 player) {
        return player.progressHandler;
    }

    public static WindowManager.LayoutParams getLayoutParams(VideoPlayer3 player) {
        return player.layoutParams;
    }

    public static int getCurrentIndex(VideoPlayer3 player) {
        return player.currentIndex;
    }

    public static String getCurrentUri(VideoPlayer3 player) {
        return player.currentUri;
    }

    public static ScaleGestureDetector getScaleGestureDetector(VideoPlayer3 player) {
        return player.scaleGestureDetector;
    }

    public static GestureDetector getGestureDetector(VideoPlayer3 player) {
        return player.gestureDetector;
    }

    public static View getPopupView(VideoPlayer3 player) {
        return player.popupView;
    }

    public static WindowManager getWindowManager(VideoPlayer3 player) {
        return player.windowManager;
    }

    public static int getPinchWidth(VideoPlayer3 player) {
        return player.pinchWidth;
    }

    public static int getPinchHeight(VideoPlayer3 player) {
        return player.pinchHeight;
    }

    public static Handler getControlsHandler(VideoPlayer3 player) {
        return player.controlsHandler;
    }

    public static int setCurrentIndex(VideoPlayer3 player, int position) {
        player.currentIndex = position;
        return position;
    }

    /**
     * Starts the item at position as video in the popup.
     */
    public static void selectVideo(VideoPlayer3 player, int position) {
        player.playVideoAt(position);
    }

    /**
     * Forwards to playBackgroundAudio, so the item at position plays as sound only.
     */
    public static void loadPlaylistAt(VideoPlayer3 player, int position) {
        player.playBackgroundAudio(position);
    }

    public static int setPinchWidth(VideoPlayer3 player, int width) {
        player.pinchWidth = width;
        return width;
    }

    public static int setPinchHeight(VideoPlayer3 player, int height) {
        player.pinchHeight = height;
        return height;
    }

    public static String setCurrentUri(VideoPlayer3 player, String uri) {
        player.currentUri = uri;
        return uri;
    }

    /**
     * Applies the current mute state, or a pending toggle, to the given player.
     */
    public static void applyMuteFor(VideoPlayer3 player, MediaPlayer mediaPlayer) {
        player.applyMute(mediaPlayer);
    }

    /**
     * Saves index, position and subtitle switches with resumeCode 500. It then either hands
     * playback to audioPlayer or posts the reopen notification and stops the service. The
     * hide-controls callback is removed first so it does not run against a view that is leaving
     * the window. Any exception ends the method quietly, and the statics already written stay as
     * they are.
     */
    public final void minimizePopup() {
        this.controlsHandler.removeCallbacks(this.hideControlsRunnable);
        try {
            savedPosition = this.videoView.getCurrentPosition();
            resumeCode = 500;
            savedIndex = this.currentIndex;
            savedSubtitlesEnabled = this.subtitlesEnabled;
            savedTimedTextEnabled = this.timedTextEnabled;
            // The subtitle view lets go of the video's player before the window is removed.
            if (this.subtitleView != null) {
                this.subtitleView.setPlayer(null);
            }
            // resumeAudio runs after savedPosition is written, since it seeks the sound to that
            // spot.
            if (this.playAudioInBackground) {
                this.windowManager.removeView(this.popupView);
                resumeAudio();
            } else {
                Toast.makeText(getApplicationContext(), R.string.minimize, Toast.LENGTH_LONG).show();
                // Posts the notification that opens OpenVideoPlayer3; instance is cleared before
                // stopSelf so a null instance marks this popup as ended.
                updateNotification(1);
                this.windowManager.removeView(this.popupView);
                instance = null;
                stopSelf();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the window from fullscreen to its default size. When not in fullscreen, it only
     * makes every control clickable and opaque again and signals a live workerThread. The default
     * width is the portrait or landscape popup width converted from dp, the height is that width
     * over aspectRatio, and the window goes back to the centre; for example, 400 px and a 2.0
     * ratio give 400 by 200.
     */
    @SuppressLint("NewApi")
    public void exitFullscreen() {
        if (this.fullscreen) {
            this.fullscreen = false;
            this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            this.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            this.fullscreenButtonPortrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
            // A portrait video uses the portrait popup width. Only this branch catches the
            // IllegalArgumentException that updateViewLayout throws for a view not attached, and
            // returns quietly; the landscape branch lets it propagate.
            if (this.videoHeight > this.videoWidth) {
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;
                this.layoutParams.gravity = Gravity.CENTER;
                this.layoutParams.width = dpToPx(AppUtils.portraitPopupWidth);
                this.layoutParams.height = (int) (this.layoutParams.width / this.aspectRatio);
                // Both branches ask for portrait orientation on the way out, in place of the
                // landscape request made by enterFullscreen.
                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                this.videoView.setSurfaceSize(this.layoutParams.width, this.layoutParams.height);
                try {
                    this.windowManager.updateViewLayout(this.popupView, this.layoutParams);
                } catch (IllegalArgumentException e) {
                    return;
                }
            } else {
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;
                this.layoutParams.gravity = Gravity.CENTER;
                this.layoutParams.width = dpToPx(AppUtils.landscapePopupWidth);
                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                this.layoutParams.height = (int) (this.layoutParams.width / this.aspectRatio);
                this.videoView.setSurfaceSize(this.layoutParams.width, this.layoutParams.height);
                this.windowManager.updateViewLayout(this.popupView, this.layoutParams);
            }
        } else {
            // Outside fullscreen the size is left alone; the buttons are re-enabled at full
            // opacity, the landscape and portrait sets alike.
            this.fullscreenButton.setClickable(true);
            this.appButton.setClickable(true);
            this.minimizeButton.setClickable(true);
            this.backwardButton.setClickable(true);
            this.forwardButton.setClickable(true);
            this.playButton.setClickable(true);
            this.repeatButton.setClickable(true);
            this.soundButton.setClickable(true);
            this.closeButton.setClickable(true);
            this.fullscreenButton.setAlpha(1.0f);
            this.appButton.setAlpha(1.0f);
            this.minimizeButton.setAlpha(1.0f);
            this.backwardButton.setAlpha(1.0f);
            this.forwardButton.setAlpha(1.0f);
            this.playButton.setAlpha(1.0f);
            this.repeatButton.setAlpha(1.0f);
            this.soundButton.setAlpha(1.0f);
            this.closeButton.setAlpha(1.0f);
            this.fullscreenButtonPortrait.setClickable(true);
            this.backwardButtonPortrait.setClickable(true);
            this.forwardButtonPortrait.setClickable(true);
            this.playButtonPortrait.setClickable(true);
            this.repeatButtonPortrait.setClickable(true);
            this.soundButtonPortrait.setClickable(true);
            this.fullscreenButtonPortrait.setAlpha(1.0f);
            this.backwardButtonPortrait.setAlpha(1.0f);
            this.forwardButtonPortrait.setAlpha(1.0f);
            this.playButtonPortrait.setAlpha(1.0f);
            this.repeatButtonPortrait.setAlpha(1.0f);
            // keepRunning is cleared only while the thread is alive; nothing here waits for the
            // thread to finish.
            Thread thread = this.workerThread;
            if (thread != null && thread.isAlive()) {
                this.keepRunning = false;
            }
        }
    }

    /**
     * Continues the current item as sound only. It opens currentPath in a new MediaPlayer, in place
     * of the released one of onCreate or of the last minimize, and seeks to savedPosition. If the
     * player is not playing right after start, the format is treated as unsupported:
     * backgroundAudioFailed is set, a notification is posted and the service stops.
     */
    public void resumeAudio() {
        // Release frees the previous player, and a new one starts in the idle state that
        // setDataSource needs.
        this.audioPlayer.release();
        this.audioPlayer = new MediaPlayer();
        try {
            // Failures in setDataSource or prepare are only logged, and the seek and start are
            // passed over. The isPlaying check below decides whether playback worked.
            this.audioPlayer.setDataSource(currentPath);
            this.audioPlayer.prepare();
            // prepare blocks until the player is ready, so the seek to savedPosition can follow at
            // once.
            this.audioPlayer.seekTo(savedPosition);
            this.audioPlayer.start();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (SecurityException e3) {
            e3.printStackTrace();
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
        } catch (IOException e5) {
            e5.printStackTrace();
        }
        if (this.audioPlayer.isPlaying()) {
            try {
                // Mute carries over from the video to the sound.
                if (this.muted) {
                    this.audioPlayer.setVolume(0.0f, 0.0f);
                }
                // If the video was paused when minimized, the sound starts and pauses at once, so
                // it waits in the same paused state.
                if (!this.videoView.isPlaying()) {
                    this.audioPlayer.pause();
                }
            } catch (Exception e) {
            }
                backgroundAudioFailed = false;
                // Calls startForeground with id 33 and a notification that names the file and
                // opens OpenVideoPlayer3 when tapped.
                buildNotification(33);
                Toast.makeText(getApplicationContext(), R.string.minimize, Toast.LENGTH_LONG).show();
                // AudioCompletionListener takes over when the sound reaches its end.
                this.audioPlayer.setOnCompletionListener(new AudioCompletionListener(this));
        } else {
            backgroundAudioFailed = true;
            // The tappable notification is still posted before the service stops.
            updateNotification(1);
            Toast.makeText(getApplicationContext(), R.string.NotSupportedAudio, Toast.LENGTH_LONG).show();
            instance = null;
            stopSelf();
        }
    }

    /**
     * The icon shows the action of the next tap: play while paused, pause while playing. Only the
     * video is touched; audioPlayer is left alone.
     */
    public final void togglePlayPause() {
        if (this.videoView.isPlaying()) {
            this.playButton.setBackgroundResource(R.drawable.play_1);
            this.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
            this.videoView.pause();
            return;
        }
        this.playButton.setBackgroundResource(R.drawable.pause_1);
        this.playButtonPortrait.setBackgroundResource(R.drawable.pause_1);
        this.videoView.start();
    }

    @Override
    public void onClick(View v) {
        // Landscape and portrait copies of a control share one case. The repeat case cycles the
        // mode before redrawing the icon, so the icon shows the new mode. Ids not listed fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.app:
                openApp();
                return;
            case R.id.backword_btn:
            case R.id.backword_btn_portrait:
                playPrevious();
                return;
            case R.id.cross:
                closePopup();
                return;
            case R.id.forword_btn:
            case R.id.forword_btn_portrait:
                playNext();
                return;
            case R.id.fullscreenplayer:
            case R.id.fullscreenplayer_portrait:
                enterFullscreen();
                return;
            case R.id.minimize:
                minimizePopup();
                return;
            case R.id.play_btn:
            case R.id.play_btn_portrait:
                togglePlayPause();
                return;
            case R.id.repeat_btn:
            case R.id.repeat_btn_portrait:
                cycleRepeatMode();
                updateRepeatIcon();
                return;
            case R.id.sound_btn:
            case R.id.sound_btn_portrait:
                toggleSound();
                return;
            case R.id.subtitle_btn:
                showSubtitleDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Order matters here. notificationManager must exist before startForegroundNotification uses
     * it and initViews cancels through it. adManager and windowManager must exist before the
     * window flags and initViews. videoView, made in initViews, must exist before its listeners
     * are set. The service goes foreground before any window is added.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.timeFormatter = new TimeFormatter();
        this.audioPlayer = new MediaPlayer();
        this.playlist = PlaylistState.videos;
        // currentUri is still empty here; onStartCommand sets the real path.
        currentPath = this.currentUri;
        instance = this;
        adManager = AdManager.getInstance(this);
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startForegroundNotification();
        WindowManager systemWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // screenWidth and screenHeight always hold the landscape dimensions
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenWidth = systemWindowManager.getDefaultDisplay().getWidth();
            this.screenHeight = systemWindowManager.getDefaultDisplay().getHeight();
        } else {
            // Example: a portrait 1080 by 1920 display gives screenWidth 1920 and screenHeight
            // 1080.
            this.screenHeight = systemWindowManager.getDefaultDisplay().getWidth();
            this.screenWidth = systemWindowManager.getDefaultDisplay().getHeight();
        }
        this.controlsHelper = new ControlsHelper(this);
        // Recognises confirmed single taps for TapListener; the detector only sees events that are
        // passed to it.
        this.gestureDetector = new GestureDetector(this, new TapListener());
        int type;
        // From API 26 the overlay type is required for windows drawn over other apps; older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath. The setting chooses between
        // keeping the window inside the screen area and FLAG_LAYOUT_NO_LIMITS, which lets it
        // extend past the screen edges.
        if (adManager.isLayoutInScreen()) {
            this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        } else {
            this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        }
        this.layoutParams.gravity = Gravity.CENTER;
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        initViews();
        startMonitor();
        registerPhoneListener();
        this.videoView.setOnPreparedListener(new PreparedListener());
        // setOnInfoListener on the video view exists only from API 17, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) this.videoView.setOnInfoListener(this);
    }

    @Override
    public void onDestroy() {
        // Stops connectivity callbacks before the service goes.
        Monitor monitor = this.monitor;
        if (monitor != null) {
            monitor.stop();
        }
        // A destroyed service stops answering calls: the statics it reads belong to the next popup.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        // Frees the sound player's native resources.
        this.audioPlayer.release();
        super.onDestroy();
    }

    /**
     * Rebuilds the subtitle dialog's list each time the player reports info while
     * timedTextEnabled. It selects the first text track it meets and shows the subtitle controls
     * only if one was chosen. Example with tracks video, audio, text: the counts reach 1 and then
     * 2, so the text track at index 2 lands at position 2 - 1 = 1 as Track 1, and selectedTrack
     * becomes 2. Returns true, marking the info as handled.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (this.timedTextEnabled) {
            this.infoPlayer = mp;
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            if (!this.subtitleTracks.isEmpty()) {
                this.subtitleTracks.clear();
            }
            this.selectedTrack = 0;
            // Position 0 always holds the entry for turning subtitles off.
            this.subtitleTracks.add(0, "Disable");
            this.nonSubtitleTrackCount = 0;
            boolean firstrun = true;
            for (int i2 = 0; i2 < trackInfo.length; i2++) {
                if (trackInfo[i2].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    this.nonSubtitleTrackCount++;
                }
                if (trackInfo[i2].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    // ArrayList.add at an index throws IndexOutOfBoundsException when that index
                    // is past the current size, so the computed positions must arrive in order,
                    // one after another.
                    this.subtitleTracks.add(i2 - (this.nonSubtitleTrackCount - 1), "Track " + (i2 - (this.nonSubtitleTrackCount - 1)) + " - [" + trackInfo[i2].getLanguage() + "]");
                    if (firstrun) {
                        // Only the first text track is selected automatically; later ones are only
                        // listed.
                        mp.selectTrack(i2);
                        this.selectedTrack = i2;
                        firstrun = false;
                    }
                }
                // Video and the other non-subtitle tracks (metadata) are counted after the text
                // check. A track has only one type, so this order within a pass does not change the
                // result.
                if (trackInfo[i2].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO && trackInfo[i2].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    this.nonSubtitleTrackCount++;
                }
            }
            // 0 means no text track was selected, so the subtitle label and button stay hidden.
            if (this.selectedTrack != 0) {
                this.subtitleLabel.setVisibility(View.VISIBLE);
                this.subtitleButton.setVisibility(View.VISIBLE);
            } else {
                this.subtitleLabel.setVisibility(View.GONE);
                this.subtitleButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Starts the playlist item at currentIndex, which initViews set. An empty playlist or an
     * out-of-range index throws here. An empty path sets the title but starts nothing. A reopen
     * moves resumeCode off 600, so the next new popup plays what was tapped; while the sound goes
     * on in the background, the window comes back and the sound stops.
     */
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Read before resumeCode is cleared and kept for the seek further down.
        boolean reopen = resumeCode == 600;
        if (reopen) {
            resumeCode = 0;
            if (this.playAudioInBackground) {
                // Minimize took the window off the screen, so it is added back, and the sound's
                // position is stored so the video resumes where the sound was.
                this.windowManager.addView(this.popupView, this.layoutParams);
                savedPosition = this.audioPlayer.getCurrentPosition();
                this.audioPlayer.stop();
            }
        }
        // Reads PlaylistState.videos directly, not the playlist field copied in onCreate.
        this.currentUri = PlaylistState.videos.get(this.currentIndex).getPath();
        currentPath = this.currentUri;
        // The title shows only the file name, taken from the path with File.
        String name = new File(this.currentUri).getName();
        Log.e("name", this.currentUri);
        this.titleText.setText("" + name);
        if (!this.currentUri.isEmpty()) {
            this.videoView.setVideoURI(Uri.parse(this.currentUri));
            // Only a reopen seeks; a new item starts from its beginning.
            if (reopen) this.videoView.seekTo(savedPosition);
            this.videoView.start();
            // Starts polling progress 100 ms after playback begins.
            scheduleProgressUpdate();
        }
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // without a promise that onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops progress updates while the thumb is held, so they do not pull it away from the
        // finger.
        this.progressHandler.removeCallbacks(this.progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing before rescheduling keeps a single update queued. The bars run 0 to 100, so
        // progressToTime turns that share and the duration into a position to seek to.
        this.progressHandler.removeCallbacks(this.progressRunnable);
        this.videoView.seekTo(this.timeFormatter.progressToTime(seekBar.getProgress(), this.videoView.getDuration()));
        scheduleProgressUpdate();
    }

    /**
     * Values other than 0, 1 or 2 leave the icons unchanged.
     */
    public final void updateRepeatIcon() {
        int mode = repeatMode;
        if (mode == 0) {
            this.repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
            this.repeatButtonPortrait.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (mode == 1) {
            this.repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
            this.repeatButtonPortrait.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (mode == 2) {
            this.repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
            this.repeatButtonPortrait.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

    /**
     * Does nothing after closePopup has set the shared path to null.
     */
    public void updateTitle() {
        String path = currentPath;
        if (path != null) {
            String name = new File(path).getName();
            this.titleText.setText("" + name);
        }
    }

    /**
     * The listener is kept in a field so onDestroy can unregister the same object; without a
     * telephony service, no listener is registered.
     */
    public final void registerPhoneListener() {
        this.phoneListener = new PhoneCallListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * A tap hides everything when the top bar and either bottom bar show; otherwise it shows the
     * top bar and one bottom bar. A landscape or square video shows the landscape bar and leaves
     * the portrait one alone. A portrait video pinched wider than the default landscape popup
     * width also gets the landscape bar, and any other portrait video gets the portrait bar.
     * isShown is false when the view or any ancestor is not visible.
     */
    public void toggleControls() {
        if (this.topLayout.isShown() && (this.bottomLayout.isShown() || this.bottomLayoutPortrait.isShown())) {
            this.topLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
            this.bottomLayoutPortrait.setVisibility(View.GONE);
            return;
        }
        if (this.videoHeight <= this.videoWidth) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.bottomLayout.invalidate();
        } else if (this.pinchWidth > dpToPx(AppUtils.landscapePopupWidth)) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.bottomLayoutPortrait.setVisibility(View.GONE);
        } else {
            this.bottomLayout.setVisibility(View.GONE);
            this.bottomLayoutPortrait.setVisibility(View.VISIBLE);
        }
        this.topLayout.setVisibility(View.VISIBLE);
        this.topLayout.invalidate();
    }

    public void scheduleProgressUpdate() {
        // A single delayed post; whether updates repeat is up to progressRunnable.
        this.progressHandler.postDelayed(this.progressRunnable, 100L);
    }

    public final void cycleRepeatMode() {
        int mode = repeatMode;
        if (mode == 0) {
            repeatMode = 1;
            Toast.makeText(this, "Repeat current Video", Toast.LENGTH_SHORT).show();
        } else if (mode == 1) {
            repeatMode = 2;
            Toast.makeText(this, "Repeat All", Toast.LENGTH_SHORT).show();
        } else if (mode == 2) {
            repeatMode = 1;
            Toast.makeText(this, "Repeat", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tears the popup down for good: it stops both timers, frees the player 3 slot, clears the
     * shared path, resets playingIndex, counts one popup fewer, removes the window and stops the
     * service. Any exception ends it silently, so the steps after a failing one do not run.
     */
    public final void closePopup() {
        this.progressHandler.removeCallbacks(this.progressRunnable);
        this.controlsHandler.removeCallbacks(this.hideControlsRunnable);
        try {
            if (this.subtitleView != null) {
                this.subtitleView.setPlayer(null);
            }
            PlaylistState.player3Available = true;
            currentPath = null;
            PlaylistState.playingIndex = 0;
            PlaylistState.openPopupCount--;
            this.windowManager.removeView(this.popupView);
            instance = null;
            stopSelf();
        } catch (Exception e) {
        }
    }

    /**
     * Toggles, so a second call goes to exitFullscreen. The window height is set to screenHeight,
     * the landscape short side, and the width follows the aspect ratio; if that width passes
     * screenWidth, the width is capped and the height recomputed. Example on 1920 by 1080: a 2.0
     * ratio gives 2160 wide, so the window becomes 1920 by 960, while a 1.5 ratio fits at 1620 by
     * 1080.
     */
    public final void enterFullscreen() {
        if (this.fullscreen) {
            exitFullscreen();
            return;
        }
        this.fullscreen = true;
        this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;
        this.layoutParams.gravity = Gravity.CENTER;
        this.layoutParams.height = this.screenHeight;
        this.layoutParams.width = (int) (this.layoutParams.height * this.aspectRatio);
        // Asks the system for landscape orientation while fullscreen.
        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (this.layoutParams.width > this.screenWidth) {
            this.layoutParams.width = this.screenWidth;
            this.layoutParams.height = (int) (this.layoutParams.width / this.aspectRatio);
        }
        this.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
        this.fullscreenButtonPortrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
        // The window is resized before the video surface, and then every control is made clickable
        // and opaque.
        this.windowManager.updateViewLayout(this.popupView, this.layoutParams);
        this.videoView.setSurfaceSize(this.layoutParams.width, this.layoutParams.height);
        this.fullscreenButton.setClickable(true);
        this.appButton.setClickable(true);
        this.minimizeButton.setClickable(true);
        this.backwardButton.setClickable(true);
        this.forwardButton.setClickable(true);
        this.playButton.setClickable(true);
        this.repeatButton.setClickable(true);
        this.soundButton.setClickable(true);
        this.closeButton.setClickable(true);
        this.fullscreenButton.setAlpha(1.0f);
        this.appButton.setAlpha(1.0f);
        this.minimizeButton.setAlpha(1.0f);
        this.backwardButton.setAlpha(1.0f);
        this.forwardButton.setAlpha(1.0f);
        this.playButton.setAlpha(1.0f);
        this.repeatButton.setAlpha(1.0f);
        this.soundButton.setAlpha(1.0f);
        this.closeButton.setAlpha(1.0f);
        this.fullscreenButtonPortrait.setClickable(true);
        this.backwardButtonPortrait.setClickable(true);
        this.forwardButtonPortrait.setClickable(true);
        this.playButtonPortrait.setClickable(true);
        this.repeatButtonPortrait.setClickable(true);
        this.soundButtonPortrait.setClickable(true);
        this.fullscreenButtonPortrait.setAlpha(1.0f);
        this.backwardButtonPortrait.setAlpha(1.0f);
        this.forwardButtonPortrait.setAlpha(1.0f);
        this.playButtonPortrait.setAlpha(1.0f);
        this.repeatButtonPortrait.setAlpha(1.0f);
    }

    /**
     * Must run after windowManager, layoutParams, adManager and notificationManager are set, as
     * onCreate arranges, since a fresh start uses each of them. It inflates the popup, wires all
     * controls to this service, loads either the saved state or the settings, and adds the window.
     */
    public void initViews() {
        // Inflated with no parent, since the window manager becomes its parent when it is added.
        this.popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_xml, null);
        this.scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        this.videoView = (VodView) this.popupView.findViewById(R.id.videoView);
        this.seekBar = (SeekBar) this.popupView.findViewById(R.id.mplayer_seekbar);
        this.currentTimeText = (TextView) this.popupView.findViewById(R.id.mplayer_curpos);
        this.durationText = (TextView) this.popupView.findViewById(R.id.mplayer_maxpos);
        this.titleText = (TextView) this.popupView.findViewById(R.id.videoname);
        this.titleText.setSelected(true);
        this.repeatButton = (Button) this.popupView.findViewById(R.id.repeat_btn);
        this.soundButton = (Button) this.popupView.findViewById(R.id.sound_btn);
        this.playButton = (Button) this.popupView.findViewById(R.id.play_btn);
        this.bottomLayout = (RelativeLayout) this.popupView.findViewById(R.id.bottom_layout);
        this.topLayout = (RelativeLayout) this.popupView.findViewById(R.id.up_layout);
        this.forwardButton = (Button) this.popupView.findViewById(R.id.forword_btn);
        this.backwardButton = (Button) this.popupView.findViewById(R.id.backword_btn);
        this.videoFrame = (RelativeLayout) this.popupView.findViewById(R.id.video_frame);
        this.fullscreenButton = (Button) this.popupView.findViewById(R.id.fullscreenplayer);
        this.subtitleView = (SubtitleTextView) this.popupView.findViewById(R.id.subs_box);
        this.subtitleLabel = (TextView) this.popupView.findViewById(R.id.SubtitleTextView);
        this.subtitleButton = (Button) this.popupView.findViewById(R.id.subtitle_btn);
        this.minimizeButton = (Button) this.popupView.findViewById(R.id.minimize);
        this.closeButton = (Button) this.popupView.findViewById(R.id.cross);
        this.bottomLayoutPortrait = (RelativeLayout) this.popupView.findViewById(R.id.bottom_layout_portrait);
        this.playButtonPortrait = (Button) this.popupView.findViewById(R.id.play_btn_portrait);
        this.backwardButtonPortrait = (Button) this.popupView.findViewById(R.id.backword_btn_portrait);
        this.forwardButtonPortrait = (Button) this.popupView.findViewById(R.id.forword_btn_portrait);
        this.fullscreenButtonPortrait = (Button) this.popupView.findViewById(R.id.fullscreenplayer_portrait);
        this.repeatButtonPortrait = (Button) this.popupView.findViewById(R.id.repeat_btn_portrait);
        this.soundButtonPortrait = (Button) this.popupView.findViewById(R.id.sound_btn_portrait);
        this.seekBarPortrait = (SeekBar) this.popupView.findViewById(R.id.mplayer_seekbar_portrait);
        // Both bars run 0 to 100, a share of the duration rather than milliseconds.
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setProgress(0);
        this.seekBar.setMax(100);
        this.seekBarPortrait.setOnSeekBarChangeListener(this);
        this.seekBarPortrait.setProgress(0);
        this.seekBarPortrait.setMax(100);
        this.appButton = (Button) this.popupView.findViewById(R.id.app);
        // No video is set yet, so these first labels show whatever the view reports before
        // loading.
        long duration = this.videoView.getDuration();
        long position = this.videoView.getCurrentPosition();
        this.currentTimeText.setText("" + this.timeFormatter.formatTime(position));
        this.durationText.setText("" + this.timeFormatter.formatTime(duration));
        // Created here, before any tap can post it.
        this.hideControlsRunnable = new HideControlsRunnable(this);
        // A reopen restores what minimizePopup saved; playAudioInBackground is not set on this
        // path.
        if (resumeCode == 600) {
            this.currentIndex = savedIndex;
            this.subtitlesEnabled = savedSubtitlesEnabled;
            this.timedTextEnabled = savedTimedTextEnabled;
        } else {
            this.playAudioInBackground = adManager.isBackgroundPlayEnabled();
            this.subtitlesEnabled = adManager.isSubtitleEnabled();
            this.currentIndex = PlaylistState.position;
            // A minimize that was never reopened no longer counts, and its notification can
            // reopen nothing.
            resumeCode = 0;
            this.notificationManager.cancel(this.notificationId);
            this.timedTextEnabled = adManager.isTimedTextEnabled();
        }
        // The subtitle box is only made visible here; onPrepared decides for each item whether it
        // stays so.
        if (this.subtitlesEnabled) {
            this.subtitleView.setVisibility(View.VISIBLE);
        }
        updateRepeatIcon();
        this.fullscreenButton.setOnClickListener(this);
        this.forwardButton.setOnClickListener(this);
        this.backwardButton.setOnClickListener(this);
        this.repeatButton.setOnClickListener(this);
        this.subtitleButton.setOnClickListener(this);
        this.appButton.setOnClickListener(this);
        this.soundButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.minimizeButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.bottomLayoutPortrait.setOnClickListener(this);
        this.fullscreenButtonPortrait.setOnClickListener(this);
        this.playButtonPortrait.setOnClickListener(this);
        this.backwardButtonPortrait.setOnClickListener(this);
        this.forwardButtonPortrait.setOnClickListener(this);
        this.repeatButtonPortrait.setOnClickListener(this);
        this.soundButtonPortrait.setOnClickListener(this);
        // Error, completion and touch handling live in helper classes built with this service.
        this.videoView.setOnErrorListener(new VideoErrorListener(this));
        this.videoView.setOnCompletionListener(new VideoCompletionListener(this));
        this.popupView.setOnTouchListener(new VideoTouchListener(this));
        // If the window cannot be added, all three player slots in PlaylistState are marked
        // unavailable and the method returns normally.
        try {
            this.windowManager.addView(this.popupView, this.layoutParams);
        } catch (Exception e2) {
            PlaylistState.player1Available = false;
            PlaylistState.player2Available = false;
            PlaylistState.player3Available = false;
        }
    }

    /**
     * The monitor reports connectivity changes to ConnectivityCallback; onDestroy stops it.
     */
    public final void startMonitor() {
        this.monitor = new Monitor(this);
        this.monitor.setCallback(new ConnectivityCallback(this));
        this.monitor.start();
    }

    /**
     * Goes foreground with id 600 and a bare titled notification. From API 26 the channel is
     * created first, with its sound set to null so it stays silent. Below API 14 the service does
     * not go foreground.
     */
    public final void startForegroundNotification() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (sdk >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(this.channelId, "Video Popup PLayer(3)", 4);
                notificationChannel.setSound(null, new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
                this.notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(getApplicationContext(), this.channelId).setSmallIcon(R.drawable.notification).setContentTitle("Video Popup PLayer(3)").setChannelId(this.channelId).build();
                notification.flags |= 2;
                startForeground(600, notification);
                return;
            }
            Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.notification).setContentTitle("Video Popup PLayer(3)").build();
            notification.flags |= 2;
            startForeground(600, notification);
        }
    }

    /**
     * Builds the media notification that names currentPath's file, with a tap that opens
     * OpenVideoPlayer3 in a new task, and makes it the foreground notification under id. Returns
     * the same object it stores in notification. currentPath must be non-null, since File rejects
     * a null path with NullPointerException.
     */
    public Notification buildNotification(int id) {
        Intent intent = new Intent(this, OpenVideoPlayer3.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, intent, 0);
        File fileName = new File(currentPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps that channel's importance and sound
            // settings, so the one from startForegroundNotification carries on.
            NotificationChannel channel = new NotificationChannel(this.channelId, "Video Popup PLayer(1)", 4);
            this.notificationManager.createNotificationChannel(channel);
            channel.setSound(null, new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
            this.notification = new Notification.Builder(this, this.channelId).setContentTitle("Video Popup PLayer(3)").setContentText(fileName.getName()).setTicker("Notification!").setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).setChannelId(this.channelId).build();
        } else {
            this.notification = new Notification.Builder(this).setContentTitle("Video Popup PLayer(3)").setContentText(fileName.getName()).setTicker("Notification!").setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();
        }
        startForeground(id, this.notification);
        return this.notification;
    }

    /**
     * Posts the reopen notification under notificationId with notify, without making it
     * foreground. FLAG_UPDATE_CURRENT keeps one PendingIntent for that request code and replaces
     * its extras. Extra flag bits are OR-ed in after the build, and currentPath must be non-null
     * here too.
     */
    public Notification updateNotification(int id) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, this.notificationId, new Intent(this, OpenVideoPlayer3.class), PendingIntent.FLAG_UPDATE_CURRENT);
        File fileName = new File(currentPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.channelId, "Video Popup PLayer(1)", 4);
            channel.setSound(null, new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
            this.notificationManager.createNotificationChannel(channel);
            this.notification = new Notification.Builder(this, this.channelId).setContentTitle("Video Popup PLayer(3)").setContentText(fileName.getName()).setTicker("Notification!").setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).setChannelId(this.channelId).build();
        } else {
            this.notification = new Notification.Builder(this).setContentTitle("Video Popup PLayer(3)").setContentText(fileName.getName()).setTicker("Notification!").setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();
        }
        Notification notification = this.notification;
        notification.flags = notification.flags | 2 | 16;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(this.notificationId, this.notification);
        return this.notification;
    }

    /**
     * Plays the item at position as sound only from its start, updating currentUri, currentIndex
     * and currentPath first; reset returns the player to idle, as setDataSource requires. An
     * out-of-range position throws at the first line and is swallowed, so nothing changes. On
     * success the foreground notification names the new file; if the sound does not start, the
     * service stops as in resumeAudio.
     */
    public final void playBackgroundAudio(int position) {
        try {
            this.currentUri = this.playlist.get(position).getPath();
            this.currentIndex = position;
            currentPath = this.currentUri;
            try {
                this.audioPlayer.reset();
                this.audioPlayer.setDataSource(currentPath);
                this.audioPlayer.prepare();
                this.audioPlayer.start();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (SecurityException e3) {
                e3.printStackTrace();
            } catch (IllegalStateException e4) {
                e4.printStackTrace();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            if (this.audioPlayer.isPlaying()) {
                try {
                    if (this.muted) {
                        this.audioPlayer.setVolume(0.0f, 0.0f);
                    }
                } catch (Exception e) {
                }
                buildNotification(33);
            } else {
                backgroundAudioFailed = true;
                updateNotification(1);
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                instance = null;
                stopSelf();
            }
        } catch (Exception e6) {
        }
    }

    /**
     * Loads the item at position into the video view and starts it, resetting the seek bar, title
     * and play icon. An out-of-range position throws before any field is written and the exception
     * is swallowed, so the current item is left as it was.
     */
    public final void playVideoAt(int position) {
        try {
            this.currentUri = this.playlist.get(position).getPath();
            this.currentIndex = position;
            currentPath = this.currentUri;
            this.videoView.setVideoURI(Uri.parse(this.currentUri));
            this.seekBar.setProgress(0);
            this.seekBar.setMax(100);
            this.videoView.start();
            updateTitle();
            scheduleProgressUpdate();
            this.playButton.setBackgroundResource(R.drawable.pause_1);
            this.playButtonPortrait.setBackgroundResource(R.drawable.pause_1);
        } catch (Exception e) {
        }
    }

    /**
     * Rounds to the nearest pixel: 33 dp at density 1.5 is 49.5, and adding 0.5 gives 50.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Swaps the extension for .srt, so /videos/clip.mp4 gives /videos/clip.srt. Null or empty
     * input gives an empty string. A path with no dot makes substring throw
     * StringIndexOutOfBoundsException, since lastIndexOf returns -1.
     */
    public String subtitlePathFor(String videofilepath) {
        if (videofilepath == null) {
            return "";
        }
        if (videofilepath.length() < 1) {
            return "";
        }
        return videofilepath.substring(0, videofilepath.lastIndexOf(".")) + ".srt";
    }

    /**
     * Applies the mute state to mediaPlayer (0 or full, as 0.0 to 1.0 scalars), flipping the state
     * first when toggleMute was set. The device's music volume stays the user's.
     */
    public final void applyMute(MediaPlayer mediaPlayer) {
        // Example: muted with a toggle pending sets full volume, shows the volume icon and leaves
        // muted false.
        if (this.toggleMute) {
            this.toggleMute = false;
            if (this.muted) {
                this.soundButton.setBackgroundResource(R.drawable.volume_icon);
                this.soundButtonPortrait.setBackgroundResource(R.drawable.volume_icon);
                mediaPlayer.setVolume(1.0f, 1.0f);
                this.muted = false;
                return;
            }
            mediaPlayer.setVolume(0.0f, 0.0f);
            this.soundButton.setBackgroundResource(R.drawable.mute_blue_60);
            this.soundButtonPortrait.setBackgroundResource(R.drawable.mute_blue_60);
            this.muted = true;
        } else if (this.muted) {
            // With no toggle pending the state is reapplied as it is, which onPrepared relies on
            // to keep mute across items.
            mediaPlayer.setVolume(0.0f, 0.0f);
            this.soundButton.setBackgroundResource(R.drawable.mute_blue_60);
            this.soundButtonPortrait.setBackgroundResource(R.drawable.mute_blue_60);
        } else {
            this.soundButton.setBackgroundResource(R.drawable.volume_icon);
            this.soundButtonPortrait.setBackgroundResource(R.drawable.volume_icon);
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * The checked item turns selectedTrack, a player index, back into a list position. A service
     * has no activity window, so the dialog needs a system alert window type to be shown; from API
     * 26 that is the overlay type that the popup uses.
     */
    @SuppressLint("InlinedApi")
    public void showSubtitleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] items = new String[this.subtitleTracks.size()];
        this.subtitleTracks.toArray(items);
        // Checked-item example: selectedTrack 2 with two non-text tracks gives position 1.
        builder.setSingleChoiceItems(items, this.selectedTrack - (this.nonSubtitleTrackCount - 1), new Player3AudioTrackDialogListener(this));
        AlertDialog dialog = builder.create();
        // The window type must be set before show, or adding the dialog from a service fails.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Hides the bars and clears subtitles, then steps back one item. It jumps over one item marked
     * shouldSkip and wraps to the end. In playMode 2 (after an error's skip), currentIndex is
     * lowered once more first, and playMode is 1 again.
     * Example with 5 items: from 3, item 2 plays, or item 1 if 2 is skipped; from 0, item 4 plays,
     * or 3 if 4 is skipped.
     */
    public final void playPrevious() {
        this.bottomLayout.setVisibility(View.GONE);
        this.bottomLayoutPortrait.setVisibility(View.GONE);
        this.topLayout.setVisibility(View.GONE);
        SubtitleTextView subtitleTextView = this.subtitleView;
        if (subtitleTextView != null) {
            subtitleTextView.setText("");
            this.subtitleView.setVisibility(View.GONE);
            this.subtitleView.setPlayer(null);
        }
        // Example: at index 3 in playMode 2, the index drops to 2 first, so item 1 plays unless it
        // is skipped.
        if (this.playMode == 2) {
            this.currentIndex--;
            this.playMode = 1;
        }
        if (this.currentIndex > 0) {
            if (!this.playlist.get(this.currentIndex - 1).shouldSkip()) {
                playVideoAt(this.currentIndex - 1);
            } else if (this.currentIndex > 1) {
                playVideoAt(this.currentIndex - 2);
            } else {
                // From index 1 with item 0 skipped, it wraps to the last item without checking
                // that item's flag.
                playVideoAt(this.playlist.size() - 1);
            }
        } else if (this.playlist.get(this.playlist.size() - 1).shouldSkip()) {
            // Index 0, or -1 after the playMode step, wraps to the end. With a single item that is
            // skipped, size - 2 is -1 and playVideoAt swallows the exception.
            playVideoAt(this.playlist.size() - 2);
        } else {
            playVideoAt(this.playlist.size() - 1);
        }
    }

    @SuppressLint("NewApi")
    public void setupTimedText(MediaPlayer mp) {
        // Timed-text cues from the video's player go to TimedTextListener; the setter needs API
        // 16.
        mp.setOnTimedTextListener(new TimedTextListener(this));
    }

    public final void toggleSound() {
        // Needs infoPlayer to be set by a prepared item, since applyMute calls setVolume on what
        // it gets.
        this.toggleMute = true;
        applyMute(this.infoPlayer);
    }

    public final void openApp() {
        // Launches Splash as a launcher-style main intent. A service has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is required. Nothing happens when canOpenApp says no, and launch
        // failures are ignored.
        if (AppUtils.canOpenApp(getApplicationContext())) {
            try {
                Intent intent = new Intent(this, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Steps forward one item, jumps over one item marked shouldSkip and wraps to 0, or to 1 when
     * item 0 is skipped. Example with 5 items: from 4, item 0 plays; from 2 with item 3 skipped,
     * item 4 plays; from 3 with item 4 skipped, item 0 plays. It ends the error's extra step back
     * (playMode 1).
     */
    public final void playNext() {
        this.bottomLayout.setVisibility(View.GONE);
        this.bottomLayoutPortrait.setVisibility(View.GONE);
        this.topLayout.setVisibility(View.GONE);
        SubtitleTextView subtitleTextView = this.subtitleView;
        if (subtitleTextView != null) {
            subtitleTextView.setText("");
            this.subtitleView.setVisibility(View.GONE);
            this.subtitleView.setPlayer(null);
        }
        this.playMode = 1;
        // An index at or past the last item wraps to the front.
        if (this.currentIndex >= this.playlist.size() - 1) {
            playVideoAt(this.playlist.get(0).shouldSkip() ? 1 : 0);
        } else if (!this.playlist.get(this.currentIndex + 1).shouldSkip()) {
            playVideoAt(this.currentIndex + 1);
        } else if (this.currentIndex < this.playlist.size() - 2) {
            // The next item is skipped, so it jumps two when there is room; from the
            // second-to-last item it wraps instead.
            playVideoAt(this.currentIndex + 2);
        } else {
            playVideoAt(this.playlist.get(0).shouldSkip() ? 1 : 0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so no binder is returned.
        return null;
    }

    /**
     * Progress moves are ignored while dragging; the seek happens once, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Handles confirmed single taps, which the detector reports only after ruling out a double
     * tap.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        private TapListener() {
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Restarts the five-second hide timer on each tap, so the bars vanish 5 s after the
            // last tap; the timer is posted even when the tap hides them.
            VideoPlayer3.this.controlsHandler.removeCallbacks(VideoPlayer3.this.hideControlsRunnable);
            VideoPlayer3.this.controlsHandler.postDelayed(VideoPlayer3.this.hideControlsRunnable, 5000L);
            VideoPlayer3.this.toggleControls();
            return true;
        }
    }

    /**
     * Pinch-resizes the window. Sizes are truncated to whole pixels on every event, so a run of
     * small factors drifts down slightly. Example: 400 by 225 with factor 1.1 becomes 440 by 247.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            VideoPlayer3.this.pinchWidth = (int) (VideoPlayer3.this.pinchWidth * detector.getScaleFactor());
            VideoPlayer3.this.pinchHeight = (int) (VideoPlayer3.this.pinchHeight * detector.getScaleFactor());
            VideoPlayer3.this.bottomLayout.setVisibility(View.GONE);
            VideoPlayer3.this.bottomLayoutPortrait.setVisibility(View.GONE);
            VideoPlayer3.this.topLayout.setVisibility(View.GONE);
            if (VideoPlayer3.this.videoHeight > VideoPlayer3.this.videoWidth) {
                // The new size is applied only while it is wider than the default portrait width
                // and shorter than screenWidth, the landscape long side. The pinch values keep
                // scaling outside those bounds, so the window follows again once they come back
                // inside.
                if (VideoPlayer3.this.pinchWidth > VideoPlayer3.this.dpToPx(AppUtils.portraitPopupWidth) && VideoPlayer3.this.pinchHeight < VideoPlayer3.this.screenWidth) {
                    VideoPlayer3.this.layoutParams.width = VideoPlayer3.this.pinchWidth;
                    VideoPlayer3.this.layoutParams.height = VideoPlayer3.this.pinchHeight;
                    VideoPlayer3.this.videoView.setSurfaceSize(VideoPlayer3.this.layoutParams.width, VideoPlayer3.this.layoutParams.height);
                    // The frame is resized to match the window.
                    VideoPlayer3.this.videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(VideoPlayer3.this.layoutParams.width, VideoPlayer3.this.layoutParams.height));
                    VideoPlayer3.this.videoFrame.requestLayout();
                    VideoPlayer3.this.videoFrame.invalidate();
                    VideoPlayer3.this.windowManager.updateViewLayout(VideoPlayer3.this.popupView, VideoPlayer3.this.layoutParams);
                }
            } else if (VideoPlayer3.this.pinchWidth > VideoPlayer3.this.dpToPx(AppUtils.landscapePopupWidth) && VideoPlayer3.this.pinchHeight < VideoPlayer3.this.screenWidth) {
                VideoPlayer3.this.layoutParams.width = VideoPlayer3.this.pinchWidth;
                VideoPlayer3.this.layoutParams.height = VideoPlayer3.this.pinchHeight;
                VideoPlayer3.this.videoView.setSurfaceSize(VideoPlayer3.this.layoutParams.width, VideoPlayer3.this.layoutParams.height);
                VideoPlayer3.this.videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(VideoPlayer3.this.layoutParams.width, VideoPlayer3.this.layoutParams.height));
                VideoPlayer3.this.videoFrame.requestLayout();
                VideoPlayer3.this.videoFrame.invalidate();
                VideoPlayer3.this.windowManager.updateViewLayout(VideoPlayer3.this.popupView, VideoPlayer3.this.layoutParams);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Hides the bars and seeds the pinch size from the video view's current size.
            VideoPlayer3.this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            VideoPlayer3.this.bottomLayout.setVisibility(View.GONE);
            VideoPlayer3.this.bottomLayoutPortrait.setVisibility(View.GONE);
            VideoPlayer3.this.topLayout.setVisibility(View.GONE);
            VideoPlayer3.this.pinchWidth = VideoPlayer3.this.videoView.getWidth();
            VideoPlayer3.this.pinchHeight = VideoPlayer3.this.videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Runs for each item once its player is ready: it remembers the player, sets up subtitles,
     * measures the video and sizes the window, then reapplies mute and shows the top bar.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        public PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer vodPlayer) {
            // The video's own player, which the sound button mutes and unmutes.
            VideoPlayer3.this.infoPlayer = vodPlayer;
            // Timed text is wired on every prepared player while it is switched on.
            if (VideoPlayer3.this.timedTextEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                VideoPlayer3.this.setupTimedText(vodPlayer);
            }
            if (VideoPlayer3.this.subtitlesEnabled) {
                String path = VideoPlayer3.currentPath;
                if (path != null) {
                    // The .srt must sit beside the video with the same base name. Without it the
                    // box is emptied and hidden, but the view still gets the player, with a null
                    // path.
                    if (AppUtils.fileExists(VideoPlayer3.this.subtitlePathFor(path))) {
                        VideoPlayer3.this.subtitleView.setVisibility(View.VISIBLE);
                        VideoPlayer3.this.subtitleView.setPlayer(vodPlayer);
                        VideoPlayer3.this.subtitleView.checkMimeType(VideoPlayer3.this.subtitlePathFor(VideoPlayer3.currentPath), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    } else {
                        VideoPlayer3.this.subtitleView.setText("");
                        VideoPlayer3.this.subtitleView.setVisibility(View.GONE);
                        VideoPlayer3.this.subtitleView.setPlayer(vodPlayer);
                        VideoPlayer3.this.subtitleView.checkMimeType(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    }
                }
            }
            VideoPlayer3.this.videoHeight = vodPlayer.getVideoHeight();
            VideoPlayer3.this.videoWidth = vodPlayer.getVideoWidth();
            // Float division, so a 1280 by 640 video gives 2.0.
            VideoPlayer3.this.aspectRatio = ((float) VideoPlayer3.this.videoWidth) / VideoPlayer3.this.videoHeight;
            // Fullscreen persists across items and is sized as in enterFullscreen.
            if (VideoPlayer3.this.fullscreen) {
                VideoPlayer3.this.layoutParams.x = 0;
                VideoPlayer3.this.layoutParams.y = 0;
                VideoPlayer3.this.layoutParams.gravity = Gravity.CENTER;
                VideoPlayer3.this.layoutParams.height = VideoPlayer3.this.screenHeight;
                VideoPlayer3.this.layoutParams.width = (int) (VideoPlayer3.this.layoutParams.height * VideoPlayer3.this.aspectRatio);
                if (VideoPlayer3.this.layoutParams.width > VideoPlayer3.this.screenWidth) {
                    VideoPlayer3.this.layoutParams.width = VideoPlayer3.this.screenWidth;
                    VideoPlayer3.this.layoutParams.height = (int) (VideoPlayer3.this.layoutParams.width / VideoPlayer3.this.aspectRatio);
                }
                VideoPlayer3.this.videoView.setSurfaceSize(VideoPlayer3.this.layoutParams.width, VideoPlayer3.this.layoutParams.height);
                VideoPlayer3.this.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
                VideoPlayer3.this.fullscreenButtonPortrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
                VideoPlayer3.this.windowManager.updateViewLayout(VideoPlayer3.this.popupView, VideoPlayer3.this.layoutParams);
            } else if (VideoPlayer3.this.videoHeight > VideoPlayer3.this.videoWidth) {
                // A portrait video gets the portrait default width and the portrait bottom bar;
                // any other video gets the landscape width and bar. Example: 400 px at a ratio of
                // 0.5, a 720 by 1440 video, gives 800 high.
                VideoPlayer3.this.layoutParams.width = VideoPlayer3.this.dpToPx(AppUtils.portraitPopupWidth);
                VideoPlayer3.this.layoutParams.height = (int) (VideoPlayer3.this.layoutParams.width / VideoPlayer3.this.aspectRatio);
                VideoPlayer3.this.videoView.setSurfaceSize(VideoPlayer3.this.layoutParams.width, VideoPlayer3.this.layoutParams.height);
                VideoPlayer3.this.windowManager.updateViewLayout(VideoPlayer3.this.popupView, VideoPlayer3.this.layoutParams);
                VideoPlayer3.this.bottomLayout.setVisibility(View.GONE);
                VideoPlayer3.this.bottomLayoutPortrait.setVisibility(View.VISIBLE);
            } else {
                VideoPlayer3.this.layoutParams.width = VideoPlayer3.this.dpToPx(AppUtils.landscapePopupWidth);
                VideoPlayer3.this.layoutParams.height = (int) (VideoPlayer3.this.layoutParams.width / VideoPlayer3.this.aspectRatio);
                VideoPlayer3.this.videoView.setSurfaceSize(VideoPlayer3.this.layoutParams.width, VideoPlayer3.this.layoutParams.height);
                VideoPlayer3.this.windowManager.updateViewLayout(VideoPlayer3.this.popupView, VideoPlayer3.this.layoutParams);
                VideoPlayer3.this.bottomLayoutPortrait.setVisibility(View.GONE);
                VideoPlayer3.this.bottomLayout.setVisibility(View.VISIBLE);
            }
            // Reapplies the mute state to the new player.
            VideoPlayer3.this.applyMute(vodPlayer);
            VideoPlayer3.this.topLayout.setVisibility(View.VISIBLE);
        }
    }
}

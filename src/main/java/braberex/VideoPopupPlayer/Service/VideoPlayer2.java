/*
 * Runs a floating video player as an Android service: it inflates a layout into a system overlay
 * window, plays items from the shared PlaylistState list in a VodView, and drives the buttons,
 * pinch scaling, tap-to-show controls, subtitles and mute. onCreate builds the notification,
 * window parameters, views, monitor and call listener, and onStartCommand then loads the item at
 * curIndex and starts it. Static fields such as curPos, savedIndex, restoreState, the saved
 * subtitle flags and curRepeatMode outlive one instance of the service. minimizepopup writes them
 * with restoreState 300, and createPopupView reads them back when restoreState is 400. Minimizing
 * either hands the sound to a background MediaPlayer, in auto play, or posts a reopen notification
 * and stops the service. Static get and set pairs let the Player2 helper classes reach this
 * instance's fields.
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

import braberex.VideoPopupPlayer.Activity.OpenVideoPlayer2;
import braberex.VideoPopupPlayer.Activity.Splash;
import braberex.VideoPopupPlayer.Other.SubtitleTextView;
import braberex.VideoPopupPlayer.Other.VodView;
import braberex.VideoPopupPlayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.ControlsHelper;
import unnamed.Monitor;
import unnamed.Player2AudioTrackDialogListener;
import unnamed.Player2CompletionListener;
import unnamed.Player2ControlsHider;
import unnamed.Player2DragListener;
import unnamed.Player2ErrorListener;
import unnamed.Player2PhoneStateListener;
import unnamed.Player2PlaybackCallback;
import unnamed.Player2ProgressUpdater;
import unnamed.Player2SubtitleListener;
import unnamed.Player3CompletionListener;
import unnamed.PlaylistItem;
import unnamed.PlaylistState;
import unnamed.TimeFormatter;

/**
 * The service is the click listener for every popup button, the change listener for both seek bars
 * and the video view's info listener, so each of those callbacks arrives here.
 */
@SuppressLint("WrongConstant")
public class VideoPlayer2 extends Service implements
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener, View.OnClickListener {

    /**
     * Points to the running popup; onCreate sets it, and it is cleared before each stopSelf call
     * in this class.
     */
    public static Context instance;

    /**
     * Landscape-bar buttons; each action also exists in the portrait bar, and the handlers update
     * both sets so whichever bar is visible shows the same state.
     */
    public Button fullscreenButton, appButton, minimizeButton, backwardButton,
            forwardButton, playButton, repeatButton, soundButton;
    public Button fullscreenButtonPortrait, backwardButtonPortrait,
            forwardButtonPortrait, playButtonPortrait, repeatButtonPortrait,
            soundButtonPortrait;
    /**
     * bottomLayout is the control bar for wider-than-tall videos, bottomLayoutPortrait the one for
     * taller-than-wide videos, and upLayout the top bar.
     */
    public RelativeLayout bottomLayout, upLayout, bottomLayoutPortrait;
    public Button subtitleButton, crossButton;
    public SubtitleTextView subtitleView;
    public TextView subtitleText;
    public WindowManager wm;
    public View popView;
    public VodView mVideoView;
    public RelativeLayout videoFrame;
    public WindowManager.LayoutParams params;
    public SeekBar seek, seekPortrait;
    public TextView currentPosition, maxPosition, mVideoTitleTxt;
    public TimeFormatter timeFormatter;

    /**
     * External subtitles come from a .srt file beside the video and are drawn by subtitleView;
     * embedded ones are timed-text tracks found in onInfo.
     */
    public boolean externalSubtitleSupport = false;
    public boolean embeddedSubtitleSupport = false;

    /**
     * Filled from the prepared player; aspectRatio is width divided by height and sizes every
     * later window change.
     */
    public int videoHeight, videoWidth;
    public float aspectRatio;
    public boolean fullScreen = false;
    public Notification mNotification;
    public NotificationManager mNotificationManager;

    /**
     * Used both as the id of the reopen notification and as its PendingIntent request code;
     * createPopupView cancels it on a fresh start.
     */
    public int notificationId = 2;
    public String CHANNEL_ID = "my_channel_02";

    public static AdManager settings;
    public Runnable hideControlsTask;
    /**
     * The sound button sets mutePending so the next toggleMute flips muteState; with it false,
     * toggleMute only reapplies the current state to a new player.
     */
    public boolean mutePending = false;
    public boolean muteState;
    public Handler handler = new Handler();
    public String videoPath = "";

    /**
     * Shared with the next instance: minimizepopup sets restoreState to 300, a value of 400 makes
     * createPopupView and onStartCommand restore, and both reset it to 0.
     */
    public static int savedIndex;
    public static int restoreState;
    /**
     * Set true when the background player could not start, false when it could.
     */
    public static Boolean audioNotSupported = false;

    public GestureDetector scrollDetector;
    /**
     * Runs hideControlsTask five seconds after a confirmed tap; cleared on minimize and close.
     */
    public Handler scrollHandler = new Handler();
    /**
     * In portrait the display's width and height are swapped when stored, so both fields hold the
     * landscape-orientation size of the screen.
     */
    public int screenHeight;
    public int screenWidth;
    public ControlsHelper controlsHelper;
    public ScaleGestureDetector scaleDetector;
    /**
     * Pinch size of the video surface, seeded in onScaleBegin and scaled in onScale; the static
     * setters let the helper classes change it too.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    public Monitor monitor;
    public Player2PhoneStateListener callListener;


    /**
     * Entries shown by the subtitle dialog, rebuilt in onInfo.
     */
    public ArrayList<String> subtitleTrackLabels = new ArrayList<String>();
    // Number of other tracks (audio, video, metadata) counted before the subtitle tracks
    public int subtitleTrackIndexOffset = 0;

    public String subtitleFilePath = "";
    public int chosenTrack = 0; // It's selected track to play. 0 = no-track

    /**
     * Copies of the two subtitle flags saved by minimizepopup for the next instance.
     */
    public static boolean savedExternalSubStatus;
    public static boolean savedEmbeddedSubStatus;

    //Check if user request for auto play
    public boolean isAutoPlay = false;

    //Playlist Panel
    public ArrayList<PlaylistItem> playlistItems;
    /**
     * Position of the playing item in playlistItems, changed by playVideoAt, playAudioAt and the
     * static setter.
     */
    public int curIndex = 0;
    public int curPlayOrder = 1;
    public int playerMode = 1;
    /**
     * minimizeScreen clears playing when thread is set and still alive.
     */
    public Thread thread;
    public Boolean playing = true;
    /**
     * Static so the path and position can pass between the popup's video view and the background
     * MediaPlayer across instances.
     */
    public static String currentVideoPath;
    public static int curPos;

    public boolean isMinimized = false;

    public boolean isPlayingAudio = false;
    /**
     * Background audio player: created in onCreate, replaced in resumePlayback, reset for each
     * track in playAudioAt and released in onDestroy.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Repeat mode shared by all instances; adjustRepeatButton draws an icon for 0, 1 and 2.
     */
    public static int curRepeatMode = 1;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {

        // Each landscape button and its portrait twin share a case, so both bars act alike.
        switch (v.getId()) {
            case R.id.minimize:
                minimizepopup();
                break;
            case R.id.repeat_btn:
            case R.id.repeat_btn_portrait:
                nextRepeatMode();
                adjustRepeatButton();
                break;
            case R.id.play_btn:
            case R.id.play_btn_portrait:
                handlePlayPause();
                break;
            case R.id.sound_btn:
            case R.id.sound_btn_portrait:
                setMute();
                break;
            case R.id.forword_btn:
            case R.id.forword_btn_portrait:
                playNextInPlaylist();
                break;
            case R.id.backword_btn:
            case R.id.backword_btn_portrait:
                playPrevInPlaylist();
                break;
            case R.id.fullscreenplayer:
            case R.id.fullscreenplayer_portrait:
                expandPopupFullscreen();
                break;
            case R.id.cross:
                stopExpandedPlayer2();
                break;
            case R.id.subtitle_btn:
                showSubtitleListDialog();
                break;
            case R.id.app:
                startActivityInstance();
                break;
            default:
                break;
        }
    }

    /**
     * Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK; the launcher
     * action and category open Splash the way the home screen would. Nothing happens when
     * AppUtils.canOpenApp says no, and any start failure is ignored.
     */
    public final void startActivityInstance() {
        if (AppUtils.canOpenApp(getApplicationContext())) {
            try {
                Intent intent = new Intent(VideoPlayer2.this, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } catch (Exception e) {

            }

        }

    }

    /**
     * Closes the popup for good: the progress and hide runnables are removed first so no queued
     * task touches the views after the window goes away. The shared PlaylistState is updated, the
     * window removed and the service stopped; an exception at any step skips the steps after it.
     */
    public final void stopExpandedPlayer2() {
        handler.removeCallbacks(progressUpdater);
        scrollHandler.removeCallbacks(hideControlsTask);
        try {

            if (fullScreen) {

            }
            // Detaching the player stops subtitleView from reading a player that is about to go
            // away.
            if (subtitleView != null) {
                subtitleView.setPlayer(null);
            }

            PlaylistState.fromList = true;
            currentVideoPath = null;
            PlaylistState.playerState = 4;
            PlaylistState.playerCount--;
            wm.removeView(popView);
            instance = null;
            stopSelf();
        } catch (Exception ignored) {

        }

    }

    /**
     * Toggles full screen: when already full screen it defers to minimizeScreen, otherwise it fits
     * the window to the screen height and narrows it if it gets too wide. Example: screenHeight
     * 1080, screenWidth 1920 and aspect 2.4 give width 2592, which is more than 1920, so the width
     * becomes 1920 and the height 800.
     */
    public final void expandPopupFullscreen() {

        if (fullScreen) {
            minimizeScreen();
        } else {

            fullScreen = true;
            videoFrame
                    .setBackgroundResource(R.color.popup_background_transparent);
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            params.height = screenHeight;
            params.width = (int) (params.height * aspectRatio);
            // Asks for landscape orientation while this overlay window is shown.
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (params.width > screenWidth) {
                params.width = screenWidth;
                params.height = (int) (params.width / aspectRatio);
            }
            fullscreenButton
                    .setBackgroundResource(R.drawable.screen_zoomin_popup);
            fullscreenButtonPortrait
                    .setBackgroundResource(R.drawable.screen_zoomin_popup);
            // The window layout is updated before the surface size, so the video fills the new
            // window.
            wm.updateViewLayout(popView, params);
            mVideoView.setSurfaceSize(params.width, params.height);
            // Every button is made clickable and fully opaque again, undoing any earlier dimming.
            fullscreenButton.setClickable(true);
            appButton.setClickable(true);
            minimizeButton.setClickable(true);
            backwardButton.setClickable(true);
            forwardButton.setClickable(true);
            playButton.setClickable(true);
            repeatButton.setClickable(true);
            soundButton.setClickable(true);
            crossButton.setClickable(true);

            fullscreenButton.setAlpha(1);
            appButton.setAlpha(1);
            minimizeButton.setAlpha(1);
            backwardButton.setAlpha(1);
            forwardButton.setAlpha(1);
            playButton.setAlpha(1);
            repeatButton.setAlpha(1);
            soundButton.setAlpha(1);
            crossButton.setAlpha(1);

            fullscreenButtonPortrait.setClickable(true);
            backwardButtonPortrait.setClickable(true);
            forwardButtonPortrait.setClickable(true);
            playButtonPortrait.setClickable(true);
            repeatButtonPortrait.setClickable(true);
            soundButtonPortrait.setClickable(true);

            fullscreenButtonPortrait.setAlpha(1);
            backwardButtonPortrait.setAlpha(1);
            forwardButtonPortrait.setAlpha(1);
            playButtonPortrait.setAlpha(1);
            repeatButtonPortrait.setAlpha(1);

        }

    }

    /**
     * Steps back one item, passing over at most one disabled item. With 5 items: from index 0,
     * with the last item disabled, index 3 plays; from index 1, with item 0 disabled, index 4
     * plays; from index 3, with item 2 disabled, index 1 plays.
     */
    public final void playPrevInPlaylist() {
        // The controls are hidden and the subtitle view emptied and detached before switching, so
        // nothing from the old video stays on screen.
        bottomLayout.setVisibility(View.GONE);
        bottomLayoutPortrait.setVisibility(View.GONE);
        upLayout.setVisibility(View.GONE);
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }
        // In play order 2 (after an error's skip), curIndex is stepped back once before the normal
        // previous-item rules apply, and the order is 1 again.
        if (curPlayOrder == 2) {
            curIndex--;
            curPlayOrder = 1;
        }

        if (curIndex > 0) {//if current value isn't first.
            if (!playlistItems.get(curIndex - 1).shouldSkip()) {//if previous value isn't disabled
                playVideoAt(curIndex - 1);
            } else if (curIndex > 1) {//if previous value is disabled
                playVideoAt(curIndex - 2);//play value before previous.
            } else {//if current value was equal to first value.
                playVideoAt(playlistItems.size() - 1);//play the last value.
            }
        } else if (playlistItems.get(playlistItems.size() - 1).shouldSkip()) {
            playVideoAt(playlistItems.size() - 2);
        } else {
            playVideoAt(playlistItems.size() - 1);
        }
    }

    /**
     * Steps forward one item with the same cleanup as playPrevInPlaylist. Example with 4 items:
     * from index 1, with item 2 disabled, index 3 plays; from index 2, with item 3 disabled,
     * playback wraps to 0.
     */
    public final void playNextInPlaylist() {
        bottomLayout.setVisibility(View.GONE);
        bottomLayoutPortrait.setVisibility(View.GONE);
        upLayout.setVisibility(View.GONE);
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }
        // From the last item playback wraps to 0, or to 1 past a disabled item 0. A single
        // disabled next item is skipped; if that disabled item is the last one, playback wraps to
        // the start. Next ends the error's extra step back.
        curPlayOrder = 1;
        if (curIndex >= playlistItems.size() - 1) {
            playVideoAt(playlistItems.get(0).shouldSkip() ? 1 : 0);
        } else if (!playlistItems.get(curIndex + 1).shouldSkip()) {
            playVideoAt(curIndex + 1);
        } else if (curIndex < (playlistItems.size() - 2)) {
            playVideoAt(curIndex + 2);
        } else {
            playVideoAt(playlistItems.get(0).shouldSkip() ? 1 : 0);
        }
    }

    /**
     * Leaves the popup but keeps the place: the position, index and subtitle flags go into the
     * statics with restoreState 300 before the window is removed, so a later instance can pick
     * them up.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public final void minimizepopup() {
        scrollHandler.removeCallbacks(hideControlsTask);
        try {
            if (fullScreen) {

            }
            // Read before the window is removed; resumePlayback seeks the background player to
            // this position.
            curPos = mVideoView.getCurrentPosition();

            restoreState = 300;
            savedIndex = curIndex;

            savedExternalSubStatus = externalSubtitleSupport;
            savedEmbeddedSubStatus = embeddedSubtitleSupport;

            if (subtitleView != null) {
                subtitleView.setPlayer(null);
            }

            // Auto play: remove the popup and continue with the audio player
            if (isAutoPlay) {
                // The service stays alive on this path, because resumePlayback keeps playing the
                // sound in it.
                wm.removeView(popView);
                resumePlayback();
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.minimize, Toast.LENGTH_LONG).show();

                // The notification's tap opens OpenVideoPlayer2, which can bring the popup back.
                showNotification(1);

                wm.removeView(popView);

                instance = null;
                stopSelf();
            }

        } catch (Exception e) {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void resumePlayback() {
        // The player of onCreate or of the last minimize is released and replaced.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            // Prepare failures are only logged, and seekTo and start are passed over.
            mediaPlayer.setDataSource(currentVideoPath);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(curPos);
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

        // A player that plays keeps this service running as a foreground audio player with a
        // completion listener. One that doesn't falls through, marks audioNotSupported, posts the
        // notification and stops the service.
        if (mediaPlayer.isPlaying()) {
            try {
                if (muteState) {
                    mediaPlayer.setVolume(0f, 0f);
                }
                // A video that was paused leaves the background sound paused right after it
                // starts, so minimizing doesn't change play or pause.
                if (!mVideoView.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
            }
                audioNotSupported = false;
                // Id 22 moves the service's foreground notification to one that names the current
                // file.
                createForegroundNotification(22);
                Toast.makeText(getApplicationContext(),
                        R.string.minimize, Toast.LENGTH_LONG).show();
                // Player3CompletionListener takes over what happens when the background track
                // ends.
                mediaPlayer.setOnCompletionListener(new Player3CompletionListener(this));
                return;
        }
        audioNotSupported = true;
        showNotification(1);
        Toast.makeText(getApplicationContext(), R.string.NotSupportedAudio, Toast.LENGTH_LONG).show();
        instance = null;
        stopSelf();
    }

    /**
     * The icon shows the action the next tap will do: the play icon while paused, the pause icon
     * while playing.
     */
    public final void handlePlayPause() {
        if (mVideoView.isPlaying()) {
            playButton.setBackgroundResource(R.drawable.play_1);
            playButtonPortrait.setBackgroundResource(R.drawable.play_1);
            mVideoView.pause();
        } else {
            playButton.setBackgroundResource(R.drawable.pause_1);
            playButtonPortrait.setBackgroundResource(R.drawable.pause_1);
            mVideoView.start();
        }
    }

    /**
     * Any mode other than 0, 1 and 2 leaves both icons as they were.
     */
    public final void adjustRepeatButton() {
        if (curRepeatMode == 0) {
            repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
            repeatButtonPortrait
                    .setBackgroundResource(R.drawable.popup_pause_one);
        } else if (curRepeatMode == 1) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
            repeatButtonPortrait
                    .setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (curRepeatMode == 2) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
            repeatButtonPortrait
                    .setBackgroundResource(R.drawable.popup_reapeat_list);
        }

    }

    /**
     * Mutes through trackMediaPlayer, the player of the current video; it stays null until
     * onPrepared or onInfo sets it.
     */
    public final void setMute() {

        mutePending = true;
        toggleMute(trackMediaPlayer);
    }

    /**
     * Cycles 0 to 1, 1 to 2 and 2 back to 1, so this method never returns to mode 0 once it has
     * left it.
     */
    public final void nextRepeatMode() {
        if (curRepeatMode == 0) {
            curRepeatMode = 1;
            Toast.makeText(this, "Repeat current Video",
                    Toast.LENGTH_SHORT).show();
        } else if (curRepeatMode == 1) {
            curRepeatMode = 2;
            Toast.makeText(this, "Repeat All", Toast.LENGTH_SHORT).show();
        } else if (curRepeatMode == 2) {
            curRepeatMode = 1;
            Toast.makeText(this, "Repeat", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate() {
        super.onCreate();

        Log.e("hello", "VideoPlayer2");
        mediaPlayer = new MediaPlayer();

        playlistItems = PlaylistState.videos;

        currentVideoPath = videoPath;
        timeFormatter = new TimeFormatter();
        // instance and settings are statics, so they point at the newest popup.
        instance = this;

        settings = AdManager.getInstance(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startForegroundNotification();
        WindowManager displayWindowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // Same sizes in both orientations once swapped; expandPopupFullscreen and the pinch limits
        // use them.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = displayWindowManager.getDefaultDisplay().getWidth();
            screenHeight = displayWindowManager.getDefaultDisplay().getHeight();
        } else {
            screenHeight = displayWindowManager.getDefaultDisplay().getWidth();
            screenWidth = displayWindowManager.getDefaultDisplay().getHeight();

        }

        controlsHelper = new ControlsHelper(this);

        scrollDetector = new GestureDetector(this, new GestureListener());
        // Android O and later only let apps draw overlays with TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // A setting picks FLAG_LAYOUT_IN_SCREEN or FLAG_LAYOUT_NO_LIMITS. Both add
        // FLAG_NOT_FOCUSABLE, so keys and focus stay with the app underneath the popup.
        if (settings.isLayoutInScreen()) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }

        params.gravity = Gravity.CENTER;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        createPopupView();

        startMonitor();

        // listen for incoming calls
        listenPhoneState();
        mVideoView.setOnPreparedListener(new PreparedListener());
        // VideoView's setOnInfoListener only exists from API 17, so older systems never reach
        // onInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) mVideoView.setOnInfoListener(this);
    }

    /**
     * The monitor reports through Player2PlaybackCallback and is stopped in onDestroy.
     */
    public final void startMonitor() {
        monitor = new Monitor(this);
        monitor.setCallback(new Player2PlaybackCallback(this));
        monitor.start();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Inflates the popup, finds every view and wires the listeners; the seek bars use a 0 to 100
     * scale that timeFormatter turns into a time. When restoreState is 400 it restores the saved
     * index and subtitle flags, otherwise it reads them from settings and PlaylistState. The
     * window is added last.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void createPopupView() {
        final LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        popView = layoutInflater.inflate(R.layout.pop_xml, null);

        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        mVideoView = (VodView) popView.findViewById(R.id.videoView);
        seek = (SeekBar) popView.findViewById(R.id.mplayer_seekbar);
        currentPosition = (TextView) popView.findViewById(R.id.mplayer_curpos);
        maxPosition = (TextView) popView.findViewById(R.id.mplayer_maxpos);
        repeatButton = (Button) popView.findViewById(R.id.repeat_btn);

        soundButton = (Button) popView.findViewById(R.id.sound_btn);

        playButton = (Button) popView.findViewById(R.id.play_btn);
        bottomLayout = (RelativeLayout) popView
                .findViewById(R.id.bottom_layout);
        upLayout = (RelativeLayout) popView.findViewById(R.id.up_layout);
        mVideoTitleTxt = (TextView) popView.findViewById(R.id.videoname);
        mVideoTitleTxt.setSelected(true);

        forwardButton = (Button) popView.findViewById(R.id.forword_btn);
        backwardButton = (Button) popView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) popView.findViewById(R.id.video_frame);

        subtitleView = (SubtitleTextView) popView.findViewById(R.id.subs_box);
        subtitleText = (TextView) popView.findViewById(R.id.SubtitleTextView);

        subtitleButton = (Button) popView.findViewById(R.id.subtitle_btn);

        fullscreenButton = (Button) popView.findViewById(R.id.fullscreenplayer);
        appButton = (Button) popView.findViewById(R.id.app);
        minimizeButton = (Button) popView.findViewById(R.id.minimize);
        crossButton = (Button) popView.findViewById(R.id.cross);
        bottomLayoutPortrait = (RelativeLayout) popView
                .findViewById(R.id.bottom_layout_portrait);
        playButtonPortrait = (Button) popView.findViewById(R.id.play_btn_portrait);
        backwardButtonPortrait = (Button) popView
                .findViewById(R.id.backword_btn_portrait);
        forwardButtonPortrait = (Button) popView
                .findViewById(R.id.forword_btn_portrait);
        fullscreenButtonPortrait = (Button) popView
                .findViewById(R.id.fullscreenplayer_portrait);
        repeatButtonPortrait = (Button) popView
                .findViewById(R.id.repeat_btn_portrait);
        soundButtonPortrait = (Button) popView
                .findViewById(R.id.sound_btn_portrait);
        seekPortrait = (SeekBar) popView.findViewById(R.id.mplayer_seekbar_portrait);
        seek.setOnSeekBarChangeListener(this);
        seek.setProgress(0);
        seek.setMax(100);
        seekPortrait.setOnSeekBarChangeListener(this);
        seekPortrait.setProgress(0);
        seekPortrait.setMax(100);
        // No video is set yet at this point, so these are starting labels; the progress updater
        // replaces them.
        long time = mVideoView.getDuration();
        long pos = mVideoView.getCurrentPosition();
        currentPosition.setText("" + timeFormatter.formatTime(pos));
        maxPosition.setText("" + timeFormatter.formatTime(time));


        // One hide task for this popup; every tap reposts this same object.
        hideControlsTask = new Player2ControlsHider(this);

        // Restore the saved playlist and subtitle state when requested
        if (restoreState == 400) {
            curIndex = savedIndex;
            externalSubtitleSupport = savedExternalSubStatus;
            embeddedSubtitleSupport = savedEmbeddedSubStatus;
        } else {
            isAutoPlay = settings.isBackgroundPlayEnabled();
            externalSubtitleSupport = settings.isSubtitleEnabled();
            curIndex = PlaylistState.position;
            // A minimize that was never reopened no longer counts, and its notification can
            // reopen nothing.
            restoreState = 0;
            mNotificationManager.cancel(notificationId);
            embeddedSubtitleSupport = settings.isTimedTextEnabled();
        }


        // The subtitle view is shown up front only for .srt files; embedded tracks show up once
        // onInfo finds them.
        if (externalSubtitleSupport) {
            subtitleView.setVisibility(View.VISIBLE);
        } else if (embeddedSubtitleSupport) {

        }
        adjustRepeatButton();
        fullscreenButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        appButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        minimizeButton.setOnClickListener(this);
        crossButton.setOnClickListener(this);
        bottomLayoutPortrait.setOnClickListener(this);

        fullscreenButtonPortrait.setOnClickListener(this);
        playButtonPortrait.setOnClickListener(this);
        backwardButtonPortrait.setOnClickListener(this);
        forwardButtonPortrait.setOnClickListener(this);
        repeatButtonPortrait.setOnClickListener(this);
        soundButtonPortrait.setOnClickListener(this);


        mVideoView.setOnErrorListener(new Player2ErrorListener(this));
        mVideoView.setOnCompletionListener(new Player2CompletionListener(this));


        // Touches on the whole popup go to Player2DragListener.
        popView.setOnTouchListener(new Player2DragListener(this));

        try {

            // A failed addView is reported through PlaylistState flags instead of an exception.
            wm.addView(popView, params);
        } catch (Exception e) {
            PlaylistState.popupShown = false;
            PlaylistState.fromList = false;
            PlaylistState.popupFailed = true;


        }
    }

    /**
     * Builds the .srt path beside a video by swapping the text after the last dot. Example:
     * "/movies/a.b/film.mp4" gives "/movies/a.b/film.srt"; a path without a dot gets ".srt"
     * appended, and null or empty input gives "".
     */
    public String getSubtitlePath(String movPath) {

        if (movPath == null) {
            return "";
        }

        String fileName = "";

        if (movPath.length() < 1) {
            return "";
        }
        int dot = movPath.lastIndexOf(".");
        fileName = dot >= 0 ? movPath.substring(0, dot) : movPath;

        fileName += ".srt";
        return fileName;
    }

    /**
     * Call-state changes go to Player2PhoneStateListener; a device without a telephony service
     * skips the registration.
     */
    public final void listenPhoneState() {
        callListener = new Player2PhoneStateListener(this);
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null)
            telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    /**
     * Pinch zoom for the windowed popup, also hiding the controls while the fingers move.
     */
    private class ScaleListener implements
            ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector sgd) {
            // The int fields take the float product truncated each step; example 400 scaled by 1.1
            // gives 440. They keep the new value even when the window isn't updated, so the next
            // step builds on it.
            surfaceWidth *= sgd.getScaleFactor();
            surfaceHeight *= sgd.getScaleFactor();
            bottomLayout.setVisibility(View.GONE);
            bottomLayoutPortrait.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            if (videoHeight > videoWidth) {

                // The window only changes while wider than the smallest popup width for this
                // video's shape and shorter than screenWidth.
                if (surfaceWidth > dpToPx(AppUtils.portraitPopupWidth)) {
                    if (surfaceHeight < screenWidth) {
                        params.width = surfaceWidth;
                        params.height = surfaceHeight;

                        mVideoView.setSurfaceSize(params.width, params.height);
                        videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                        videoFrame.requestLayout();
                        videoFrame.invalidate();
                        wm.updateViewLayout(
                                popView, params);
                    }
                }
            } else {

                if (surfaceWidth > dpToPx(AppUtils.landscapePopupWidth)) {
                    if (surfaceHeight < screenWidth) {
                        params.width = surfaceWidth;
                        params.height = surfaceHeight;

                        mVideoView.setSurfaceSize(params.width, params.height);
                        videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                        videoFrame.requestLayout();
                        videoFrame.invalidate();
                        wm.updateViewLayout(
                                popView, params);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Sizes start from the view as shown, so a second pinch continues from the last
            // result.
            videoFrame
                    .setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            bottomLayoutPortrait.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            surfaceWidth = mVideoView.getWidth();
            surfaceHeight = mVideoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return super.onDoubleTapEvent(e);
        }

        /**
         * Removing first keeps one hide task pending, so five seconds count from the latest tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            scrollHandler.removeCallbacks(hideControlsTask);
            scrollHandler.postDelayed(hideControlsTask, 5000L);
            toggleControls();
            return true;
        }
    }

    /**
     * Runs for each video the view prepares: it sets up subtitles, sizes the window to the video
     * and reapplies mute.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        public PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The video's own player, which the sound button mutes and unmutes.
            trackMediaPlayer = mp;

            if (embeddedSubtitleSupport && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setupTimedText(mp);
            }

            // Without a .srt file the view is emptied and hidden but still gets the player and a
            // null path.
            if (externalSubtitleSupport) {
                if (currentVideoPath != null) {
                    if ((AppUtils.fileExists(getSubtitlePath(currentVideoPath)))) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setPlayer(mp);
                        subtitleView.checkMimeType(getSubtitlePath(currentVideoPath), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    } else {
                        subtitleView.setText("");
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.setPlayer(mp);
                        subtitleView.checkMimeType(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    }

                }

            }

            videoHeight = mp.getVideoHeight();
            videoWidth = mp.getVideoWidth();
            aspectRatio = (float) videoWidth / videoHeight;
            // In full screen each new video is fitted to the screen with its own ratio, by the
            // same rule as expandPopupFullscreen.
            if (fullScreen) {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.height = screenHeight;
                params.width = (int) (params.height * aspectRatio);
                if (params.width > screenWidth) {
                    params.width = screenWidth;
                    params.height = (int) (params.width / aspectRatio);
                }
                mVideoView.setSurfaceSize(params.width, params.height);
                fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
                fullscreenButtonPortrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
                wm.updateViewLayout(popView, params);
            } else {
                // Windowed, the width is a fixed dp value for the video's shape and the height
                // follows the ratio. Example: 300 dp at density 2 is 600 px, and 16:9 gives a
                // height of 337.
                if (videoHeight > videoWidth) {
                    params.width = dpToPx(AppUtils.portraitPopupWidth);
                    params.height = (int) (params.width / aspectRatio);
                    mVideoView.setSurfaceSize(params.width, params.height);
                    wm.updateViewLayout(popView, params);
                    // Only the bottom bar that matches the video's shape is shown.
                    bottomLayout.setVisibility(View.GONE);
                    bottomLayoutPortrait.setVisibility(View.VISIBLE);
                } else {
                    params.width = dpToPx(AppUtils.landscapePopupWidth);
                    params.height = (int) (params.width / aspectRatio);
                    mVideoView.setSurfaceSize(params.width, params.height);
                    wm.updateViewLayout(popView, params);
                    bottomLayoutPortrait.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
            // mutePending is false here, so the current mute state carries over to the new video.
            toggleMute(mp);

            upLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rounds to the nearest pixel. Example: 300 dp at density 2.625 is 787.5, plus 0.5 gives 788.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Posted by scheduleProgressUpdate and removed at the start of a seek drag and on close.
     */
    public Runnable progressUpdater = new Player2ProgressUpdater(this);

    public void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100L);
    }

    /**
     * Hides all bars when the top bar and either bottom bar show, otherwise shows them. A
     * taller-than-wide video gets the landscape bar once a pinch has made the surface wider than
     * the landscape popup width.
     */
    public void toggleControls() {
        if ((upLayout.isShown())
                && (bottomLayout.isShown() || bottomLayoutPortrait.isShown())) {
            upLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            bottomLayoutPortrait.setVisibility(View.GONE);
        } else {
            if (videoHeight > videoWidth) {
                if (surfaceWidth > dpToPx(AppUtils.landscapePopupWidth)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomLayoutPortrait.setVisibility(View.GONE);

                } else {
                    bottomLayoutPortrait.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);

                }
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.invalidate();
            }
            upLayout.setVisibility(View.VISIBLE);
            upLayout.invalidate();
        }

    }

    /**
     * Leaving full screen puts the window back to the default width for the video's shape,
     * centered, with the height from the ratio. When not in full screen it only re-enables the
     * buttons and clears playing.
     */
    @SuppressLint("NewApi")
    public void minimizeScreen() {
        if (fullScreen) {
            fullScreen = false;
            videoFrame
                    .setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton
                    .setBackgroundResource(R.drawable.screen_zoomin_popup);
            fullscreenButtonPortrait
                    .setBackgroundResource(R.drawable.screen_zoomin_popup);

            if (videoHeight > videoWidth) {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = dpToPx(AppUtils.portraitPopupWidth);
                params.height = (int) (params.width / aspectRatio);
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                mVideoView.setSurfaceSize(params.width, params.height);
                // If the popup isn't attached, updateViewLayout throws IllegalArgumentException,
                // which this branch swallows.
                try {
                    wm.updateViewLayout(popView, params);
                } catch (IllegalArgumentException ignored) {
                    return;
                }
                return;
            }
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            params.width = dpToPx(AppUtils.landscapePopupWidth);
            params.height = (int) (params.width / aspectRatio);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mVideoView.setSurfaceSize(params.width, params.height);
            wm.updateViewLayout(popView, params);

        } else {
            fullscreenButton.setClickable(true);
            appButton.setClickable(true);
            minimizeButton.setClickable(true);
            backwardButton.setClickable(true);
            forwardButton.setClickable(true);
            playButton.setClickable(true);
            repeatButton.setClickable(true);
            soundButton.setClickable(true);
            crossButton.setClickable(true);

            fullscreenButton.setAlpha(1);
            appButton.setAlpha(1);
            minimizeButton.setAlpha(1);
            backwardButton.setAlpha(1);
            forwardButton.setAlpha(1);
            playButton.setAlpha(1);
            repeatButton.setAlpha(1);
            soundButton.setAlpha(1);
            crossButton.setAlpha(1);

            fullscreenButtonPortrait.setClickable(true);
            backwardButtonPortrait.setClickable(true);
            forwardButtonPortrait.setClickable(true);
            playButtonPortrait.setClickable(true);
            repeatButtonPortrait.setClickable(true);
            soundButtonPortrait.setClickable(true);

            fullscreenButtonPortrait.setAlpha(1);
            backwardButtonPortrait.setAlpha(1);
            forwardButtonPortrait.setAlpha(1);
            playButtonPortrait.setAlpha(1);
            repeatButtonPortrait.setAlpha(1);


            if (thread != null && thread.isAlive())
                playing = false;
        }

    }

    @Override
    public void onDestroy() {
        if (monitor != null) {
            monitor.stop();
        }
        // A destroyed service stops answering calls: the statics it reads belong to the next popup.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null)
            telephony.listen(callListener, PhoneStateListener.LISTEN_NONE);
        // Releases the background player, whether or not it was used.
        mediaPlayer.release();

        super.onDestroy();
    }

    /**
     * Posts the reopen notification that names the current file; tapping it opens
     * OpenVideoPlayer2. currentVideoPath must not be null here, or the File constructor throws.
     * Creating a channel whose id exists doesn't add a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public Notification showNotification(int id) {
        Intent notificationIntent = new Intent(this, OpenVideoPlayer2.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        File file = new File(currentVideoPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Video Popup PLayer(1)",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            mNotificationManager.createNotificationChannel(channel);
            mNotification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Video Popup PLayer(2)")
                    .setContentText(file.getName()).setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent).setOngoing(true)
                    .setAutoCancel(false).setSmallIcon(R.drawable.notification)
                    .setChannelId(CHANNEL_ID).build();
        } else {
            mNotification = new Notification.Builder(this)
                    .setContentTitle("Video Popup PLayer(2)")
                    .setContentText(file.getName()).setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent).setOngoing(true)
                    .setAutoCancel(false).setSmallIcon(R.drawable.notification)
                    .build();
        }
        // Ongoing and auto-cancel flags are added on top of what the builder set.
        mNotification.flags = mNotification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posted under notificationId, the same value used as the PendingIntent request code.
        // Repeated calls replace one notification instead of adding new ones.
        mNotificationManager.notify(notificationId, mNotification);
        return mNotification;
    }

    /**
     * Static setter for the helper classes; it returns the value it stored.
     */
    public static String setVideoPath(VideoPlayer2 videoPlayer2, String path) {
        videoPlayer2.videoPath = path;
        return path;
    }

    /**
     * Makes the service a foreground service under the given id, with a notification that opens
     * OpenVideoPlayer2 in a new task. Request code 5 keeps its PendingIntent apart from the one
     * showNotification makes.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public Notification createForegroundNotification(int id) {
        Intent notificationIntent = new Intent(this, OpenVideoPlayer2.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5,
                notificationIntent, 0);
        File file = new File(currentVideoPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Video Popup PLayer(1)",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            mNotificationManager.createNotificationChannel(channel);
            mNotification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Video Popup PLayer(2)")
                    .setContentText(file.getName()).setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).setOngoing(true)
                    .setAutoCancel(false).setSmallIcon(R.drawable.notification)
                    .setChannelId(CHANNEL_ID).build();
        } else {
            mNotification = new Notification.Builder(this)
                    .setContentTitle("Video Popup PLayer(2)")
                    .setContentText(file.getName()).setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent).setOngoing(true)
                    .setAutoCancel(false).setSmallIcon(R.drawable.notification)
                    .build();
        }
        // Id 22 replaces the foreground notification. The notifications use different ids: 500 for
        // the start-up one, notificationId for showNotification, and 22 here.
        startForeground(id, mNotification);
        return mNotification;

    }

    /**
     * Lists the labels from subtitleTrackLabels; Player2AudioTrackDialogListener handles the
     * choice.
     */
    @SuppressLint("InlinedApi")
    public void showSubtitleListDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] tracks = new String[subtitleTrackLabels.size()];

        subtitleTrackLabels.toArray(tracks);

        // The checked item is computed from the final offset, so it matches the list position only
        // when every other track comes before the chosen track. Example: tracks [video, audio,
        // text] with chosenTrack 2 and offset 2 give item 1.
        builder.setSingleChoiceItems(tracks, (chosenTrack - (subtitleTrackIndexOffset - 1)), new Player2AudioTrackDialogListener(this));
        AlertDialog dialog = builder.create();

        // A service has no activity window, so the dialog needs an overlay window type:
        // TYPE_APPLICATION_OVERLAY on O and later, TYPE_SYSTEM_ALERT before.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }


    /**
     * Embedded subtitle text from the player arrives at Player2SubtitleListener.
     */
    @SuppressLint("NewApi")
    public void setupTimedText(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnTimedTextListener(new Player2SubtitleListener(this));

    }

    /**
     * The player of the current video, kept for mute and track selection.
     */
    public MediaPlayer trackMediaPlayer;

    /**
     * Handles every info event and always returns true.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

        // Rebuild the list of embedded subtitle tracks and select the first one
        if (embeddedSubtitleSupport) {

            trackMediaPlayer = mediaPlayer;
            MediaPlayer.TrackInfo info[] = mediaPlayer.getTrackInfo();

            if (!subtitleTrackLabels.isEmpty()) {
                subtitleTrackLabels.clear();
            }

            // Position 0 of subtitleTrackLabels is always "Disable". chosenTrack holds an index
            // into getTrackInfo(), not into this list, and 0 means no subtitle track was selected.
            chosenTrack = 0;
            subtitleTrackLabels.add(0, "Disable");

            subtitleTrackIndexOffset = 0;

            boolean firstTime = true;

            for (int i = 0; i < info.length; i++) {

                // Audio tracks are counted before the subtitle check and the other tracks (video,
                // metadata) after it. Since a track has only one type, both counts only cover
                // tracks before i by the time a subtitle track is handled.
                if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    subtitleTrackIndexOffset++;

                if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {

                    // The list position i - (subtitleTrackIndexOffset - 1) always equals the
                    // current list size, so each entry is appended. At this point the offset
                    // counts every other track before i, and i also counts the subtitle
                    // tracks before it. Example: tracks [video, audio, text, text] give an offset
                    // of 2 at i = 2, so "Track 1" goes to position 1 and "Track 2" to position 2.
                    subtitleTrackLabels.add((i - (subtitleTrackIndexOffset - 1)), "Track " + (i - (subtitleTrackIndexOffset - 1)) + " - [" + info[i].getLanguage() + "]");
                    if (firstTime) {

                        // The first timed-text track is selected at once, so subtitles show
                        // without a tap.
                        mediaPlayer.selectTrack(i);
                        chosenTrack = i;
                        firstTime = false;
                    }

                }
                if (info[i].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
                        && info[i].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                    subtitleTrackIndexOffset++;

            }

            // The subtitle text and button are shown only when chosenTrack was set to a nonzero
            // index.
            if (chosenTrack != 0) {

                subtitleText.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleText.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }

        }
        return true;
    }

    /**
     * Static setter for the helper classes; it returns the value it stored.
     */
    public static int setCurrentIndex(VideoPlayer2 videoPlayer2, int currentIndex) {
        videoPlayer2.curIndex = currentIndex;
        return currentIndex;
    }


    /**
     * Plays a playlist item through the background player while the popup is gone. reset clears
     * the last source so a new one can be set; if the new one doesn't play, the service posts the
     * notification and stops. An index out of range is caught and changes nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public final void playAudioAt(int index) {
        try {
            videoPath = playlistItems.get(index).getPath();
            curIndex = index;

            currentVideoPath = videoPath;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(currentVideoPath);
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
                    // Keeps mute across tracks in the background.
                    if (muteState) {
                        mediaPlayer.setVolume(0f, 0f);
                    }

                } catch (Exception e) {
                }
                createForegroundNotification(22);
            } else {
                audioNotSupported = true;
                showNotification(1);
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                instance = null;
                stopSelf();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Switches the popup to a playlist item: the seek bars go back to 0, the video starts, the
     * title updates and progress updates begin. An index out of range throws from get and is
     * caught before any state changes.
     */
    public final void playVideoAt(int index) {
        try {
            videoPath = playlistItems.get(index).getPath();
            curIndex = index;
            Uri uri = Uri.parse(videoPath);
            currentVideoPath = videoPath;
            mVideoView.setVideoURI(uri);
            seek.setProgress(0);
            seek.setMax(100);
            seekPortrait.setProgress(0);
            seekPortrait.setMax(100);
            mVideoView.start();
            updateTitle();
            scheduleProgressUpdate();

            playButton.setBackgroundResource(R.drawable.pause_1);
            playButtonPortrait.setBackgroundResource(R.drawable.pause_1);
        } catch (Exception e) {

        }

    }

    /**
     * Static accessors that let the helper classes read this instance's fields.
     */
    public static Handler getHandler(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.handler;
    }

    public static WindowManager.LayoutParams getParams(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.params;
    }

    public static int getCurrentIndex(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.curIndex;
    }

    public static String getVideoPath(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.videoPath;
    }

    public static ScaleGestureDetector getScaleDetector(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.scaleDetector;
    }

    public static GestureDetector getGestureDetector(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.scrollDetector;
    }

    public static View getPopView(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.popView;
    }

    public static WindowManager getWindowManager(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.wm;
    }

    public static Handler getScrollHandler(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.scrollHandler;
    }

    /**
     * Static entry points so the helper classes can switch tracks.
     */
    public static void playVideoAt(VideoPlayer2 videoPlayer2, int i) {
        videoPlayer2.playVideoAt(i);
    }

    public static void playAudioAt(VideoPlayer2 videoPlayer2, int i) {
        videoPlayer2.playAudioAt(i);
    }

    /**
     * Static surface-size setters; each returns the value it stored.
     */
    public static int setSurfaceWidth(VideoPlayer2 videoPlayer2, int surfaceWidth) {
        videoPlayer2.surfaceWidth = surfaceWidth;
        return surfaceWidth;
    }

    public static int setSurfaceHeight(VideoPlayer2 videoPlayer2, int surfaceHeight) {
        videoPlayer2.surfaceHeight = surfaceHeight;
        return surfaceHeight;
    }

    public static int getSurfaceWidth(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.surfaceWidth;
    }

    public static int getSurfaceHeight(VideoPlayer2 videoPlayer2) {
        return videoPlayer2.surfaceHeight;
    }

    /**
     * Stops progress updates so they don't move the thumb while the user drags.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }


    /**
     * Loads the item at curIndex in PlaylistState.videos, so curIndex must be a valid index when a
     * start command arrives. On a reopen the video seeks to the saved position before it starts.
     */
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A reopen moves restoreState off 400, so the next new popup plays what was tapped. While
        // the sound goes on in the background, the window comes back and the sound stops.
        boolean reopen = restoreState == 400;
        if (reopen) {
            restoreState = 0;
            if (isAutoPlay) {
                wm.addView(popView, params);
                curPos = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }

        videoPath = PlaylistState.videos.get(curIndex).getPath();
        currentVideoPath = videoPath;
        File file = new File(videoPath);
        String name = file.getName();
        Log.e("name", videoPath);
        mVideoTitleTxt.setText("" + name);

        if (!videoPath.isEmpty()) {

            mVideoView.setVideoURI(Uri.parse(videoPath));
            if (reopen) mVideoView.seekTo(curPos);
            mVideoView.start();
            scheduleProgressUpdate();
        }

        // The compatibility form of START_STICKY, which doesn't promise another onStartCommand
        // call if the system kills the service.
        return START_STICKY_COMPATIBILITY;
    }


    /**
     * Static entry point for the helper classes.
     */
    public static void toggleMute(VideoPlayer2 videoPlayer2, MediaPlayer mediaPlayer) {
        videoPlayer2.toggleMute(mediaPlayer);
    }

    public final void toggleMute(MediaPlayer mp) {
        // Only this player's volume changes (0 or full, as 0.0 to 1.0 scalars); the device's music
        // volume stays the user's.

        if (mutePending) {
            mutePending = false;
            if (muteState) {
                soundButton
                        .setBackgroundResource(R.drawable.volume_icon);
                soundButtonPortrait
                        .setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(1, 1);
                muteState = false;
            } else {
                mp.setVolume(0, 0);
                soundButton.setBackgroundResource(R.drawable.mute_blue_60);
                soundButtonPortrait
                        .setBackgroundResource(R.drawable.mute_blue_60);
                muteState = true;
            }
        } else if (muteState) {
            mp.setVolume(0, 0);
            soundButton.setBackgroundResource(R.drawable.mute_blue_60);
            soundButtonPortrait
                    .setBackgroundResource(R.drawable.mute_blue_60);
        } else {
            soundButton
                    .setBackgroundResource(R.drawable.volume_icon);
            soundButtonPortrait
                    .setBackgroundResource(R.drawable.volume_icon);
            mp.setVolume(1, 1);
        }
    }

    /**
     * Shows the file name of currentVideoPath; a null path leaves the title as it was.
     */
    public void updateTitle() {
        if (currentVideoPath != null) {
            File file = new File(currentVideoPath);
            mVideoTitleTxt.setText("" + file.getName());
        }
    }

    /**
     * Called early in onCreate, so the service is in the foreground before the popup window is
     * built.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public final void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "Video Popup PLayer(2)", NotificationManager.IMPORTANCE_HIGH);
                chan.setSound(null, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM).build());
                mNotificationManager.createNotificationChannel(chan);

                notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle("Video Popup PLayer(2)")
                        .setChannelId(CHANNEL_ID).build();
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            } else {
                notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle("Video Popup PLayer(2)")
                        .build();
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            }
            // This id differs from notificationId, so notifications posted by showNotification do
            // not replace this foreground one.
            startForeground(500, notification);
        }
    }


    /**
     * Moving the thumb does nothing; the seek happens only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    /**
     * Turns the 0 to 100 progress into a time with the video's duration, seeks there and restarts
     * progress updates.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        handler.removeCallbacks(progressUpdater);
        int position = timeFormatter.progressToTime(seekBar.getProgress(),
                mVideoView.getDuration());
        mVideoView.seekTo(position);
        scheduleProgressUpdate();
    }
}

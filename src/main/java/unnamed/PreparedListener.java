package unnamed;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

/**
 * Runs for each newly prepared item: attaches timed text and the .srt beside the video, takes the
 * video's size and aspect, sizes the window for fullscreen, a portrait or a landscape video, then
 * reapplies the mute state (or flips it after the sound button's reload).
 */
public class PreparedListener implements MediaPlayer.OnPreparedListener
{
	public final VideoPlayerMain player;
	
	public PreparedListener(VideoPlayerMain player)
	{
		this.player = player;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if(player.timed_text_on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			player.attachTimedTextListener(mp);
		}
		if(player.subtitles_on && VideoPlayerMain.videoPath != null)
		{
			String subtitlePath = player.getSubtitlePath(VideoPlayerMain.videoPath);
			if(AppUtils.fileExists(subtitlePath))
			{
				player.subtitleTextView.setVisibility(View.VISIBLE);
				player.subtitleTextView.setPlayer(mp);
				player.subtitleTextView.checkMimeType(subtitlePath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
			}
			else
			{
				player.subtitleTextView.setText("");
				player.subtitleTextView.setVisibility(View.GONE);
				player.subtitleTextView.setPlayer(mp);
				player.subtitleTextView.checkMimeType(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
			}
		}
		player.displayWidth = mp.getVideoWidth();
		player.displayHeight = mp.getVideoHeight();
		player.aspect = player.displayWidth / (float) player.displayHeight;
		
		if(player.fullscreen)
		{
			// Fits the height first, then clamps to the width, as toggleFullscreen does.
			player.windowLayoutParams.x = 0;
			player.windowLayoutParams.y = 0;
			player.windowLayoutParams.height = player.h_screen;
			player.windowLayoutParams.width = (int) (player.windowLayoutParams.height * player.aspect);
			if(player.windowLayoutParams.width > player.w_screen)
			{
				player.windowLayoutParams.width = player.w_screen;
				player.windowLayoutParams.height = (int) (player.windowLayoutParams.width / player.aspect);
			}
			player.fullscreenplayer.setBackgroundResource(R.drawable.screen_zoomin_popup);
			player.fullscreenplayerportrait.setBackgroundResource(R.drawable.screen_zoomin_popup);
		}
		else
		{
			// The base width for the video's shape, the height from its aspect, and the matching
			// bottom bar.
			boolean portrait = player.displayHeight > player.displayWidth;
			player.windowLayoutParams.width = player.dpToPx(portrait ? AppUtils.portraitPopupWidth : AppUtils.landscapePopupWidth);
			player.windowLayoutParams.height = (int) (player.windowLayoutParams.width / player.aspect);
			player.bottomLayout.setVisibility(portrait ? View.GONE : View.VISIBLE);
			player.controlsLayoutPortrait.setVisibility(portrait ? View.VISIBLE : View.GONE);
		}
		player.videoView.setSurfaceSize(player.windowLayoutParams.width, player.windowLayoutParams.height);
		VideoPlayerMain.getWindowManager(player).updateViewLayout(VideoPlayerMain.getPopupView(player), player.windowLayoutParams);
		
		VideoPlayerMain.toggleMute(player, mp);
		player.up_layout.setVisibility(View.VISIBLE);
	}
}

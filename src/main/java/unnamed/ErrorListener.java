/*
 * Handles a playback error by moving on to the next playlist item, or by shutting the popup down
 * when the failing item is the last one.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class ErrorListener implements MediaPlayer.OnErrorListener
{
	public final VideoPlayerMain player;
	
	public ErrorListener(VideoPlayerMain player)
	{
		this.player = player;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Sets direction 2 for this move; CompletionListener sets 1 for a normal advance.
		player.direction = 2;
		// With 3 items and current index 2 there is no next item, so control falls through to the
		// teardown.
		if(VideoPlayerMain.getCurrentIndex(player) < player.videos.size()-1)
		{
			try
			{
				// Unlike CompletionListener, this does not check shouldSkip on the next item.
				player.selectedVideoPath = player.videos.get(VideoPlayerMain.getCurrentIndex(player)+1).getPath();
				VideoPlayerMain.setCurrentIndex(player, VideoPlayerMain.getCurrentIndex(player)+1);
				Uri videoUri= Uri.parse(VideoPlayerMain.getSelectedPath(player));
				VideoPlayerMain.videoPath = VideoPlayerMain.getSelectedPath(player);
				player.videoView.setVideoURI(videoUri);
				player.seekBar.setProgress(0);
				// Resets both seek bars to the 0..100 scale before starting, so the failed item's
				// position is not shown.
				player.seekBar.setMax(100);
				player.seekBarPortrait.setProgress(0);
				player.seekBarPortrait.setMax(100);
				player.videoView.start();
				player.updateTitle();
				player.scheduleSeekUpdation();
				// The next video is playing, so keep the popup open
				return true;
	    	}
			catch(Exception ex3)
	    	{
	    		// Returning true marks the error as handled, so MediaPlayer sends no completion
	    		// callback afterwards.
	    		return true;
	    	}
		}
		// Clears the shared path and instance, stops the service, then removes the popup view from
		// the window.
		VideoPlayerMain.videoPath = null;
		player.stopSelf();
		VideoPlayerMain.instance = null;
		VideoPlayerMain.getWindowManager(player).removeView(VideoPlayerMain.getPopupView(player));
		return true;
	}
}

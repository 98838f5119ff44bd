/*
 * On a playback error, advances VideoPlayer1 to the next playlist item, or stops the service and
 * removes the popup when the failing item is last.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1ErrorListener implements MediaPlayer.OnErrorListener
{
	public final VideoPlayer1 player;
	
	public Player1ErrorListener(VideoPlayer1 player)
	{
		this.player = player;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// navigationMode 2 is set before the bounds check, so it is set on both paths.
		player.navigationMode = 2;
		// For a playlist of 4 at index 3 there is no next item, so the teardown below runs.
		if(VideoPlayer1.getCurrentIndex(player) < player.playlist.size()-1)
		{
			try
			{
				// The next item's path is taken as it is; shouldSkip is not consulted.
				player.currentFilePath = player.playlist.get(VideoPlayer1.getCurrentIndex(player)+1).getPath();
				VideoPlayer1.setCurrentIndex(player, VideoPlayer1.getCurrentIndex(player)+1);
				Uri videoUri= Uri.parse(VideoPlayer1.getCurrentFilePath(player));
				VideoPlayer1.videoPath = VideoPlayer1.getCurrentFilePath(player);
				player.videoView.setVideoURI(videoUri);
				player.seekBar.setProgress(0);
				player.seekBar.setMax(100);
				player.seekBarPortrait.setProgress(0);
				// Both seek bars go back to 0 on the 0..100 scale before the new item starts.
				player.seekBarPortrait.setMax(100);
				player.videoView.start();
				player.updateTitle();
				player.scheduleProgressUpdate();
				// The next video is playing, so keep the popup open
				return true;
	    	}
			catch(Exception ex3)
	    	{
	    		// Returning true even on an exception marks the error handled, so MediaPlayer
	    		// fires no completion callback.
	    		return true;
	    	}
		}
		// Clears the shared path and instance, stops the service, then removes the popup view.
		VideoPlayer1.videoPath = null;
		player.stopSelf();
		VideoPlayer1.instance = null;
		VideoPlayer1.getWindowManager(player).removeView(VideoPlayer1.getPopupView(player));
		return true;
	}
}

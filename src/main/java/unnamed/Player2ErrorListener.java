/*
 * Handles a MediaPlayer error in VideoPlayer2 by moving on to the next playlist item, or, at the
 * last item, shutting the popup service down. It always returns true, which tells MediaPlayer the
 * error was handled, so the completion listener is not called.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2ErrorListener implements MediaPlayer.OnErrorListener
{
	public final VideoPlayer2 player;
	
	public Player2ErrorListener(VideoPlayer2 player)
	{
		this.player = player;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		player.curPlayOrder = 2;
		if(VideoPlayer2.getCurrentIndex(player) < player.playlistItems.size()-1)
		{
			try
			{
				VideoPlayer2.setVideoPath(player, player.playlistItems.get(VideoPlayer2.getCurrentIndex(player)+1).getPath());
				// The index advances only after setVideoPath returns. The stored path is then read
				// back for both the Uri and the static currentVideoPath.
				VideoPlayer2.setCurrentIndex(player, VideoPlayer2.getCurrentIndex(player)+1);
				Uri videoUri= Uri.parse(VideoPlayer2.getVideoPath(player));
				VideoPlayer2.currentVideoPath = VideoPlayer2.getVideoPath(player);
				player.mVideoView.setVideoURI(videoUri);
				// Both seek bars restart at 0 of 100, the scale the progress updater writes into.
				player.seek.setProgress(0);
				player.seek.setMax(100);
				player.seekPortrait.setProgress(0);
				player.seekPortrait.setMax(100);
				player.mVideoView.start();
				player.updateTitle();
				player.scheduleProgressUpdate();
				// The next video is playing, so keep the popup open
				return true;
	    	}
			catch(Exception ex3)
	    	{
	    		// If switching throws, the error is still reported as handled and the teardown
	    		// below is not reached.
	    		return true;
	    	}
		}
		// Teardown clears the static path and instance, stops the service, then removes the popup
		// view from the window manager.
		VideoPlayer2.currentVideoPath = null;
		player.stopSelf();
		VideoPlayer2.instance = null;
		VideoPlayer2.getWindowManager(player).removeView(VideoPlayer2.getPopView(player));
		return true;
	}
}

/*
 * Handles a playback error by moving to the next playlist item, or, on the last item, shutting the
 * popup service down.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class VideoErrorListener implements MediaPlayer.OnErrorListener
{
	public final VideoPlayer3 player;
	
	public VideoErrorListener(VideoPlayer3 player)
	{
		this.player = player;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		player.playMode = 2;
		if(VideoPlayer3.getCurrentIndex(player) < player.playlist.size()-1)
		{
			try
			{
				// The path is read at index+1 before the index advances: at index 2 of 5, item 3
				// loads and the index becomes 3.
				VideoPlayer3.setCurrentUri(player, player.playlist.get(VideoPlayer3.getCurrentIndex(player)+1).getPath());
				VideoPlayer3.setCurrentIndex(player, VideoPlayer3.getCurrentIndex(player)+1);
				Uri videoUri= Uri.parse(VideoPlayer3.getCurrentUri(player));
				VideoPlayer3.currentPath = VideoPlayer3.getCurrentUri(player);
				player.videoView.setVideoURI(videoUri);
				player.seekBar.setProgress(0);
				player.seekBar.setMax(100);
				player.seekBarPortrait.setProgress(0);
				player.seekBarPortrait.setMax(100);
				player.videoView.start();
				player.updateTitle();
				player.scheduleProgressUpdate();
				// The next video is playing, so keep the popup open
				return true;
	    	}
			catch(Exception ex3)
	    	{
	    		// True marks the error handled, so no completion is reported.
	    		return true;
	    	}
		}
		// At index 4 of 5 nothing follows: path and instance are cleared, the service stops and
		// the popup is removed.
		VideoPlayer3.currentPath = null;
		player.stopSelf();
		VideoPlayer3.instance = null;
		VideoPlayer3.getWindowManager(player).removeView(VideoPlayer3.getPopupView(player));
		return true;
	}
}

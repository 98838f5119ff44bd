/*
 * Refreshes VideoPlayer2's duration and position labels and both seek bars from the VideoView. It
 * then reposts itself on the player's handler, so once posted it repeats every 100 ms until it is
 * removed from that handler.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2ProgressUpdater implements Runnable
{

	public final VideoPlayer2 player;
	
	public Player2ProgressUpdater(VideoPlayer2 player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		final long duration = player.mVideoView.getDuration();
		final long currentPosition = player.mVideoView.getCurrentPosition();
		player.maxPosition.setText(player.timeFormatter.formatTime(duration) + "");
		player.currentPosition.setText(player.timeFormatter.formatTime(currentPosition) + "");
		// Both orientations' bars get the same value, on the 0 to 100 scale that
		// Player2ErrorListener sets as their max.
		final int progress = player.timeFormatter.getProgressPercentage(currentPosition, duration);
		player.seek.setProgress(progress);
		player.seekPortrait.setProgress(progress);
		VideoPlayer2.getHandler(player).postDelayed(this, 100);
	}
}

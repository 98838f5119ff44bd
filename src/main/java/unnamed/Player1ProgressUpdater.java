/*
 * Copies VideoPlayer1's duration and position into the time labels and both seek bars, then
 * reposts itself every 100 ms on the player's main handler, so it runs until removed there.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1ProgressUpdater implements Runnable
{

	public final VideoPlayer1 player;
	
	public Player1ProgressUpdater(VideoPlayer1 player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		final long duration = player.videoView.getDuration();
		final long currentPosition = player.videoView.getCurrentPosition();
		player.maxPosView.setText(player.timeFormatter.formatTime(duration) + "");
		player.curPosView.setText(player.timeFormatter.formatTime(currentPosition) + "");
		// For example, a position of 30000 ms in a 120000 ms video gives 25; an unknown duration
		// gives 0.
		final int progress = player.timeFormatter.getProgressPercentage(currentPosition, duration);
		player.seekBar.setProgress(progress);
		player.seekBarPortrait.setProgress(progress);
		VideoPlayer1.getMainHandler(player).postDelayed(this, 100);
	}
}

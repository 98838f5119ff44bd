/*
 * Copies VideoPlayer3's VideoView duration and position into the two time labels and both seek
 * bars. It then reposts itself, so one post starts a repeating refresh.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class Player3ProgressUpdater implements Runnable
{
	public final VideoPlayer3 player;
	
	public Player3ProgressUpdater(VideoPlayer3 player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		final long duration = player.videoView.getDuration();
		final long currentPosition = player.videoView.getCurrentPosition();
		player.durationText.setText(player.timeFormatter.formatTime(duration) + "");
		player.currentTimeText.setText(player.timeFormatter.formatTime(currentPosition) + "");
		// The same progress value goes to the landscape and portrait bars, keeping them in step.
		final int progress = player.timeFormatter.getProgressPercentage(currentPosition, duration);
		player.seekBar.setProgress(progress);
		player.seekBarPortrait.setProgress(progress);
		// Reposting from inside run makes a 100 ms loop on getProgressHandler's handler. The loop
		// ends only when this callback is removed from that handler.
		VideoPlayer3.getProgressHandler(player).postDelayed(this, 100);
	}
}

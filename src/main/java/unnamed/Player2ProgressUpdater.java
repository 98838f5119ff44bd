package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

/**
 * Refreshes both time labels and both seek bars, then reposts itself every 100 ms, so it keeps
 * running until removed from the main handler.
 */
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
		final long duration = player.videoView.getDuration();
		final long currentPosition = player.videoView.getCurrentPosition();
		player.maxPosText.setText(player.timeFormatter.formatTime(duration) + "");
		player.curPosText.setText(player.timeFormatter.formatTime(currentPosition) + "");
		final int progress = player.timeFormatter.getProgressPercentage(currentPosition, duration);
		player.seekBar.setProgress(progress);
		player.seekBarPortrait.setProgress(progress);
		VideoPlayer2.getMainHandler(player).postDelayed(this, 100);
	}
}

/*
 * Copies VideoPlayerMain's duration and position into the time labels and both seek bars, then
 * reposts itself every 100 ms on the progress handler, so it runs until removed there.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class SeekRunnable implements Runnable
{

	public final VideoPlayerMain player;
	
	public SeekRunnable(VideoPlayerMain player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		final long duration = player.videoView.getDuration();
		final long currentPosition = player.videoView.getCurrentPosition();
		player.maxPosView.setText(player.mTimeFormatter.formatTime(duration) + "");
		player.curPosView.setText(player.mTimeFormatter.formatTime(currentPosition) + "");
		// For example, a position of 45000 ms in a 180000 ms video gives 25; a zero or negative
		// duration gives 0.
		final int progress = player.mTimeFormatter.getProgressPercentage(currentPosition, duration);
		player.seekBar.setProgress(progress);
		player.seekBarPortrait.setProgress(progress);
		VideoPlayerMain.getProgressHandler(player).postDelayed(this, 100);
	}
}

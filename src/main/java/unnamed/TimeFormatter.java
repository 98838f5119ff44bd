package unnamed;

import java.util.Locale;

/**
 * Time labels and the 0..100 seek bar scale. A zero or unknown (negative) duration or position
 * counts as 0.
 */
public class TimeFormatter
{
	// 65000 ms gives "1:05", 3723000 ms gives "1:02:03".
	public String formatTime(long millis)
	{
		long totalSeconds = Math.max(millis, 0) / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if(hours > 0)
		{
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
	
	public int getProgressPercentage(long position, long duration)
	{
		if(duration <= 0 || position <= 0)
		{
			return 0;
		}
		return (int) (Math.min(position, duration) * 100 / duration);
	}
	
	public int progressToTime(int progress, int duration)
	{
		if(duration <= 0)
		{
			return 0;
		}
		return (int) ((long) progress * duration / 100);
	}
}

package unnamed;

/**
 * What a player does when Monitor sees the user go Home or open the recent apps.
 */
public interface PlaybackCallback
{
	void onPlaybackStopped();
	
	void onPlaybackStarted();
}

package unnamed;

/**
 * One row of the video list. Folder header rows are skipped by playback; a video row holds the
 * file's path.
 */
public class PlaylistItem
{
	public final String path;
	public final boolean skip;
	
	public PlaylistItem(String path, boolean skip)
	{
		this.path = path;
		this.skip = skip;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public boolean shouldSkip()
	{
		return skip;
	}
}

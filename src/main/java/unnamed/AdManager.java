package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's playback settings, kept in its SharedPreferences.
 */
public class AdManager
{
	public static AdManager instance;
	public final SharedPreferences preferences;
	
	public AdManager(Context context)
	{
		preferences = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
	
	public static synchronized AdManager getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AdManager(context);
		}
		return instance;
	}
	
	// Keeps the popup window inside the screen.
	public boolean isLayoutInScreen()
	{
		return preferences.getBoolean("layout_in_screen", true);
	}
	
	// Goes on with the sound in the background when the popup is minimized.
	public boolean isBackgroundPlayEnabled()
	{
		return preferences.getBoolean("background_play", false);
	}
	
	// Shows the .srt file beside the video.
	public boolean isSubtitleEnabled()
	{
		return preferences.getBoolean("subtitle", true);
	}
	
	// Lists the video's embedded subtitle tracks.
	public boolean isTimedTextEnabled()
	{
		return preferences.getBoolean("timed_text", true);
	}
}

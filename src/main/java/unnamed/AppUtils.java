package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.List;

public class AppUtils
{
	// Set by Splash just before it opens the video list.
	public static boolean isFromSplash = false;
	// The popup's base widths in dp, for landscape and for portrait videos.
	public static int landscapePopupWidth = 300;
	public static int portraitPopupWidth = 200;
	
	public static boolean fileExists(String path)
	{
		return path != null && new File(path).exists();
	}
	
	/**
	 * The popup's app button may open Splash only while no activity of this app is in front, that
	 * is while this app's process does not run at foreground importance.
	 */
	public static boolean canOpenApp(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if(processes == null)
		{
			return true;
		}
		for(ActivityManager.RunningAppProcessInfo process : processes)
		{
			if(process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return false;
			}
		}
		return true;
	}
}

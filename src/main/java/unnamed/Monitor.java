package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Home key through the system dialogs closing: going Home calls onPlaybackStopped and
 * opening the recent apps calls onPlaybackStarted, until stop().
 */
public class Monitor extends BroadcastReceiver
{
	public final Context context;
	public PlaybackCallback callback;
	public boolean started = false;
	
	public Monitor(Context context)
	{
		this.context = context;
	}
	
	public void setCallback(PlaybackCallback callback)
	{
		this.callback = callback;
	}
	
	public void start()
	{
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		started = true;
	}
	
	public void stop()
	{
		if(started)
		{
			context.unregisterReceiver(this);
			started = false;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String reason = intent.getStringExtra("reason");
		if(callback == null || reason == null)
		{
			return;
		}
		if(reason.equals("homekey"))
		{
			callback.onPlaybackStopped();
		}
		else if(reason.equals("recentapps"))
		{
			callback.onPlaybackStarted();
		}
	}
}

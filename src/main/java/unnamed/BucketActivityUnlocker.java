/*
 * Sets the held BucketActivity's locked field to false each time it runs, and does nothing else.
 */
package unnamed;

import braberex.VideoPopupPlayer.Activity.BucketActivity;

public class BucketActivityUnlocker implements Runnable
{
	public final BucketActivity activity;
	
	public BucketActivityUnlocker(BucketActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.locked = false;
	}

}

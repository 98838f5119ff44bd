/*
 * Click handler that, on every click, passes its held Splash to the static
 * Splash.openMarketPageFor.
 */
package unnamed;

import android.view.View;

import braberex.VideoPopupPlayer.Activity.Splash;

public class SplashButtonClickListener implements View.OnClickListener
{
	public final Splash splash;
	
	public SplashButtonClickListener(Splash ctx)
	{
		splash = ctx;
	}
	@Override
	public void onClick(View v)
	{
		Splash.openMarketPageFor(splash);
	}

}

/*
 * Starts the VideoPlayer2 service only when its static restoreState is 300, and finishes at once
 * either way.
 */
package braberex.VideoPopupPlayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class OpenVideoPlayer2 extends Activity {
	
	@Override
	public void onCreate(Bundle bundle) {
	   super.onCreate(bundle);
		if (VideoPlayer2.restoreState == 300) {
			// Moved to 400 first, so a repeated launch cannot start the service again until
			// restoreState returns to 300.
			VideoPlayer2.restoreState = 400;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 startForegroundService(new Intent(OpenVideoPlayer2.this, VideoPlayer2.class));
		 } else {
			 startService(new Intent(OpenVideoPlayer2.this, VideoPlayer2.class));
		 }
	   }
	   finish();
	}
}

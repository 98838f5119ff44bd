/*
 * Starts the VideoPlayer3 service when its static resumeCode is 500, logging each launch and the
 * matching case, then finishes without a visible screen.
 */
package braberex.VideoPopupPlayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class OpenVideoPlayer3 extends Activity {

    private static final String TAG = "OpenVideoPlayer3";

    @Override
    @RequiresApi(api=Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle bundle) {
	   super.onCreate(bundle);
	   Log.e(TAG, "OpenVideoPlayer3");
		if (VideoPlayer3.resumeCode == 500) {
			Log.e(TAG, "OpenVideoPlayer3 flag");
			// Changed to 600 before the start, so later launches skip the service until resumeCode
			// is 500 again.
			VideoPlayer3.resumeCode = 600;

			 // Android O and later use startForegroundService; older versions use a plain
			 // startService.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				 startForegroundService(new Intent(OpenVideoPlayer3.this, VideoPlayer3.class));
			 } else {
				 startService(new Intent(OpenVideoPlayer3.this, VideoPlayer3.class));
			 }
			
	   }
	   finish();
	}
}

/*
 * Starts the VideoPlayer1 service when its static restoreCode is 100, then finishes without
 * showing a screen.
 */
package braberex.VideoPopupPlayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class OpenVideoPlayer1 extends Activity {
	
    @Override
    @RequiresApi(api=Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle bundle) {
	   super.onCreate(bundle);
	   if(VideoPlayer1.restoreCode == 100)
       {
		   // Set to 200 before the service starts, so further launches do nothing until
		   // restoreCode is 100 again.
		   VideoPlayer1.restoreCode = 200;
			 // From Android O on the start goes through startForegroundService.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				 startForegroundService(new Intent(OpenVideoPlayer1.this, VideoPlayer1.class));
			 } else {
				 startService(new Intent(OpenVideoPlayer1.this, VideoPlayer1.class));
			 }
	   }
	   finish();
	}
}

/*
 * Starts the VideoPlayerMain service when its static saved_state is 1000, logging the launch, and
 * finishes straight away on both paths, so the activity never stays on screen.
 */
package braberex.VideoPopupPlayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class OpenVideoPlayerMain extends Activity{
	@Override
	@RequiresApi(api=Build.VERSION_CODES.JELLY_BEAN)
	 public void onCreate(Bundle bundle) {
	     super.onCreate(bundle);
        Log.e("StartServiceDefault","StartServiceDefault");
		   if(VideoPlayerMain.saved_state == 1000){
			   // Set to 2000 before the service starts, so the log below prints 2000 and another
			   // launch will not start the service again until saved_state is 1000.
			   VideoPlayerMain.saved_state = 2000;
			   Log.e("StartServiceDefault","OpenVideoPlayer1 Defaultstart_service6=="+VideoPlayerMain.saved_state);
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     startForegroundService(new Intent(OpenVideoPlayerMain.this, VideoPlayerMain.class));
                 } else {
                     startService(new Intent(OpenVideoPlayerMain.this, VideoPlayerMain.class));
                 }
				 
		   }
		   
		   finish();
	}
}

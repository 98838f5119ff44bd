/*
 * Pauses the popup's playback when a call rings or is answered, and resumes it when the line goes
 * idle. The static VideoPlayerMain.saved_state picks the target: the background MediaPlayer while
 * minimized, otherwise the VideoView together with the play/pause icons on both the landscape and
 * portrait bars. The pausedByCall flag ties a pause in one call state to the resume in a later
 * one.
 */
package unnamed;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class CallStateListener extends PhoneStateListener
{
	/**
	 * The popup service whose players and buttons are read on every call event.
	 */
	public final VideoPlayerMain player;
	/** Set while this listener keeps the video or the sound paused for a call. */
	public boolean pausedByCall;
	
	public CallStateListener(VideoPlayerMain player)
	{
		super();
		this.player = player;
	}
	
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		
		// Ringing and then offhook both try to pause. The second finds nothing playing, so
		// pausedByCall keeps the value set by the first.
		if (state == TelephonyManager.CALL_STATE_RINGING)
		{
			// While minimized (saved_state 1000), the background MediaPlayer is used, and only when
			// AudioNotSupported is set and false. Otherwise the VideoView is paused and the play icon shown.
			if(VideoPlayerMain.saved_state == 1000)
			{
				if((VideoPlayerMain.AudioNotSupported != null) && !VideoPlayerMain.AudioNotSupported)
				{
					MediaPlayer mediaPlayer = player.mediaPlayer;
					if(mediaPlayer != null) 
					{
						 try
				         {
			                if(mediaPlayer.isPlaying())
			                    {
			                    	player.mediaPlayer.pause();
			                    	pausedByCall = true;
			                    }
				         }
				         catch(Exception ex1)
				         {
				           // If isPlaying or pause throws, the base handler runs and pausedByCall
				           // stays as it was, so idle will not restart this player.
				           super.onCallStateChanged(state, incomingNumber);
				         }
					}
				}
			}
			else
			{
				VideoView videoView = player.videoView;
				if(videoView != null && videoView.isPlaying())
				{
					player.videoView.pause();
					pausedByCall = true;
					// Both bars get the play icon so that whichever is visible matches the paused
					// state.
					player.play_btn.setBackgroundResource(R.drawable.play_1);
					player.playportrait.setBackgroundResource(R.drawable.play_1);
				}
			}
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE && pausedByCall)
		{
			// On idle only what this listener paused is started again, not a pause of the user's.
			pausedByCall = false;
			// The mode at idle, not the mode at pause time, decides what restarts. If the popup
			// was minimized or restored during the call, the other player is the one started.
			if(VideoPlayerMain.saved_state != 1000)
			{
				player.videoView.start();
				player.play_btn.setBackgroundResource(R.drawable.pause_1);
				player.playportrait.setBackgroundResource(R.drawable.pause_1);
			}
			else if((VideoPlayerMain.AudioNotSupported != null))
			{
				if(!VideoPlayerMain.AudioNotSupported)
				{
					MediaPlayer mediaPlayer = player.mediaPlayer;
					if(mediaPlayer != null) 
					{
						mediaPlayer.start();
					}
				}
			}	
		}
		else if(state == TelephonyManager.CALL_STATE_OFFHOOK)
		{
			if(VideoPlayerMain.saved_state == 1000)
			{
				if((VideoPlayerMain.AudioNotSupported != null) && !VideoPlayerMain.AudioNotSupported)
				{
					MediaPlayer mediaPlayer = player.mediaPlayer;
					if(mediaPlayer != null && mediaPlayer.isPlaying() )
					{
						player.mediaPlayer.pause();
						pausedByCall = true;
					}
				}
			}
			else
			{
				VideoView videoView = player.videoView;
				if(videoView != null && videoView.isPlaying())
				{
					// Offhook pauses the same way as ringing, for a call answered without a ring
					// event, such as an outgoing call.
					player.play_btn.setBackgroundResource(R.drawable.play_1);
					player.playportrait.setBackgroundResource(R.drawable.play_1);
					player.videoView.pause();
					pausedByCall = true;
				}
			}
		}
	}
}

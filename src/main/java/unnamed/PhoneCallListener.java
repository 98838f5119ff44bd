/*
 * Pauses VideoPlayer3's playback on a ringing or answered call and resumes it at idle. The static
 * VideoPlayer3.resumeCode chooses between the background audioPlayer while minimized and the
 * VideoView with its play/pause icons on both bars. pausedByCall carries the pause from one call
 * state to the matching resume.
 */
package unnamed;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class PhoneCallListener extends PhoneStateListener
{
	/**
	 * The popup service whose players and buttons each call event reads.
	 */
	public final VideoPlayer3 player;
	/** Set while this listener keeps the video or the sound paused for a call. */
	public boolean pausedByCall;
	
	public PhoneCallListener(VideoPlayer3 player)
	{
		super();
		this.player = player;
	}
	
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		
		// Offhook after ringing finds nothing playing, so pausedByCall keeps the value set during
		// ringing.
		if (state == TelephonyManager.CALL_STATE_RINGING)
		{
			// While minimized (resumeCode 500), the background MediaPlayer is used, and only when
			// backgroundAudioFailed is set and false. Otherwise the VideoView is paused and the play icon shown.
			if(VideoPlayer3.resumeCode == 500)
			{
				if((VideoPlayer3.backgroundAudioFailed != null) && !VideoPlayer3.backgroundAudioFailed)
				{
					MediaPlayer mediaPlayer = player.audioPlayer;
					if(mediaPlayer != null) 
					{
						 try
				         {
			                if(mediaPlayer.isPlaying())
			                    {
			                    	player.audioPlayer.pause();
			                    	pausedByCall = true;
			                    }
				         }
				         catch(Exception ex1)
				         {
				           // An exception from isPlaying or pause hands the event to the base
				           // handler and leaves pausedByCall unchanged, so idle will not restart
				           // the sound.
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
					// Both bars get the play icon so that whichever is shown matches the paused
					// state.
					player.playButton.setBackgroundResource(R.drawable.play_1);
					player.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
				}
			}
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE && pausedByCall)
		{
			// On idle only what this listener paused is started again, not a pause of the user's.
			pausedByCall = false;
			// resumeCode is read at idle, so if the popup was minimized or restored during the
			// call, the other player is the one started.
			if(VideoPlayer3.resumeCode != 500)
			{
				player.videoView.start();
				player.playButton.setBackgroundResource(R.drawable.pause_1);
				player.playButtonPortrait.setBackgroundResource(R.drawable.pause_1);
			}
			else if((VideoPlayer3.backgroundAudioFailed != null))
			{
				if(!VideoPlayer3.backgroundAudioFailed)
				{
					MediaPlayer mediaPlayer = player.audioPlayer;
					if(mediaPlayer != null) 
					{
						mediaPlayer.start();
					}
				}
			}	
		}
		else if(state == TelephonyManager.CALL_STATE_OFFHOOK)
		{
			if(VideoPlayer3.resumeCode == 500)
			{
				if((VideoPlayer3.backgroundAudioFailed != null) && !VideoPlayer3.backgroundAudioFailed)
				{
					MediaPlayer mediaPlayer = player.audioPlayer;
					if(mediaPlayer != null && mediaPlayer.isPlaying() )
					{
						player.audioPlayer.pause();
						pausedByCall = true;
					}
				}
			}
			else
			{
				VideoView videoView = player.videoView;
				if(videoView != null && videoView.isPlaying())
				{
					// Offhook pauses as ringing does, which covers a call answered without a ring
					// event, such as an outgoing one.
					player.playButton.setBackgroundResource(R.drawable.play_1);
					player.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
					player.videoView.pause();
					pausedByCall = true;
				}
			}
		}
	}
}

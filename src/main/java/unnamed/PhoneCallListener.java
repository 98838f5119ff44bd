package unnamed;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer3;

/**
 * Pauses playback while a call rings or is active and resumes it when the line goes idle.
 */
public class PhoneCallListener extends PhoneStateListener
{
	public final VideoPlayer3 player;
	
	public PhoneCallListener(VideoPlayer3 player)
	{
		super();
		this.player = player;
	}
	
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		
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
			                    }
				         }
				         catch(Exception ex1)
				         {
				           // If checking or pausing the player throws, the event is handed to the
				           // base listener instead.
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
					player.playButton.setBackgroundResource(R.drawable.play_1);
					player.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
				}
			}
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE)
		{
			// On idle the VideoView is started even if this listener did not pause it.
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
					}
				}
			}
			else
			{
				VideoView videoView = player.videoView;
				if(videoView != null && videoView.isPlaying())
				{
					player.playButton.setBackgroundResource(R.drawable.play_1);
					player.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
					player.videoView.pause();
				}
			}
		}
	}
}

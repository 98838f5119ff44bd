/*
 * Pauses VideoPlayer1's playback while a call rings or is answered and resumes it when the line
 * goes idle. VideoPlayer1.restoreCode picks the background audioPlayer while minimized, or else
 * the VideoView along with the play/pause icons on both bars. pausedByCall links the pause in one
 * call state to the later resume.
 */
package unnamed;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1CallListener extends PhoneStateListener
{
	/**
	 * The popup service whose players and buttons are used on each call event.
	 */
	public final VideoPlayer1 player;
	/** Set while this listener keeps the video or the sound paused for a call. */
	public boolean pausedByCall;
	
	public Player1CallListener(VideoPlayer1 player)
	{
		super();
		this.player = player;
	}
	
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		
		// When offhook follows ringing, nothing is still playing, so pausedByCall keeps the value
		// set here.
		if (state == TelephonyManager.CALL_STATE_RINGING)
		{
			// While minimized (restoreCode 100), the background MediaPlayer is used, and only when
			// audioNotSupported is set and false. Otherwise the VideoView is paused and the play icon
			// shown.
			if(VideoPlayer1.restoreCode == 100)
			{
				if((VideoPlayer1.audioNotSupported != null) && !VideoPlayer1.audioNotSupported)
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
				           // If isPlaying or pause throws, the base handler runs and pausedByCall
				           // is untouched, so the sound is not restarted at idle.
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
					// The icon goes on both bars so that whichever one is visible shows the paused
					// state.
					player.playBtn.setBackgroundResource(R.drawable.play_1);
					player.playBtnPortrait.setBackgroundResource(R.drawable.play_1);
				}
			}
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE && pausedByCall)
		{
			// On idle only what this listener paused is started again, not a pause of the user's.
			pausedByCall = false;
			// restoreCode is checked at idle, not at pause time, so a minimize or restore during
			// the call changes which player starts.
			if(VideoPlayer1.restoreCode != 100)
			{
				player.videoView.start();
				player.playBtn.setBackgroundResource(R.drawable.pause_1);
				player.playBtnPortrait.setBackgroundResource(R.drawable.pause_1);
			}
			else if((VideoPlayer1.audioNotSupported != null))
			{
				if(!VideoPlayer1.audioNotSupported)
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
			if(VideoPlayer1.restoreCode == 100)
			{
				if((VideoPlayer1.audioNotSupported != null) && !VideoPlayer1.audioNotSupported)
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
					// Offhook pauses just like ringing, which catches calls answered with no ring
					// event, such as outgoing calls.
					player.playBtn.setBackgroundResource(R.drawable.play_1);
					player.playBtnPortrait.setBackgroundResource(R.drawable.play_1);
					player.videoView.pause();
					pausedByCall = true;
				}
			}
		}
	}
}

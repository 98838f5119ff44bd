/*
 * Pauses VideoPlayer2 playback when a call rings or is answered, and resumes it when the phone
 * returns to idle. The static restoreState chooses the target: 300 means the separate MediaPlayer,
 * and any other value means the VideoView together with both play buttons. The pausedByCall flag
 * links the callbacks, so the idle branch acts only after a pause branch has set it.
 */
package unnamed;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.VideoView;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2PhoneStateListener extends PhoneStateListener
{
	public final VideoPlayer2 player;
	/** Set while this listener keeps the video or the sound paused for a call. */
	public boolean pausedByCall;
	
	public Player2PhoneStateListener(VideoPlayer2 player)
	{
		super();
		this.player = player;
	}
	
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		
		if (state == TelephonyManager.CALL_STATE_RINGING)
		{
			// With restoreState 300, the separate MediaPlayer is used, and only when audioNotSupported
			// is set and false. Otherwise the VideoView is paused and the play icon shown.
			if(VideoPlayer2.restoreState == 300)
			{
				if((VideoPlayer2.audioNotSupported != null) && !VideoPlayer2.audioNotSupported)
				{
					MediaPlayer mediaPlayer = player.mediaPlayer;
					if(mediaPlayer != null) 
					{
						 try
				         {
			                // isPlaying can throw IllegalStateException when the MediaPlayer is in
			                // an invalid state. Only this ringing path catches that, and it passes
			                // the state to the base class.
			                if(mediaPlayer.isPlaying())
			                    {
			                    	player.mediaPlayer.pause();
			                    	pausedByCall = true;
			                    }
				         }
				         catch(Exception ex1)
				         {
				           super.onCallStateChanged(state, incomingNumber);
				         }
					}
				}
			}
			else
			{
				VideoView videoView = player.mVideoView;
				if(videoView != null && videoView.isPlaying())
				{
					player.mVideoView.pause();
					pausedByCall = true;
					player.playButton.setBackgroundResource(R.drawable.play_1);
					player.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
				}
			}
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE && pausedByCall)
		{
			// On idle only what this listener paused is started again, not a pause of the user's.
			pausedByCall = false;
			// The resume mirrors the pause. Outside 300, it starts the VideoView and shows the
			// pause icon. At 300, it starts the MediaPlayer, but only when audioNotSupported is
			// non-null and false.
			if(VideoPlayer2.restoreState != 300)
			{
				player.mVideoView.start();
				player.playButton.setBackgroundResource(R.drawable.pause_1);
				player.playButtonPortrait.setBackgroundResource(R.drawable.pause_1);
			}
			else if((VideoPlayer2.audioNotSupported != null))
			{
				if(!VideoPlayer2.audioNotSupported)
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
			// Off-hook repeats the ringing pause, so a call that goes off-hook without ringing,
			// such as an outgoing one, also pauses playback. After a ringing pause, isPlaying is
			// false and nothing changes here.
			if(VideoPlayer2.restoreState == 300)
			{
				if((VideoPlayer2.audioNotSupported != null) && !VideoPlayer2.audioNotSupported)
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
				VideoView videoView = player.mVideoView;
				if(videoView != null && videoView.isPlaying())
				{
					// The icons change before pausing, the reverse of the ringing branch. The
					// final state is the same.
					player.playButton.setBackgroundResource(R.drawable.play_1);
					player.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
					player.mVideoView.pause();
					pausedByCall = true;
				}
			}
		}
	}
}

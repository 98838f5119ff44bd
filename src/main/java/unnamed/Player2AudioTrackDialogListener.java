package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2AudioTrackDialogListener implements DialogInterface.OnClickListener
{
	public final VideoPlayer2 player;
	
	public Player2AudioTrackDialogListener(VideoPlayer2 player)
	{
		this.player = player;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Item 0 hides subtitles. Item n maps to track subtitleTrackIndexOffset - 1 + n, e.g. offset 3 and item
		// 1 give track 3. The index is stored even for item 0.
		player.chosenTrack = player.subtitleTrackIndexOffset - 1 + which;
        if(which == 0)
        {
        	player.subtitleText.setVisibility(View.GONE);
        }
        else
        {
        	player.subtitleText.setVisibility(View.VISIBLE);
        	player.trackMediaPlayer.selectTrack(player.subtitleTrackIndexOffset - 1 + which);
        }
        dialog.dismiss();
	}
}

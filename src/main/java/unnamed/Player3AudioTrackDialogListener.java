package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;

import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class Player3AudioTrackDialogListener implements DialogInterface.OnClickListener
{
	public final VideoPlayer3 player;
	
	public Player3AudioTrackDialogListener(VideoPlayer3 player)
	{
		this.player = player;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Item 0 hides subtitles. Item n maps to track nonSubtitleTrackCount - 1 + n, e.g. offset 2 and item
		// 3 give track 4. The index is stored even for item 0.
		player.selectedTrack = player.nonSubtitleTrackCount - 1 + which;
        if(which == 0)
        {
        	player.subtitleLabel.setVisibility(View.GONE);
        }
        else
        {
        	player.subtitleLabel.setVisibility(View.VISIBLE);
        	player.infoPlayer.selectTrack(player.nonSubtitleTrackCount - 1 + which);
        }
        dialog.dismiss();
	}
}

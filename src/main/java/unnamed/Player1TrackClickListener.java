package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1TrackClickListener implements DialogInterface.OnClickListener
{
	public final VideoPlayer1 player;
	
	public Player1TrackClickListener(VideoPlayer1 player)
	{
		this.player = player;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Item 0 hides subtitles. Item n maps to track nonSubtitleTrackCount - 1 + n, e.g. offset 3 and item
		// 1 give track 3. The index is stored even for item 0.
		player.selectedSubtitleTrack = player.nonSubtitleTrackCount - 1 + which;
        if(which == 0)
        {
        	player.subtitleLabel.setVisibility(View.GONE);
        }
        else
        {
        	player.subtitleLabel.setVisibility(View.VISIBLE);
        	player.timedTextPlayer.selectTrack(player.nonSubtitleTrackCount - 1 + which);
        }
        dialog.dismiss();
	}
}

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
		// Item 0 hides subtitles. Item n maps to track group_numTracks - 1 + n, e.g. offset 3 and item
		// 1 give track 3. The index is stored even for item 0.
		player.selectedSubtitleTrack = player.group_numTracks - 1 + which;
        if(which == 0)
        {
        	player.area2.setVisibility(View.GONE);
        }
        else
        {
        	player.area2.setVisibility(View.VISIBLE);
        	player.timedTextPlayer.selectTrack(player.group_numTracks - 1 + which);
        }
        dialog.dismiss();
	}
}

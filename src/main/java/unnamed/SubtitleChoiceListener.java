package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;

import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class SubtitleChoiceListener implements DialogInterface.OnClickListener
{
	public final VideoPlayerMain player;
	
	public SubtitleChoiceListener(VideoPlayerMain player)
	{
		this.player = player;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Item 0 hides subtitles. Item n maps to track subCount - 1 + n, e.g. offset 3 and item
		// 1 give track 3. The index is stored even for item 0.
		player.subtitleSelected = player.subCount - 1 + which;
        if(which == 0)
        {
        	player.subsLabel.setVisibility(View.GONE);
        }
        else
        {
        	player.subsLabel.setVisibility(View.VISIBLE);
        	player.player.selectTrack(player.subCount - 1 + which);
        }
        dialog.dismiss();
	}
}

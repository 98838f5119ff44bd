/*
 * Lets the user drag the VideoPlayer2 popup window, forwarding every touch first to the player's
 * scale and gesture detectors. ACTION_DOWN stores the window position and the raw touch point.
 * ACTION_MOVE adds the finger's travel to that stored position, clamps the result to half the
 * screen size and applies it with the WindowManager. The player's fullScreen flag decides which
 * screen dimension limits each axis.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2DragListener implements View.OnTouchListener
{
	public final VideoPlayer2 player;
	/**
	 * The touch point and window position captured when the finger went down. Each move computes
	 * its offset from these values.
	 */
	public double touchStartY;
	public double touchStartX;
	public double windowStartY;
	public double windowStartX;
	/**
	 * Obtained once from getParams and mutated on every move. The same reference is handed to
	 * updateViewLayout each time.
	 */
	public WindowManager.LayoutParams layoutParams;
	
	public Player2DragListener(VideoPlayer2 player)
	{
		this.player = player;
		layoutParams = VideoPlayer2.getParams(player);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Detectors run before the drag switch, so scaling and gestures work during a drag.
		VideoPlayer2.getScaleDetector(player).onTouchEvent(event);
        VideoPlayer2.getGestureDetector(player).onTouchEvent(event);
        
		// Actions other than down and move fall through unchanged, so lifting the finger leaves
		// the window at its last position.
		switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                windowStartX = layoutParams.x;
                windowStartY = layoutParams.y;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
               
            	// For example, window y -50 and a touch moving from 800 to 700 give y -150. The
            	// cast drops any fraction toward zero.
            	layoutParams.x = (int) (windowStartX + (event.getRawX() - touchStartX));
                layoutParams.y = (int) (windowStartY + (event.getRawY() - touchStartY));
                
                // In fullScreen, y is limited to ±screenHeight/2 and x to ±screenWidth/2.
                // Otherwise the limits swap: with screenHeight 1920, x is capped at 960 and -960.
                if(player.fullScreen)
                {
                	//Screen Layout Long Bound Checks
	                if(layoutParams.y > player.screenHeight/2)
	                {
	                  layoutParams.y = player.screenHeight/2;
	                }
	                if(layoutParams.y < -player.screenHeight/2)
	                {
	                  layoutParams.y = -player.screenHeight/2;
	                }
	                //Screen Layout Short Bound Checks
	                if(layoutParams.x > player.screenWidth/2)
	                {
	                  layoutParams.x = player.screenWidth/2;
	                }
	                if(layoutParams.x < -player.screenWidth/2)
	                {
	                  layoutParams.x = -player.screenWidth/2;
	                }
                }
                else
                {
                	//Screen Layout Long Bound Checks
                    if(layoutParams.y > player.screenWidth/2)
                    {
                      layoutParams.y = player.screenWidth/2;
                    }
                    if(layoutParams.y < -player.screenWidth/2)
                    {
                      layoutParams.y = -player.screenWidth/2;
                    }
                    //Screen Layout Short Bound Checks
                    if(layoutParams.x > player.screenHeight/2)
                    {
                      layoutParams.x = player.screenHeight/2;
                    }
                    if(layoutParams.x < -player.screenHeight/2)
                    {
                      layoutParams.x = -player.screenHeight/2;
                    }
                }
                VideoPlayer2.getWindowManager(player).updateViewLayout(VideoPlayer2.getPopView(player), layoutParams);
                break;
        }
		// False leaves the event unconsumed, letting the view handle it too.
		return false;
	}
}

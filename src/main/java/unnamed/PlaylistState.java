package unnamed;

import java.util.ArrayList;

/**
 * The playlist that the popup players read and the index of the tapped item, set by the list
 * before it starts a player, plus the flags and counts the players write when a popup closes or
 * can't be shown.
 */
public class PlaylistState
{
	public static ArrayList<PlaylistItem> videos = new ArrayList<PlaylistItem>();
	public static int position;
	
	public static int closeFlag;
	public static int popupCount;
	public static boolean isClosed;
	public static boolean windowError;
	public static boolean isShowing;
	public static int lastAction;
	public static int openPlayers;
	public static boolean fromList;
	public static int playerState;
	public static int playerCount;
	public static boolean popupShown;
	public static boolean popupFailed;
	public static boolean player1Available;
	public static boolean player2Available;
	public static boolean player3Available;
	public static int playingIndex;
	public static int openPopupCount;
}

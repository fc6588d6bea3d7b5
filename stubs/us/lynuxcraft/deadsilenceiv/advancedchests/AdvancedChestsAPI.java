// Stand-in for the AdvancedChests API: only what this plug-in calls.
package us.lynuxcraft.deadsilenceiv.advancedchests;

import us.lynuxcraft.deadsilenceiv.advancedchests.managers.ChestsManager;

public class AdvancedChestsAPI
{
	private static final ChestsManager chestManager = new ChestsManager();
	
	public static ChestsManager getChestManager()
	{
		return chestManager;
	}
}

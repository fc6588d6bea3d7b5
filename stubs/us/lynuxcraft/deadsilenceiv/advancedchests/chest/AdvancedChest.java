// Stand-in for the AdvancedChests API: only what this plug-in calls.
package us.lynuxcraft.deadsilenceiv.advancedchests.chest;

import java.util.ArrayList;
import java.util.List;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page.ChestPage;

/**
 * A chest at one block made of several pages, each a Bukkit inventory.
 */
public class AdvancedChest<T, P extends ChestPage<T>>
{
	private final List<P> pages = new ArrayList<>();
	
	public AdvancedChest(List<P> pages)
	{
		this.pages.addAll(pages);
	}
	
	public List<P> getPages()
	{
		return pages;
	}
	
	public P getPageById(int id)
	{
		return pages.get(id);
	}
}

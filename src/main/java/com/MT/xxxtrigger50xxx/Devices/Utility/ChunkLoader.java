/*
 * Keeps a square of chunks around the device loaded through plugin chunk tickets while its grid
 * can pay 5 power per chunk. The radius is the only persisted setting; it runs from 0 to 10 and is
 * capped further for non-operators. The chunk set and the set of ticketed chunks are transient,
 * and rebuildChunks rebuilds them on first use or after each radius change. Each action either
 * tickets every chunk and consumes the cost, or releases the recorded tickets when power runs
 * short; removal releases them too.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ChunkLoader extends Device
{
	private static final long serialVersionUID = -3929409111254171123L;
	private static String classSpacedNamed = "Chunk Loader";
	
	public ChunkLoader(Location loc)
	{
		super(loc);
		
		setMaterial("WAXED_COPPER_BULB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(false);
		setIdlePower(1);
		setActionPower(0);
		
		setUseUI(true);
	}
	
	@Override
	public int getGridScore()
	{
		return 3;
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String > lore = new ArrayList<>();
		lore.add("- This device can load chunks around it.");
		lore.add("- The radius of chunks is configurable.");
		lore.add("- A higher radius will use more power!");
		return lore;
	}
	
	private int radius = 0;

	@Override
	public void updateUI()
	{
		ArrayList<String> lore = new ArrayList<>();
		
		lore.add(MineUtil.colon(" Chunk Radius", radius + ""));
		lore.add(MineUtil.colon(" Power Needed", powerNeeded() + ""));
		lore.add(MineUtil.colon(" Total Chunks", chunks.size() + ""));
		
		lore.add(" ");
		
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Increase Radius"));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Decrease Radius"));
		
		if(getFailReason() != null)
			if(!getFailReason().equals("None"))
			{
				lore.add(" ");
				lore.add(" " + ChatColor.RED + getFailReason());
			}
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power Usage", lore);
		
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		
		// Slot 13 is the only control, and every other slot from 0 to 26 is covered with a gold
		// pane.
		for(int i = 0; i <= 26; i++)
		{
			if(i != 13)
			{
				inv.setItem(i, gPane);
			}
		}
	}
	
	private int powerNeeded()
	{
		// The square holds (2r+1)*(2r+1) chunks, so radius 0 costs 5 and radius 2 costs 25 chunks
		// times 5, which is 125.
		return chunks.size() * 5;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer)
	{
		this.visualIconUpdate(nearbyPlayer, Material.GRASS_BLOCK, 1);
	}

	@Override
	public void action()
	{
		// The chunk sets are transient and come back null after deserialization, and start empty
		// on a new loader, so they are rebuilt before use.
		if(chunks == null || chunks.isEmpty())
			rebuildChunks();
		
		if(getGrid() != null)
		{
			int powerNeeded = powerNeeded();
			if(getGrid().hasPower(powerNeeded))
			{
				//set chunks to be loaded!
				for(Chunk chunk : chunks)
				{
					// addPluginChunkTicket returns true only when it newly adds this plugin's
					// ticket, so chunks ticketed on earlier actions are skipped here; they are
					// already in taggedChunks.
					if(chunk.addPluginChunkTicket(MineMain.getPlugin()))
						taggedChunks.add(chunk);
				}
				// The action power is replaced on every powered action with the radius-based cost,
				// so the constructor's 0 no longer applies once the loader runs.
				setActionPower(powerNeeded);
				getGrid().consumePower(this, powerNeeded);
				setConsumingPower(true);
			}
			else
			{
				//not enough power, release the chunk tickets
				for(Chunk chunk : taggedChunks)
					chunk.removePluginChunkTicket(MineMain.getPlugin());
			}
		}
	}
	
	private transient HashSet<Chunk> chunks = new HashSet<>();
	private transient HashSet<Chunk> taggedChunks = new HashSet<>();
	
	/*
	 * Rebuilds the set of chunks within the radius around the device.
	 */
	private void rebuildChunks()
	{
		// Both sets are transient and may be null after deserialization.
		if(chunks == null)
			chunks = new HashSet<>();
		if(taggedChunks == null)
			taggedChunks = new HashSet<>();
		
		//release the chunks that were tagged before
		if(taggedChunks.size() > 0)
			for(Chunk chunk : taggedChunks)
				chunk.removePluginChunkTicket(MineMain.getPlugin());
		
		// Old tickets are released before recomputing, so chunks outside a smaller radius stop
		// being held. Chunks still inside the radius get their ticket back on the next powered
		// action.
		chunks.clear();
		taggedChunks.clear();
		
		Chunk chunk = getLocation().getChunk();
		World world = chunk.getWorld();
		
		// These are chunk coordinates, not block coordinates: radius 1 around chunk (4, -2) covers
		// x 3 to 5 and z -3 to -1, which is 9 chunks.
		for(int x = chunk.getX() - radius; x <= chunk.getX() + radius; x++)
			for(int z = chunk.getZ() - radius; z <= chunk.getZ() + radius; z++)
			{
				chunks.add(world.getChunkAt(x, z));
			}
	}

	@Override
	public void onDeviceRemove()
	{
		// The set is null when the loader is removed before any action has recreated it after
		// deserialization.
		if(taggedChunks != null)
			for(Chunk chunk : taggedChunks)
				chunk.removePluginChunkTicket(MineMain.getPlugin());
	}

	@Override
	public void onUIClick(InventoryClickEvent event)
	{
		if(event.getSlot() == 13)
		{
			if(event.isLeftClick())
			{
				radius++;
				// Everyone has a hard cap of 10, and players who are not operators are further
				// held to the configured maximum. With a maximum of 4, a non-operator at 4 who
				// left clicks stays at 4.
				if(radius > 10)
					radius = 10;
				
				if(!event.getWhoClicked().isOp())
					if(radius > MineMain.maxChunkLoaderRadius)
						radius = MineMain.maxChunkLoaderRadius;
			}
			
			if(event.isRightClick())
			{
				radius--;
				if(radius < 0)
					radius = 0;
			}
			
			// This runs for any click on slot 13, even one that is neither left nor right, so the
			// chunks and tickets match the radius before the UI redraws.
			rebuildChunks();
			updateUI();
		}
	}

	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, ChunkLoader.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new ChunkLoader(null).getDeviceStack(), false);
		//register recipe
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(new ItemStack(Material.BLACKSTONE, 3));
		ings.add(new ItemStack(Material.QUARTZ_BLOCK, 4));
		ings.add(new ItemStack(Material.OBSIDIAN, 2));
		RecipeUtils.addDefaultRecipe(new ChunkLoader(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}

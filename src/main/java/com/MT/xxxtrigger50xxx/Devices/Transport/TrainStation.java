package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Cargo depot of a rail line: a six-row inventory whose bottom four rows (slots 18-53) hold cargo
 * that movers load and unload.
 */
public class TrainStation extends Device
{
	private static final long serialVersionUID = -6182253049718437790L;
	
	/**
	 * Cargo in slots 27-53, written in onSave; Device keeps only slots of its own 27-slot
	 * inventory.
	 */
	private HashMap<Integer, String> upperSlots = new HashMap<Integer, String>();
	
	public TrainStation(Location loc)
	{
		super(loc);
		setMaterial("BARREL");
		deviceName = "Train Station";
		
		setActionTimer(5);
		setActionPower(0);
		setIdlePower(0);
		setNeedsPower(false);
		setOpenable(true);
		setGridRange(0);
		setStoreForm(false);
		setUseUI(true);
		
		ArrayList<Integer> slots = new ArrayList<Integer>();
		// Slots 18-53 are the 36 cargo slots; the same set is input, output and clickable, so
		// movers may load or unload any of them.
		for (int i = 18; i <= 53; i++)
		{
			slots.add(i);
		}
		setInputSlots(slots);
		setOutputSlots(slots);
		setClickableSlots(slots);
	}
	
	/**
	 * The inventory has 54 slots. After loading, Device has built a 27-slot one; its contents move
	 * over and the upper slots come from the save.
	 */
	@Override
	public Inventory getInventory()
	{
		// Rebuilt whenever the inventory is missing or not 54 slots; the holder of the old
		// inventory is kept.
		if (inv == null || inv.getSize() != 54)
		{
			Inventory big = Bukkit.createInventory(inv == null ? null : inv.getHolder(), 54, ChatColor.GOLD + "" + ChatColor.BOLD + "Train Station");
			if (inv != null)
			{
				// Slots 0-26 come from the old inventory; only slots 27-53 come from the saved
				// map.
				for (int i = 0; i < inv.getSize(); i++)
				{
					big.setItem(i, inv.getItem(i));
				}
			}
			if (upperSlots != null)
			{
				for (Integer slot : upperSlots.keySet())
				{
					big.setItem(slot, TUItems.createStackFromString(upperSlots.get(slot)));
				}
				// Cleared once applied, so a later rebuild cannot restore stale cargo; the map is
				// only refilled by onSave.
				upperSlots.clear();
			}
			inv = big;
		}
		return inv;
	}
	
	@Override
	public void onSave()
	{
		super.onSave();
		// A fresh map, so slots emptied since the last save are not written back.
		upperSlots = new HashMap<Integer, String>();
		Inventory inventory = getInventory();
		// getInventory ensures the 54-slot form, so slots 27-53 exist here.
		for (int i = 27; i < inventory.getSize(); i++)
		{
			ItemStack stack = inventory.getItem(i);
			if (TUItems.isValid(stack))
			{
				upperSlots.put(i, TUItems.createStackString(stack));
			}
		}
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Holds 36 stacks of cargo.");
		lore.add("- Movers load and unload its bottom four rows.");
		return lore;
	}
	
	@Override
	public void updateUI()
	{
		Inventory inventory = getInventory();
		ItemStack pane = MainMenu.createGoldPane();
		// The top two rows are redrawn as panes on each update; they are outside the clickable
		// cargo slots.
		for (int i = 0; i < 18; i++)
		{
			inventory.setItem(i, pane);
		}
		inventory.setItem(4, createInfoIcon());
	}
	
	/**
	 * A station only holds cargo; movers do the loading.
	 */
	@Override
	public void action()
	{
	}
}

package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;

/**
 * Not registered as a placeable device: no code creates one, so it only has the members every
 * device needs and its BlockDisplayTask.
 */
public class Blueprinter extends Device {

	private static final long serialVersionUID = 2716385020419874112L;

	public Blueprinter(Location loc) {
		super(loc);
		setMaterial("CARTOGRAPHY_TABLE");
		deviceName = "Blueprinter";
		setUseUI(false);
		// With zero idle and action power, it draws nothing.
		setIdlePower(0);
		setActionPower(0);
	}

	@Override
	public ArrayList<String> stackDescription() {
		return new ArrayList<String>();
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
	}

	/**
	 * Sets the display's block to the stored block data when run.
	 */
	static class BlockDisplayTask implements Runnable {

		private final BlockDisplay display;
		private final BlockData blockData;

		/**
		 * Both fields are final, so one task always sets the same data on the same display.
		 */
		BlockDisplayTask(BlockDisplay display, BlockData data) {
			this.display = display;
			this.blockData = data;
		}

		@Override
		public void run() {
			display.setBlock(blockData);
		}
	}
}

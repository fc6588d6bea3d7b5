package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Lifts the rocket displays once per run, with a per-run step that grows by the acceleration.
 */
class RocketLaunchTask extends BukkitRunnable {
	double currentYIncrement, currentAceel;
	boolean isFirst;
	private int thurster, soundCounter;
	private Location smokeCenter;
	int ticks;
	BlockDisplay sound;
	final RocketSilo silo;
	private final double maxYIncrement;
	private final List displays;
	private final int removeAfter;
	private final double acceleration;
	RocketLaunchTask(RocketSilo silo,double currentYIncrement,double acceleration,double maxYIncrement,List displays,int removeAfter){
		this.silo = silo;
		this.acceleration = acceleration;
		this.maxYIncrement = maxYIncrement;
		this.displays = displays;
		this.removeAfter = removeAfter;
		this.currentYIncrement = currentYIncrement;
		this.currentAceel = acceleration;
		isFirst = true;
		thurster = 0;
		soundCounter = 5;
		smokeCenter = silo.getLocation().add(0.5, 2, 0.5);
		ticks = 0;
		sound = null;
	}
	public void run(){
		// Stops at the top step or after 100 runs, whichever comes first, and removes the rocket.
		if(currentYIncrement >= maxYIncrement || ticks >= 100) {
			silo.removeRocketEntity();
			this.cancel();
			return;
		}
		for(BlockDisplay display : (List<BlockDisplay>)displays) {
			display.setTeleportDuration(10);
			display.setViewRange(MineMain.chunkViewDistance*2);
			// Only the first run numbers the thrusters (black shulker boxes) and picks the sound
			// source.
			if(isFirst && display.getBlock().equals(Bukkit.createBlockData(Material.BLACK_SHULKER_BOX))) {
				thurster += 1;
				silo.emitFireParticles(display, removeAfter, thurster);
				sound = display;
			}
			Location loc = display.getLocation();
			loc.add(0,currentYIncrement,0);
			display.teleport(loc);
		}
		// Step grows linearly. Starting at 0 with acceleration 0.1, the rocket moves 0, 0.1, 0.2
		// per run.
		currentYIncrement += currentAceel;
		isFirst = false;
		soundCounter -= 1;
		// The launch sounds play once every 5 runs.
		if(soundCounter <= 0) {
			soundCounter = 5;
			if(sound != null) {
				silo.getLocation().getWorld().playSound(sound.getLocation(),Sound.ENTITY_GUARDIAN_ATTACK,5,0.1f);
				silo.getLocation().getWorld().playSound(sound.getLocation(),Sound.BLOCK_VAULT_AMBIENT,5,0.5f);
			}
		}
		ticks += 1;
		// Smoke runs only for the first 40 runs: a large ring every run, a medium one every 2nd, a
		// small one every 4th. Each is quick about two thirds of the time.
		if(ticks <= 40) {
			boolean quick = false;
			if(TUMaths.rollRange(0,99) <= 66) quick = true;
			
			silo.spawnExpandingSmokeRing(smokeCenter.clone().add(0,TUMaths.rollRange(currentYIncrement/2,currentYIncrement),0), 3, 20, TUMaths.rollRange(0.02,0.05), quick);
			quick = false;
			if(TUMaths.rollRange(0,99) <= 66) quick = true;
			if(TUMaths.isMultipleOf(ticks,2)) {
				silo.spawnExpandingSmokeRing(smokeCenter.clone().add(0,TUMaths.rollRange(currentYIncrement/4,currentYIncrement/2),0), 2, 10, TUMaths.rollRange(0.02,0.05), quick);
			}
			quick = false;
			if(TUMaths.rollRange(0,99) <= 66) quick = true;
			if(TUMaths.isMultipleOf(ticks,4)) {
				silo.spawnExpandingSmokeRing(smokeCenter.clone().add(0,TUMaths.rollRange(currentYIncrement/8,currentYIncrement/4),0), 1, 5, TUMaths.rollRange(0.02,0.05), quick);
			}
			if(ticks == 40) {
				// 20 ticks after run 40, queues 40 ash bursts 10 ticks apart and cooks the blocks.
				Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), ()-> {
					for(int i = 0; i < 40;i++) {
						Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), ()-> {
							RocketSilo.spawnRisingAsh(smokeCenter,TUMaths.rollRange(1,10),10,acceleration);
						}, 10*i);
					}
					silo.cookBlocks();;
				}, 20);
			}
		}
	}
}

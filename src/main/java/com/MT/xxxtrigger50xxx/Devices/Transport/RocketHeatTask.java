package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.xxxtrigger50xxx.MineUtil;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class RocketHeatTask extends BukkitRunnable{
	private Location smokeCenter;
	int seconds;
	final RocketSilo silo;
	RocketHeatTask(RocketSilo silo){
		this.silo = silo;
		smokeCenter = silo.getLocation().add(0.5, 2, 0.5);
		seconds = 0;
	}
	public void run(){
		seconds++;
		// Stops on the 30th run, so only runs 1 to 29 do damage.
		if(seconds >= 30) {
			this.cancel();
			return;
		}
		double range = 0;
		// Radius grows to 10 by run 5 (1 gives 4.4), then drops to 7.6 at 6 and to 0.4 at 24, where it stays.
		if(seconds <= 5) {
			range = 3+seconds*1.4;
		}else {
			range = Math.max(0.4, 10-(seconds*0.4));
		}
		for(Entity entity : smokeCenter.getWorld().getNearbyEntities(smokeCenter, range,range,range)) {
			if(entity instanceof LivingEntity lent) {
				lent.setFireTicks(60);
				lent.damage(2);
				if(lent.getType().equals(EntityType.PLAYER)) {
					Player player = (Player) lent;
					// Creative players are damaged too; they just get no warning.
					if(!player.getGameMode().equals(GameMode.CREATIVE)) {
						MineUtil.sendWarning(lent, "This area is to hot! I need to wait for it to cool down!");
					}
				}
			}
		}
	}
}

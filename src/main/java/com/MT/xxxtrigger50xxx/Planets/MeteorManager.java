/*
 * Runs a per-world meteor countdown in the same way as the lightning one. At zero, a random player
 * in that world gets a volley of fireballs aimed at a single ground point near them.
 * spawnMeteorsNear picks that impact point and places each meteor on the far side of it, high
 * above the ground. It then schedules each fireball with a random delay. damageType holds one of
 * the MeteorBlockDamage modes as a shared setting.
 */
package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public class MeteorManager {
	
	public enum MeteorBlockDamage{
		FULL,
		DEVICES,
		VANILLA,
		NONE,
	}
	
    /**
     * A countdown per world; with a missing entry, the next tick only arms it.
     */
    private final Map<World, Integer> secondsUntilNextMeteor = new HashMap<>();
    private final Random random = new Random();
    private static MeteorManager manager;

    public void tick(World world, double meteorIntensity) {
        if (meteorIntensity <= 0.0) return;
        if (world.getPlayers().isEmpty()) return;

        int secondsLeft = secondsUntilNextMeteor.getOrDefault(world, -1);

        if (secondsLeft < 0) {
            // 3600 divided by intensity, so intensity 4 gives 900 decrements between showers.
            int intervalSeconds = (int) (3600L / meteorIntensity);
            secondsUntilNextMeteor.put(world, intervalSeconds);
            return;
        }

        if (secondsLeft <= 0) {
            List<Player> players = world.getPlayers();
            if (!players.isEmpty()) {
                Player target = players.get(random.nextInt(players.size()));
                int amount = TUMaths.rollRange(6, 16);
                // A shower is 6 to 16 meteors aimed within 64 blocks of the player. They spawn 0.4
                // times chunkViewDistance from the impact point and 60 blocks above the ground.
                spawnMeteorsNear(target, amount, 64, (int) (MineMain.chunkViewDistance * 0.4), 60);
            }

            int intervalSeconds = (int) (3600L / meteorIntensity);
            secondsUntilNextMeteor.put(world, intervalSeconds);
        } else {
            secondsUntilNextMeteor.put(world, secondsLeft - 1);
        }
    }

    public void spawnMeteorsNear(Player player, int numMeteors, int targetRadius, int spawnDistance, int heightAboveGround) {
        // A radius below one is raised to 1, which keeps the random distance roll valid.
        if(targetRadius < 1) targetRadius = 1;
        if(numMeteors < 1) return;
        
        Location playerLoc = player.getLocation();
        // baseAngle sets the direction from the player to the impact point, and the meteors later
        // spawn at the opposite angle from that point.
        double baseAngle = random.nextDouble() * 2 * Math.PI;
        double targetDistance = random.nextDouble() * targetRadius;

        double targetAngle = baseAngle;
        double targetX = playerLoc.getX() + Math.cos(targetAngle) * targetDistance;
        double targetZ = playerLoc.getZ() + Math.sin(targetAngle) * targetDistance;
        Location target = new Location(playerLoc.getWorld(), targetX, 0, targetZ);
        target.setY(target.getWorld().getHighestBlockYAt(target) + 1);

        for (int i = 0; i < numMeteors; i++) {
            // Each meteor varies by up to ±10 degrees in angle and ±5 blocks in distance, so the
            // volley arrives from a narrow cone. For example, spawnDistance 20 gives 15 to 25
            // blocks.
            double angleOffset = (random.nextDouble() - 0.5) * Math.toRadians(20);
            double spawnAngle = baseAngle + Math.toRadians(180) + angleOffset;
            double distanceOffset = (random.nextDouble() - 0.5) * 10;
            double actualDistance = spawnDistance + distanceOffset;

            double spawnX = target.getX() + Math.cos(spawnAngle) * actualDistance;
            double spawnZ = target.getZ() + Math.sin(spawnAngle) * actualDistance;
            Location spawnLoc = new Location(playerLoc.getWorld(), spawnX, 0, spawnZ);
            spawnLoc.setY(spawnLoc.getWorld().getHighestBlockYAt(spawnLoc) + heightAboveGround);

            // Aims at the impact point and adds a nudge of up to ±0.1 per axis before normalizing
            // again, so the fireballs scatter slightly around the point.
            Vector direction = target.toVector().subtract(spawnLoc.toVector()).normalize();
            direction.add(new Vector(
                (random.nextDouble() - 0.5) * 0.2,
                (random.nextDouble() - 0.5) * 0.2,
                (random.nextDouble() - 0.5) * 0.2
            )).normalize();
            
            // Positions and directions are fixed at this point, and only the spawn waits 0 to 160
            // ticks, so a volley can spread over up to eight seconds.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					player.getWorld().spawn(spawnLoc, Fireball.class, fb -> {
                        fb.setDirection(direction);
                        fb.setIsIncendiary(false);
                        // Explosion power ranges from 2 to 3, from 1 plus a roll between 1.0 and
                        // 2.0.
                        fb.setYield((float)(1 + TUMaths.rollRange(1.0, 2.0)));
                        fb.setShooter(null);
                        // Marks the fireball with the MT-METEOR key in its persistent data
                        // container, which separates it from other fireballs.
                        fb.getPersistentDataContainer().set(new NamespacedKey(MineMain.getPlugin(), "MT-METEOR"), PersistentDataType.BOOLEAN, true);
                        MineUtil.setDisposableEntity(fb);
                    });
				}
			}, 0L + (TUMaths.rollRange(0, 160)));
        }
    }

    public static MeteorManager getManager() {
    	if(manager == null) manager = new MeteorManager();
    	return manager;
    }
    
    /**
     * A static setting shared by all callers, starting as NONE.
     */
    public static MeteorBlockDamage damageType = MeteorBlockDamage.NONE;
}

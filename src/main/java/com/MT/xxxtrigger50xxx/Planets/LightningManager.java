/*
 * Runs a per-world lightning countdown that tick lowers by one per call. When it reaches zero,
 * tick picks a random player in that world and queues a burst of strikes around them. getManager
 * lazily creates the single shared instance.
 */
package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class LightningManager {
    /**
     * A countdown per world; a missing entry means the countdown is not yet armed.
     */
    private final Map<World, Integer> secondsUntilNext = new HashMap<>();
    private final Random random = new Random();
    private static LightningManager manager;

    public void tick(World world, double lightningIntensity) {
        // With zero intensity or no players, the countdown freezes rather than resets.
        if (lightningIntensity <= 0.0) return;
        if (world.getPlayers().isEmpty()) return;

        int secondsLeft = secondsUntilNext.getOrDefault(world, -1);

        if (secondsLeft < 0) {
            // The interval shrinks as intensity grows: intensity 2 gives 1800 and 0.5 gives 7200.
            // This first call only arms the countdown and strikes nothing.
            int intervalSeconds = (int) (3600L / lightningIntensity);
            secondsUntilNext.put(world, intervalSeconds);
            return;
        }

        if (secondsLeft <= 0) {
            List<Player> players = world.getPlayers();
            if (!players.isEmpty()) {
                Player target = players.get(random.nextInt(players.size()));
                int amount = TUMaths.rollRange(20, 40);
                // Allowing 20 ticks per strike spreads the burst at about one strike per second,
                // for example 30 strikes over 600 ticks.
                spawnLightningStrikesAround(target.getLocation(), amount, amount*20, MineMain.chunkViewDistance * 0.5, 40);
            }

            int intervalSeconds = (int) (3600L / lightningIntensity);
            secondsUntilNext.put(world, intervalSeconds);
        } else {
            secondsUntilNext.put(world, secondsLeft - 1);
        }
    }
    
    public static void spawnLightningStrikesAround(Location center, int strikeCount, int totalTicks, double range, int tickRNG) {
        World world = center.getWorld();
        if (world == null) return;
        if (strikeCount <= 0 || totalTicks < 0 || range <= 0) return;

        Random random = new Random();
        // Spaces the base delays evenly, so 30 strikes over 600 ticks fall 20 ticks apart. Each
        // strike then gets 0 to tickRNG extra ticks.
        int interval = totalTicks / Math.max(1, strikeCount);

        for (int i = 0; i < strikeCount; i++) {
            int delay = i * interval;

            delay += TUMaths.rollRange(0, tickRNG);
            
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The offsets are uniform within a square of half-width range, not a circle.
                    double dx = (random.nextDouble() * 2.0 - 1.0) * range;
                    double dz = (random.nextDouble() * 2.0 - 1.0) * range;

                    Location strikeLocation = center.clone().add(dx, 0, dz);
                    // One block above the highest block, so the strike lands on the surface.
                    strikeLocation.setY(strikeLocation.getWorld().getHighestBlockYAt(strikeLocation) + 1);

                    world.strikeLightning(strikeLocation);
                }
            }.runTaskLater(MineMain.getPlugin(), delay);
        }
    }
    
    public static LightningManager getManager() {
    	if(manager == null) manager = new LightningManager();
    	return manager;
    }
}

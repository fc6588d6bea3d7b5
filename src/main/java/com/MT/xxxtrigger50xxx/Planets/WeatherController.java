/*
 * WeatherController runs a world's rain on its own timer, scaled by a storm level. Each tick call
 * counts the timer down by 20, and when it runs out it starts a storm of random length and sets
 * the next delay.
 */
package com.MT.xxxtrigger50xxx.Planets;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class WeatherController {
    private final String worldName;
    /**
     * Remaining delay in ticks before the next forced storm.
     */
    private long ticksUntilNextRain = 0;
    private final Random random = new Random();

    private double stormLevel = 1;

    public WeatherController(String worldName, double stormLevel) {
        this.worldName = worldName;
        this.stormLevel = stormLevel;
        scheduleNextRain();
    }

    public void changeStormLevel(double stormLevel) {
        this.stormLevel = stormLevel;
    }

    public void tick() {
        // A level of 1 leaves weather to the server; a level of 0 also clears any active storm.
        if (stormLevel == 1) {
            return;
        }
        if (stormLevel == 0) {
            World world = Bukkit.getWorld(worldName);
            if (world == null) return;
            if (world.hasStorm()) {
                world.setStorm(false);
            }
        }
        ticksUntilNextRain -= 20; // Subtract the 20-tick interval

        if (ticksUntilNextRain <= 0) {
            startRain();
            scheduleNextRain();
        }
    }

    private void startRain() {
        if (Bukkit.getWorld(worldName) == null) {
            return;
        }
        Bukkit.getWorld(worldName).setStorm(true);
        int rainDuration = 12000 + random.nextInt(24000); // 10-30 minutes of rain
        Bukkit.getWorld(worldName).setWeatherDuration(rainDuration);
    }

    private void scheduleNextRain() {
        //Low levels of storm modifier is how the change works meaning it makes things last longer.
        double stormModifier = 1 / stormLevel;
        long baseDelay = 12000 + random.nextInt(168000);
        // The base delay is divided by the storm level: level 2 turns a base of 12000 to 179999
        // into 6000 to 89999 ticks.
        ticksUntilNextRain = (long) (baseDelay * stormModifier);
    }
}

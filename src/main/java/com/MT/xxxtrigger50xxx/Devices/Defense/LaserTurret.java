/*
 * Turret that uses no ammo or cartridge and is always allowed to shoot. Each shot costs 20 action
 * power, with a cooldown of 2, and damages the target directly. shootTarget plays a sound for
 * players within nearDistance. For players within distantDistance it draws a red dust line from
 * the muzzle to the target and schedules a smoke puff at the muzzle 5 ticks later. It then deals 8
 * damage, doubled when the placer has player data.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Turret;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class LaserTurret extends Turret {

    private static final long serialVersionUID = 6833323692496618403L;

    /**
     * Default location constructor.
     *
     * Location can be null for default register reasons.
     *
     * @param loc Location
     */
    public LaserTurret(Location loc){
        super(loc);
        deviceName = "Laser Turret";
        setActionPower(20);
        cooldown = 2;
    }

    @Override
    public ItemStack getAmmo() {
        return null;
    }

    @Override
    public ItemStack getCartidge() {
        return null;
    }

    /**
     * Shared by every laser turret: red dust of size 1, created once.
     */
    private static Particle.DustOptions dust = new Particle.DustOptions(Color.RED, 1f);

    @Override
    public void shootTarget(Location shootSpot, Entity target, Location targetLoc, ArrayList<Location> line) {
        World world = shootSpot.getWorld();
        if(TUMaths.isPlayerNearby(shootSpot, MineMain.nearDistance)) {
            world.playSound(shootSpot, Sound.ITEM_FIRECHARGE_USE, 0.5F, 1.2F);
        }
        if(TUMaths.isPlayerNearby(shootSpot, MineMain.distantDistance)) {
            // A point every 0.5 blocks; a 10-block shot gives about 20 particles.
            ArrayList<Location> efLine = MineUtil.getLocationLine(shootSpot, targetLoc, 0.5);
            for(Location loc : efLine){
                world.spawnParticle(MineMain.version.getDustParticle(), loc, 1, dust);
            }
            // A sync task runs on the main server thread 5 ticks after the shot, so the smoke
            // follows the beam.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
                public void run() {
                    smokeEffect(shootSpot);
                }
            }, 5);
        }
        // The target must be a LivingEntity, or this cast throws.
        LivingEntity lent = (LivingEntity) target;
        double damage = 8;
        // Damage is 8 with no placer or no PlayerData record, and 16 when getPlayerData returns a
        // record.
        if(this.getPlacerUUIDString() != null) {
            PlayerData pd = PlayerData.getPlayerData(this.getPlacerUUIDString());
            if (pd != null) {
                damage *= 2;
            }
        }
        lent.damage(damage);
    }

    @Override
    public ArrayList<String> stackDescription() {
        ArrayList<String> lore = new ArrayList<String>();
        lore.add("- This will shoot up to " + range + " blocks away.");
        return lore;
    }

    @Override
    public boolean allowedToShoot() {
        return true;
    }

    public void smokeEffect(Location shootPoint){
        // Loop to create particles
        Random random = new Random();
        double radius = 0.5; // Adjust the radius as needed
        // Runs for i = 0 to 8 inclusive, so 9 smoke particles per shot.
        for (int i = 0; i <= 8; i++) {
            // Each offset falls in [-0.5, 0.5) on X and Z, with Y kept at muzzle height, giving a
            // flat ring-like puff.
            double offsetX = (random.nextDouble() * 2 - 1) * radius;
            double offsetY = 0;
            double offsetZ = (random.nextDouble() * 2 - 1) * radius;

            // Calculate the random location within the area
            Location particleLocation = shootPoint.clone().add(offsetX, offsetY, offsetZ);

            // Spawn the particle with specified options and count
            particleLocation.getWorld().spawnParticle(MineMain.version.getSmokeParticle(), particleLocation, 1, 0,0,0, 0.00001);
        }
    }

    @Override
    public int getGridScore(){
        return 2;
    }
}

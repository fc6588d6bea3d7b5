/*
 * Supplies Bukkit constants for servers that determineVersion matches on 1.19 or 1.20 but not
 * 1.20.6, reporting internal ID 1. Most lookups resolve the older constant names, such as
 * REDSTONE, DRIP_LAVA and PRIMED_TNT, through valueOf or getByName when the method runs, not at
 * compile time. The inactive and dust particles are cached in static fields after the first call,
 * and player speed is delegated to the shared pre121Speed routine in MTVersion.
 */
package com.MT.VersionControl;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.potion.PotionEffectType;

public class MTVersion1204 extends MTVersion{
    /**
     * Static cache shared by every instance of this class; null means the server revision has not
     * been checked yet.
     */
    private static Particle inactiveParticle = null;
    private static Particle cachedDust = null;
    public MTVersion1204(){}
    public boolean isRecent() {
        return false;
    }
    public Material getReplacementSlab(){
        return Material.SMOOTH_STONE_SLAB;
    }
    public Particle getInactiveParticle() {
        if (inactiveParticle == null){
            // Revision number taken from the server's package name
            String vers = Bukkit.getServer().getClass().getPackage().getName();
            // Dots become commas before splitting because String.split takes a regex in which a
            // bare dot matches any character; index 3 is the fourth package segment.
            String version = vers.replace('.', ',').split(",")[3];
            // For a fourth segment of v1_20_R3, splitting on R gives "3", so subver is 3 and
            // WHITE_SMOKE is chosen; any other revision number chooses ELECTRIC_SPARK. The segment
            // must contain R followed by a number, or the split or parse throws.
            Integer subver = Integer.valueOf(version.split("R")[1]);
            if (subver == 3)
                inactiveParticle = Particle.WHITE_SMOKE;
            else
                inactiveParticle = Particle.ELECTRIC_SPARK;

        }
        return inactiveParticle;
    }
    public Particle getDustParticle() {
        if (cachedDust ==null) {
            cachedDust = Particle.valueOf("REDSTONE");
        }
        return cachedDust;
    }
    public Particle getSmokeParticle() {
        return Particle.valueOf("SMOKE_NORMAL");
    }
    @Override
    public Particle getDrippingLavaParticle() {
        return Particle.valueOf("DRIP_LAVA");
    }
    @Override
    public Particle getDrippingWaterParticle() {
        return Particle.valueOf("DRIP_WATER");
    }
    @Override
    public EntityType getItemEntityType() {
        return EntityType.valueOf("DROPPED_ITEM");
    }
    @Override
    public EntityType getMinecartChestEntityType(){
        return EntityType.valueOf("MINECART_CHEST");
    }
    @Override
    public PotionEffectType getSlownessEffect() {
        return PotionEffectType.getByName("SLOW");
    }
    @Override
    public Particle getExplosionParticle() {
        return Particle.valueOf("EXPLOSION_LARGE");
    }
    @Override
    public EntityType getTNTEntityType() {
        return EntityType.valueOf("PRIMED_TNT");
    }

    @Override
    public ItemFlag getHideItemFlag() {
        return ItemFlag.valueOf("HIDE_POTION_EFFECTS");
    }

    @Override
    public boolean canModifyEntitySize() {
        return false;
    }

    @Override
    public int getInternalID() {
        return 1;
    }

    @Override
    public Attribute getAttackAttribute() {
        return Attribute.valueOf("GENERIC_ATTACK_DAMAGE");
    }

    @Override
    public Attribute getMaxHealthAttribute() {
        return Attribute.valueOf("GENERIC_MAX_HEALTH");
    }

    @Override
    public Attribute getScaleAttribute() {
        return Attribute.valueOf("GENERIC_SCALE");
    }

    @Override
    public void handleSpeedModify(){
        MTVersion.pre121Speed();

    }
}

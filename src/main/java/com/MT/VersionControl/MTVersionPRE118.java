/*
 * Supplies Bukkit constants for servers whose version string contains none of 1.21, 1.20 or 1.19,
 * the fallback case of determineVersion, reporting internal ID 0. It uses the older names such as
 * REDSTONE, SLOW and PRIMED_TNT, caches nothing, and delegates player speed to the shared
 * pre121Speed routine.
 */
package com.MT.VersionControl;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.potion.PotionEffectType;

public class MTVersionPRE118 extends MTVersion{

    public boolean isRecent() {
        return false;
    }
    public Material getReplacementSlab(){
        return Material.SMOOTH_STONE_SLAB;
    }

    public Particle getInactiveParticle() {
        // Returns WHITE_ASH directly, with no cache or revision check.
        return Particle.WHITE_ASH;
    }
    public Particle getDustParticle() {
        // Resolved by name on every call, unlike the newer adapters that cache the dust particle
        // in a static field.
        return Particle.valueOf("REDSTONE");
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
        // Entity resizing is reported as unsupported here, as in the 1.20.4 adapter.
        return false;
    }

    @Override
    public int getInternalID() {
        return 0;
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

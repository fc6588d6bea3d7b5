/*
 * Supplies Bukkit constants for servers whose version string contains 1.20.6, which
 * determineVersion checks before falling back to the 1.20.4 adapter. Attribute lookups still use
 * the GENERIC_ prefixed names, entity resizing is reported as allowed, and player speed goes
 * through the shared pre121Speed routine in MTVersion.
 */
package com.MT.VersionControl;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.potion.PotionEffectType;

/**
 * Adapter for 1.20.6, internal ID 2. Several constants use the newer names here, such as DUST,
 * SMOKE, ITEM and SLOWNESS.
 */
public class MTVersion1206 extends MTVersion{
    /**
     * Static cache shared by all instances; filled with WHITE_SMOKE on first request, with no
     * revision check unlike the 1.20.4 adapter.
     */
    private static Particle inactiveParticle = null;
    /**
     * Static cache for the dust particle, resolved by name once and reused on later calls.
     */
    private static Particle cachedDust = null;
    public MTVersion1206(){}

    public boolean isRecent() {
        return false;
    }
    public Material getReplacementSlab(){
        return Material.SMOOTH_STONE_SLAB;
    }
    public Particle getInactiveParticle() {
        if (inactiveParticle == null){
            inactiveParticle = Particle.WHITE_SMOKE;
        }
        return inactiveParticle;
    }
    public Particle getDustParticle() {
        if (cachedDust ==null) {
            cachedDust = Particle.valueOf("DUST");
        }
        return cachedDust;
    }
    public Particle getSmokeParticle() {
        // Looked up by string name when the method runs rather than at compile time; Enum.valueOf
        // throws IllegalArgumentException if the server's Particle enum has no such constant.
        return Particle.valueOf("SMOKE");
    }
    @Override
    public Particle getDrippingLavaParticle() {
        return Particle.valueOf("DRIPPING_LAVA");
    }
    @Override
    public Particle getDrippingWaterParticle() {
        return Particle.valueOf("DRIPPING_WATER");
    }
    @Override
    public EntityType getItemEntityType() {
        return EntityType.valueOf("ITEM");
    }
    @Override
    public EntityType getMinecartChestEntityType(){
        return EntityType.valueOf("CHEST_MINECART");
    }
    @Override
    public PotionEffectType getSlownessEffect() {
        return PotionEffectType.getByName("SLOWNESS");
    }
    @Override
    public Particle getExplosionParticle() {
        return Particle.valueOf("EXPLOSION");
    }
    @Override
    public EntityType getTNTEntityType() {
        return EntityType.valueOf("TNT");
    }
    @Override
    public ItemFlag getHideItemFlag() {
        return ItemFlag.valueOf("HIDE_ADDITIONAL_TOOLTIP");
    }

    @Override
    public boolean canModifyEntitySize() {
        return true;
    }

    @Override
    public int getInternalID() {
        return 2;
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
        // Still uses the GENERIC_ prefix here; the 1.21 adapter drops it.
        return Attribute.valueOf("GENERIC_SCALE");
    }

    @Override
    public void handleSpeedModify() {
        MTVersion.pre121Speed();
    }
}

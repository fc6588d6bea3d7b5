/*
 * Adapts the plugin to 1.21 servers, reporting internal ID 3, with unprefixed attribute names and
 * the newer particle and entity names. Its main job is handleSpeedModify, which on each call
 * strips four keyed movement-speed modifiers from every online player and re-adds them from
 * current conditions: integrated exoskeleton metadata, a powered exoskeleton chestplate, the block
 * underfoot matched against MineMain.speedMaterials, and a belt carpet the player stands in. The
 * belt check uses the private direction helpers, which compare the player's facing with the
 * horizontal direction from a belt to its previous belt.
 */
package com.MT.VersionControl;

import com.MT.xxxtrigger50xxx.Devices.Belt;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.potion.PotionEffectType;

public class MTVersion121 extends MTVersion{
    private static Particle inactiveParticle = null;
    private static Particle cachedDust = null;
    public MTVersion121(){}

    public boolean isRecent() {
        return true;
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
        return Particle.valueOf("SMOKE");
    }
    public Particle getDrippingLavaParticle() {
        return Particle.valueOf("DRIPPING_LAVA");
    }
    public Particle getDrippingWaterParticle() {
        return Particle.valueOf("DRIPPING_WATER");
    }
    public EntityType getItemEntityType() {
        return EntityType.valueOf("ITEM");
    }
    public EntityType getMinecartChestEntityType(){
        return EntityType.valueOf("CHEST_MINECART");
    }
    public PotionEffectType getSlownessEffect() {
        return PotionEffectType.getByName("SLOWNESS");
    }
    public Particle getExplosionParticle() {
        return Particle.valueOf("EXPLOSION");
    }
    public EntityType getTNTEntityType() {
        return EntityType.valueOf("TNT");
    }

    public ItemFlag getHideItemFlag() {
        return ItemFlag.valueOf("HIDE_ADDITIONAL_TOOLTIP");
    }

    public boolean canModifyEntitySize() {
        return true;
    }

    /**
     * These keys identify the plugin's modifiers so they can be found and removed on the next
     * pass; they are created when the class is initialized, using the plugin returned by
     * MineMain.getPlugin().
     */
    private static NamespacedKey beltSpeedKey = new NamespacedKey(MineMain.getPlugin(), "MTBELTSPEED-FACTORY");
    private static NamespacedKey  speedKey= new NamespacedKey(MineMain.getPlugin(), "MTSPEED-FACTORY");
    private static NamespacedKey  exoKey= new NamespacedKey(MineMain.getPlugin(), "MTSPEED-EXO");
    private static NamespacedKey  iExoKey= new NamespacedKey(MineMain.getPlugin(), "MTSPEED-IEXO");


    /**
     * Starts false and is set true by handleSpeedModify when the server version string contains
     * 1.21.4 or 1.21.5.
     */
    public boolean resinClump = false;

    @Override
    public void handleSpeedModify(){
        Attribute movementAttribute = null;
        String ver = Bukkit.getServer().getVersion();
        // The attribute name is picked from the version string; for a version matched by neither
        // check the attribute stays null and the method returns without touching any player.
        if (ver.contains("1.21-") || ver.contains("1.21.1") || ver.contains("1.21.2") || ver.contains("1.21.3")) {
            movementAttribute = Attribute.valueOf("GENERIC_MOVEMENT_SPEED");
        }
        if (ver.contains("1.21.4") || ver.contains("1.21.5")) {
            movementAttribute = Attribute.valueOf("MOVEMENT_SPEED");
            resinClump = true;
        }
        if (movementAttribute == null) return;
        for (Player player : Bukkit.getOnlinePlayers()){
            // Removing every plugin-keyed modifier before adding new ones rebuilds the bonus from
            // scratch on each call, so a player who steps off a speed block or loses exoskeleton
            // power loses that bonus on the next call.
            for (AttributeModifier existing : player.getAttribute(movementAttribute).getModifiers()){
                if (existing.getKey().equals(speedKey)){
                    player.getAttribute(movementAttribute).removeModifier(existing);
                }
                if (existing.getKey().equals(exoKey)){
                    player.getAttribute(movementAttribute).removeModifier(existing);
                }
                if (existing.getKey().equals(beltSpeedKey)){
                    player.getAttribute(movementAttribute).removeModifier(existing);
                }
                if (existing.getKey().equals(iExoKey)){
                    player.getAttribute(movementAttribute).removeModifier(existing);
                }
            }

            if (player.hasMetadata("MT-INT-EXO-SKELETON")){
                // Speed scales linearly with the stored integer: a value of 2 gives 0.015 * 2 =
                // 0.03; only the first metadata value is read.
                double speed = 0.015 * player.getMetadata("MT-INT-EXO-SKELETON").get(0).asInt();
                AttributeModifier modifier = new AttributeModifier(iExoKey, speed, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
                player.getAttribute(movementAttribute).addModifier(modifier);
            }

            if (player.getEquipment().getChestplate() != null && MineItems.isIndustrialItem(player.getEquipment().getChestplate(), "Exoskeleton")){
                boolean isPowered = false;
                // Only the first device returned within radius 20 is checked; if its grid has at
                // least 10 power, 10 is consumed, so a worn exoskeleton drains 10 on every call
                // while powered.
                ArrayList<Device> devices = Device.getNearbyDevices(player.getLocation(), 20);
                if (devices.size() > 0 && devices.get(0).getGrid() != null) {
                    Device device = devices.get(0);
                    if (device.getGrid().hasPower(10)){
                        device.getGrid().consumePower(device, 10);
                        isPowered = true;
                    }
                }
                if (isPowered){
                    AttributeModifier modifier = new AttributeModifier(exoKey, 0.03, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY );
                    player.getAttribute(movementAttribute).addModifier(modifier);
                }

            }

            // When the block directly below is air, the block two below is used instead, so a
            // player one block above the ground still gets that floor's bonus.
            String type = player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().toString();
            if (type.equals(Material.AIR.toString()))
                 type = player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getType().toString();
            // Keys are tried in the map's iteration order and the first match adds its value under
            // speedKey, then breaks, so one floor bonus applies. Key CONCRETE matches any type
            // containing CONCRETE but not POWDER; a key with * matches types containing the key
            // without *, so *_PLANKS matches OAK_PLANKS; other keys must equal the type.
            for (String speedMaterial : MineMain.speedMaterials.keySet()) {
                boolean onSpeedMat = false;
                if (type.contains("CONCRETE") && speedMaterial.equals("CONCRETE") && !type.contains("POWDER")){
                    onSpeedMat = true;
                }
                if (!onSpeedMat && speedMaterial.contains("*") && type.contains(speedMaterial.replace("*", ""))){
                    onSpeedMat = true;
                }
                if (!onSpeedMat && type.equals(speedMaterial)){
                    onSpeedMat = true;
                }
                if (onSpeedMat){
                    AttributeModifier modifier = new AttributeModifier(speedKey, MineMain.speedMaterials.get(speedMaterial).doubleValue(), AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY );
                    player.getAttribute(movementAttribute).addModifier(modifier);
                    break;
                }
            }

            Block playerBlock = player.getLocation().getBlock();
            String playerBlockType = playerBlock.getType().toString();

            // A carpet in the player's own block is treated as a possible belt; both the belt at
            // that location and its previous belt must exist for a belt modifier.
            if (playerBlockType.contains("CARPET")){
                Belt belt = Belt.getBelt(playerBlock.getLocation());
                if (belt != null && belt.getLastBelt() != null){
                    // Facing from this belt toward its previous belt adds 0.02, facing the reverse
                    // subtracts 0.02, and facing sideways adds nothing; both cannot hold at once
                    // because a face never equals its opposite.
                    if (isPlayerFacingBlockDirection(player, belt.getLoc().getBlock(), belt.getLastBelt().getLoc().getBlock()) ){
                        AttributeModifier modifier = new AttributeModifier(beltSpeedKey, 0.02, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY );
                        player.getAttribute(movementAttribute).addModifier(modifier);
                    }

                    if (isPlayerFacingBlockDirectionOpposite(player, belt.getLoc().getBlock(), belt.getLastBelt().getLoc().getBlock())){
                        AttributeModifier modifier = new AttributeModifier(beltSpeedKey, -0.02, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY );
                        player.getAttribute(movementAttribute).addModifier(modifier);
                    }
                }
            }

        }
    }

    private boolean isPlayerFacingBlockDirection(Player player, Block blockA, Block blockB) {
        int deltaX = blockB.getX() - blockA.getX();
        int deltaY = blockB.getY() - blockA.getY();
        int deltaZ = blockB.getZ() - blockA.getZ();

        BlockFace blockDirection = getBlockFaceFromDeltas(deltaX, deltaY, deltaZ);
        BlockFace playerFacing = player.getFacing();


        if (blockDirection == playerFacing) {
            return true;
        }
        return false;
    }

    /**
     * Same comparison as isPlayerFacingBlockDirection but against the opposite face, so a
     * direction of EAST matches a player facing WEST.
     */
    private boolean isPlayerFacingBlockDirectionOpposite(Player player, Block blockA, Block blockB) {
        int deltaX = blockB.getX() - blockA.getX();
        int deltaY = blockB.getY() - blockA.getY();
        int deltaZ = blockB.getZ() - blockA.getZ();

        BlockFace blockDirection = getBlockFaceFromDeltas(deltaX, deltaY, deltaZ );
        BlockFace playerFacing = player.getFacing();


        if (blockDirection.getOppositeFace() == playerFacing) {
            return true;
        }
        return false;
    }
    /**
     * Picks the dominant horizontal axis and ignores deltaY. Ties go to the Z axis: deltaX 1,
     * deltaZ 1 gives SOUTH, deltaX 0, deltaZ 0 gives NORTH, and deltaX 2, deltaZ -1 gives EAST.
     */
    private BlockFace getBlockFaceFromDeltas(int deltaX, int deltaY, int deltaZ) {
        // Determine the primary direction
        if (Math.abs(deltaX) > Math.abs(deltaZ)) {
            return deltaX > 0 ? BlockFace.EAST : BlockFace.WEST;
        } else {
            return deltaZ > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
        }
    }
    @Override
    public int getInternalID() {
        return 3;
    }

    @Override
    public Attribute getAttackAttribute() {
        return Attribute.valueOf("ATTACK_DAMAGE");
    }

    @Override
    public Attribute getMaxHealthAttribute() {
        return Attribute.valueOf("MAX_HEALTH");
    }

    @Override
    public Attribute getScaleAttribute() {
        return Attribute.valueOf("SCALE");
    }

}

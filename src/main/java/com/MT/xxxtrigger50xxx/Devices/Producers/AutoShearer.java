/*
 * Shears nearby sheep into wool for a powered device. Each action checks the entities in a cube
 * around the block, uses the first unnamed shears in the inventory, and shears at most one sheep.
 * A sheared sheep costs the action power from the grid, puts a stack of wool matching its colour
 * into the free output slot and damages the shears. Fail reasons are set when no output slot is
 * free or when no usable shears were seen.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.io.Serial;
import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Sheep;
import org.bukkit.inventory.ItemStack;

public class AutoShearer extends Device {
    @Serial
    private static final long serialVersionUID = 7571974070728037025L;
    /**
     * Transient, so it is not part of the serialized device; cleanup removes it from the world
     * when it is set.
     */
    private transient Item item = null;

    public AutoShearer(Location loc) {
        super(loc);
        setMaterial("SMOOTH_STONE_SLAB");
        deviceName = "Auto Shearer";
        // Timer, range, power and pollution values are handed to the Device base, which decides
        // how they are applied.
        setActionTimer(5);
        setGridRange(5);
        setUseUI(true);
        setRefreshInv(false);
        setIdlePower(1);
        setActionPower(3);
        useAutoSlots();
        setPollutionGen(5);
    }

    @Override
    public ArrayList<String> stackDescription() {
        ArrayList<String> lore = new ArrayList<>();
        lore.add("- Will shear any nearby sheep!");
        lore.add("- This requires a set of shears to be in the input slots to operate.");
        lore.add("- Input slots are the top row of slots.");
        lore.add("- Each wool collected is placed into its own output slot.");
        lore.add("- A mover will only extract items from the output slots.");
        lore.add("- Output slots are the bottom row of slots.");
        lore.add("- Range is limited to a 10x10x10 area.");
        return lore;
    }

    @Override
    public void updateUI() {
        useAutoUI();
    }

    @Override
    public void visualUpdate(boolean nearbyPlaye) {
        visualIconUpdate(nearbyPlaye, Material.SHEARS, 0.5);
    }

    @Override
    public void cleanup() {
        if (item != null)
            item.remove();

    }

    @Override
    public void action() {
        if (isPowered()) {
            // Checked before scanning, so a full inventory ends the action without touching power
            // or entities.
            if (getOutputSlot() == -1) {
                setFailReason("No output space");
                return;
            }

            boolean playSound = false;
            // Computed once per action and used only to decide whether the particle line to the
            // sheep is drawn.
            boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.farDistance);
            // hasShears is set only inside the entity loop, so it stays false when no entity is
            // within range, and the missing-shears reason is then set as well.
            boolean hasShears = false;
            boolean sheared = false;

            for (Entity entity : MineUtil.getEntitiesInCubeRange(getLocation(), 5.0D)) {
                // Power and output space are checked again for each entity; when either runs out,
                // the outer loop stops at the break below.
                if (getGrid().hasPower(getActionPower()) && getOutputSlot() != -1) {
                    for (ItemStack stack : getInventory()) {
                        if (stack != null) {
                            if (stack.getType().equals(Material.SHEARS)) {
                                // Shears with a custom display name are skipped, so only plain
                                // shears are used.
                                if (!stack.getItemMeta().hasDisplayName()) {
                                    hasShears = true;
                                    if (entity.getType().equals(EntityType.SHEEP)) {
                                        Sheep sheep = (Sheep) entity;
                                        if (!sheep.isSheared()) {
                                            if (playerNear) {
                                                MineUtil.spawnParticleLine(TUMaths.centerLocation(getLocation(), 0.8D), sheep.getEyeLocation(), MineMain.version.getDrippingLavaParticle(), 1, 0.5D);
                                            }

                                            getGrid().consumePower(this, getActionPower());
                                            setConsumingPower(true);
                                            // The wool material is built from the dye colour name,
                                            // e.g. a RED sheep gives RED_WOOL; the amount comes
                                            // from TUMaths.rollRange(1, 3).
                                            Material mat = Material.matchMaterial(sheep.getColor().toString() + "_WOOL");
                                            ItemStack wool = new ItemStack(mat, TUMaths.rollRange(1, 3));
                                            getInventory().setItem(getOutputSlot(), wool);
                                            logItem(wool);
                                            MineUtil.damageItemStack(stack, getLocation(), getInventory());
                                            playSound = true;
                                            sheep.setSheared(true);
                                            sheared = true;
                                        }
                                    }
                                    // Only the first plain shears stack is used for each entity,
                                    // whether or not that entity was a sheep.
                                    break;
                                }
                            }
                        }
                    }

                    // Stops after one sheep, so each action shears at most one; otherwise the next
                    // entity is tried.
                    if (sheared)
                        break;
                    continue;
                }

                break;
            }

            // The shear sound plays once when a sheep was sheared; otherwise the inactive
            // particles and fail reason appear only when no plain shears were seen.
            if (playSound)
                getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_SHEEP_SHEAR, 1.0F, 1.0F);
            else if (!hasShears) {
                spawnInactiveParticles();
                setFailReason("Missing Shears");
            }
        }

    }
}

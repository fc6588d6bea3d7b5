/*
 * Turns a resource zone into items or oil. Each powered action pushes stored oil to connected
 * liquid devices, then, when players are near or unloaded drills are allowed, resolves the target
 * zone and extracts from it. Extraction needs stored lubricant, or sulfuric acid for uranium
 * zones, plus an iron, diamond or netherite pickaxe in the inputs. Solid resources leave one item
 * per action through an output slot, while an OIL zone fills the oil tank. The target is cached in
 * rz, kept across saves by file name in setRZ, and cycled by a UI click.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pipe;
import com.MT.xxxtrigger50xxx.Devices.Liquids.PipeLine;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.io.Serial;
import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class DeepDrill extends Device {
    @Serial
    private static final long serialVersionUID = 7571974070728037023L;
    /**
     * Transient, so it is not serialized with the device; cleanup removes it from the world when
     * it is set.
     */
    private transient Item item = null;

    public DeepDrill(Location loc) {
        super(loc);
        setMaterial("ANDESITE_SLAB");
        deviceName = "Deep Drill";
        setActionTimer(3);
        setUseUI(true);
        setRefreshInv(false);
        setIdlePower(1);
        setActionPower(5);
        useAutoSlots();
        addLiquidType(LiquidType.SULFURIC_ACID, 100);
        addLiquidType(LiquidType.LUBRICANT, 100);
        addLiquidType(LiquidType.OIL, 500);
        setUsingAutoUI(true);
        setPollutionGen(60);
        displayLockedHorizontal = true;
        updateDeviceHeadItem();
    }

    @Override
    public ArrayList<String> stackDescription() {
        ArrayList<String> lore = new ArrayList<>();
        lore.add("- This requires iron pickaxe or better to be in the input slots to operate.");
        lore.add("- Requires a lubricant liquid connection to operate.");
        lore.add("- Each resource collected is placed into its own output slot.");
        lore.add("- Resource collected is base on the resource zone.");
        lore.add("- Resource zones are found by using seismic charges.");
        return lore;
    }

    @Override
    public int getGridScore() {
        return 3;
    }

    @Override
    public void updateUI() {
        useAutoUI();
    }

    @Override
    public void visualUpdate(boolean nearbyPlaye) {
        visualIconUpdate(nearbyPlaye, Material.GOLDEN_PICKAXE, 0.5);
    }

    @Override
    public void cleanup() {
        if (item != null)
            item.remove();
    }

    /**
     * Transient cache of the target zone; after loading it is rebuilt from setRZ or the nearest
     * zone, since setRZ, not rz, is serialized.
     */
    private transient ResourceZone rz = null;

    @Override
    public void action() {
        // Both power checks gate the whole action, including the oil push in moveOil.
        if (isPowered() && getGrid().hasPower(getActionPower())) {
            // Runs before the player-distance check, so oil keeps flowing to connected devices
            // even when extraction is skipped.
            moveOil();
            if (!MineMain.disableDeepDrillsUnloaded || MinetorioListener.isPlayerNearbyOPT(getLocation(), 128.0D)) {
                // A zone whose isSave() is false is dropped together with its remembered name, so
                // a new zone is looked up below.
                if (rz != null && !rz.isSave()) {
                    rz = null;
                    setRZ = null;
                }

                if (rz == null) {
                    // A remembered file name is matched against all zones first so the chosen zone
                    // survives reloads; a name no zone has is cleared.
                    if (setRZ != null) {
                        for (ResourceZone nearby : ResourceZone.getAllResourceZones()) {
                            if (nearby.getFileName().equals(setRZ)) {
                                rz = nearby;
                                break;
                            }
                        }

                        if (rz == null) {
                            setRZ = null;
                        }
                    }

                    if (rz == null) {
                        // Falls back to the nearest zone and remembers its file name for later
                        // actions.
                        rz = ResourceZone.getNearResourceZone(getLocation());

                        if (rz != null) {
                            setRZ = rz.getFileName();
                        }
                    }
                }

                if (rz != null) {
                    LiquidType requiredType = LiquidType.LUBRICANT;

                    // Case-insensitive match, so any resource type containing uranium needs
                    // sulfuric acid instead of lubricant.
                    if (rz.getResourceType().toLowerCase().contains("uranium")) {
                        requiredType = LiquidType.SULFURIC_ACID;
                    }

                    // An item action uses 5 units of the required liquid and an oil action 10, so
                    // that much must be stored before the branch runs.
                    int requiredAmount = rz.getResourceType().equals("OIL") ? 10 : 5;
                    if (getStoredLiquid(requiredType) < requiredAmount) {
                        setFailReason("Need " + requiredAmount + " " + requiredType);
                        return;
                    }

                    if (rz.getStoredResource() > 0) {

                        ArrayList<ItemStack> picks = getPicks();
                        if (picks.size() > 0) {

                            boolean oil = rz.getResourceType().equals("OIL");

                            if (!oil) {
                                if (getOutputSlot() == -1) {
                                    setFailReason("No output slot");
                                } else {
                                    // One unit of the zone yields one item: 1 is extracted and a
                                    // stack of 1 goes into the free output slot.
                                    rz.extractResource(1);
                                    ItemStack drillStack = rz.getResourceStack(1);
                                    getInventory().setItem(getOutputSlot(), drillStack);
                                    logItem(drillStack);
                                    getGrid().consumePower(this, getActionPower());
                                    setConsumingPower(true);
                                    removeLiquid(requiredType, 5);
                                    // Only the first pickaxe in input order wears down.
                                    MineUtil.damageItemStack(picks.get(0), getLocation(), getInventory());
                                    if (TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance))
                                        getLocation().getBlock().getWorld().playSound(getLocation(), Sound.BLOCK_CALCITE_BREAK, 0.5F, 0.8F);
                                }
                            } else {
                                // Fills the tank to the top in one action, e.g. max 500 with 320
                                // stored extracts and adds 180, or less if the zone holds less.
                                int needed = Math.min(getMaxLiquid(LiquidType.OIL) - getStoredLiquid(LiquidType.OIL), rz.getStoredResource());

                                // The zone holds more than zero here, so needed is zero only when
                                // the oil tank is already full.
                                if (needed > 0) {
                                    rz.extractResource(needed);

                                    addLiquid(LiquidType.OIL, needed);

                                    getGrid().consumePower(this, getActionPower());
                                    setConsumingPower(true);
                                    removeLiquid(requiredType, 10);
                                    MineUtil.damageItemStack(picks.get(0), getLocation(), getInventory());
                                    if (TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance))
                                        getLocation().getBlock().getWorld().playSound(getLocation(), Sound.BLOCK_CALCITE_BREAK, 0.5F, 0.8F);
                                } else {
                                    setFailReason("No space for liquid output");
                                }
                            }

                        } else {
                            setFailReason("Iron Pickaxe or better missing");
                        }

                    } else {
                        setFailReason("Resource zone is empty.");
                    }

                } else {
                    setFailReason("No resource vein found.");
                }
            }
        }
    }

    /**
     * Pushes stored oil out: pipe lines on all six sides are checked first, then, if the grid
     * still has action power, oil is shared among the devices LiquidUtil finds connected for OIL.
     * The UI is refreshed only when a player is within 8 blocks.
     */
    private void moveOil() {
        if (getStoredLiquid(LiquidType.OIL) > 0) {
            for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
                PipeLine.pipeLineCheck(block);
            }
            if (getGrid() != null && getGrid().hasPower(getActionPower())) {
                boolean playerNear = TUMaths.isPlayerNearby(getLocation(), 8.0D);
                HashSet<Device> connectedDevice = LiquidUtil.getConnectedDevices(getLocation().getBlock(), LiquidType.OIL);
                moveLiquids(connectedDevice, LiquidType.OIL, playerNear);
                if (playerNear)
                    updateUI();
            }
        }
    }

    /**
     * Collects valid iron, diamond and netherite pickaxes from the input items in their order;
     * other pickaxe types do not count, an empty list means the tool is missing, and action()
     * damages the first entry.
     */
    private ArrayList<ItemStack> getPicks() {
        ArrayList<ItemStack> picks = new ArrayList<>();

        for (ItemStack stack : getInputItems()) {
            if (TUItems.isValid(stack) && (stack.getType().equals(Material.IRON_PICKAXE) || stack.getType().equals(Material.DIAMOND_PICKAXE) || stack.getType().equals(Material.NETHERITE_PICKAXE))) {
                picks.add(stack);
            }
        }

        return picks;
    }

    /**
     * Lists every block location in the box spanned by two corners, bounds inclusive, in corner1's
     * world; e.g. corners (0,0,0) and (1,2,0) give 2 × 3 × 1 = 6 locations, ordered by x, then y,
     * then z.
     */
    public static ArrayList<Location> generateLocationsInArea(Location corner1, Location corner2) {
        ArrayList<Location> locations = new ArrayList<>();
        int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
        int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
        int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
        int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
        int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
        int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    locations.add(new Location(corner1.getWorld(), x, y, z));
                }
            }
        }

        return locations;
    }

    /**
     * File name of the chosen zone; unlike rz it is not transient, so the choice is kept with the
     * serialized device.
     */
    private String setRZ = null;

    @Override
    public void onUIClick(InventoryClickEvent event) {
        // Slot 13 is the zone-cycle button; other slots are ignored here.
        if (event.getSlot() == 13) {
            if (rz != null) {
                // next marks that the current zone was just passed, so the following zone is
                // taken; e.g. zones [A, B, C] with rz = B pick C.
                boolean next = false;
                ArrayList<ResourceZone> zones = ResourceZone.getNearResourceZones(getLocation());
                for (ResourceZone nearby : zones) {
                    if (next) {
                        rz = nearby;
                        setRZ = nearby.getFileName();
                        next = false;
                        break;
                    }

                    if (nearby.equals(rz)) {
                        next = true;
                    }
                }
                // next still true means the current zone was last, so the choice wraps to the
                // first, e.g. rz = C picks A; if rz is not in the list, next stays false and
                // nothing changes.
                if (next && zones.size() > 0) {
                    rz = zones.get(0);
                    setRZ = zones.get(0).getFileName();
                }
            } else {
                // With no current zone the first nearby one becomes rz; setRZ keeps whatever value
                // it had.
                ArrayList<ResourceZone> zones = ResourceZone.getNearResourceZones(getLocation());
                if (zones.size() != 0) {
                    rz = zones.get(0);
                }
            }
            // The clicker is cast to Player for the click sound, then the UI is redrawn to show
            // the new target.
            Player player = (Player) event.getWhoClicked();
            player.playSound(player, Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
            updateUI();
        }
    }

    @Override
    public ArrayList<String> extraInfoLore() {
        ArrayList<String> lore = new ArrayList<>();

        // Nothing is listed until a zone is resolved; the liquid lines shown match the liquid the
        // current zone requires.
        if (rz != null) {
            if (!rz.getResourceType().toLowerCase().contains("uranium")) {
                lore.add(MineUtil.colon(" Lubricant", getStoredLiquid(LiquidType.LUBRICANT) + ""));
                if (rz.getResourceType().equals("OIL")) {
                    lore.add(MineUtil.colon(" Oil", getStoredLiquid(LiquidType.OIL) + "/" + getMaxLiquid(LiquidType.OIL)));
                }
            } else {
                lore.add(MineUtil.colon(" Sulfric Acid", getStoredLiquid(LiquidType.SULFURIC_ACID) + ""));
            }

            lore.add(" ");

            lore.add(MineItems.whiteBold() + " Mineable Resource Zones");
            ArrayList<ResourceZone> zones = ResourceZone.getNearResourceZones(getLocation());
            // The loop variable shadows the field, so this.rz is the current target, marked with
            // ">".
            for (ResourceZone rz : zones) {
                if (this.rz.equals(rz)) {
                    lore.add(ChatColor.WHITE + "  > " + TUMaths.simplifyNumber(rz.getStoredResource()) + " " + rz.getResourceType());
                } else {
                    lore.add(ChatColor.WHITE + "    " + TUMaths.simplifyNumber(rz.getStoredResource()) + " " + rz.getResourceType());
                }
            }

            // The cycle hint appears only when there is another zone to switch to.
            if (zones.size() > 1) {
                lore.add(" ");
                lore.add(ChatColor.YELLOW + "  -> Click to cycle target resource zone");
            }
        }

        return lore;
    }

    /**
     * Shares stored liquid among the devices in one pass: each device with room gets the integer
     * quotient of stored amount by device count, or less if it has less room. E.g. 90 stored for 4
     * devices gives a share of 22; three with ample room take 66, one needing 10 takes 10, so 76
     * moves and 14 stays.
     */
    private void moveLiquids(HashSet<Device> devices, LiquidType liquidType, boolean playerNear) {
        if (devices.size() > 0) {
            boolean liquidGiven = false;
            int baseLiquidEach = getStoredLiquid(liquidType) / devices.size();

            // With less stored than there are devices the share is 0 and nothing moves.
            if (baseLiquidEach == 0)
                return;

            for (Device device : devices) {
                // Full devices are skipped and their share is not handed to the others in this
                // pass.
                if (device.getStoredLiquid(liquidType) < device.getMaxLiquid(liquidType)) {
                    liquidGiven = true;
                    int liquidNeeded = device.getMaxLiquid(liquidType) - device.getStoredLiquid(liquidType);

                    if (liquidNeeded > baseLiquidEach) {
                        device.addLiquid(liquidType, baseLiquidEach);
                        removeLiquid(liquidType, baseLiquidEach);
                    } else {
                        device.addLiquid(liquidType, liquidNeeded);
                        removeLiquid(liquidType, liquidNeeded);
                    }
                }
            }

            if (playerNear && liquidGiven) {
                getLocation().getBlock().getWorld().playSound(getLocation(), Sound.ITEM_BOTTLE_FILL, 0.5F, 0.8F);
            }

            // After any transfer, each adjacent pipe's line gets the moved liquid type added and
            // a decoration tick.
            if (liquidGiven) {
                for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
                    if (Pipe.isPipe(block)) {
                        // The Pipe object is read from the block's first MT-Pipe metadata value.
                        Pipe pipe = (Pipe) block.getMetadata("MT-Pipe").get(0).value();
                        pipe.getLine().addLiquidType(liquidType);
                        pipe.getLine().decorTickPipeLine();
                    }
                }
            }
        }
    }

}

/*
 * Delivers items from a Mover into whatever sits at its output location in one direction: a device
 * or vanilla block inventory, an AdvancedChests chest, a chest minecart, a belt, a lift or the
 * ground. The constructor fixes the output world and chunk so isLoaded is a cheap check. The
 * DeviceIOType given at construction picks the branch in getInventory, hasSpace and addStack.
 * hasSpace answers whether a given amount fits, using getInventory and
 * MoverIOCenter.getDynamicSlots for inventories, while addStack places one item per call. The
 * resolved inventory and per-material stack limits are cached per instance, and a static scratch
 * list is shared by all instances.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricBlastFurnace;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricSmoker;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page.ChestPage;

public class MoverOutput {
    private Mover mover;
    /**
     * setType can change this after construction, but cachedInv and maxStackSizes are not reset
     * when it does.
     */
    private MoverIOCenter.DeviceIOType type;
    /**
     * Null means not resolved yet or nothing found; getInventory then resolves it again.
     */
    private Inventory cachedInv = null;
    private ArrayList<Integer> cachedDynamicSlots = null;
    private boolean placeBothOverride = false; // drop items in both spaces
    /**
     * Chunk coordinates of the output block, read once from mover.getOutChunk(out); isLoaded tests
     * only this chunk.
     */
    private int cX;
    private int cZ;
    private World world;
    private Mover.OutDirection out;

    public MoverOutput(Mover mover, MoverIOCenter.DeviceIOType outType, boolean placeBoth, Mover.OutDirection out) {
        this.mover = mover;
        setType(outType);
        setPlaceBothOverride(placeBoth);
        this.world = mover.getLocation().getWorld();
        this.cX = mover.getOutChunk(out).getX();
        this.cZ = mover.getOutChunk(out).getZ();
        this.out = out;
    }

    public boolean isLoaded() {
        return world.isChunkLoaded(cX, cZ);
    }

    public Mover getMover() {
        return mover;
    }

    public void setMover(Mover mover) {
        this.mover = mover;
    }

    /**
     * The first non-null inventory found is cached and returned from then on without checking that
     * the target is still there; a chest minecart, which can drive away, is searched for each time.
     */
    public Inventory getInventory() {
        if (cachedInv != null && !type.equals(MoverIOCenter.DeviceIOType.STORAGE_CART))
            return cachedInv;
        // These five types all take the inventory of the Device registered at the output location;
        // TRAIN_STATION below does the same after a cast to TrainStation.
        if (type.equals(MoverIOCenter.DeviceIOType.CHAIN)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
            return cachedInv;
        } else if (type.equals(MoverIOCenter.DeviceIOType.STANDARD)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
            return cachedInv;
        } else if (type.equals(MoverIOCenter.DeviceIOType.CRAFTER)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
            return cachedInv;
        } else if (type.equals(MoverIOCenter.DeviceIOType.AUTODEVICE)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
            return cachedInv;
        } else if (type.equals(MoverIOCenter.DeviceIOType.ASSEMBLER)) {
            cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
            return cachedInv;
        } else if (type.equals(MoverIOCenter.DeviceIOType.TRAIN_STATION)) {
            TrainStation ts = (TrainStation) Device.getDevice(mover.getOutputLocation(out));
            cachedInv = ts.getInventory();
            return cachedInv;
        } else if (type.equals(MoverIOCenter.DeviceIOType.STORAGE_CART)) {
            // Takes the first chest minecart inside a one-block box around the output location;
            // with none there, the loop ends and control falls through to return null.
            for (Entity ent : mover.getOutputLocation(out).getWorld().getNearbyEntities(mover.getOutputLocation(out), 1.0, 1.0, 1.0)) {
                if (ent.getType().equals(MineMain.version.getMinecartChestEntityType())) {
                    StorageMinecart sm = (StorageMinecart) ent;
                    cachedInv = sm.getInventory();
                    return cachedInv;
                }
            }
        } else {
            // For any remaining type, the device's class is checked first, so an electric furnace,
            // blast furnace or smoker is found whatever the type says; only block holder types
            // fall back to the vanilla block inventory.
            Device device = Device.getDevice(mover.getOutputLocation(out));
            if (device instanceof ElectricFurnace furnace) {
                cachedInv = furnace.getInventory();
                return cachedInv;
            } else if (device instanceof ElectricBlastFurnace blastFurnace) {
                cachedInv = blastFurnace.getInventory();
                return cachedInv;
            } else if (device instanceof ElectricSmoker smoker) {
                cachedInv = smoker.getInventory();
                return cachedInv;
            } else if (MoverIOCenter.isBlockHolderIOType(type)) {
                // A dispenser whose output location is a Mover yields no inventory, and nothing is
                // cached, so the check runs again on the next call.
                if (type.equals(MoverIOCenter.DeviceIOType.DISPENSER)) {
                    if (Mover.isMover(mover.getOutputLocation(out))) {
                        return null;
                    }
                }

                cachedInv = VanillaDevice.getVanillaDevice(mover.getOutputLocation(out)).getInventory();
                return cachedInv;
            }
        }
        // Reached only when nothing matched; clearing the cache makes the next call try again.
        cachedInv = null;
        return null;
    }

    /**
     * Static, so one list serves every MoverOutput; hasSpace clears it before each use, so its
     * contents are only meaningful within a single call.
     */
    private static ArrayList<ItemStack> actualStacks = new ArrayList<>(100);

    /**
     * A belt running in the mover's facing direction is fed along its length, and the motor picks
     * the lane. A belt crossing that direction is fed from the side, and the lane nearer the mover
     * is used.
     */
    private boolean hasSpaceBelt() {
        Belt belt = Belt.getBelt(mover.getOutputLocation(out));
        if (belt == null) {
            return false;
        }

        ItemStack leftStack = belt.getLeftStack();
        ItemStack rightStack = belt.getRightStack();

        if (leftStack != null && rightStack != null) {
            // belt full
            return false;
        }

        if (!isInserter(belt)) {
            boolean hasMotor = mover.hasBeltMotor();
            Mover.MotorType motorType = mover.getMotorType();
            if (hasMotor) {
                if (motorType == Mover.MotorType.ALTERNATE) {
                    // ALTERNATE follows mover.beltToggle: true needs the right lane free, false
                    // the left. For example, beltToggle true with the left lane taken and the
                    // right empty gives true.
                    return mover.beltToggle ? rightStack == null : leftStack == null;
                } else if (motorType == Mover.MotorType.LEFT) {
                    if (leftStack == null) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (motorType == Mover.MotorType.RIGHT) {
                    if (rightStack == null) {
                        return true;
                    }
                    return false;
                }
            }
            // Without a motor only the right lane counts, as addStack only fills the right lane.
            return rightStack == null;
        } else {
            // Squared distances from the mover's block center to each lane pick the nearer lane;
            // with placeBothOverride either free lane is accepted.
            Location center = TUMaths.centerLocation(mover.getLocation(), 0.0);
            boolean isLeftCloser = center.distanceSquared(belt.getLeftLocation()) < center.distanceSquared(belt.getRightLocation());

            if ((isLeftCloser && leftStack == null) || !isLeftCloser && rightStack == null || (isPlaceBothOverride() && (leftStack == null || rightStack == null))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A lane counts if it is the one nearer the mover's center, or, when override holds, the other
     * lane. Example: left lane nearer and taken, right lane free. Fed along the lift, override is
     * true and the result is true; as a side inserter without placeBothOverride it is false.
     */
    private boolean hasSpaceLift() {
        Lift lift = Lift.getLift(mover.getOutputLocation(out));
        if (lift == null) {
            return false;
        }

        ItemStack leftStack = lift.getLeftStack();
        ItemStack rightStack = lift.getRightStack();

        if (leftStack == null || rightStack == null) {
            boolean override = !isInserter(lift) || isPlaceBothOverride();

            Location center = TUMaths.centerLocation(mover.getLocation(), 0.0);
            if (center.distanceSquared(lift.getLeftLocation()) < center.distanceSquared(lift.getRightLocation())) {
                // left stack closer
                if (leftStack == null) {
                    return true;
                } else if (override && rightStack == null) {

                    return true;
                }
            } else {
                // right stack closer
                if (rightStack == null) {

                    return true;
                } else if (override && leftStack == null) {

                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Get if this holder has space for the stack given (type and amount-wise).
     *
     * @param itemToAdd
     *            - Stack to check
     * @param amount   - Amount to check
     * @return true if there is room for the given amount
     */
    public boolean hasSpace(ItemStack itemToAdd, int amount) {
        // The whole amount must fit on a single page; room split across several pages is not added
        // up.
        if (getType().equals(MoverIOCenter.DeviceIOType.ADVANCED_CHEST)) {
            AdvancedChest<?, ?> chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getOutputLocation(out));
            if (chest == null) {
                return false;
            }
            for (int i = 0; i <= chest.getPages().size() - 1; i++) {
                ChestPage<?> page = chest.getPageById(i);
                Inventory inventory = page.getBukkitInventory();
                if (TUMaths.hasSpace(inventory, itemToAdd, amount)) {
                    return true;
                }
            }
            return false;
        } else {
            // Dropping on the ground is never refused.
            if (getType().equals(MoverIOCenter.DeviceIOType.AIR)) {
                return true;
            } else if (getType().equals(MoverIOCenter.DeviceIOType.BELT)) {
                return hasSpaceBelt();
            } else if (getType().equals(MoverIOCenter.DeviceIOType.LIFT)) {
                return hasSpaceLift();
            } else {
                Inventory inv = getInventory();
                if (inv == null) {
                    return false;
                }
                // Only the slots returned for this item and output are examined; other slots of
                // the inventory are ignored.
                ArrayList<Integer> slots = MoverIOCenter.getDynamicSlots(itemToAdd, this, out);

                ItemStack checkStack = itemToAdd;
                Material checkType = checkStack.getType();
                boolean toolChecking = false;
                // Tools are matched as if undamaged: when itemToAdd is damaged, checkStack becomes
                // a clone with damage 0, and itemToAdd itself keeps its damage.
                if (MineUtil.isTool(checkType)) {
                    toolChecking = true;
                    ItemMeta itemMeta = checkStack.getItemMeta();
                    if (itemMeta instanceof Damageable dmg) {
                        if (dmg.getDamage() > 0) {
                            dmg.setDamage(0);
                            checkStack = itemToAdd.clone();
                            checkStack.setItemMeta(dmg);
                        }
                    }
                }

                int stackSize = 0;
                // Normally the per-material limit for this output type comes from
                // MineUtil.getMoverMaxStackSize through the cache; stackLimitOverride uses the
                // material's own maximum instead.
                if (!getMover().stackLimitOverride) {
                    stackSize = getMaxStackSize(itemToAdd, getType());
                } else {
                    // Stack size override
                    stackSize = itemToAdd.getType().getMaxStackSize();
                }

                HashMap<Integer, ItemStack> invSlotStacks = new HashMap<>();
                // For non-container outputs without the override, the limit applies to the total
                // of matching items across all candidate slots, not per slot. With a limit of 9
                // and two slots holding 5 and 4 matching items, amountStored reaches 9 and the
                // answer is false even if a third slot is empty.
                if (!MoverIOCenter.isContainer(getType()) && !getMover().stackLimitOverride) {
                    int amountStored = 0;
                    for (int slot : slots) {
                        ItemStack stack = inv.getItem(slot);
                        // The real slot contents are recorded before any undamaged clone is made,
                        // so the free-space pass below works on the actual stacks.
                        invSlotStacks.put(slot, stack);

                        if (toolChecking && stack != null) {
                            if (MineUtil.isTool(checkType)) {
                                ItemMeta itemMeta = stack.getItemMeta();
                                if (itemMeta instanceof Damageable dmg) {
                                    if (dmg.getDamage() > 0) {
                                        // The damaged slot stack is cloned before the zeroed meta
                                        // is applied, so the inventory's own item is not modified.
                                        stack = stack.clone();
                                        dmg.setDamage(0);
                                        stack.setItemMeta(dmg);
                                    }
                                }
                            }
                        }

                        if (TUItems.isValid(stack) && stack.getType().equals(checkType)
                                && stack.isSimilar(checkStack)) {
                            amountStored += stack.getAmount();
                            if (amountStored >= stackSize) {
                                // Stacks full
                                return false;
                            }
                        }
                    }
                    if (amountStored >= stackSize) {
                        // Stacks full
                        return false;
                    }
                } else {
                    // Containers, and any output with stackLimitOverride, skip the total cap and
                    // only record the slot contents.
                    for (int slot : slots) {
                        ItemStack stack = inv.getItem(slot);
                        invSlotStacks.put(slot, stack);
                    }
                }

                // Empty slots are counted first, each adding a full stackSize; similar stacks then
                // add their remaining room. Example: stackSize 64, amount 10, with no empty slot
                // and two similar stacks of 60 and 58 gives 4, then 4 + 6 = 10, so the answer is
                // true on the second stack.
                int freeSpace = 0;
                int requiredSpace = amount;

                actualStacks.clear();
                for (int slot : slots) {
                    ItemStack i = invSlotStacks.get(slot);
                    if (i == null) {
                        freeSpace += stackSize;
                        if (freeSpace >= requiredSpace) {
                            // enough space
                            return true;
                        }
                    } else {
                        // Occupied slots may hold other items; the second pass skips anything not
                        // similar to checkStack.
                        actualStacks.add(i);
                    }
                }

                for (ItemStack aStack : actualStacks) {
                    if (aStack.getType().equals(checkType) && aStack.isSimilar(checkStack)) {
                        freeSpace += stackSize - aStack.getAmount();
                        if (freeSpace >= requiredSpace) {
                            // enough space
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Keyed by material only, so the type argument of getMaxStackSize is consulted just on the
     * first lookup of each material.
     */
    private HashMap<Material, Integer> maxStackSizes = new HashMap<>();

    private int getMaxStackSize(ItemStack itemToAdd, MoverIOCenter.DeviceIOType type) {
        Material matType = itemToAdd.getType();
        if (this.maxStackSizes.containsKey(matType)) {
            return this.maxStackSizes.get(matType);
        } else {
            int stackSize = MineUtil.getMoverMaxStackSize(matType, type);
            this.maxStackSizes.put(matType, stackSize);
            return stackSize;
        }
    }

    /**
     * True when the belt does not run in the mover's facing direction. The mover then feeds the
     * belt from the side, and the lane is chosen by distance rather than by motor.
     */
    private boolean isInserter(Belt belt) {
        boolean isInserter = false;
        if (!belt.getDirection().equals(getMover().getFacing())) {
            isInserter = true;
        }
        return isInserter;
    }

    /**
     * For a lift, the comparison is with the liftDirection of the lift's own Mover.
     */
    private boolean isInserter(Lift lift) {
        boolean isInserter = false;
        if (!lift.getMover().liftDirection.equals(getMover().getFacing())) {
            isInserter = true;
        }
        return isInserter;
    }

    /**
     * Places a single item copied from stack, whose amount is ignored and left unchanged. If no
     * page, slot or lane takes it, nothing happens and nothing is reported. toggle only matters
     * for a belt fed along its length by a motor that is neither LEFT nor RIGHT.
     */
    public void addStack(ItemStack stack, boolean toggle) {
        if (getType().equals(MoverIOCenter.DeviceIOType.ADVANCED_CHEST)) {
            AdvancedChest<?, ?> chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getOutputLocation(out));
            // Uses the first page with room for one item; addItem decides the slot within that
            // page.
            for (int i = 0; i <= chest.getPages().size() - 1; i++) {
                ChestPage<?> page = chest.getPageById(i);
                Inventory inventory = page.getBukkitInventory();
                if (TUMaths.hasSpace(inventory, stack, 1)) {
                    ItemStack addStack = stack.clone();
                    addStack.setAmount(1);
                    inventory.addItem(addStack);
                    return;
                }
            }
        } else {
            if (getType().equals(MoverIOCenter.DeviceIOType.AIR)) {
                // place on ground
                Location dropLoc = getMover().getOutputDropLocation();
                // The one-item clone is dropped with zero velocity so it stays at the drop
                // location instead of drifting.
                ItemStack dropStack = stack.clone();
                dropStack.setAmount(1);
                Item item = dropLoc.getWorld().dropItem(dropLoc, dropStack);
                item.setVelocity(new Vector());
                // The dispense sound is only played when isPlayerNearbyOPT holds for a radius of
                // 16.0 around the drop.
                if (MinetorioListener.isPlayerNearbyOPT(dropLoc, 16.0)) {
                    dropLoc.getWorld().playSound(dropLoc, Sound.BLOCK_DISPENSER_DISPENSE, 1.0f, 1.0f);
                }
            } else if (getType().equals(MoverIOCenter.DeviceIOType.LIFT)) {
                // add to lift
                Lift lift = Lift.getLift(mover.getOutputLocation(out));
                if (lift != null) {
                    Location center = TUMaths.centerLocation(mover.getLocation(), 0.0);
                    ItemStack dropStack = stack.clone();
                    dropStack.setAmount(1);
                    // Passes the mover's center and the same override flag that hasSpaceLift
                    // computes for allowing the farther lane.
                    boolean isOveride = isPlaceBothOverride() || !isInserter(lift);
                    lift.insertStack(center, dropStack, isOveride);
                }
            } else if (getType().equals(MoverIOCenter.DeviceIOType.BELT)) {
                // add to belt
                Belt belt = null;
                // The belt is only looked up when the output location is a belt.
                if (Belt.isBelt(mover.getOutputLocation(out))) {
                    belt = Belt.getBelt(mover.getOutputLocation(out));
                }

                ItemStack beltStack = stack.clone();
                beltStack.setAmount(1);

                if (!isInserter(belt)) {
                    // LEFT and RIGHT motors fill only their own lane. Any other motor type prefers
                    // the right lane when toggle is true and the left when false, falling back to
                    // the other lane. Without a motor only the right lane is filled.
                    boolean hasMotor = mover.hasBeltMotor();
                    if (hasMotor) {
                        if (mover.getMotorType().equals(Mover.MotorType.LEFT)) {
                            if (belt.getLeftStack() == null) {
                                belt.setLeftStack(beltStack);
                                belt.updateBelt();
                            }
                        } else if (mover.getMotorType().equals(Mover.MotorType.RIGHT)) {
                            if (belt.getRightStack() == null) {
                                belt.setRightStack(beltStack);
                                belt.updateBelt();
                            }
                        } else {
                            if (toggle) {
                                if (belt.getRightStack() == null) {
                                    belt.setRightStack(beltStack);
                                    belt.updateBelt();
                                } else if (belt.getLeftStack() == null) {
                                    belt.setLeftStack(beltStack);
                                    belt.updateBelt();
                                }
                            } else {
                                if (belt.getLeftStack() == null) {
                                    belt.setLeftStack(beltStack);
                                    belt.updateBelt();
                                } else if (belt.getRightStack() == null) {
                                    belt.setRightStack(beltStack);
                                    belt.updateBelt();
                                }
                            }
                        }
                    } else {
                        if (belt.getRightStack() == null) {
                            belt.setRightStack(beltStack);
                            belt.updateBelt();
                        }
                    }
                } else {
                    // Inserting on belt instead (going to left or right side)
                    Location center = TUMaths.centerLocation(mover.getLocation(), 0.0);
                    // Side insertion uses the same rule as hasSpaceBelt: the lane nearer the
                    // mover's center, and the other lane only when placeBothOverride is set and
                    // that lane is free.
                    if (center.distanceSquared(belt.getLeftLocation()) < center.distanceSquared(belt.getRightLocation())) {
                        // Left side is closer
                        if (belt.getLeftStack() == null) {
                            belt.setLeftStack(beltStack);
                            belt.updateBelt();
                        } else if (isPlaceBothOverride()) {
                            if (belt.getRightStack() == null) {
                                belt.setRightStack(beltStack);
                                belt.updateBelt();
                            }
                        }
                    } else {
                        // Right side is closer
                        if (belt.getRightStack() == null) {
                            belt.setRightStack(beltStack);
                            belt.updateBelt();
                        } else if (isPlaceBothOverride()) {
                            if (belt.getLeftStack() == null) {
                                belt.setLeftStack(beltStack);
                                belt.updateBelt();
                            }
                        }
                    }
                }
            } else {
                int stackSize = stack.getType().getMaxStackSize();
                if (!getMover().stackLimitOverride && (getType().equals(MoverIOCenter.DeviceIOType.CRAFTER) || getType().equals(MoverIOCenter.DeviceIOType.AUTODEVICE))) {
                    // Crafters and autodevices only get a reduced stack limit
                    stackSize = (int) Math.floor(stackSize / 8);
                    if (stackSize < 0) {
                        stackSize = 1;
                    } else {
                        stackSize += 1;
                    }
                }
                Inventory inv = getInventory();
                // Slots are tried in the order getDynamicSlots returns. The first empty slot gets
                // a new one-item stack, or the first similar stack below the limit grows by one;
                // the loop stops after one item either way.
                for (int slot : MoverIOCenter.getDynamicSlots(stack, this, out)) {
                    if (!TUItems.isValid(inv.getItem(slot))) {
                        ItemStack newStack = stack.clone();
                        newStack.setAmount(1);
                        inv.setItem(slot, newStack);
                        break;
                    } else {
                        ItemStack invStack = inv.getItem(slot);
                        if (stack.isSimilar(invStack)) {
                            if (invStack.getAmount() < stackSize) {
                                invStack.setAmount(invStack.getAmount() + 1);
                                inv.setItem(slot, invStack);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public MoverIOCenter.DeviceIOType getType() {
        return type;
    }

    public void setType(MoverIOCenter.DeviceIOType type) {
        this.type = type;
    }

    public void setCachedDynamicSlot(ArrayList<Integer> slots) {
        this.cachedDynamicSlots = slots;
    }

    public ArrayList<Integer> getCachedDynamicSlots() {
        if (cachedDynamicSlots == null)
            return null;
        return cachedDynamicSlots;
    }

    public boolean isPlaceBothOverride() {
        return placeBothOverride;
    }

    public void setPlaceBothOverride(boolean placeBothOverride) {
        this.placeBothOverride = placeBothOverride;
    }

}

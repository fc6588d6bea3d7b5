/*
 * Turns a dispenser-shaped device into a power-using booster. While it draws its action power from
 * the grid, it raises by one the overdrive counter of the Mover and of the Device in front of it.
 * It lowers each raised counter by one when grid power runs short or when it is cleaned up.
 * connectedMover and connectedDevice record which counters it has raised, so each link raises a
 * counter once and lowers it at most once. Being transient, these links start empty after
 * deserialization and are rebuilt on the next powered action.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Directional;

public class OverDriver extends Device {
    private static final long serialVersionUID = -3929401797254451315L;


    private transient Mover connectedMover;
    private transient Device connectedDevice;

    public OverDriver(Location loc) {
        super(loc);
        connectedMover = null;
        setMaterial("DISPENSER");
        deviceName = "Overdriver";
        setActionTimer(1);
        setOpenable(true);
        setGridRange(0);
        setIdlePower(1);
        setActionPower(1);
        setStoreForm(false);
        ArrayList<Integer> slots = new ArrayList<>();
        // Slots 0 to 8, the nine slots of a dispenser inventory, are made clickable.
        for (int i = 0; i < 9; i++) {
            slots.add(i);
        }
        setClickableSlots(slots);
        setPollutionGen(5);
    }

    /**
     * Lookup cache for getConnectedMover, kept apart from connectedMover, which marks that the
     * counter has been raised.
     */
    private transient Mover mover;

    private transient boolean firstMoverCheckDone = false;

    private Mover getConnectedMover() {
        if (this.mover != null) {
            if (!this.mover.isRemoved()) {
                return mover;
            }
            this.mover = null;
        }
        // After the first lookup, a new search only runs while isPlayerNearby2DOPT holds for 32.0
        // around this block; otherwise null is returned even when a mover stands in front.
        if(firstMoverCheckDone && !MinetorioListener.isPlayerNearby2DOPT(getLocationREADONLY(), 32.0)) {
            return null;
        }
        firstMoverCheckDone = true;
        Block block = getLocation().getBlock();
        if (block.getType().equals(Material.DISPENSER)) {
            if (block.getBlockData() instanceof Directional) {
                Directional dis = (Directional) block.getBlockData();
                // The mover is looked for on the block the dispenser faces.
                Location moverLoc = block.getRelative(dis.getFacing()).getLocation();
                Mover potMover = Mover.getMover(moverLoc);
                if (potMover != null) {
                    mover = potMover;
                    return mover;
                }
            }
        }
        return null;
    }

    private Device getConnectedDevice() {
        Block block = getLocation().getBlock();
        // Read afresh on each call from the block's facing, with no cache.
        Directional dis = (Directional) block.getBlockData();
        Location deviceLocation = block.getRelative(dis.getFacing()).getLocation();
        if (Device.isDevice(deviceLocation)) {
            return Device.getDevice(deviceLocation);
        }
        return null;
    }

    @Override
    public ArrayList<String> stackDescription() {
        ArrayList<String> lore = new ArrayList<>();
        lore.add("- This should be placed facing into a mover with a motor.");
        lore.add("- Doing so will overdrive it. This will increase belt speed.");
        lore.add("- A mover can be overdriven by 3 overdrivers max.");
        lore.add("- Some devices can be overdriven too");
        return lore;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void cleanup() {
        if (this.connectedMover != null) {
            this.connectedMover.setOverDrive(this.connectedMover.getOverDrive() - 1);
            this.connectedMover = null;
        }
        if (this.connectedDevice != null) {
            this.connectedDevice.setOverDrive(this.connectedDevice.getOverDrive() - 1);
            this.connectedDevice = null;
        }
    }

    @Override
    public void action() {
        // When isPowered is false nothing changes, so existing links and raised counters stay;
        // only a grid lacking action power releases them.
        if (isPowered()) {
            if (this.getGrid().hasPower(getActionPower())) {
                this.getGrid().consumePower(this, getActionPower());
                setConsumingPower(true);
                overDriveMover();
                overDriveDevice();
            } else {
                if (this.connectedMover != null) {
                    this.connectedMover.setOverDrive(this.connectedMover.getOverDrive() - 1);
                    this.connectedMover = null;
                }
                if (this.connectedDevice != null) {
                    this.connectedDevice.setOverDrive(this.connectedDevice.getOverDrive() - 1);
                    this.connectedDevice = null;
                }
            }
        }
    }

    private void overDriveMover() {
        if (this.connectedMover == null) {
            Mover mover = getConnectedMover();
            if (mover != null) {
                this.connectedMover = mover;
                this.connectedMover.setOverDrive(mover.getOverDrive() + 1);

            }
        } else if (this.connectedMover.isRemoved()) {
            // A removed mover is dropped without lowering its counter, and a later call may link
            // whatever mover is then in front.
            this.connectedMover = null;
        }
    }

    private void overDriveDevice() {
        Device device = getConnectedDevice();
        // The device in front only matters when no link exists; a different device placed in front
        // is not linked until the current one is removed.
        if (this.connectedDevice == null) { // Not already overdriving
            if (device != null) { // Has device in front
                this.connectedDevice = device;
                this.connectedDevice.setOverDrive(device.getOverDrive() + 1);
            }
        } else if (this.connectedDevice.isRemoved()) {

            this.connectedDevice = null;
        }
    }
}

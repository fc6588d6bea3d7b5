/*
 * Builds liquid pipe networks and keeps track of the liquid they show. pipeLineCheck is the entry
 * point: for a block not yet claimed by a Pipe, it runs the constructor. The constructor's flood
 * fill (getPipeLineBlocks through addCardinalPipes and checkFace) collects connected blocks and
 * wraps each unclaimed one in a Pipe tied to this line. addLiquidType marks a liquid as present
 * for a few ticks. tickLiquidsInPipes counts those timers down and either pushes one live type to
 * every pipe or clears their liquid displays when none remain.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * A set of connected Pipe objects found by a flood fill from a source block. Each line that found
 * pipes registers itself in allPipeLines.
 */
public class PipeLine {

    /**
     * tickLiquidsInPipes walks every line held here.
     */
    public static HashSet<PipeLine> allPipeLines = new HashSet<>();

    public HashSet<Pipe> pipes = new HashSet<>();

    /**
     * Blocks already tagged "MT-Pipe" belong to another line and are skipped, so a new line takes
     * only unclaimed blocks; a line that claims none is unregistered at once.
     */
    public PipeLine(Block source) {
        allPipeLines.add(this);
        for (Block block : getPipeLineBlocks(source)) {
            if (Pipe.isPipe(block)) continue;
            Pipe pipe = new Pipe(block.getLocation());
            addPipe(pipe);
        }
        if (pipes.isEmpty()) allPipeLines.remove(this);
    }

    /**
     * Returns false, changing nothing, when the block already carries a Pipe.
     */
    public boolean addLocationPipe(Location loc) {
        if (loc.getBlock().hasMetadata("MT-Pipe")) return false;
        addPipe(new Pipe(loc));
        return true;
    }

    public void addPipe(Pipe pipe) {
        pipes.add(pipe);
        pipe.setLine(this);
    }

    public void removePipeLine() {
        for (Pipe pipe : pipes) {
            pipe.removePipe();
        }
        pipes.clear();
    }

    /**
     * Maps each liquid type to the number of ticks it stays shown.
     */
    private HashMap<Device.LiquidType, Integer> liquidsInPipes = new HashMap<>();

    /**
     * The timer is set to 5 and the immediate tick lowers it to 4. The type then lasts three more
     * ticks and is dropped on the fourth unless added again, which resets it.
     */
    public void addLiquidType(Device.LiquidType type) {
        liquidsInPipes.put(type, 5);
        tickLiquids();
    }

    public void decorTickPipeLine() {
        for (Pipe pipe : pipes) {
            pipe.decorTick();
        }
    }

    public static void tickLiquidsInPipes() {
        for (PipeLine line : allPipeLines) {
            line.tickLiquids();
        }
    }

    /**
     * Shuffling and taking the first entry picks a random live type on each tick when several are
     * present; all pipes in the line get the same one, and it shows on each pipe's next
     * spawnDecor.
     */
    public void tickLiquids() {

        for (Device.LiquidType type : new ArrayList<>(liquidsInPipes.keySet())) {
            int newTimer = liquidsInPipes.get(type) - 1;
            if (newTimer > 0) liquidsInPipes.put(type, newTimer);
            else liquidsInPipes.remove(type);
        }
        if (liquidsInPipes.keySet().size() > 0) {
            ArrayList<Device.LiquidType> types = new ArrayList<>(liquidsInPipes.keySet());
            Collections.shuffle(types);
            for (Pipe pipe : pipes) {
                pipe.setType(types.get(0));
            }
        } else
            for (Pipe pipe : pipes) {
                pipe.removeLiquidDisplay();
            }

    }

    /**
     * Each of the source's six neighbours whose junction material matches the source's seeds a
     * breadth-first fill over blocks of that neighbour's type or its junction material.
     * scannedPiping is shared by all seeds, so blocks found from an earlier seed are not expanded
     * again. The source is in the result only if its type matches.
     */
    public HashSet<Block> getPipeLineBlocks(Block source) {

        //Will scan in order to ensure pipeline type remains the same
        //Scanned used to ensure no endless loop
        ArrayList<BlockFace> faces = new ArrayList<>();
        faces.add(BlockFace.UP); faces.add(BlockFace.DOWN);
        faces.add(BlockFace.EAST); faces.add(BlockFace.WEST);
        faces.add(BlockFace.NORTH); faces.add(BlockFace.SOUTH);
        HashMap<Integer, HashSet<Block>> scannedOrder = new HashMap<>();
        HashSet<Block> scannedPiping = new HashSet<>();
        ArrayList<Block> unscannedPiping = new ArrayList<>();

        int order = 0;
        scannedOrder.putIfAbsent(0, new HashSet<>());
        scannedOrder.putIfAbsent(1, new HashSet<>());
        // scannedOrder groups blocks by fill depth; the seed sits at depth 1, and the method
        // returns scannedPiping.
        scannedOrder.put(order, new HashSet<>());
        // Only neighbours of the source's own pipe type start a fill: a wall's junction material, or
        // the source itself when it is a junction.
        Material sourceJunction = LiquidUtil.isPipeBlock(source) ? LiquidUtil.getJunctionMaterial(source.getType()) : source.getType();
        for (BlockFace face : faces) {
            order = 0;
            Block sourceBlock = source.getRelative(face);

            if (LiquidUtil.isPipeBlock(sourceBlock) && LiquidUtil.getJunctionMaterial(sourceBlock.getType()).equals(sourceJunction)) {
                Material wallMat = sourceBlock.getType();
                Material junctionMat = LiquidUtil.getJunctionMaterial(wallMat);
                unscannedPiping.add(sourceBlock);
                order = 1;
                scannedOrder.get(order).add(sourceBlock);

                // The budget of 200 is per seed and is checked only after a whole layer, so a wide
                // layer can go past it.
                int maxScans = 200;
                while (unscannedPiping.size() > 0) {
                    order++;
                    scannedOrder.putIfAbsent(order, new HashSet<>());
                    for (Block block : new ArrayList<>(unscannedPiping)) {
                        scannedPiping.add(block);
                        scannedOrder.get(order).add(block);
                        unscannedPiping.remove(block);
                        addCardinalPipes(block, unscannedPiping, scannedPiping, wallMat, junctionMat);
                        maxScans--;
                    }
                    if (maxScans <= 0) break;
                }
            }
        }
        return scannedPiping;
    }

    private static void addCardinalPipes(Block block, ArrayList<Block> unscannedPiping, HashSet<Block> scannedPiping, Material wallMat, Material junction) {
        checkFace(block, unscannedPiping, BlockFace.UP,scannedPiping, wallMat, junction);
        checkFace(block, unscannedPiping, BlockFace.DOWN,scannedPiping, wallMat, junction);
        checkFace(block, unscannedPiping, BlockFace.EAST,scannedPiping, wallMat, junction);
        checkFace(block, unscannedPiping, BlockFace.WEST,scannedPiping, wallMat, junction);
        checkFace(block, unscannedPiping, BlockFace.NORTH,scannedPiping, wallMat, junction);
        checkFace(block, unscannedPiping, BlockFace.SOUTH,scannedPiping, wallMat, junction);
    }
    
    /**
     * A neighbour is queued when its type equals either material and it has not been scanned yet.
     */
    private static void checkFace(Block block, ArrayList<Block> unscannedPiping, BlockFace face, HashSet<Block> scannedPiping, Material wallMat, Material junctionType) {
        Block scanTarget = block.getRelative(face);
        Material scanType = scanTarget.getType();
        if ((scanType.equals(wallMat) || scanType.equals(junctionType)) && !scannedPiping.contains(scanTarget)) unscannedPiping.add(scanTarget);
    }

    /**
     * Does nothing unless prettyPipes is on, the block is not already a Pipe, a player is within
     * MineMain.chunkViewDistance, and the block is a pipe block or a polished one.
     */
    public static void pipeLineCheck(Block firstPipe) {
        if(!MineMain.prettyPipes) return;
        if(!Pipe.isPipe(firstPipe) && MinetorioListener.isPlayerNearby2DOPT(firstPipe.getLocation(), MineMain.chunkViewDistance)) {
            if(LiquidUtil.isPipeBlock(firstPipe) || firstPipe.getType().toString().contains("POLISHED")) {
                new PipeLine(firstPipe);
            }
        }
    }

    /**
     * Returns true for Pump, OilRefinery, LiquidSilo, Boiler and BarrelPump devices.
     */
    public static boolean isPipeLineSpawner(Device device) {
        if(device instanceof Pump || device instanceof OilRefinery) return true;
        if(device instanceof LiquidSilo || device instanceof Boiler) return true;
        if(device instanceof BarrelPump) return true;
        return false;
    }
    
}

/*
 * Loads WorldEdit schematics from the plugin's "schematics" folder, turns every clipboard block
 * into a world Location and Bukkit BlockData placed around a paste point, optionally rotates the
 * result about that point, and sets the blocks in the world. Saving works the other way: device
 * blocks in a region get a paper item carrying "MTDEVICE::name::" in slot 0, the region is copied
 * to a clipboard and written out, and the original blocks are then restored. On load,
 * checkDeviceLocation finds those markers in block NBT and records them in the static devicePastes
 * map, which getPasteDevice reads and rotateBlockDataLocations moves along with rotated blocks.
 * Positions rotate by any angle, but block facing only changes for multiples of 90 degrees.
 */
package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.MineMain;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BaseBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Dropper;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.MultipleFacing;
import org.enginehub.linbus.stream.token.LinToken;
import org.enginehub.linbus.tree.LinCompoundTag;
import org.enginehub.linbus.tree.LinListTag;
import org.enginehub.linbus.tree.LinTag;
import org.enginehub.linbus.tree.LinTagType;

public class Schematic {
    /**
     * Builds the block map first and then writes it; the previous block states that pasteBlocks
     * returns are discarded here, so this paste cannot be undone through this call.
     */
    public static void paste(String schematicName, Location pasteLocation, boolean ignoreAir, double rotation){
        HashMap<Location, BlockData> pasteLocations = getPasteLocations(schematicName, pasteLocation, ignoreAir, rotation);
        pasteBlocks(pasteLocations);
    }

    /**
     * Returns an empty map when no clipboard format matches the file or reading throws an
     * IOException. As a side effect it records device markers found in the schematic into
     * devicePastes.
     */
    public static HashMap<Location, BlockData> getPasteLocations(String schematicName, Location pasteLocation, boolean ignoreAir, double rotation){
        File myfile = new File(MineMain.getPlugin().getDataFolder().getAbsolutePath()+"/schematics/"+schematicName+".schem");

        ClipboardFormat format = ClipboardFormats.findByFile(myfile);
        if (format != null) {
            try (ClipboardReader reader = format.getReader(new FileInputStream(myfile))) {
                Clipboard clipboard = reader.read();
                HashMap<Location, BlockData> locs = new HashMap<>();

                EditSession editSession = WorldEdit.getInstance().newEditSession(new BukkitWorld(pasteLocation.getWorld()));

                BlockVector3 minimumPoint = clipboard.getMinimumPoint();
                BlockVector3 maximumPoint = clipboard.getMaximumPoint();
                int minX = minimumPoint.x();
                int maxX = maximumPoint.x();
                int minY = minimumPoint.y();
                int maxY = maximumPoint.y();
                int minZ = minimumPoint.z();
                int maxZ = maximumPoint.z();
                for (int x = minX; x <= maxX; x++) {
                    for (int y = minY; y <= maxY; y++) {
                        for (int z = minZ; z <= maxZ; z++) {
                            BlockVector3 at = BlockVector3.at(x, y, z);
                            BaseBlock block = clipboard.getFullBlock(at);
                            // With ignoreAir set, air blocks get no entry at all, so whatever is
                            // already in the world at those spots is left alone.
                            if(block.getBlockType().getMaterial().isAir() && ignoreAir){
                                //skip pasting this air block

                            }else{
                                // Offsets count back from the maximum corner, so they are never
                                // negative; placement uses only the clipboard's bounds and not its
                                // stored origin.
                                double offsetX = Math.abs(maxX - x);
                                double offsetY = Math.abs(maxY - y);
                                double offsetZ = Math.abs(maxZ - z);
                                int width = clipboard.getRegion().getWidth();
                                int height = clipboard.getRegion().getHeight();
                                int length = clipboard.getRegion().getLength();
                                int widthCentre = width / 2;
                                // Unlike X and Z, Y is not halved, so the whole structure sits
                                // above the paste point instead of being centred on it.
                                int heightCentre = height;
                                int lengthCentre = length / 2;
                                // Example with width 5 over x 0..4: x=4 gives offset 0 and lands
                                // at paste.x+2, x=0 gives offset 4 and lands at paste.x-2, so X is
                                // centred; with an even width of 4 the range is -1..+2. For height
                                // 3 over y 0..2: y=2 lands at paste.y+3 and y=0 at paste.y+1.
                                Location offsetLoc = pasteLocation.clone().subtract(offsetX-widthCentre, offsetY-heightCentre, offsetZ-lengthCentre);
                                locs.put(offsetLoc, BukkitAdapter.adapt(block));
                                // Records device markers at the unrotated location; a rotation
                                // moves them with their blocks.
                                checkDeviceLocation(block, at, offsetLoc);
                            }
                        }
                    }
                }
                editSession.close();
                // Rotation runs only after every block and device marker has been gathered, so it
                // can move the devicePastes entries that were just stored under unrotated
                // locations.
                if(rotation!=0){
                    return rotateBlockDataLocations(locs, pasteLocation, rotation);
                }else{
                    return locs;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>();
    }



    /**
     * Returns the device name recorded for a paste location by an earlier getPasteLocations call,
     * or null if none was recorded. Entries persist across pastes; a rotated paste moves those at
     * its unrotated locations to the rotated ones.
     */
    public static String getPasteDevice(Location pasteLocation){
        if(devicePastes.containsKey(pasteLocation)){
            return devicePastes.get(pasteLocation);
        }
        return null;
    }

    /**
     * Shared by every paste for the life of the class. Being private, it only changes through
     * checkDeviceLocation (insert or overwrite) and rotateBlockDataLocations (move). Keys match by
     * Location equality, so lookups need the same world, coordinates, yaw and pitch.
     */
    private static HashMap<Location, String> devicePastes = new HashMap<>();

    /**
     * Scans the "Items" list of a container block's NBT, streaming the tokens of each item
     * compound. Any token whose text contains "MTDEVICE:" gives its device name as the segment
     * after the first "::". A later match at the same location overwrites an earlier one.
     */
    private static void checkDeviceLocation(BaseBlock block, BlockVector3 bv3, Location pasteLocation){
        //bv3 is the position of the block within the clipboard
        //pasteLocation is where the actual paste would be, absolute cords not based relative to 0,0,0
        LinCompoundTag nbtData = block.getNbt();
        if(nbtData == null){//no nbt data is stored
            return;
        }
        LinListTag<?> itemsTag = nbtData.findListTag("Items", LinTagType.compoundTag());
        if(itemsTag!=null){
            for (LinTag<?> lTag : itemsTag.value()) {
                Iterator<?> ite = lTag.linStream().asIterator();
                while(ite.hasNext()){
                    LinToken lt = (LinToken) ite.next();
                    String data = lt.toString();
                    if(data.contains("MTDEVICE:")){
                        devicePastes.put(pasteLocation, data.split("::")[1]);
                    }

                }
            }
        }
    }

    /**
     * Rotates each location about the centre in the XZ plane and keeps Y. Example at 90 degrees:
     * an offset of (x=2, z=0) becomes about (0, 2), so +X (east) turns toward +Z (south), the same
     * clockwise direction that ROTATE_90 uses for facings.
     */
    private static HashMap<Location, BlockData> rotateBlockDataLocations(HashMap<Location, BlockData> blockDataMap, Location center, double degrees) {
        HashMap<Location, BlockData> rotatedBlockDataMap = new HashMap<>();
        HashMap<Location, String> rotatedDevices = new HashMap<>();
        double radians = Math.toRadians(degrees);

        for (Map.Entry<Location, BlockData> entry : blockDataMap.entrySet()) {
            Location loc = entry.getKey();
            BlockData blockData = entry.getValue();
            double x = loc.getX() - center.getX();
            double z = loc.getZ() - center.getZ();
            double newX = x * Math.cos(radians) - z * Math.sin(radians);
            double newZ = x * Math.sin(radians) + z * Math.cos(radians);
            Location newLoc = new Location(loc.getWorld(), center.getX() + newX, loc.getY(), center.getZ() + newZ, loc.getYaw(), loc.getPitch());

            //rotate the blockData
            BlockData bd = rotateDirectional(rotateBlock(blockData, (int) degrees), (int) degrees);
            rotatedBlockDataMap.put(newLoc, bd);
            // Moved entries are gathered apart and added only after the loop. If they were added
            // straight away, a later block whose old location equals an already rotated location
            // would remove that fresh entry.
            if(devicePastes.containsKey(loc)){
                rotatedDevices.put(newLoc, devicePastes.remove(loc));
            }
        }
        devicePastes.putAll(rotatedDevices);

        return rotatedBlockDataMap;
    }



    /**
     * Each block's current state is taken before it is overwritten. The returned list lets a
     * caller restore the area with BlockState.update. Blocks are written in the map's iteration
     * order, which HashMap does not define.
     */
    public static ArrayList<BlockState> pasteBlocks(HashMap<Location, BlockData> blocks){
        ArrayList<BlockState> states = new ArrayList<>();
        for(Location loc: new ArrayList<>(blocks.keySet())){
            Block newBlock = loc.getBlock();

            states.add(newBlock.getState());
            newBlock.setBlockData(blocks.get(loc));
        }
        return states;
    }

    /**
     * Only reads the blocks that currently occupy the target locations and changes nothing, for
     * example to check what a paste would replace.
     */
    public static ArrayList<Block> getReplaceBlocks(HashMap<Location, BlockData> blocks){
        ArrayList<Block> rBlocks = new ArrayList<>();
        for(Location loc: new ArrayList<>(blocks.keySet())){
            Block newBlock = loc.getBlock();
            rBlocks.add(newBlock);
        }
        return rBlocks;
    }



    /**
     * Temporarily turns device blocks into marked containers so their identity is saved in the
     * schematic. The finally block then restores them, whether the save succeeds, fails or returns
     * early.
     */
    public static void saveSchematic(World bukkitWorld, BlockVector3 minPoint, BlockVector3 maxPoint, String schematicName, BlockVector3 pasteOrigin) {
        ArrayList<BlockState> originalStates = new ArrayList<>();
        try {

            com.sk89q.worldedit.world.World world = BukkitAdapter.adapt(bukkitWorld);

            // Define the selection region
            CuboidRegion region = new CuboidRegion(world, minPoint, maxPoint);

            //setup the marker blocks
            for (int x = minPoint.getX(); x <= maxPoint.getX(); x++) {
                for (int y = minPoint.getY(); y <= maxPoint.getY(); y++) {
                    for (int z = minPoint.getZ(); z <= maxPoint.getZ(); z++) {
                        Block block = bukkitWorld.getBlockAt(x, y, z);
                        // Movers are cast to Dropper and marked directly; other devices that are
                        // not containers are first replaced by a barrel so they have an inventory
                        // to hold the marker.
                        if (Mover.isMover(block.getLocation())) {
                            originalStates.add(block.getState());
                            Dropper dropper = (Dropper) block.getState();
                            dropper.getInventory().setItem(0, TUItems.createItem(Material.PAPER, "MTDEVICE::Mover::"));
                        }else{
                            Device device = Device.getDevice(block);
                            if(device!=null){
                                boolean isContainer = block.getState() instanceof Container;
                                // The original state is captured before the marker is written,
                                // so the restore also puts back slot 0; an existing container
                                // keeps its type.
                                originalStates.add(block.getState());
                                if(!isContainer){
                                    block.setType(Material.BARREL);
                                }
                                Container cont = (Container) block.getState();
                                // The name goes between "::" separators so that
                                // checkDeviceLocation can read it back as the segment after the
                                // first "::", for example "Mover" from "MTDEVICE::Mover::".
                                cont.getInventory().setItem(0, TUItems.createItem(Material.PAPER, "MTDEVICE::"+device.getName()+"::"));
                            }

                        }
                    }
                }
            }


            Clipboard clipboard = new BlockArrayClipboard(region);
            // The origin is saved with the file, but getPasteLocations positions blocks from the
            // bounds alone.
            clipboard.setOrigin(pasteOrigin);

            // Copy the selection to the clipboard
            try (EditSession editSession = WorldEdit.getInstance().newEditSession(world)) {
                // Copies the region at its own coordinates, so the clipboard keeps world
                // positions, including the markers written above.
                ForwardExtentCopy copy = new ForwardExtentCopy(editSession, region, clipboard, region.getMinimumPoint());
                copy.setCopyingEntities(true); // also save entities
                Operations.complete(copy);
            }
            // Define the file to save the schematic

            File schematicFile = new File(MineMain.getPlugin().getDataFolder().getAbsolutePath() + "/schematics/" + schematicName + ".schem");

            // Load the schematic format
            ClipboardFormat format = ClipboardFormats.findByAlias("schem");
            if (format == null) {
                TUMaths.dm("Could not find the .schem format.");
                return;
            }

            // Save the clipboard to the schematic file
            try (ClipboardWriter writer = format.getWriter(Files.newOutputStream(schematicFile.toPath()))) {
                writer.write(clipboard);
                TUMaths.dm("Schematic saved successfully as " + schematicName + ".schem");
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally{
            // A forced update puts back the original blocks that were swapped or tagged, also
            // when the save failed or returned early.
            for (BlockState state : originalStates) {
                state.update(true);
            }
        }
    }


    /**
     * Only checks that the file exists; the result of canRead is not used.
     */
    public static boolean doesSchematicExist(String schematicName) {
        File dataFolder = MineMain.getPlugin().getDataFolder();
        if (dataFolder == null) {
            return false;
        }

        File schematicFile = new File(MineMain.getPlugin().getDataFolder().getPath()+File.separator+"schematics" + File.separator + schematicName+".schem");

        // Check if the file exists
        boolean exists = schematicFile.exists();
        schematicFile.canRead();

        return exists;
    }

    /**
     * Reads the whole clipboard just to get its size; returns null when the format is unknown or
     * reading fails.
     */
    public static BlockVector3 getSchematicDimensions(String schematicName) {
        File myfile = new File(MineMain.getPlugin().getDataFolder().getAbsolutePath()+"/schematics/"+schematicName+".schem");

        ClipboardFormat format = ClipboardFormats.findByFile(myfile);
        if (format != null) {
            try (ClipboardReader reader = format.getReader(new FileInputStream(myfile))) {
                Clipboard clipboard = reader.read();
                return clipboard.getDimensions();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    // Mapping of BlockFace to their rotated counterparts
    private static final Map<BlockFace, BlockFace> ROTATE_90 = new HashMap<>();

    static {
        ROTATE_90.put(BlockFace.NORTH, BlockFace.EAST);
        ROTATE_90.put(BlockFace.EAST, BlockFace.SOUTH);
        ROTATE_90.put(BlockFace.SOUTH, BlockFace.WEST);
        ROTATE_90.put(BlockFace.WEST, BlockFace.NORTH);
    }

    /**
     * Works on a clone, so the input BlockData is not changed. Every allowed face is cleared
     * first, and only the faces that were set are then turned on again at their rotated positions.
     */
    public static BlockData rotateBlock(BlockData blockData, int degrees) {
        // Check if the block supports multiple facing
        if (!(blockData instanceof MultipleFacing)) {
            return blockData; // not a multi facing block so we can return it as no rotation required
        }

        MultipleFacing facing = (MultipleFacing) blockData;
        MultipleFacing newFacing = (MultipleFacing) blockData.clone();

        // clear all faces first so a rotated face is not cleared again by a later one
        for (BlockFace face : facing.getAllowedFaces()) {
            newFacing.setFace(face, false);
        }
        for (BlockFace face : facing.getAllowedFaces()) {
            if (facing.hasFace(face)) {
                BlockFace rotatedFace = rotateFace(face, degrees);
                newFacing.setFace(rotatedFace, true);
            }
        }

        return newFacing;
    }

    /**
     * Example: -90 gives ((-1 % 4) + 4) % 4 = 3 clockwise steps, which equals one anticlockwise
     * step, and 450 gives 1 step. An angle that is not a multiple of 90 returns the face
     * unchanged.
     */
    private static BlockFace rotateFace(BlockFace face, int degrees) {
        if (degrees % 90 != 0) {
            return face;
        }

        int steps = ((degrees / 90) % 4 + 4) % 4; // Number of clockwise 90 degree steps
        BlockFace rotatedFace = face;
        for (int i = 0; i < steps; i++) {
            rotatedFace = ROTATE_90.getOrDefault(rotatedFace, rotatedFace);
        }
        return rotatedFace;
    }



    /**
     * Unlike rotateBlock, this changes the given BlockData in place and returns the same object.
     */
    public static BlockData rotateDirectional(BlockData blockData, int degrees) {
        // Check if the block supports Directional facing
        if (!(blockData instanceof Directional)) {
            return blockData; // not a directional block so we can return it as no rotation required
        }

        Directional directional = (Directional) blockData;

        BlockFace currentFace = directional.getFacing();
        BlockFace newFace = rotateFace(currentFace, degrees);

        directional.setFacing(newFace);
        return directional;
    }


}

/*
 * Gives pipe blocks their visual decoration. Each Pipe is kept in a static set and tagged on its
 * block with "MT-Pipe" metadata holding the Pipe itself, which is how isPipe and PipeLine
 * recognise claimed blocks. tickPipes runs decorTick on each pipe; it spawns display entities when
 * a player is within 64 blocks and removes them otherwise. A wall block gets one copper-grate
 * display shaped by how many sides the wall connects on, plus a slightly smaller liquid display
 * once setType has given a liquid; a polished block gets copper trapdoor panels on its open faces
 * instead. removePipe and removeAll undo the registration and despawn the displays.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.block.data.type.Wall;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Transformation;

public class Pipe {

    /**
     * Holds every constructed pipe until its removePipe runs; tickPipes and removeAll walk this
     * set.
     */
    private static HashSet<Pipe> allPipes = new HashSet<>();

    private PipeLine line;
    /**
     * pipeDisplay is the grate shell of a wall pipe and liquidDisplay the coloured block inside
     * it; both are null while no player is near.
     */
    private Display pipeDisplay, liquidDisplay;
    /**
     * Trapdoor panels that stand in for pipeDisplay when the block is polished.
     */
    private ArrayList<Display> cube = new ArrayList<>();
    private Block block;
    private Location loc;

    /**
     * Liquid to show; stays null until setType is called, and while null no liquid display is
     * spawned.
     */
    private Device.LiquidType type;

    public Pipe(Location loc) {
        allPipes.add(this);
        this.block = loc.getBlock();
        setLoc(loc);
        // The metadata stays until removePipe, so PipeLine's constructor and addLocationPipe skip
        // this block instead of making a second Pipe for it.
        block.setMetadata("MT-Pipe", new FixedMetadataValue(MineMain.getPlugin(), this));
    }

    /**
     * Dropping the metadata lets a later flood fill claim this block again; the displays go too.
     */
    public void removePipe() {
        block.removeMetadata("MT-Pipe", MineMain.getPlugin());
        allPipes.remove(this);
        line = null;
        removeDecor();
    }

    /**
     * Only spawns what is missing, so it can be called every tick without stacking entities.
     */
    public void spawnDecor() {
        if (pipeDisplay == null) {
            // Polished blocks get their panels once, while the list is empty, and return here, so
            // they never show a liquid display.
            if (block.getType().toString().contains("POLISHED")) {
                if (cube.size() == 0) cube.addAll(addCopperDoors(block.getLocation()));
                return;
            }
            // Every non-polished pipe block is cast to Wall here, so it must have wall block data.
            Wall wall = (Wall) block.getBlockData();
            int wallCount = 0;
            if (!wall.getHeight(BlockFace.NORTH).equals(Wall.Height.NONE)) wallCount++;
            if (!wall.getHeight(BlockFace.EAST).equals(Wall.Height.NONE)) wallCount++;
            if (!wall.getHeight(BlockFace.SOUTH).equals(Wall.Height.NONE)) wallCount++;
            if (!wall.getHeight(BlockFace.WEST).equals(Wall.Height.NONE)) wallCount++;

            // Shape follows the connection count: 0 gives a vertical column, 2 a straight
            // horizontal run, and 1, 3 or 4 a full cube. A wall joined north and south counts 2
            // and gets horizonalPipe.
            if (wallCount == 0) pipeDisplay = verticalPipe(block);
            if (wallCount == 1) pipeDisplay = pipeCube(block);
            if (wallCount == 2) pipeDisplay = horizonalPipe(block);
            if (wallCount >= 3) pipeDisplay = pipeCube(block);
        }
        if (pipeDisplay != null && liquidDisplay == null) {
            if (type == null) return;

            liquidDisplay = spawnLiquid(pipeDisplay.getLocation(), pipeDisplay.getTransformation(), type);
        }
        // Runs on every call, so a type changed through setType recolours an existing liquid
        // display.
        if (liquidDisplay != null) {
            if (type == null) return;
            ((BlockDisplay) liquidDisplay).setBlock(getLiquidMaterial(type).createBlockData());
        }
    }

    public void removeDecor() {
        if (pipeDisplay != null) {
            pipeDisplay.remove();
            pipeDisplay = null;
        }
        removeLiquidDisplay();
        if (cube.size() > 0) {
            for(Display display : new ArrayList<>(cube)) display.remove();
            cube.clear();
            return;
        }
    }
    
    public void removeLiquidDisplay() {
        if (liquidDisplay != null) {
            liquidDisplay.remove();
            liquidDisplay = null;
        }
    }

    public static boolean isPipe(Block block) {
        return block.hasMetadata("MT-Pipe");
    }

    /**
     * Orientation comes from getConnectedFace. NORTH or SOUTH makes the grate run along z, 0.7
     * wide in x and shifted 0.15, so it spans 0.15..0.85. Any other face, UP and DOWN included,
     * runs it along x. The height is 0.8 from y 0.04, spanning 0.04..0.84.
     */
    private static Display horizonalPipe(Block pipeBlock) {

        BlockFace dir = getConnectedFace(pipeBlock);
        Location dirMod = pipeBlock.getLocation().add(0, 0.04, 0.15);
        if (dir.equals(BlockFace.NORTH) || dir.equals(BlockFace.SOUTH)) dirMod = pipeBlock.getLocation().add(0.15, 0.04, 0);

        BlockDisplay display = pipeBlock.getWorld().spawn(dirMod, BlockDisplay.class);
        MineUtil.setDisposableEntity(display);
        display.setBlock(Material.COPPER_GRATE.createBlockData());
        Transformation transform = display.getTransformation();
        if (dir.equals(BlockFace.NORTH) || dir.equals(BlockFace.SOUTH)) {
            transform.getScale().set(0.7, 0.8, 1);
        } else {
            transform.getScale().set(1, 0.8, 0.7);
        }
        display.setTransformation(transform);
        return display;
    }

    /**
     * A 0.2 offset plus 0.6 width centres the column at 0.2..0.8 on x and z. The 1.001 height lets
     * stacked segments overlap by 0.001. The grate is lit at full brightness.
     */
    private static Display verticalPipe(Block pipeBlock) {
        Location spawnLoc = pipeBlock.getLocation().add(0.2, 0, 0.2);

        BlockDisplay display = pipeBlock.getWorld().spawn(spawnLoc, BlockDisplay.class);
        MineUtil.setDisposableEntity(display);
        display.setBlock(Material.COPPER_GRATE.createBlockData());
        Transformation transform = display.getTransformation();
        
        transform.getScale().set(0.6, 1.001, 0.6);
        display.setTransformation(transform);
        display.setBrightness(new Display.Brightness(15, 15));
        return display;
    }

    /**
     * A full-block grate; the 1.001 height overlaps the block above by 0.001, as in verticalPipe.
     */
    private static Display pipeCube(Block pipeBlock) {
        Location spawnLoc = pipeBlock.getLocation().add(0, 0, 0);

        BlockDisplay display = pipeBlock.getWorld().spawn(spawnLoc, BlockDisplay.class);
        MineUtil.setDisposableEntity(display);
        display.setBlock(Material.COPPER_GRATE.createBlockData());
        Transformation transform = display.getTransformation();
        
        transform.getScale().set(1, 1.001, 1);
        display.setTransformation(transform);
        return display;
    }

    /**
     * Sits at the shell's location, moved 0.001 on each axis, with the shell's scale times 0.98,
     * so it fits just inside. A horizontal 0.7 × 0.8 × 1 shell gives 0.686 × 0.784 × 0.98.
     */
    private static Display spawnLiquid(Location loc, Transformation transform, Device.LiquidType type) {
        if (type == null) return null;
        loc.add(0.001, 0.001, 0.001);

        BlockDisplay display = loc.getWorld().spawn(loc, BlockDisplay.class);
        MineUtil.setDisposableEntity(display);
        display.setBlock(getLiquidMaterial(type).createBlockData());
        Transformation scaled = transform;
        scaled.getScale().set(scaled.getScale().x * 0.98F, scaled.getScale().y * 0.98F, scaled.getScale().z * 0.98F);
        display.setTransformation(scaled);
        return display;
    }

    /**
     * Lapis is used for any type not listed below.
     */
    private static Material getLiquidMaterial(Device.LiquidType type) {
        
        Material liquidMat = Material.LAPIS_BLOCK;
        if (type.equals(Device.LiquidType.OIL)) liquidMat = Material.COAL_BLOCK;
        if (type.equals(Device.LiquidType.HEAVYOIL)) liquidMat = Material.ORANGE_CONCRETE;
        if (type.equals(Device.LiquidType.LIGHTOIL)) liquidMat = Material.YELLOW_CONCRETE;
        if (type.equals(Device.LiquidType.PETROL)) liquidMat = Material.LIGHT_GRAY_CONCRETE;
        if (type.equals(Device.LiquidType.LUBRICANT)) liquidMat = Material.LIME_CONCRETE;
        if (type.equals(Device.LiquidType.STEAM)) liquidMat = Material.LIGHT_GRAY_WOOL;
        if (type.equals(Device.LiquidType.SULFURIC_ACID)) liquidMat = Material.WET_SPONGE;

        return liquidMat;
    }

    /**
     * Strips "POLISHED_" and "_WALL" so a wall and a polished block of the same base material
     * count as connected. Returns the direction to the first matching neighbour, in the order
     * TUMaths.getNearbyBlocks6Sided gives, or NORTH if none matches.
     */
    public static BlockFace getConnectedFace(Block block) {

        String blockType = block.getType().toString().replace("POLISHED_", "").replace("_WALL", "");

        ArrayList<Block> nearby = TUMaths.getNearbyBlocks6Sided(block);
        for (Block near : nearby) {
            String nearType = near.getType().toString().replace("POLISHED_", "").replace("_WALL", "");
            if (!(nearType.equals(blockType))) continue;
            return getCardinalDirection(block, near);
        }
        return BlockFace.NORTH;
    }

    /**
     * A height difference wins over any horizontal one; then the larger horizontal axis decides,
     * and a tie goes to z. From (0,0,0) to (2,0,1) gives EAST; to (1,0,1) it gives SOUTH.
     */
    public static BlockFace getCardinalDirection(Block from, Block to) {
        if (from.getY() > to.getY()) return BlockFace.DOWN;
        if (from.getY() < to.getY()) return BlockFace.UP;

        int dx = to.getX() - from.getX();
        int dz = to.getZ() - from.getZ();

        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? BlockFace.EAST : BlockFace.WEST;
        } else if (Math.abs(dz) > 0) {
            return dz > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
        } else {
            return BlockFace.SELF; // De positie is hetzelfde (unlikely case)
        }
    }

    /**
     * Adds one panel per face that touches air, scaled 0.9, at full brightness and shifted 0.05 on
     * the other axes. Top and bottom use a closed trapdoor; the four sides share one open trapdoor
     * data object.
     */
    private static ArrayList<Display> addCopperDoors(Location loc) {

        ArrayList<Display> doors = new ArrayList<>();

        if (loc.getBlock().getRelative(BlockFace.UP).getType().isAir()) {
            BlockDisplay display = loc.getWorld().spawn(loc.clone().add(0.05, 0.85, 0.05), BlockDisplay.class);
            display.setBrightness(new Display.Brightness(15, 15));
            MineUtil.setDisposableEntity(display);
            display.setBlock(Material.COPPER_TRAPDOOR.createBlockData());
            Transformation transform = display.getTransformation();
            transform.getScale().set(0.9);
            display.setTransformation(transform);
            doors.add(display);
        }
        if (loc.getBlock().getRelative(BlockFace.DOWN).getType().isAir()) {
            BlockDisplay display = loc.getWorld().spawn(loc.clone().add(0.05, -0.015, 0.05), BlockDisplay.class);
            display.setBrightness(new Display.Brightness(15, 15));
            MineUtil.setDisposableEntity(display);
            display.setBlock(Material.COPPER_TRAPDOOR.createBlockData());
            Transformation transform = display.getTransformation();
            transform.getScale().set(0.9);
            display.setTransformation(transform);
            doors.add(display);
        }
        // An open trapdoor stands upright; the north and south panels use its default facing.
        TrapDoor trapdoor = (TrapDoor) Material.COPPER_TRAPDOOR.createBlockData();
        trapdoor.setOpen(true);
        if (loc.getBlock().getRelative(BlockFace.NORTH).getType().isAir()) {
            BlockDisplay display = loc.getWorld().spawn(loc.clone().add(0.05, 0.05, -0.75), BlockDisplay.class);
            display.setBrightness(new Display.Brightness(15, 15));
            MineUtil.setDisposableEntity(display);
            display.setBlock(trapdoor);
            Transformation transform = display.getTransformation();
            transform.getScale().set(0.9);
            display.setTransformation(transform);
            doors.add(display);
        }
        if (loc.getBlock().getRelative(BlockFace.SOUTH).getType().isAir()) {
            BlockDisplay display = loc.getWorld().spawn(loc.clone().add(0.05, 0.05, 0.12), BlockDisplay.class);
            display.setBrightness(new Display.Brightness(15, 15));
            MineUtil.setDisposableEntity(display);
            display.setBlock(trapdoor);
            Transformation transform = display.getTransformation();
            transform.getScale().set(0.9);
            display.setTransformation(transform);
            doors.add(display);
        }
        // Facing is changed only after the north and south panels have been given this data, and
        // again to WEST only after the east panel.
        trapdoor.setFacing(BlockFace.EAST);
        if (loc.getBlock().getRelative(BlockFace.EAST).getType().isAir()) {
            BlockDisplay display = loc.getWorld().spawn(loc.clone().add(0.85, 0.05, 0.05), BlockDisplay.class);
            display.setBrightness(new Display.Brightness(15, 15));
            MineUtil.setDisposableEntity(display);
            display.setBlock(trapdoor);
            Transformation transform = display.getTransformation();
            transform.getScale().set(0.9);
            display.setTransformation(transform);
            doors.add(display);
        }
        trapdoor.setFacing(BlockFace.WEST);
        if (loc.getBlock().getRelative(BlockFace.WEST).getType().isAir()) {
            BlockDisplay display = loc.getWorld().spawn(loc.clone().add(-0.75, 0.05, 0.05), BlockDisplay.class);
            display.setBrightness(new Display.Brightness(15, 15));
            MineUtil.setDisposableEntity(display);
            display.setBlock(trapdoor);
            Transformation transform = display.getTransformation();
            transform.getScale().set(0.9);
            display.setTransformation(transform);
            doors.add(display);
        }
        return doors;
    }

    public PipeLine getLine() {
        return line;
    }

    public void setLine(PipeLine line) {
        this.line = line;
    }

    /**
     * decorTick neither adds nor removes pipes, so the set is walked directly.
     */
    public static void tickPipes() {
        for (Pipe pipe : allPipes) {
            pipe.decorTick();
        }
    }

    public void decorTick() {
        if (TUMaths.isPlayerNearby(getLoc(), 64)) spawnDecor();
        else {
            removeDecor();
        }
    }

    /**
     * Walks a copy because removePipe removes each pipe from allPipes.
     */
    public static void removeAll() {
        for(Pipe pipe : new ArrayList<>(allPipes)) {
            pipe.removePipe();
        }
    }

    public Location getLoc() {
        return loc;
    }

    public void setLoc(Location loc) {
        this.loc = loc;
    }

    public void setType(Device.LiquidType type) {
        this.type = type;
    }
}

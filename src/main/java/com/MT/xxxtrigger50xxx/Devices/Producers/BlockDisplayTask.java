package com.MT.xxxtrigger50xxx.Devices.Producers;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;

/**
 * Sets the display's block to the stored block data when run.
 */
class BlockDisplayTask implements Runnable {

    final Blueprinter blueprinter;
    private final BlockDisplay display;
    private final BlockData blockData;

    BlockDisplayTask(Blueprinter blueprinter, BlockDisplay display, BlockData data) {
        this.blueprinter = blueprinter;
        this.display = display;
        this.blockData = data;
    }

    @Override
    public void run() {
        display.setBlock(blockData);
    }
}

/*
 * Force-loads chunks on behalf of named reasons kept in a static per-chunk list; a chunk stays
 * force-loaded while its list holds any reason. A reason is removed either by an optional timer
 * scheduled in addTicks-free seconds or by removeForceLoadedChunk, and the removal that empties
 * the list turns force-loading off. Entries whose lists are empty stay in the map.
 */
package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;

public class TUChunkLoader {
    private static HashMap<Chunk, ArrayList<String>> forcedLoadedChunks = new HashMap<>();

    /**
     * A seconds value of -1 means no expiry; otherwise the delay is 20 ticks per second, so 30
     * seconds gives 600 ticks. Adding the same reason twice stores it twice, and each removal
     * takes out one copy.
     */
    public static void addForceLoadedChunk(Chunk chunk, String reason, int seconds) {
        if(chunk!=null){
            // A chunk that was force-loaded by something else still gets force-loading turned off
            // once its reasons here run out.
            if(chunk.isForceLoaded() && !forcedLoadedChunks.containsKey(chunk)){
                TUMaths.dm("Chunk was already force loaded, but not by TUChunkLoader "+chunk.getX()+":"+chunk.getZ(), ChatColor.YELLOW);
            }
            if(!forcedLoadedChunks.containsKey(chunk)){
                forcedLoadedChunks.put(chunk, new ArrayList<>());
            }
            forcedLoadedChunks.get(chunk).add(reason);
            if(!chunk.isLoaded()){
                chunk.load();
            }
            chunk.setForceLoaded(true);
            if(seconds!=-1){
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
                    @Override
                    public void run() {
                        forcedLoadedChunks.get(chunk).remove(reason);
                        if(forcedLoadedChunks.get(chunk).size()==0){
                            chunk.setForceLoaded(false);
                        }

                    }
                },(20L * seconds));
            }
        }else{
            TUMaths.dm("Cannot force load chunk as it is null.", ChatColor.RED);
        }
    }

    /**
     * Does nothing for chunks that were never added; ArrayList.remove drops only the first
     * matching reason.
     */
    public static void removeForceLoadedChunk(Chunk chunk, String reason){
        if(forcedLoadedChunks.containsKey(chunk)){
            forcedLoadedChunks.get(chunk).remove(reason);
            if(forcedLoadedChunks.get(chunk).size()==0){
                chunk.setForceLoaded(false);
            }
        }
    }

    /**
     * Skips chunks whose reason lists are already empty.
     */
    public static void printChunkInfo(){
        for(Chunk chunk : new ArrayList<>(forcedLoadedChunks.keySet())){
            if(forcedLoadedChunks.get(chunk).size()>0){
                TUMaths.dm("Chunk: "+chunk.getX()+":"+chunk.getZ());
                TUMaths.dm("Reasons");
                for(String reason : forcedLoadedChunks.get(chunk)){
                    TUMaths.dm(reason);
                }
                TUMaths.dm("");
                TUMaths.dm("");

            }
        }
    }

}

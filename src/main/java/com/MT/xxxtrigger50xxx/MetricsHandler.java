/*
 * Registers bStats charts with the plugin instance. Each chart has a callable that works out its
 * value when the library calls it, so the figures show plugin state at that moment rather than at
 * registration. The pie charts send key-to-count maps, and the two line charts send one integer
 * each.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.Metrics;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class MetricsHandler {

    public static Metrics metrics = null;

    /**
     * Must run after MineMain's plugin is available, because the plugin is cast to JavaPlugin for
     * the Metrics constructor.
     */
    public static void addMetrics() {
        // placeholder for the bStats plugin id
        final int pluginId = 0;
        metrics = new Metrics((JavaPlugin) MineMain.getPlugin(), pluginId);
        // Counts placed devices by name, for example {"Furnace": 3}. Biter nests are left out,
        // since they are reported separately by the biter_nests chart.
        metrics.addCustomChart(new Metrics.AdvancedPie("placed_devices", new Callable<Map<String, Integer>>() {
            @Override
            public Map<String, Integer> call() throws Exception {
                Map<String, Integer> valueMap = new HashMap<String, Integer>();
                for (Device device : Device.getDevices()) {
                    if (device.getName().equals("Biter Nest")) {
                        continue;
                    }
                    // Starts each new name at 0 so that the increment below always finds a value.
                    if (!valueMap.containsKey(device.getName())) {
                        valueMap.put(device.getName(),0);
                    }
                    valueMap.put(device.getName(),valueMap.get(device.getName()) + 1);
                }
                // Overwrites any count under the key "Mover" with the size of Mover.getMovers(),
                // so movers are counted from their own list.
                valueMap.put("Mover",Mover.getMovers().size());
                return valueMap;
            }
        }));
        // Counts how many players have unlocked each tech. A tech unlocked by three players maps
        // to 3.
        metrics.addCustomChart(new Metrics.AdvancedPie("unlocked_tech", new Callable<Map<String, Integer>>() {
            @Override
            public Map<String, Integer> call() throws Exception {
                Map<String, Integer> valueMap = new HashMap<String, Integer>();
                for (PlayerData pd : PlayerData.getAllData()) {
                    for (String tech : pd.getUnlockedTechs()) {
                        if (!valueMap.containsKey(tech)) {
                            valueMap.put(tech,0);
                        }
                        valueMap.put(tech,valueMap.get(tech) + 1);
                    }
                }
                return valueMap;
            }
        }));
        // Reports exactly one slice, Free or Premium, depending on MineMain.isFree.
        metrics.addCustomChart(new Metrics.AdvancedPie("premium", new Callable<Map<String, Integer>>() {
            @Override
            public Map<String, Integer> call() throws Exception {
                Map<String, Integer> valueMap = new HashMap<String, Integer>();
                if (MineMain.isFree) {
                    valueMap.put("Free",1);
                }   else {
                    valueMap.put("Premium",1);
                }
                return valueMap;
            }
        }));
        metrics.addCustomChart(new Metrics.AdvancedPie("miner_mode", new Callable<Map<String, Integer>>() {
            @Override
            public Map<String, Integer> call() throws Exception {
                Map<String, Integer> valueMap = new HashMap<String, Integer>();
                String name = "Virtual - Mode 0";
                // A missing key reads as 0. Any value other than 1 or 2, such as 5, is reported as
                // "Virtual - Mode 0".
                int mode = MineMain.getPlugin().getConfig().getInt("Miner Mode");
                if (mode == 1) {
                    name = "Physical - Mode 1";
                }
                if (mode == 2) {
                    name = "Hybrid - Mode 2";
                }
                valueMap.put(name,1);
                return valueMap;
            }
        }));
        // Reports exactly one slice, "true" or "false", from MineMain.useTechnology.
        metrics.addCustomChart(new Metrics.AdvancedPie("using_technology", new Callable<Map<String, Integer>>() {
            @Override
            public Map<String, Integer> call() throws Exception {
                Map<String, Integer> valueMap = new HashMap<String, Integer>();
                if (MineMain.useTechnology) {
                    valueMap.put("true",1);
                }   else {
                    valueMap.put("false",1);
                }
                return valueMap;
            }
        }));
        // Lists every installed plugin with a count of 1, except the one named Minetorio.
        metrics.addCustomChart(new Metrics.AdvancedPie("plugins", new Callable<Map<String, Integer>>() {
            @Override
            public Map<String, Integer> call() throws Exception {
                Map<String, Integer> valueMap = new HashMap<String, Integer>();
                for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
                    if (!plugin.getName().equals("Minetorio")) {
                        valueMap.put(plugin.getName(),1);
                    }
                }
                return valueMap;
            }
        }));
        // Sends the number of devices named Biter Nest, which are the same devices left out of
        // placed_devices.
        metrics.addCustomChart(new Metrics.SingleLineChart("biter_nests", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return Device.getDevices("Biter Nest").size();
            }
        }));
        // Adds up the pollution of every SuperChunk into one int total; with no super chunks this
        // gives 0.
        metrics.addCustomChart(new Metrics.SingleLineChart("global_pollution", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int amount = 0;
                for (SuperChunk sc : SuperChunk.getAllSuperChunks()) {
                    amount = amount + sc.getPollution();
                }
                return amount;
            }
        }));
    }


}

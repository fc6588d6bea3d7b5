/*
 * Small helpers over Bukkit's YAML FileConfiguration. They load files from a directory or a
 * plugin's data folder, copy a bundled resource only when it is missing, and save with logging.
 * The list helpers read a string list, change it, write it back and save straight away.
 */
package com.MT.triggersUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class TUFiles {
    /**
     * An IOException is only logged and printed, so callers cannot tell that the save failed.
     */
    public static void ezSave(FileConfiguration generationData, File generationFile){
        try {
            generationData.save(generationFile);
        } catch (IOException e1) {
            Bukkit.getServer().getLogger().severe("Could not save Generation data file!");
            e1.printStackTrace();
        }
    }
    public static FileConfiguration ezData(String directory, String targetFile){
        File file = new File(directory, targetFile);
        return YamlConfiguration.loadConfiguration(file);
    }
    /**
     * The directory is added to the data folder path as a plain string, so it needs a leading
     * separator, for example "/players" gives <data folder>/players/name.yml. A missing file loads
     * as an empty configuration.
     */
    public static FileConfiguration ezPlayerData(String pluginName, String directory, String playerName){
        File playerFile = new File(Bukkit.getServer().getPluginManager().getPlugin(pluginName).getDataFolder() + directory, playerName+".yml");
        return YamlConfiguration.loadConfiguration(playerFile);
    }
    /**
     * The existence check uses the data folder plus directory, while saveResource writes to the
     * data folder plus pluginDirectory. The two must name the same folder, for example "/lang" and
     * "lang/", or the resource is copied again on every call.
     */
    public static void ezResourceFile(String pluginName, String directory, String pluginDirectory, String ymlName){
        File mods = new File(Bukkit.getServer().getPluginManager().getPlugin(pluginName).getDataFolder() + directory, ymlName+".yml");
        if(!mods.exists()){
            Bukkit.getServer().getPluginManager().getPlugin(pluginName).saveResource(pluginDirectory+ymlName+".yml", false);
        }
    }

    /**
     * A path with no list starts from an empty list; duplicates are allowed, and the file is saved
     * on every call.
     */
    public static void ezArrayStringListAdd(File modsFile, FileConfiguration data, String dataLocation, String stringToAdd){
        ArrayList<String> list = new ArrayList<String>(data.getStringList(dataLocation));
        list.add(stringToAdd);
        data.set(dataLocation, list);
        TUFiles.ezSave(data, modsFile);
    }
    /**
     * Only the first equal string is removed; the file is saved even when nothing matched.
     */
    public static void ezArrayStringListRemove(File modsFile, FileConfiguration data, String dataLocation, String stringToRemove){
        ArrayList<String> list = new ArrayList<String>(data.getStringList(dataLocation));
        list.remove(stringToRemove);
        data.set(dataLocation, list);
        TUFiles.ezSave(data, modsFile);
    }
}

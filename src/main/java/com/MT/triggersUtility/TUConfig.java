/*
 * Keeps configuration options in memory as strings joined by ":::" and extends Saveable. Value
 * options are stored as "name:::type:::value" in storedData, and list options as "name:::" in
 * storedLists. Every lookup scans its list and splits each entry, so names, types and values must
 * not contain ":::".
 */
package com.MT.triggersUtility;

import java.util.ArrayList;

public class TUConfig extends Saveable {
    private static final long serialVersionUID = 6888332476210286125L;

    public TUConfig(String dataFolderName, String fileName, String configName) {
        super(dataFolderName, fileName);
        setConfigName(configName);
    }

    @Override
    public void onCreate(boolean firstTime) {
    }

    private String configName;
    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    private ArrayList<String> storedData = new ArrayList<>();
    private ArrayList<String> storedLists = new ArrayList<>();

    /**
     * The trailing ":::" disappears when the entry is split, since String.split drops trailing
     * empty parts, so "speed:::" splits to just "speed".
     */
    public void registerListOption(String name){
        if(!isListOptionRegistered(name)){
            storedLists.add(name+":::");
        }
    }
    public boolean isListOptionRegistered(String name){
        for(String listName : new ArrayList<>(storedLists)){
            String storedName = listName.split(":::")[0];
            if(storedName.equals(name)){
                return true;
            }
        }
        return false;
    }
    public String getListOption(String name){
        for(String listName : new ArrayList<>(storedLists)){
            String storedName = listName.split(":::")[0];
            if(storedName.equals(name)){
                return listName;
            }
        }
        return null;
    }
    /**
     * Returns every ":::" segment of the stored string, the name included, so an entry made by
     * registerListOption yields just [name]. The name must be registered first; otherwise
     * getListOption returns null and the split throws.
     */
    public ArrayList<String> getConfigList(String name){
        ArrayList<String> list = new ArrayList<>();
        for(int i = 0; i<getListOption(name).split(":::").length; i++){
            list.add(getListOption(name).split(":::")[i]);
        }

        return list;
    }

    /**
     * Always returns false.
     */
    public boolean removeListEntry(String name, String possibleDataInEntry){
        if(isListOptionRegistered(name)){
            //removing entries is not supported, nothing is changed
        }

        return false;
    }

    /**
     * An existing name and type pair keeps its current value; the default applies only on first
     * registration. Example: ("speed", "int", "5") stores "speed:::int:::5".
     */
    public void registerConfigOption(String name, String type, String def){
        if(!isConfigOptionRegistered(name, type)){
            String dataString = name+":::"+type+":::"+def;
            storedData.add(dataString);
        }
    }
    public boolean isConfigOptionRegistered(String name, String type){
        for(String data : new ArrayList<>(storedData)){
            String dataName = data.split(":::")[0];
            String dataType = data.split(":::")[1];
            if(dataName.equals(name) && dataType.equals(type)){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns null for an unregistered pair. A value that itself contained ":::" comes back only
     * up to its first separator.
     */
    public String getConfigValue(String name, String type){
        for(String data : new ArrayList<>(storedData)){
            String dataName = data.split(":::")[0];
            String dataType = data.split(":::")[1];
            if(dataName.equals(name) && dataType.equals(type)){
                // The limit keeps a trailing empty value, so an empty default reads as "".
                return data.split(":::", -1)[2];
            }
        }
        return null;
    }
    /**
     * Replaces an entry by removing it and adding a new string, which moves it to the end of the
     * list. An unregistered pair is registered with the given value as its default.
     */
    public void setConfigValue(String name, String type, String value){
        if(isConfigOptionRegistered(name, type)){
            for(String data : new ArrayList<>(storedData)){
                String dataName = data.split(":::")[0];
                String dataType = data.split(":::")[1];
                if(dataName.equals(name) && dataType.equals(type)){
                    storedData.remove(data);
                    storedData.add(dataName+":::"+dataType+":::"+value);
                    return;
                }
            }
        }else{
            registerConfigOption(name, type, value);
        }
    }
}

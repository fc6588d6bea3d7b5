/*
 * Keeps every live instance of its subclasses in a static registry keyed by class name and
 * persists each one with Java object serialization to its own file under the plugin's data folder,
 * named with a .yml extension. enable must set the plugin before any path is built. loadAll walks
 * the saved folders at startup, deserializes each file through load and registers it again;
 * saveAll writes the registry at once, while delayedSaveAll spreads writes over ticks. Files that
 * fail to load are deleted and, for device files, their block is cleared.
 */
package com.MT.triggersUtility;

import com.MT.xxxtrigger50xxx.MineMain;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public abstract class Saveable implements Serializable{

	/**
	 * Recorded at construction and serialized with the object, so a loaded instance registers
	 * under the same key as when it was saved.
	 */
	private String type = this.getClass().getName();
	private String dataFolder;
	private String fileName;
	private boolean save;
	private boolean delete;
	private boolean loadOnStart;
	private static final long serialVersionUID = -4312014567094463973L;
	
	public Saveable(String dataFolderName, String fileName)
	{
		// register runs before the fields below are set and before any subclass constructor body,
		// so onCreate(true) sees a null file name; a null fileName argument is replaced by a
		// random UUID.
		register(true);
		dataFolder = dataFolderName;
		if(fileName == null)
			this.fileName = UUID.randomUUID().toString();
		else
			this.fileName = fileName;
		save = true;
		delete = false;
		setLoadOnStart(true);
	}
	
	public void save()
	{
		onSave();
		String fileName = getFileName() + ".yml";
		String fileLocation = "Server Data/Saved/" + dataFolder + "/" + fileName;
		File file = new File(plugin.getDataFolder()+File.separator + fileLocation);
		file.getParentFile().mkdirs();
		// A field that cannot be serialized makes writeObject throw an IOException, which is only
		// printed, so the save is lost.
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
			os.writeObject(this);
			
	    } catch(FileNotFoundException e) {
	        e.printStackTrace();
	    } catch(IOException e) {
	        e.printStackTrace();
	    }
	}
	
	public void onSave()
	{
		
	}
	
	public void onDisable()
	{
		
	}
	
	/**
	 * Deserialization skips this constructor chain, so load calls register(false) itself; calling
	 * it twice for one object lists it twice.
	 */
	public void register(boolean isFirstTime) {
		if(savedTypes.containsKey(type) == false) savedTypes.put(type, new ArrayList<Saveable>());
		savedTypes.get(type).add(this);
		onCreate(isFirstTime);
		
	}
	
	public void remove() {
		if(savedTypes.containsKey(type) == false) savedTypes.put(type, new ArrayList<Saveable>());
		savedTypes.get(type).remove(this);
	}
	
	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	
	public File getFile(){
		String fileName = getFileName() + ".yml";
		String fileLocation = "Server Data/Saved/" + dataFolder + "/" + fileName;
		return new File(plugin.getDataFolder()+File.separator + fileLocation);
	}
	
	public abstract void onCreate(boolean isFirstTime);
	private static HashMap<String, ArrayList<Saveable>> savedTypes = new HashMap<String, ArrayList<Saveable>>();
	
	public static Plugin plugin;
	private static long mbSize = 0;
	
	//LOAD
	public static Saveable load(File file, boolean isStartup)
	{	
		// Whole mebibytes, rounded down, so only files of 2 MiB or more are logged; mbSize keeps a
		// running total across every load.
		long mb = (long) Math.floor(file.length()/1024d/1024d);
		mbSize+=mb;
		
		if(mb > 1) {
			TUMaths.dm("FileSize is: " + mb + "mb for" + file.getName() + " All Saveables Total Size: " + mbSize);
		}
		
		Saveable saveable = null;
		
		try (FileInputStream fis = new FileInputStream(file); ObjectInputStream is = new ObjectInputStream(fis)) {
			Object object = is.readObject();
			// Closed here so hooks run at register can delete the file; a failed read closes at
			// the end of the try.
			is.close();
			fis.close();
			
			saveable = (Saveable) object;
			
			// At startup an object whose loadOnStart is false is read but not registered, yet it
			// is still returned and counted as loaded.
			if(isStartup == true) {
				if(saveable.isLoadOnStart() == true) {
					saveable.register(false);
				}
			}
			else {
				saveable.register(false);
			}

		}
		catch(EOFException e) {
			TUMaths.dm("Critical Error loading 0, removing this file. " + file.getPath(), ChatColor.RED);
			removePlacedDevice(file.getPath());
			file.delete();
			return null;
		}
		catch(FileNotFoundException e) {
			TUMaths.dm("Critical Error loading 1, removing this file. " + file.getPath(), ChatColor.RED);
			removePlacedDevice(file.getPath());
			file.delete();
			return null;
		} 
		catch (IOException e) {
			deleteAfterLoaded.add(file.getPath());
			TUMaths.dm("Critical Error loading 2, removing this file. " + file.getPath(), ChatColor.RED);
			removePlacedDevice(file.getPath());
			file.delete();
			return null;
		} catch (ClassNotFoundException e) {
			deleteAfterLoaded.add(file.getPath());
			TUMaths.dm("Critical Error loading 3, removing this file. " + file.getPath(), ChatColor.RED);
			removePlacedDevice(file.getPath());
			file.delete();
			return null;
		}
		return saveable;
	}
	
	// Device file names encode world==x==y==z; clears the block of a device whose data failed to load
	private static void removePlacedDevice(String path) {
		// Only paths with a backslash right after "Device Data" are treated as device files.
		if(path.contains("Device Data\\") == false) {
			return;
		}
		
		// Takes the text after "Device Data" and drops backslashes and the extension, leaving
		// world==x==y==z; e.g. "world==10==64==-3" clears block 10,64,-3.
		String data = path.split("Device Data")[1].replace("\\", "").replace(".yml", "");
		
		String[] split = data.split("==");
		
		World world = Bukkit.getWorld(split[0]);
		
		if(world != null) {
			Location loc = new Location(world, Integer.valueOf(split[1]),Integer.valueOf(split[2]),Integer.valueOf(split[3]));
			loc.getBlock().setType(Material.AIR);
		}
	}
	
	/**
	 * Filled by load and read by the task loadAll schedules.
	 */
	private static ArrayList<String> deleteAfterLoaded = new ArrayList<String>();
	//LOAD ALL
	public static void loadAll()
	{
		File file = new File(plugin.getDataFolder()+File.separator + "Server Data/Saved");
		if(file.exists() == false) file.mkdirs();
		File[] files = file.listFiles();	
		ArrayList<String> folders = new ArrayList<String>();
		
		for(File f : files) {
			// Only entries whose path contains the plugin's name become folders to scan.
			if(f.getPath().contains(getPlugin().getName())) {
				folders.add(f.getName());
			}
		}
		
		for(String folderName : new ArrayList<String>(folders)) {
			File folderFile = new File(plugin.getDataFolder()+File.separator + "Server Data/Saved/"+folderName);
			files = folderFile.listFiles();		
			
			if(files == null) {
				continue;
			}
			
			int loaded = 0;
			int skipped = 0;
			
			String counts = scanDirectory(files);
			
			loaded+=Integer.valueOf(counts.split("::")[0]);
			skipped+=Integer.valueOf(counts.split("::")[1]);
			
			TUMaths.dm(ChatColor.GOLD +"[Minetorio] " + ChatColor.WHITE + loaded + " saved objects from " + folderName + " loaded successfully & " + skipped + " were skipped!");
		}
		
		// Runs 20 ticks later and tries again to delete each path that load queued.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			
			@Override
			public void run() {
				for(String path : deleteAfterLoaded) {
					File file = new File(path);
					if(file.delete() == false) {
						TUMaths.dm("Failed to delete!");
					}
				}
			}
		}, 20L);
	}
	
	// Loads all files recursively and returns "loaded::skipped"
	private static String scanDirectory(File[] files) {
		int loaded = 0;
		int skipped = 0;
		
		for(File f : files) {
			if(f.isDirectory() == false) {
	
				if(load(f, true) != null) {
					loaded+=1;
				}
				else {
					skipped+=1;
				}
			}
			else {
				String counts = scanDirectory(f.listFiles());
				
				loaded+=Integer.valueOf(counts.split("::")[0]);
				skipped+=Integer.valueOf(counts.split("::")[1]);
				
			}
		}
		return loaded + "::" + skipped;
	}
	
	public static void saveAll()
	{
		// Iterates over copies, so hooks that register or remove objects cannot break the loop. A
		// saveable with both flags is written first and then its file deleted.
		for(String type : new ArrayList<String>(savedTypes.keySet())) {
			for(Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
				if(saveable.isSave() == true)
					saveable.save();
				if(saveable.isDelete() == true) {
					saveable.getFile().delete();
				}
			}
		}
	}
	
	public static void disableAll() {
		for(String type : new ArrayList<String>(savedTypes.keySet())) {
			for(Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {
				saveable.onDisable();
			}
		}
	}
	
	public static void delayedSaveAll()
	{		
		long delay = 0;
		
		for(String type : new ArrayList<String>(savedTypes.keySet())) {
			// Types whose class name contains any of these words are neither saved nor deleted by
			// this method.
			if(
					type.contains("Shop") ||
					type.contains("Achievement") ||
					type.contains("Dailys") ||
					type.contains("Wild") ||
					type.contains("SLLogger") ||
					type.contains("DataGenFile") ||
					type.contains("TUItem") ||
					type.contains("ZoneMessage") 
					
					
					
					) {
				continue;
			}
			
			// Spread saves over consecutive ticks, one per saveable
			for(final Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type))) {

				// Each saveable gets the next tick, so with 50 of them the last runs at tick 50
				// and the message reports 2.5 seconds.
				delay+=1;
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					
					@Override
					public void run() {
						if(saveable.isSave() == true)
							saveable.save();
						if(saveable.isDelete() == true) {
							saveable.getFile().delete();
						}
					}
				}, delay);
			}
		}
		
		double seconds = TUMaths.roundDouble((delay/20d), 2);
		
		TUMaths.dm("All saveables will be saved in " + seconds +" seconds!");
	}
	
	//GET SAVEABLE
	public static Saveable getSaveable(String type, String fileName)
	{
		// Returns the first registered object of that class name whose file name matches, or null.
		if(savedTypes.containsKey(type))
		{
			for(Saveable saveable : new ArrayList<Saveable>(savedTypes.get(type)))
			{
				if(saveable.getFileName().equals(fileName))
					return saveable;
			}
		}
		return null;
	}
	
	public static File findFile(String directory, String fileName)
	{
		return new File(plugin.getDataFolder()+File.separator+"Server Data/Saved/" + directory  + "/" + fileName +".yml");
	}
	
	public static Plugin getPlugin() {
		return plugin;
	}
	
	public static void enable(Plugin p) {
		plugin = p;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Changes only the name that the next save and getFile use; a file already written under the
	 * old name stays.
	 */
	public void setFileNameIKnowWhatImDoing(String fileName) {
		this.fileName = fileName;
	}
	
	public void delete() {
		// Removing first keeps saveAll from writing the file back after it is deleted.
		remove();
		getFile().delete();
	}

	public boolean isLoadOnStart() {
		return loadOnStart;
	}

	public void setLoadOnStart(boolean loadOnStart) {
		this.loadOnStart = loadOnStart;
	}
	
	
}

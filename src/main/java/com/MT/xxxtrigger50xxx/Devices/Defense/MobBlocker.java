/*
 * Device that, while powered, records its location in the static blockedLocations list and removes
 * it there once power is lost; that list is the only state it publishes. It draws 60 idle power
 * and none per action, and checks again on every action tick. The UI fills a 27-slot inventory
 * with gold panes around a power-status item in slot 13. addDevice registers the class under its
 * spaced name, adds it to the defense menu and adds an advanced recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MobBlocker extends Device{

    /**
     * Static, so it is shared by all blockers and not serialized. After a restart it is empty
     * until each powered blocker ticks again.
     */
    public static ArrayList<Location> blockedLocations = new ArrayList<Location>();

    private static final long serialVersionUID = -3929409112253171315L;

    /**
     * One string serves as both the display name and the key in deviceClasses and the menu.
     */
    private static String classSpacedNamed = "Mob Blocker";

    public MobBlocker(Location loc){
        super(loc);
        setMaterial("SEA_LANTERN");
        deviceName = classSpacedNamed;
        setActionTimer(1);
        setOpenable(true);
        setStoreForm(false);
        setIdlePower(60);
        setActionPower(0);
        setUseUI(true);
    }

    public ArrayList<String> stackDescription() {
        ArrayList<String> lore = new ArrayList<String>();
        lore.add("- This device prevents hostile mobs");
        lore.add("- from spawning naturally. This will not stop");
        lore.add("- spawners, biters or other types of spawns.");
        return lore;
    }

    public void updateUI() {
        ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Device Information", TUItems.basicLore(MineUtil.colon(" Powered", isPowered() + "")));
        powerStack = TUItems.setModelData(powerStack, 9531);
        Inventory inv = this.getInventory();
        inv.setItem(13, powerStack);
        ItemStack gPane = MainMenu.createGoldPane();
        // Writes slots 0–26, so the inventory needs at least 27 slots. Slot 13 is skipped to keep
        // the status item.
        for(int i = 0; i <= 26; i++){
            if(i != 13){
                inv.setItem(i, gPane);
            }
        }
    }

    public void visualUpdate(boolean nearbyPlayer) {
        visualIconUpdate(nearbyPlayer, Material.CREEPER_HEAD, 1.0);
    }

    @Override
    public void action() {
        if(this.isPowered()){
            // The contains check, based on Location.equals, keeps each location in the list at
            // most once.
            if(!blockedLocations.contains(this.getLocation())){
                blockedLocations.add(this.getLocation());
            }
        }
        else{
            // Removes this blocker's entry as soon as it is unpowered.
            if(blockedLocations.contains(this.getLocation())){
                blockedLocations.remove(this.getLocation());
            }
        }
    }

    public static void addDevice(){
        MinetorioListener.deviceClasses.put(classSpacedNamed, MobBlocker.class);
        // A null-location instance supplies the menu and recipe stacks.
        ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, new MobBlocker(null).getDeviceStack(), false);
        ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
        ings.add(MineItems.getIndustrialItem("Processing Unit"));
        // The recipe calls for 7 Low Density Structures; the other two ingredients come as single
        // items.
        ings.add(MineItems.getIndustrialItem("Low Density Structure", 7));
        ings.add(MineItems.getIndustrialItem("Electric Engine Unit"));
        RecipeUtils.addDefaultRecipe(new MobBlocker(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
    }

    @Override
    public int getGridScore(){
        return 5;
    }

}

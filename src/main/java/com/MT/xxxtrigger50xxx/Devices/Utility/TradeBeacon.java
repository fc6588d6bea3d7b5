/*
 * Runs a placeable beacon that counts down to the arrival of a randomly chosen trade ship, then
 * offers that ship's trades through a Bukkit merchant for a limited orbit time. Each action call
 * ticks a reply cooldown and, only while the device is powered and its grid can supply the action
 * power, ticks the orbit and arrival counters. When the arrival counter runs out, refreshTrader
 * picks a ship, filters its recipes by grid score and the placer's tech, and tells the placer.
 * Right-clicking opens the merchant while a ship is in orbit, or else reports a rough time to the
 * next arrival.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Utility.TradeBeaconRecipe.ShipType;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

public class TradeBeacon extends Device {

    private static final long serialVersionUID = 4991610198705429712L;
    private static String classSpacedNamed = "Trade Beacon";
    /**
     * Transient, so it is not serialized and comes back null after loading; action rebuilds it
     * before anything else runs.
     */
    private transient Merchant merchant;

    public TradeBeacon(Location loc) {
        super(loc);
        setMaterial("CARTOGRAPHY_TABLE");
        deviceName = classSpacedNamed;
        setIdlePower(2);
        setActionTimer(1);
        setActionPower(2);
        setPollutionGen(2);
        setUseUI(false);
        setOpenable(false);
        useAutoSlots();
        useAutoUI();
    }

    @Override
    public void visualUpdate(boolean nearbyPlayer) {
        visualIconUpdate(nearbyPlayer, Material.GOLD_INGOT, 1);
    }

    /**
     * Counts down once per powered action; drawn from the same 30*60 to 45*60 span that
     * refreshTrader uses for each later arrival.
     */
    private int nextTrade = TUMaths.rollRange(30 * 60, 45 * 60);
    /**
     * Above zero means a ship is in orbit and right-click opens the merchant.
     */
    private int orbitTime = 0;
    /**
     * Transient, so after loading it is null and no departure message is sent for a ship that was
     * in orbit before the save.
     */
    private transient ShipType orbitingShip;

    @Override
    public void action() {
        // Made here rather than in the constructor because the field is transient; refreshTrader
        // relies on it already existing.
        if (merchant == null) {
            merchant = Bukkit.createMerchant(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Trade Beacon");
        }
        // Ticks on every call, powered or not, so the arrival estimate on right-click is throttled
        // even while unpowered.
        if (timeCooldown > 0) {
            timeCooldown--;
        }
        // Without power both countdowns freeze, so neither the orbit nor the next arrival
        // advances.
        if (isPowered() && getGrid().hasPower(getActionPower())) {
            if (orbitTime > 0) {
                orbitTime--;
            } else {
                if (orbitingShip != null) {
                    PlayerData pd = PlayerData.getPlayerData(getPlacerUUID().toString());
                    // Capitalises the enum name, e.g. MINING becomes "mining", then "M" + "ining"
                    // gives "Mining".
                    String shipName = (orbitingShip.toString().toLowerCase().substring(0, 1).toUpperCase()
                            + orbitingShip.toString().toLowerCase().substring(1));
                    tradeBeaconMessage(pd.getPlayer(),
                            ChatColor.YELLOW + "The " + shipName + " trade ship has left orbit.", Sound.UI_TOAST_OUT);
                    // Closes any open merchant window so the placer cannot keep trading after the
                    // ship has gone.
                    if (pd.getPlayer() != null && pd.getPlayer().getOpenInventory() != null
                            && pd.getPlayer().getOpenInventory().getType().equals(InventoryType.MERCHANT)) {
                        pd.getPlayer().closeInventory();
                    }
                    orbitingShip = null;
                }
            }
            // This keeps counting while a ship is in orbit, so the next arrival timer runs
            // alongside the current visit.
            nextTrade--;
            if (nextTrade <= 0) {
                refreshTrader();
            }
        }
    }

    public void refreshTrader() {
        ArrayList<MerchantRecipe> recipes = new ArrayList<MerchantRecipe>();
        // Index 0 is ANY, so only real ship types are picked
        ShipType ship = ShipType.values()[TUMaths.rollRange(1, ShipType.values().length - 1)];
        PlayerData pd = PlayerData.getPlayerData(getPlacerUUID().toString());
        // Returning here leaves nextTrade at or below zero, so action calls this again on every
        // powered tick until the placer's data is found.
        if (pd == null) {
            return;
        }
        orbitingShip = ship;
        int gridScore = getGrid().getGridScore();
        for (TradeBeaconRecipe tbr : TradeBeaconRecipe.getTradeRecipes(ship)) {
            // A recipe is offered only if the grid score meets its minimum, e.g. a score of 40
            // admits the minScore 20 Crafter trade but not the minScore 50 Boiler trade.
            if (gridScore >= tbr.getMinScore() && pd.hasTech(tbr.getTechNeeded())) {
                recipes.add(tbr.getRecipe());
            }
        }
        String shipName = (ship.toString().toLowerCase().substring(0, 1).toUpperCase()
                + ship.toString().toLowerCase().substring(1));
        tradeBeaconMessage(pd.getPlayer(),
                ChatColor.GREEN + "A " + shipName + " trade ship has entered orbit. They wont be around for long though. "
                        + ChatColor.GRAY + "(" + gridScore + ")",
                Sound.UI_TOAST_IN);
        merchant.setRecipes(recipes);
        // Both timers are reset only after a successful pick.
        nextTrade = TUMaths.rollRange(30 * 60, 45 * 60);
        orbitTime = TUMaths.rollRange(5 * 60, 10 * 60);
    }

    private int timeCooldown = 0;

    @Override
    public boolean onRightClick(PlayerInteractEvent event) {
        if (orbitTime > 0) {
            event.getPlayer().openMerchant(merchant, true);
        } else {
            // Integer division drops seconds, e.g. nextTrade 2400 gives 40 minutes, then a random
            // offset within about plus or minus 10 is added so the estimate is only rough.
            int minutes = nextTrade / 60;
            minutes += TUMaths.rollRange(-minutes * .25, minutes * .25);
            // While the cooldown runs, the reply leaves out the estimate; the first reply after it
            // ends sets it back to 3*60 action ticks.
            if (timeCooldown > 0) {
                MineUtil.sendMessage(event.getPlayer(),
                        ChatColor.YELLOW + "There is currently no ship in orbit to trade with.");
            } else {
                timeCooldown = 3 * 60;
                MineUtil.sendMessage(event.getPlayer(),
                        ChatColor.YELLOW + "There is currently no ship in orbit to trade with. One will arrive in roughly "
                                + minutes + " minutes.");
            }
        }
        // Cancelling stops the block's own interaction from also happening.
        event.setCancelled(true);
        return true;
    }

    public static void addDevice() {
        MinetorioListener.deviceClasses.put(classSpacedNamed, TradeBeacon.class);
        // A location-less instance serves only to build the item stack shown in the menu and used
        // as the crafting result.
        ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS,
                new TradeBeacon(null).getDeviceStack(), false);
        ArrayList<ItemStack> ings = new ArrayList<>();
        ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
        ings.add(new ItemStack(Material.COPPER_INGOT, 3));
        ings.add(new ItemStack(Material.IRON_INGOT, 5));
        // Crude recipe: one Electronic Circuit, 3 copper ingots and 5 iron ingots.
        RecipeUtils.addDefaultRecipe(new TradeBeacon(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, true);
    }

    @Override
    public void updateUI() {
    }

    @Override
    public ArrayList<String> stackDescription() {
        ArrayList<String> lore = new ArrayList<>();
        lore.add("- You can only place one of these devices.");
        lore.add("- This device can detect trade ships in orbit.");
        lore.add("- Which you can trade with once detected.");
        lore.add("- Detections take 30-45 minutes.");
        lore.add("- The stay in orbit for 5-10 minutes.");
        return lore;
    }

    private static void tradeBeaconMessage(Player player, String message, Sound sound) {
        // Skips players who are absent or offline, so messages to an offline placer are simply
        // lost.
        if (player != null && player.isOnline()) {
            player.playSound(player, sound, 1f, .5f);
            player.sendMessage(message);
        }
    }
}

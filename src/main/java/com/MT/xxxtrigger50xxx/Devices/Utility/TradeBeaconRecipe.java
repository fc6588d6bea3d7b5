/*
 * Defines saveable trade offers, each bound to a ship type, a minimum grid score, an optional tech
 * requirement and a range of uses, and keeps every created or loaded offer in one shared static
 * list. Items are stored as strings when an offer is built and turned back into fresh stacks each
 * time getRecipe builds a MerchantRecipe. populateDefaultTradeRecipes fills the list with built-in
 * offers, skipping any name already present. getTradeRecipes(type) gives a ship's offer pool: the
 * ANY offers followed by that type's own offers.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Generators.GeothermalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.TidalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.WindTurbine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AdvancedAssembler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.BasicAssembler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crafter2;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

public class TradeBeaconRecipe extends Saveable {
    /**
     * ANY must stay first; TradeBeacon picks ships from index 1 upward so ANY is never chosen as a
     * ship.
     */
    public enum ShipType {
        ANY, MINING, SCIENCE, INDUSTRIAL
    }

    /**
     * Shared registry read by every lookup; the constructor and onCreate both add to it.
     */
    public static ArrayList<TradeBeaconRecipe> tradesBeaconRecipes = new ArrayList<>();
    private static final long serialVersionUID = -8805417880387931915L;
    private String recipeName, techNeeded;
    private int minScore = 0;
    /**
     * Bounds for the random number of uses each generated MerchantRecipe allows.
     */
    private int minTrades = 0, maxTrades = 0;
    /**
     * Ingredients and result held as strings from TUItems.createStackString; a null ingredient
     * means that slot is unused.
     */
    private String ing1, ing2, result;
    private ShipType type;

    public TradeBeaconRecipe(String recipeName, String tech, int minScore, ItemStack stack1, ItemStack stack2,
            ItemStack result, ShipType type, int minTrades, int maxTrades) {
        // Saves under the "Trade Beacon Recipes" group keyed by the recipe name, so names are
        // expected to be distinct.
        super("Trade Beacon Recipes", recipeName);
        this.recipeName = recipeName;
        // Null ingredients are left unset rather than converted, and getRecipe then skips them.
        if (stack1 != null)
            ing1 = TUItems.createStackString(stack1);
        if (stack2 != null)
            ing2 = TUItems.createStackString(stack2);
        this.result = TUItems.createStackString(result);
        this.minScore = minScore;
        this.type = type;
        this.minTrades = minTrades;
        this.maxTrades = maxTrades;
        this.techNeeded = tech;
        // Registered in the static list and then saved, so constructing an offer is enough to make
        // it live.
        tradesBeaconRecipes.add(this);
        save();
    }

    @Override
    public void onCreate(boolean isFirstTime) {
        // The contains check keeps an offer that is already listed from being added a second time.
        if (!tradesBeaconRecipes.contains(this)) {
            tradesBeaconRecipes.add(this);
        }
    }

    public MerchantRecipe getRecipe() {
        // Each call rolls a new use limit, e.g. an offer with 16 and 32 as bounds gets a limit
        // drawn from that span, and builds new stacks from the stored strings.
        MerchantRecipe recipe = new MerchantRecipe(TUItems.createStackFromString(result),
                TUMaths.rollRange(minTrades, maxTrades));
        ArrayList<ItemStack> ings = new ArrayList<>();
        if (ing1 != null)
            ings.add(TUItems.createStackFromString(ing1));
        if (ing2 != null)
            ings.add(TUItems.createStackFromString(ing2));
        // Receives one or two ingredients depending on which slots were set.
        recipe.setIngredients(ings);
        return recipe;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public ShipType getShipType() {
        return type;
    }

    public int getMinScore() {
        return minScore;
    }

    public String getTechNeeded() {
        return techNeeded;
    }

    public static void populateDefaultTradeRecipes() {
        // The stack is set to 4 before being stored, so the jerky offer gives four pieces per
        // trade.
        ItemStack spaceJerky = TUItems.createItem(Material.COOKED_RABBIT, ChatColor.WHITE + "Space Jerky");
        spaceJerky.setAmount(4);
        // goldBar is reused by several offers; this is harmless because each constructor stores
        // its own string copy.
        ItemStack goldBar = new ItemStack(Material.GOLD_INGOT);
        ItemStack automationScience = MineItems.getIndustrialItem("Automation Science Pack");
        ItemStack logiScience = MineItems.getIndustrialItem("Logistic Science Pack");

        // Names carry a prefix for their ship: A. for ANY, In. for INDUSTRIAL, Si. for SCIENCE,
        // Mi. for MINING.
        populateDefaultRecipe("A. Jerky Trade", 0, goldBar, null, spaceJerky, ShipType.ANY, 1, 4);

        // Device results come from location-less device instances built only for their item
        // stacks.
        populateDefaultRecipe("In. Battery 4 Gold", 0, new ItemStack(Material.GOLD_INGOT, 2), null,
                new Battery2(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 3);
        populateDefaultRecipe("In. Pylon 4 Gold", 0, new ItemStack(Material.GOLD_INGOT, 2), null,
                new PowerPylon(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 3);
        populateDefaultRecipe("In. Solar 4 Gold", 0, new ItemStack(Material.GOLD_INGOT, 3), null,
                new SolarPanel(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 2);
        populateDefaultRecipe("In. Wind 4 Gold", 0, new ItemStack(Material.GOLD_INGOT, 3), null,
                new WindTurbine(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 2);
        populateDefaultRecipe("In. Tidal 4 Gold", 0, new ItemStack(Material.GOLD_INGOT, 3), null,
                new TidalGenerator(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 2);
        populateDefaultRecipe("In. Geo 4 Gold", 0, new ItemStack(Material.GOLD_INGOT, 4), null,
                new GeothermalGenerator(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 2);
        // The second argument is the minimum grid score, e.g. 50 here, so low-scoring grids are
        // not offered a Boiler.
        populateDefaultRecipe("In. Boiler 4 Gold", 50, new ItemStack(Material.GOLD_INGOT, 5), null,
                new Boiler(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 1);
        populateDefaultRecipe("In. Crafter 4 Gold", 20, new ItemStack(Material.GOLD_INGOT, 9), null,
                new Crafter2(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 2);
        populateDefaultRecipe("In. Basic 4 Gold", 20, new ItemStack(Material.GOLD_INGOT, 9), null,
                new BasicAssembler(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 2);
        populateDefaultRecipe("In. Advanced 4 Gold", 50, new ItemStack(Material.GOLD_INGOT, 16), null,
                new AdvancedAssembler(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 2);
        populateDefaultRecipe("In. Refinery 4 Gold", 75, new ItemStack(Material.GOLD_INGOT, 16), null,
                new OilRefinery(null).getDeviceStack(), ShipType.INDUSTRIAL, 1, 2);

        populateDefaultRecipe("Si. Research Lab", 0, automationScience, null,
                new ResearchLab(null).getDeviceStack(), ShipType.SCIENCE, 1, 2);
        populateDefaultRecipe("Si. Auto 4 Plates", 0, automationScience, null,
                MineItems.getIndustrialItem("Iron Plate", 4), ShipType.SCIENCE, 2, 4);
        populateDefaultRecipe("Si. Auto 4 C.Plates", 0, automationScience, null,
                MineItems.getIndustrialItem("Copper Plate", 4), ShipType.SCIENCE, 2, 4);
        populateDefaultRecipe("Si. Auto 4 Gear", 20, automationScience, null,
                MineItems.getIndustrialItem("Iron Gear Wheel", 4), ShipType.SCIENCE, 2, 4);
        populateDefaultRecipe("Si. Auto 4 Wire", 20, automationScience, null,
                MineItems.getIndustrialItem("Copper Cable", 4), ShipType.SCIENCE, 2, 4);
        populateDefaultRecipe("Si. Logi 4 Electronic", 20, logiScience, null,
                MineItems.getIndustrialItem("Electronic Circuit", 4), ShipType.SCIENCE, 1, 4);
        populateDefaultRecipe("Si. Logi 4 Steel", 75, logiScience, null,
                MineItems.getIndustrialItem("Steel Plate", 4), ShipType.SCIENCE, 1, 4);
        populateDefaultRecipe("Si. Logi 4 Advanced Circuit", 100, logiScience, null,
                MineItems.getIndustrialItem("Advanced Circuit", 3), ShipType.SCIENCE, 2, 4);
        populateDefaultRecipe("Si. Logi 4 Plastic Bar", 50, logiScience, null,
                MineItems.getIndustrialItem("Plastic Bar", 4), ShipType.SCIENCE, 2, 4);
        populateDefaultRecipe("Si. Bread 4 Automation", 0, new ItemStack(Material.BREAD), null,
                MineItems.getIndustrialItem("Automation Science Pack"), ShipType.SCIENCE, 2, 4);
        populateDefaultRecipe("Si. Mutton 4 Logi", 10, new ItemStack(Material.COOKED_MUTTON), null,
                MineItems.getIndustrialItem("Logistic Science Pack", 2), ShipType.SCIENCE, 2, 8);
        // Chemical and Utility packs need scores of 100 and 125 but allow 10 to 20 uses per visit.
        populateDefaultRecipe("Si. Book 4 Chemical", 100, new ItemStack(Material.BOOK), null,
                MineItems.getIndustrialItem("Chemical Science Pack", 2), ShipType.SCIENCE, 10, 20);
        populateDefaultRecipe("Si. Cake 4 Utility", 125, new ItemStack(Material.CAKE), null,
                MineItems.getIndustrialItem("Utility Science Pack", 2), ShipType.SCIENCE, 10, 20);

        // Mining offers turn stone blocks into raw ore with 16 to 32 uses each.
        populateDefaultRecipe("Mi. Cobble 4 Iron", 0, new ItemStack(Material.COBBLESTONE, 16), null,
                new ItemStack(Material.RAW_IRON), ShipType.MINING, 16, 32);
        populateDefaultRecipe("Mi. Deepslate 4 Iron", 0, new ItemStack(Material.COBBLED_DEEPSLATE, 12), null,
                new ItemStack(Material.RAW_IRON), ShipType.MINING, 16, 32);
        populateDefaultRecipe("Mi. Diorite 4 Iron", 0, new ItemStack(Material.DIORITE, 8), null,
                new ItemStack(Material.RAW_IRON), ShipType.MINING, 16, 32);
        populateDefaultRecipe("Mi. Tuff 4 Copper", 10, new ItemStack(Material.TUFF, 8), null,
                new ItemStack(Material.RAW_COPPER), ShipType.MINING, 16, 32);
        populateDefaultRecipe("Mi. Cobble 4 Copper", 10, new ItemStack(Material.COBBLESTONE, 16), null,
                new ItemStack(Material.RAW_COPPER, 2), ShipType.MINING, 16, 32);
        populateDefaultRecipe("Mi. Andesite 4 Copper", 10, new ItemStack(Material.ANDESITE, 8), null,
                new ItemStack(Material.RAW_COPPER), ShipType.MINING, 16, 32);
        populateDefaultRecipe("Mi. Granite 4 Gold", 20, new ItemStack(Material.GRANITE, 16), null,
                new ItemStack(Material.RAW_GOLD), ShipType.MINING, 16, 32);
        populateDefaultRecipe("Mi. Calcite 4 Gold", 20, new ItemStack(Material.CALCITE, 8), null,
                new ItemStack(Material.RAW_GOLD), ShipType.MINING, 16, 32);
        // These reverse trades sell stone for one gold ingot.
        populateDefaultRecipe("Mi. Gold 4 Andesite", 30, goldBar, null, new ItemStack(Material.ANDESITE, 16),
                ShipType.MINING, 2, 4);
        populateDefaultRecipe("Mi. Gold 4 Granite", 30, goldBar, null, new ItemStack(Material.GRANITE, 16),
                ShipType.MINING, 2, 4);
        populateDefaultRecipe("Mi. Gold 4 Diorite", 30, goldBar, null, new ItemStack(Material.DIORITE, 16),
                ShipType.MINING, 2, 4);

    }

    private static void populateDefaultRecipe(String recipeName, int minScore, ItemStack stack1, ItemStack stack2,
            ItemStack result, ShipType type, int minTrade, int maxTrade) {
        // Scans a set copy of the list for a matching name; an offer already registered under that
        // name is kept unchanged, so repeated runs add nothing new.
        for (TradeBeaconRecipe tbr : new HashSet<TradeBeaconRecipe>(tradesBeaconRecipes)) {
            if (tbr.getRecipeName().equals(recipeName)) {
                return;
            }
        }
        // Default offers pass null as the tech requirement.
        new TradeBeaconRecipe(recipeName, null, minScore, stack1, stack2, result, type, minTrade, maxTrade);
    }

    public static ArrayList<TradeBeaconRecipe> getTradeRecipes() {
        // Returns a copy, so callers can add or remove entries without changing the shared list.
        return new ArrayList<TradeBeaconRecipe>(tradesBeaconRecipes);
    }

    public static ArrayList<TradeBeaconRecipe> getTradeRecipes(ShipType type) {
        ArrayList<TradeBeaconRecipe> trades = new ArrayList<>();
        ArrayList<TradeBeaconRecipe> anyTrades = new ArrayList<>();
        ArrayList<TradeBeaconRecipe> normalTrades = new ArrayList<>();
        // Iterates a HashSet copy, so entries equal to each other are seen once and order within
        // each group does not follow the list.
        for (TradeBeaconRecipe tbr : new HashSet<TradeBeaconRecipe>(tradesBeaconRecipes)) {
            if (tbr.getShipType().equals(type)) {
                normalTrades.add(tbr);
            }
            // The check is separate from the one above, so ANY offers join every ship's pool.
            if (tbr.getShipType().equals(ShipType.ANY)) {
                anyTrades.add(tbr);
            }
        }
        // ANY offers come first, so they appear before the ship's own offers in the merchant.
        trades.addAll(anyTrades);
        trades.addAll(normalTrades);
        return trades;
    }

}

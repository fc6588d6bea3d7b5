/*
 * Electric furnace variant whose smelting results come from the server's blasting recipes, held in
 * static caches shared by every instance. getSmeltingResult builds the recipe set on first use,
 * then looks up a one-item copy of the input and scans the recipes only on a miss. addDevice
 * registers the device class, its menu stack and its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.io.Serial;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class ElectricBlastFurnace extends ElectricFurnace {
    @Serial
    private static final long serialVersionUID = 4211610198705481795L;

    /**
     * Used both as deviceName and as the key in the device class and menu registries.
     */
    private static String classSpacedNamed = "Electric Blast Furnace";

    public ElectricBlastFurnace(Location loc) {
        super(loc);
        setMaterial("BLAST_FURNACE");
        deviceName = classSpacedNamed;
        setIdlePower(3);
        setActionPower(20);
        setPollutionGen(6);
        arrowMax = 5;
    }

    @Override
    public int getGridScore() {
        return 4;
    }

    @Override
    public ArrayList<String> stackDescription() {
        ArrayList<String> lore = new ArrayList<>();
        lore.add(MineItems.descColor + "- Uses power from the grid to smelt items.");
        lore.add(MineItems.descColor + "- Behaves like a normal blast furnace otherwise.");
        lore.add(MineItems.descColor + "- Uses more power then the typical Electric Furnace.");
        return lore;
    }

    /**
     * Adds an ADVANCED default recipe of three Processing Units, an Electric Engine Unit and an
     * ElectricFurnace device stack; the instances built with a null location only supply item
     * stacks.
     */
    public static void addDevice() {
        MinetorioListener.deviceClasses.put(classSpacedNamed, ElectricBlastFurnace.class);
        ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new ElectricBlastFurnace(null).getDeviceStack(), false);
        ArrayList<ItemStack> ings = new ArrayList<>();
        ings.add(MineItems.getIndustrialItem("Processing Unit", 3));
        ings.add(MineItems.getIndustrialItem("Electric Engine Unit"));
        ings.add(new ElectricFurnace(null).getDeviceStack());
        RecipeUtils.addDefaultRecipe(new ElectricBlastFurnace(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
    }

    /**
     * Memo from one-item input copies to results; only found results are stored, so an input with
     * no blasting recipe rescans the set on every call.
     */
    private static HashMap<ItemStack, ItemStack> furnaceSmeltingResults = new HashMap<>();
    private static HashSet<BlastingRecipe> cachedSmeltingRecipes = new HashSet<>();
    /**
     * Zero means not built yet; if the server has no blasting recipes it stays zero and the set is
     * rebuilt on each call.
     */
    private static int smeltingCacheSize = 0;

    private static void buildSmeltingCache() {
        cachedSmeltingRecipes.clear();
        Iterator<Recipe> iter = Bukkit.recipeIterator();
        while (iter.hasNext()) {
            Recipe recipe = iter.next();
            if (recipe instanceof BlastingRecipe) {
                BlastingRecipe fr = (BlastingRecipe) recipe;
                cachedSmeltingRecipes.add(fr);
            }
        }
        smeltingCacheSize = cachedSmeltingRecipes.size();
    }

    @Override
    public ItemStack getSmeltingResult(ItemStack input) {
        if (smeltingCacheSize == 0) {
            buildSmeltingCache();
        }
        // Keyed by a one-item copy, so the amount and later changes of the slot's stack do not matter.
        input = input.clone();
        input.setAmount(1);
        if (furnaceSmeltingResults.containsKey(input)) {
            return furnaceSmeltingResults.get(input);
        }
        ItemStack result = null;

        // Iterates a copy of the set; the first recipe whose input isSimilar to the copy, which
        // ignores amount, wins.
        for (BlastingRecipe fr : new HashSet<BlastingRecipe>(cachedSmeltingRecipes)) {
            ItemStack recipeInput = fr.getInput();
            if (recipeInput.isSimilar(input)) {
                result = fr.getResult();
                break;
            }
        }

        if (result != null) {
            // This stored stack is the one returned on later hits, so every caller gets the same
            // instance.
            furnaceSmeltingResults.put(input, result);
        }
        return result;
    }
}

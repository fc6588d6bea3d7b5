/*
 * Defines a crafting recipe: its result item and ingredient items, both stored as serialized
 * strings, plus the table type it needs and a premium flag. Each recipe is kept in the static
 * allRecipes map under its ID; the constructor and onCreate add it, setRecipeID moves it to a new
 * key, and removeRecipeData and disableRecipe take it out. Parsed stacks, the liquid requirement
 * and the bucket count are worked out lazily and held in transient caches, which setIngredients
 * clears and then rebuilds. The required technology is looked up from a name derived from the
 * recipe ID.
 */
package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MTRecipe extends Saveable{

    private static final long serialVersionUID = 7854376160787400151L;

    public static enum RecipeType {
        NONE, CRAFTING, CRUDE, BASIC, ADVANCED;
    }

    /**
     * A list of all recipe IDs and their Recipes
     */
    public static HashMap<String, MTRecipe> allRecipes = new HashMap<>();

    private boolean premiumRecipe = false;

    private boolean defaultRecipe = false;

    /**
     * Serialized result item stack
     */
    private String resultSTR;

    /**
     * All items a player needs to add into this machine
     */
    private ArrayList<String> ingsSTR = new ArrayList<>();

    /**
     * What type of crafting table this recipe is crafted in
     */
    private RecipeType type;

    /**
     * A recipes liquid type when liquid is present.
     */
    private Device.LiquidType recipeLiquid;

    /**
     * A recipes liquid level.
     */
    private int liquidAmount;

    /**
     * The recipe ID for the recipe
     */
    private String recipeID;

    /**
     * The ingredients go in first, so the liquid and bucket count are derived before saving. A
     * second recipe built with an existing ID replaces the earlier one in allRecipes.
     */
    public MTRecipe (ItemStack craft, ArrayList<ItemStack> ingredients, RecipeType type, boolean premiumRecipe, String recipeID) {
        super("Device Recipe Data", recipeID);
        this.resultSTR = TUItems.createStackString(craft);

        setIngredients(ingredients);

        setType(type);

        this.premiumRecipe = premiumRecipe;

        setRecipeID(recipeID);

        save();

        allRecipes.put(getRecipeID(), this);
    }

    /**
     * Drops both ingredient caches, the liquid and the bucket count, then rebuilds them straight
     * away, so the liquid type and amount are re-read from the new list.
     */
    public void setIngredients (ArrayList<ItemStack> ingredients) {
        // The list is cleared first, so repeated calls replace the ingredients rather than add to
        // them.
        this.ingsSTR.clear();
        for (ItemStack stack : ingredients) {
            this.ingsSTR.add(TUItems.createStackString(stack));
        }

        this.cacheIngs = null;
        this.cacheIngsLiquids = null;
        this.recipeLiquid = null;
        this.liquidAmount = 0;
        getIngredients();

        this.checkedBuckets = false;
        getBucketIngredientCount();

        save();
    }

    @Override
    public void onCreate(boolean isFirstTime) {
        // Only a later creation re-registers here; on first creation the constructor adds the
        // recipe once its ID is set.
        if (!isFirstTime) {
            allRecipes.put(getRecipeID(), this);
        }
    }

    public boolean isPremiumRecipe() {
        return premiumRecipe;
    }

    public String getRecipeID() {
        return recipeID;
    }

    /**
     * Returns a clone of the result item stack
     */
    private transient ItemStack cachedResult;
    /**
     * The stack is parsed once and then reused; handing out a clone means a caller that changes
     * the returned stack leaves the cached result intact.
     */
    public ItemStack getResult() {
        if (cachedResult == null) {
            cachedResult = TUItems.createStackFromString(resultSTR);
        }
        return cachedResult.clone(); 
    }

    /**
     * Returns a copy of the list of ingredient item stacks
     */
    private transient ArrayList<ItemStack> cacheIngs;
    public ArrayList<ItemStack> getIngredients() {
        if (cacheIngs == null) {
            cacheIngs = new ArrayList<>();
            for (String ingSTR : ingsSTR) {
                cacheIngs.add(TUItems.createStackFromString(ingSTR));
            }
        }
        // A fresh list is returned each time, so callers can add or remove entries, but the stack
        // objects inside are the cached ones.
        return new ArrayList<>(cacheIngs); 
    }

    public RecipeType getType() {
        return type;
    }
    public void setType(RecipeType type) {
        this.type = type;
        save();
    }

    /**
     * These caches are transient, so they are left out of serialization and rebuilt on first use;
     * checkedBuckets goes back to false only in setIngredients.
     */
    private transient int bucketCount = 0;
    private transient boolean checkedBuckets = false;
    public int getBucketIngredientCount () {
        if (checkedBuckets) {
            return bucketCount;
        }
        bucketCount = 0;
        for (ItemStack ing : getIngredientsRemoveLiquids()) {
            // This counts filled buckets such as LAVA_BUCKET or MILK_BUCKET but not an empty
            // BUCKET. Liquid marker water buckets were already stripped out, so they are not
            // counted.
            if (ing.getType().toString().contains("BUCKET") && !ing.getType().equals(Material.BUCKET)) {
                bucketCount ++;
            }
        }
        checkedBuckets = true;
        return bucketCount;
    }

    private transient ArrayList<ItemStack> cacheIngsLiquids;
    /**
     * This also fills recipeLiquid and liquidAmount as it goes, so those getters read null and 0
     * until it has run after the last setIngredients.
     */
    public ArrayList<ItemStack> getIngredientsRemoveLiquids() {
        if (cacheIngsLiquids == null) {
            ArrayList<ItemStack> stacks = getIngredients();

            // Liquid requirements are stored as water buckets named "LIQUID:<type>:<amount>"
            for (ItemStack stack : getIngredients()) {
                // Splitting a name like "LIQUID:<type>:500" gives three parts: parts[1] must
                // exactly match a LiquidType constant name for valueOf, and parts[2] ("500") must
                // parse as an int. If several markers are present, the last one wins.
                if (stack.getType().equals(Material.WATER_BUCKET) && stack.getItemMeta().hasDisplayName() && stack.getItemMeta().getDisplayName().contains("LIQUID:")) {
                    String[] parts = stack.getItemMeta().getDisplayName().split(":");
                    setRecipeLiquid(Device.LiquidType.valueOf(parts[1]));
                    setLiquidAmount(Integer.valueOf(parts[2]));
                    // The removal is made on the separate copy in stacks, not on the list being
                    // looped over, so the iteration is not disturbed.
                    stacks.remove(stack);
                }
            }
            cacheIngsLiquids = stacks;
        }
        return cacheIngsLiquids;
    }

    public Device.LiquidType getRecipeLiquid(){
        return recipeLiquid;
    }
    public void setRecipeLiquid(Device.LiquidType recipeLiquid){
        this.recipeLiquid = recipeLiquid;
    }
    public int getLiquidAmount(){
        return liquidAmount;
    }
    public void setLiquidAmount(int liquidAmount){
        this.liquidAmount = liquidAmount;
    }

    public void setRecipeID(String recipeID){
        // When the recipe already has an ID, its registry entry is moved to the new key. On the
        // first call from the constructor only the field is set.
        if (getRecipeID() != null) {
            allRecipes.remove(getRecipeID());
            allRecipes.put(recipeID, this);
        }
        this.recipeID = recipeID;
    }

    /**
     * Only supposed to be executed when the recipe is being deleted.
     */
    public void removeRecipeData() {
        allRecipes.remove(getRecipeID());
        setDelete(true);
        save();
        remove();
        getFile().delete();
    }

    /**
     * Removes the recipe from the registry without deleting its data.
     */
    public void disableRecipe() {
        allRecipes.remove(getRecipeID());
    }

    public boolean isDefaultRecipe() {
        return defaultRecipe;
    }

    public void setDefaultRecipe(boolean defaultRecipe) {
        this.defaultRecipe = defaultRecipe;
    }

    private transient String cachedTech;
    public String getRequiredTech(){
        if (cachedTech == null){
            // The tech tree is queried by the result's internal name. The hard-coded IDs below are
            // used only when that lookup finds nothing.
            cachedTech = TechTree.getNeededTech(getResultsInternalName());
            // If no match is found, cachedTech stays null, so the lookup runs again on every call.
            if (cachedTech == null){
                if (getRecipeID().equals("default_GUNPOWDER_ADVANCED")){
                    cachedTech = "Flint Powder";
                }
                if (getRecipeID().equals("default_SF-1")||getRecipeID().equals("default_SF-2")||getRecipeID().equals("default_SF-3")){
                    cachedTech = "Oil Technology";
                }
            }
        }
        return cachedTech;
    }

    public String getResultsInternalName(){
        String internalName = getRecipeID();
        // Every occurrence of each token is replaced. For example, "default_IRON_PLATE_BASIC"
        // becomes "IRON_PLATE_BASIC", then "IRON_PLATE", and finally "IRON PLATE".
        internalName = internalName.replace("default_", "").replace("_BASIC", "").replace("_CRUDE", "").replace("_ADVANCED","").replace("_", " ");
        return internalName;
    }
}

package com.MT.xxxtrigger50xxx.Recipes;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Recipe browser with a 3x3 ingredient grid on the left and a scrolling list of recipe results
 * four columns to its right. Component 38 shows which table crafts the selected recipe.
 */
class RecipeUtils$2leaderScroller extends TUInterfaceScrolling {
   MTRecipe selectedData = null;
   public MTRecipe swapped;
   private final ArrayList deviceStacks;
   private final MTRecipe forcedRecipe;
   private final NamespacedKey key;
   private final ArrayList recipeComps;
   private final boolean inEditMode;
   private final boolean canEdit;
   private final ItemStack oPane;

   public RecipeUtils$2leaderScroller(String name, int rows, MTRecipe forcedRecipe, ItemStack vanillaStack, ArrayList deviceStacks, NamespacedKey key, ArrayList recipeComps, boolean inEditMode, boolean canEdit, ItemStack oPane) {
      super(name, rows);
      this.forcedRecipe = forcedRecipe;
      this.deviceStacks = deviceStacks;
      this.key = key;
      this.recipeComps = recipeComps;
      this.inEditMode = inEditMode;
      this.canEdit = canEdit;
      this.oPane = oPane;
      if (forcedRecipe != null) {
         // Deferred one tick so it runs after construction has finished. The forced recipe is then
         // shown and selected as the view opens.
         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
            public void run() {
               RecipeUtils$2leaderScroller.this.populateRecipes(forcedRecipe);
               RecipeUtils$2leaderScroller.this.selectedData = forcedRecipe;
               RecipeUtils$2leaderScroller.this.getComponent(38).setLinkedStack(RecipeUtils.getCraftedAtStack(RecipeUtils$2leaderScroller.this.selectedData.getType(), canEdit, inEditMode));
               RecipeUtils$2leaderScroller.this.getComponent(38).createItemStack();
            }
         }, 1L);
      }

      if (vanillaStack != null) {
         // A vanilla item is laid out in the same grid and labelled as a crafting-table recipe.
         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
            public void run() {
               // Slots 10-12, 19-21 and 28-30 form a 3x3 block in nine-column rows.
               ArrayList<Integer> slots = new ArrayList<Integer>();
               slots.add(10);
               slots.add(11);
               slots.add(12);
               slots.add(19);
               slots.add(20);
               slots.add(21);
               slots.add(28);
               slots.add(29);
               slots.add(30);
               RecipeUtils.mapRecipeIngredientsToSlots(vanillaStack, slots, RecipeUtils$2leaderScroller.this);
               RecipeUtils$2leaderScroller.this.getComponent(38).setLinkedStack(RecipeUtils.getCraftedAtStack(MTRecipe.RecipeType.CRAFTING, canEdit, inEditMode));
               RecipeUtils$2leaderScroller.this.getComponent(38).createItemStack();
            }
         }, 1L);
      }

   }

   @Override
   public ItemStack defineScrolling(int index) {
      // Indexes past the end of the list yield null.
      if (this.deviceStacks.size() > index) {
         MTRecipe recipeToUse = (MTRecipe)this.deviceStacks.get(index);
         // Show the forced recipe first, moving the recipe it displaces into its old place
         if (this.forcedRecipe != null) {
            // Index 0 always shows the forced recipe. The recipe it displaces is kept in swapped
            // and shown where the forced recipe would have been, which relies on index 0 being
            // defined first.
            if (index == 0) {
               this.swapped = recipeToUse;
               recipeToUse = this.forcedRecipe;
            } else if (recipeToUse.equals(this.forcedRecipe)) {
               recipeToUse = this.swapped;
            }
         }

         ItemStack deviceStack = recipeToUse.getResult();
         ItemMeta im = deviceStack.getItemMeta();
         // Tags the item with the recipe ID so a click can find the recipe again.
         im.getPersistentDataContainer().set(this.key, PersistentDataType.STRING, recipeToUse.getRecipeID());
         deviceStack.setItemMeta(im);
         return deviceStack;
      } else {
         return null;
      }
   }

   final void populateRecipes(MTRecipe recipe) {
      // Cleared first so a recipe with fewer ingredients leaves no stale items behind.
      for (TUIComponent comp : (ArrayList<TUIComponent>) this.recipeComps) {
         comp.setLinkedStack(new ItemStack(Material.AIR));
         comp.createItemStack();
      }

      ArrayList<Integer> slots = new ArrayList();
      slots.add(10);
      slots.add(11);
      slots.add(12);
      slots.add(19);
      slots.add(20);
      slots.add(21);
      slots.add(28);
      slots.add(29);
      slots.add(30);
      // Ingredients fill the grid in order, one per slot, and anything past the ninth is not
      // shown. This is a fresh list, so removing from it does not change the recipe.
      ArrayList<ItemStack> ings = recipe.getIngredients();
      if (ings.size() > 0) {
         for (int slot : slots) {
            if (ings.size() == 0) {
               break;
            }

            TUIComponent comp = this.getComponent(slot);
            ItemStack ingStack = (ItemStack)ings.get(0);
            // Outside edit mode, a liquid marker is relabelled, e.g. "LIQUID:X:250" becomes
            // "Requires 250 x". In edit mode the raw marker stays visible.
            if (ingStack.getType().equals(Material.WATER_BUCKET) && !this.inEditMode && ingStack.getItemMeta().hasDisplayName() && ingStack.getItemMeta().getDisplayName().contains("LIQUID")) {
               String nameSTR = ChatColor.stripColor(ingStack.getItemMeta().getDisplayName());
               ItemMeta im = ingStack.getItemMeta();
               String liqType = nameSTR.split(":")[1].toLowerCase();
               String amount = nameSTR.split(":")[2];
               im.setDisplayName("" + ChatColor.AQUA + ChatColor.BOLD + "Requires " + amount + " " + liqType);
               im.setLore(MineUtil.wrapText("You will need to supply a liquid connection (" + liqType + ") to the assembler for this recipe.", 45, ChatColor.GRAY));
               ingStack.setItemMeta(im);
            }

            comp.setLinkedStack(ingStack);
            comp.createItemStack();
            ings.remove(0);
         }
      } else {
         // With no ingredients, a barrier goes in the grid centre. Its text depends on whether the
         // viewer may edit and is in edit mode.
         TUIComponent comp = this.getComponent(20);
         if (this.canEdit && this.inEditMode) {
            comp.setLinkedStack(TUItems.createItem(Material.BARRIER, "" + ChatColor.YELLOW + ChatColor.BOLD + "No Recipe", TUItems.basicLore(" " + MineUtil.colon("Left Click", "Add Recipe"))));
         } else if (this.canEdit) {
            comp.setLinkedStack(TUItems.createItem(Material.BARRIER, "" + ChatColor.YELLOW + ChatColor.BOLD + "No Recipe", TUItems.basicLore("" + ChatColor.YELLOW + " Enable Edit Mode To Change")));
         } else {
            comp.setLinkedStack(TUItems.createItem(Material.BARRIER, "" + ChatColor.YELLOW + ChatColor.BOLD + "No Recipe", null));
         }

         comp.createItemStack();
      }

      // Highlight the forced recipe in the scroll list
      if (this.forcedRecipe != null) {
         for (int slot : slots) {
            // The list slot in the same row, four columns right. Only the first stack tagged with
            // the forced recipe's ID is highlighted.
            int invSlot = slot + 4;
            if (TUItems.isValid(this.getInv().getItem(invSlot))) {
               ItemStack stack = this.getInv().getItem(invSlot);
               if (stack.getItemMeta().getPersistentDataContainer().has(this.key) && ((String)stack.getItemMeta().getPersistentDataContainer().get(this.key, PersistentDataType.STRING)).equals(this.forcedRecipe.getRecipeID())) {
                  TUMaths.addGlow(this.getInv().getItem(invSlot));
                  break;
               }
            }
         }
      }

   }

   @Override
   public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
      MTRecipe clickedRecipe = RecipeUtils.getRecipe((String)item.getItemMeta().getPersistentDataContainer().get(this.key, PersistentDataType.STRING));
      // Clicks on items carrying KNOCKBACK do nothing.
      if (!item.getItemMeta().hasEnchant(Enchantment.KNOCKBACK)) {
         for (TUIComponent comp : (ArrayList<TUIComponent>) this.recipeComps) {
            comp.setLinkedStack(new ItemStack(Material.AIR));
            comp.createItemStack();
         }

         if (clickedRecipe != null) {
            this.populateRecipes(clickedRecipe);
         }

         player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5F, 1.0F);
         this.setExempCancelSlots(new ArrayList());
         this.updateScrolling();
         this.selectedData = clickedRecipe;
         // Applied after updateScrolling so it marks the item now in the clicked slot.
         TUMaths.addGlow(this.getInv().getItem(event.getSlot()));
         this.getComponent(2).setLinkedStack(this.oPane);
         this.getComponent(2).createItemStack();
         if (this.selectedData != null) {
            this.getComponent(38).setLinkedStack(RecipeUtils.getCraftedAtStack(this.selectedData.getType(), this.canEdit, this.inEditMode));
            this.getComponent(38).createItemStack();
         }
      }

   }
}

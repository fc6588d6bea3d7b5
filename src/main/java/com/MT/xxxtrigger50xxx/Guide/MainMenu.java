/*
 * Builds and opens a four-row chest-style main menu whose buttons lead to the research, guide,
 * recipe, item, factory-sharing and (for operators) config screens. openGuideMenu first checks the
 * per-player lastMenu map so that a "Last" request can jump straight back to the most recently
 * recorded menu; otherwise it records "Main" and assembles a TUInterface from gold-pane borders
 * plus button components built by the private factory methods. Each button is an anonymous
 * TUIComponent subclass whose click handler opens its target menu and plays a UI click sound.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.ConfigEditor;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

public class MainMenu {

    /**
     * Player UUID to the name of the menu to reopen on a "Last" request; this class only ever
     * stores "Main", and the value is compared against "Research", "Guide", "Recipes", "Items",
     * "Sharing" and "Main".
     */
    public static HashMap<UUID,String> lastMenu = new HashMap<UUID,String>();
    /**
     * changeMenu may be null; only the exact string "Last" triggers the return-to-previous
     * behaviour, and any other value builds the main menu.
     */
    public static void openGuideMenu(Player p,String changeMenu){
        // The redirect applies only when a previous menu was recorded for this player; without an
        // entry the main menu is built as normal.
        if(changeMenu != null && changeMenu.equals("Last") && lastMenu.containsKey(p.getUniqueId())){
            String toLast = lastMenu.get(p.getUniqueId());
            if(toLast.equals("Research")){
                ResearchLab.openResearchSelect(p, null);
            }
            if(toLast.equals("Guide")){
                GuideMenu.openGuideMenu(p, true);
            }
            if(toLast.equals("Recipes")){
                RecipeUtils.openRecipeViewer(p, MTRecipe.RecipeType.NONE, "Main Menu",null,false);
            }
            if(toLast.equals("Items")){
                ItemMenu.openItemMenu(p);
            }
            if(toLast.equals("Sharing")){
                PlayerData.openFactorySharing(p);
            }
            // A stored "Main" falls through and rebuilds this menu; any other stored name returns
            // here, so a name outside the five checked above opens nothing.
            if(!toLast.equals("Main")){
                return;
            }
        }
        // Recording "Main" before building means a later "Last" request from this player lands
        // back on the main menu.
        lastMenu.put(p.getUniqueId(), "Main");

        // The title is the shared UI prefix followed by the localized "MM_Title" text; 4 is passed
        // as the interface size, and slots up to 35 are used below.
        TUInterface guiInterface = new TUInterface( MineItems.uiTitle() + LocaleUtil.uiText("MM_Title"), 4);

        //top and bottom rows
        fillRowWithGoldPanes(guiInterface, 0);
        // Row starts are multiples of 9: slot 0 covers 0 to 8 and slot 27 covers 27 to 35, framing
        // the menu top and bottom.
        fillRowWithGoldPanes(guiInterface, 27);
        // Slots 9 and 18 are the first cells of the two middle rows, so together with 17 and 26
        // below they form the left and right border columns.
        guiInterface.addComponent(createComponentForSlot(9, createGoldPane()));
        guiInterface.addComponent(createComponentForSlot(18, createGoldPane()));


        guiInterface.addComponent(createResearchComponent());
        guiInterface.addComponent(createHelpComponent()); //helpbook

        guiInterface.addComponent(createItemsComponent()); //items
        guiInterface.addComponent(createRecipeComponent()); //recipes
        // The premium info button at slot 8 is added only on a free build and only for operators;
        // slot 8 is also one of the top-row panes added earlier.
        if(MineMain.isFree){
            if(p.isOp()){
                guiInterface.addComponent(createFreeComponent());
            }
        }
        guiInterface.addComponent(createComponentForSlot(17, createGoldPane()));
        guiInterface.addComponent(createComponentForSlot(26, createGoldPane()));

        // Operators alone get the config button, at slot 4, another slot already given a top-row
        // pane.
        if(p.isOp()){
            guiInterface.addComponent(createConfigComponent()); //configs
        }
        guiInterface.addComponent(createSharingComp());
        guiInterface.addComponent(infoComp()); //info

        guiInterface.openInterface(p);
    }

/**
 * Builds an orange pane with a blank name and the custom model data float 9500, used for every
 * border cell; each call returns a new stack.
 */
public static ItemStack createGoldPane(){
  ItemStack glassPane = TUItems.createItem(Material.ORANGE_STAINED_GLASS_PANE, " ");
  ItemMeta meta = glassPane.getItemMeta();
  CustomModelDataComponent cmdc = meta.getCustomModelDataComponent();
  ArrayList<Float> floats = new ArrayList<>();
  floats.add(9500f);
  cmdc.setFloats(floats);
  meta.setCustomModelDataComponent(cmdc);
  glassPane.setItemMeta(meta);
  return glassPane;
}

  /**
   * Same construction as createGoldPane but white glass with float 9501; not used within this
   * class.
   */
  public static ItemStack createWhitePane(){
    ItemStack glassPane = TUItems.createItem(Material.WHITE_STAINED_GLASS_PANE, " ");
    ItemMeta meta = glassPane.getItemMeta();
    CustomModelDataComponent cmdc = meta.getCustomModelDataComponent();
    ArrayList<Float> floats = new ArrayList<>();
    floats.add(9501f);
    cmdc.setFloats(floats);
    meta.setCustomModelDataComponent(cmdc);
    glassPane.setItemMeta(meta);
    return glassPane;
}

  /**
   * Same construction as createGoldPane but yellow glass with float 9521; not used within this
   * class.
   */
  public static ItemStack createYellowPane(){
    ItemStack glassPane = TUItems.createItem(Material.YELLOW_STAINED_GLASS_PANE, " ");
    ItemMeta meta = glassPane.getItemMeta();
    CustomModelDataComponent cmdc = meta.getCustomModelDataComponent();
    ArrayList<Float> floats = new ArrayList<>();
    floats.add(9521f);
    cmdc.setFloats(floats);
    meta.setCustomModelDataComponent(cmdc);
    glassPane.setItemMeta(meta);
    return glassPane;
}

  /**
   * Spectral arrow titled "Return" in bold gold, given model data 9511 through TUItems; not used
   * within this class.
   */
  public static ItemStack createReturnArrow() {
    ItemStack arrow = TUItems.createItem(Material.SPECTRAL_ARROW, ChatColor.GOLD + "" + ChatColor.BOLD + "Return", null);
    arrow = TUItems.setModelData(arrow, 9511);
    return arrow;
}

    // Utility method to fill a row with gold pane components
    public static void fillRowWithGoldPanes(TUInterface guiInterface, int startSlot) {
        // Adds exactly nine components, startSlot through startSlot + 8, so startSlot should be a
        // row start to stay within one row.
        for (int i = startSlot; i < startSlot + 9; i++) {
            guiInterface.addComponent(new TUIComponent(i, createGoldPane()));
        }
    }
    
    // Utility method to create a component for a given slot with a specific item
    private static TUIComponent createComponentForSlot(int slot, ItemStack item) {
        return new TUIComponent(slot, item);
    }

    /**
     * Info button at slot 31, which sits inside the bottom gold row.
     */
    private static TUIComponent infoComp(){
        ItemStack comp = TUItems.createItem(Material.BELL, MineItems.greenBold() + LocaleUtil.uiText("General_Info"));
        ArrayList<String> lore = new ArrayList<>();
        // The localized description is wrapped at 45 characters so long lore lines stay readable,
        // and each wrapped line is prefixed with white.
        for(String s : MineUtil.wrapText(LocaleUtil.uiText("MM_Info_Desc"), 45, ChatColor.WHITE, 1)){
         lore.add(ChatColor.WHITE + s);
        }
        TUItems.addLore(comp, lore);
        comp = TUItems.setModelData(comp, 9502);
        
        // Left click only sends the player a chat message with a link; no menu is opened and no
        // sound plays.
        return new TUIComponent(31,comp){
            @Override
   public void onLeftClick(Player player) {
    MineUtil.sendMessage(player,"https://docs.example/wiki");
   }

};
    }

  /**
   * Factory-sharing button at slot 22, the centre of the third row.
   */
  private static TUIComponent createSharingComp(){
    ItemStack comp = TUItems.createItem(Material.PLAYER_HEAD,MineItems.buttonTitle() +  LocaleUtil.uiText("MM_Button_Sharing"));
    TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"),  LocaleUtil.uiText("General_Open")));
    TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Command"),  LocaleUtil.uiText("MM_Sharing_Command")));
    comp = TUItems.setModelData(comp, 9560);
    // Opens the same sharing screen that a stored "Sharing" entry reopens in openGuideMenu.
    return new TUIComponent(22,comp){
            @Override
   public void onLeftClick(Player player) {
    PlayerData.openFactorySharing(player);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
   }};
  }

/**
 * Premium advert for admins on free builds; its lore is fixed English text apart from the first
 * line, which comes from the locale.
 */
private static TUIComponent createFreeComponent(){
ItemStack comp = TUItems.createItem(Material.GOLD_BLOCK,MineItems.goldBold() + "Whats Premium?");
ArrayList<String> lore = new ArrayList<>();
lore.add(MineItems.whiteBold() + LocaleUtil.uiText("General_Admin_Visible"));
lore.add(" ");
lore.add(MineItems.whiteBold() + "--Whats In Premium?--");
lore.add(ChatColor.WHITE + "- Over 55 more devices and items!");
lore.add(ChatColor.WHITE + "- Over 30+ more config options");
lore.add(" ");
lore.add(MineItems.whiteBold() + "--Popular Premium Features--");
lore.add(ChatColor.WHITE + "- Electric Furnaces");
lore.add(ChatColor.WHITE + "- Autominers & Deep Drills");
lore.add(ChatColor.WHITE + "- Teleporters & Elevators");
lore.add(ChatColor.WHITE + "- Item Teleporter / Locomotives");
lore.add(ChatColor.WHITE + "- Research & Technology");


// The glow is applied before the lore is added, and the returned stack replaces comp because
// addGlow hands back an item rather than changing it in place.
comp = TUMaths.addGlow(comp);
TUItems.addLore(comp, lore);
comp = TUItems.setModelData(comp, 9510); //premium comp
// The anonymous subclass overrides nothing, so this class attaches no click behaviour to the
// button.
return new TUIComponent(8,comp){

};

    }
    
    /**
     * Research button at slot 20, left side of the third row.
     */
    private static TUIComponent createResearchComponent() {
        ItemStack comp = TUItems.createItem(Material.BREWING_STAND, MineItems.buttonTitle() +  LocaleUtil.uiText("MM_Button_Research"));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"),  LocaleUtil.uiText("General_Open")));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Command"),  LocaleUtil.uiText("MM_Research_Command")));
        comp = TUItems.setModelData(comp, 9505);
        return new TUIComponent(20,comp){
            @Override
   public void onLeftClick(Player player) {
    // Passing null as the second argument matches the call used when "Research" is the stored last
    // menu.
    ResearchLab.openResearchSelect(player, null);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
   }
        };
    }

    /**
     * Guide button at slot 12, left of centre in the second row.
     */
    private static TUIComponent createHelpComponent() {
        ItemStack comp = TUItems.createItem(Material.KNOWLEDGE_BOOK, MineItems.buttonTitle() +  LocaleUtil.uiText("MM_Button_Guide"));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), LocaleUtil.uiText("General_Open")));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Command"), LocaleUtil.uiText("MM_Guide_Command")));
        comp = TUItems.setModelData(comp, 9506);
        return new TUIComponent(12,comp){
            @Override
   public void onLeftClick(Player player) {
    // Opened with false here, whereas the "Last" redirect in openGuideMenu passes true for the
    // same menu.
    GuideMenu.openGuideMenu(player,false);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
   }
        };
    }

    /**
     * Recipe button at slot 14, right of centre in the second row.
     */
    private static TUIComponent createRecipeComponent() {
        ItemStack comp = TUItems.createItem(Material.ENCHANTED_BOOK, MineItems.buttonTitle() +  LocaleUtil.uiText("MM_Button_Recipes"));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"),  LocaleUtil.uiText("General_Open")));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Command"),  LocaleUtil.uiText("MM_Recipes_Command")));
        comp = TUItems.setModelData(comp, 9507);
        return new TUIComponent(14,comp){
            @Override
   public void onLeftClick(Player player) {
    // Opens the viewer with RecipeType NONE and the label "Main Menu", the same arguments the
    // "Last" redirect uses.
    RecipeUtils.openRecipeViewer(player, MTRecipe.RecipeType.NONE, "Main Menu",null,false);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
   }

        };
    }

    /**
     * Item browser button at slot 24, right side of the third row.
     */
    private static TUIComponent createItemsComponent() {
        ItemStack comp = TUItems.createItem(Material.PAPER,MineItems.buttonTitle() +   LocaleUtil.uiText("MM_Button_Items"));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"),  LocaleUtil.uiText("General_Open")));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Command"), LocaleUtil.uiText("MM_Items_Command")));
        comp = TUItems.setModelData(comp, 9508);
        return new TUIComponent(24,comp){
            @Override
   public void onLeftClick(Player player) {
    ItemMenu.openItemMenu(player);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
   }

        };
    }

    /**
     * Config button at slot 4, the centre of the top row, built only for operators; its lore lists
     * separate left- and right-click actions.
     */
    private static TUIComponent createConfigComponent() {
        ItemStack comp = TUItems.createItem(Material.REDSTONE_BLOCK,MineItems.buttonTitle() +  LocaleUtil.uiText("MM_Button_Config"));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"),  LocaleUtil.uiText("MM_Button_Config_Left")));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"),  LocaleUtil.uiText("MM_Button_Config_Right")));
        TUItems.addLore(comp, MineUtil.colon(" " + LocaleUtil.uiText("General_Command"), LocaleUtil.uiText("MM_Config_Command")));
        TUItems.addLore(comp, " ");
        TUItems.addLore(comp, MineItems.whiteBold() + " Only visible to admins");
        comp = TUItems.setModelData(comp, 9509);
        return new TUIComponent(4,comp){
            @Override
   public void onLeftClick(Player player) {
    ConfigEditor.openConfigEditor(player);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
   }
            // Right click opens the tables menu instead of the config editor; both handlers play
            // the same click sound after opening.
            @Override
   public void onRightClick(Player player) {
    TablesMenu.openTablesMenu(player);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
   }

        };
    }

}

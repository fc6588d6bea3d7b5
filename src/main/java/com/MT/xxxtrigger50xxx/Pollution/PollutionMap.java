/*
 * Opens a six-row chest menu that maps pollution around the player. openPollutionMap finds the
 * player's super chunk and fills slots 0 to 44 with one icon per nearby super chunk, row by row.
 * Each icon comes from createPollutionIcon, which wraps createStack. The dissipation button flips
 * a "Show Diss" tag on the shared interface and calls onUpdate on every component. Each icon then
 * rebuilds its stack from current super chunk data, so item amounts can switch between dissipation
 * and nest counts.
 */
package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PollutionMap {

    /*
    This class controls the menu for all pollution information!
    The map shows a 9 by 5 grid of SuperChunk icons centered on the player. Each icon represents how much pollution is in that SuperChunk.
    SuperChunks are 3x3 chunk sections.
     */

    //Opens the pollution map
    public static void openPollutionMap(Player player){

        TUInterface face = new TUInterface(MineItems.goldBold()+"Pollution Map", 6);

        //Adds bottom row of panes
        for (int i = 45; i <= 53; i++){
            // Slots 45 to 53 each get a pane. Slots 48, 50 and 53 also get a button or info
            // component later in this method.
            face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
        }

        //creates all the icons for pollution map across the chest
        SuperChunk sc = SuperChunk.getSuperChunk(player.getLocation());
        String worldName = player.getLocation().getWorld().getName();
        int slot = 0;
        // Rows run from two super chunks north to two south, and columns from four west to four
        // east, giving 5 by 9 = 45 icons. Slot therefore counts 0 to 44 in reading order, and the
        // player's own super chunk lands in slot 2*9+4 = 22.
        for (int z = sc.z-2; z <= sc.z+2; z++){
            for (int x = sc.x-4; x <= sc.x+4; x++){

                //creates pollution icon
                TUIComponent comp = createPollutionIcon(face, x, z, worldName, slot, player);
                // The "Glow" tag matters because onUpdate rebuilds the stack from createStack,
                // which has no glow. The tag lets the center icon get its glow back after a
                // toggle.
                if (x == sc.x && z == sc.z){
                    ItemStack stack = comp.getLinkedStack();
                    comp.setLinkedStack(TUMaths.addGlow(stack));
                    comp.createItemStack();
                    comp.setTag("Glow");
                }

                face.addComponent(comp);

                slot++;
            }
        }

        face.addComponent(createDissButton());
        face.addComponent(createReturnArrow());
        face.addComponent(MineUtil.createInfoComponent(53, "The center icon is your current location! The top of chest UI " +
                "is north, and the bottom of the UI is south! Each icon is a 3 chunks by 3 chunks, this is called a super chunk!"));
        face.openInterface(player);
    }

    //Return Arrow
    private static TUIComponent createReturnArrow(){
        ItemStack itemStack = MainMenu.createReturnArrow();
        return new TUIComponent(50, itemStack) {
            @Override
            public void onLeftClick(Player player) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                MainMenu.openGuideMenu(player, null);
            }
        };
    }

    //Toggles displaying dissapation
    private static TUIComponent createDissButton(){
        ItemStack itemStack = TUItems.createItem(Material.BIRCH_LOG, MineItems.goldBold()+"Toggle Dissapation",
                MineUtil.wrapText("When toggled item amounts represent dissapation of the super chunk." +
                        " The higher the number the better the enviroment can remove pollution.", 45, ChatColor.WHITE));
        itemStack = TUItems.setModelData(itemStack, 9522);

        return new TUIComponent(48, itemStack) {
            @Override
            public void onLeftClick(Player player) {

                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);

                // The tag lives on the interface, not on this button. Every icon's createStack
                // reads it through face.
                if (getTuface().hasTag("Show Diss")){
                    getTuface().removeTag("Show Diss");
                }
                else{
                    getTuface().addTag("Show Diss");
                }

                //update all map components
                for (TUIComponent comp : getTuface().getComponents()){
                    comp.onUpdate();
                }
            }
        };
    }

    //Creates component for the icon
    private static TUIComponent createPollutionIcon(TUInterface face, int scX, int scZ, String worldName,
                                                int slot, Player opener ){
        return new TUIComponent(slot, createStack(face, scX, scZ, worldName)) {
            @Override
            public void onUpdate() {
                ItemStack stack = PollutionMap.createStack(face, scX, scZ, worldName);
                // A null check comes first because only the center icon ever has a tag set.
                if (getTag() != null && getTag().equals("Glow")){
                    stack = TUMaths.addGlow(stack);
                }

                setLinkedStack(stack);
                createItemStack();
            }
        };
    }

    //Creates icon for pollution
    private static ItemStack createStack(TUInterface face, int scX, int scZ, String worldName){

        Material mat = Material.GREEN_CONCRETE;
        int modelID = 9553;

        int pollution = 0;
        int dissapation = 0;
        int nests = 0;
        int evoPCT = 0;
        String pollLevel = ChatColor.DARK_GREEN+""+ChatColor.BOLD+"No Pollution";
        ArrayList<String> biomes = new ArrayList<>();

        //Checks if super chunk exists
        if (SuperChunk.superChunkExists(scX, scZ)){

            //getting super chunk obj
            SuperChunk sc = SuperChunk.getSuperChunk(scX, scZ, worldName);
            pollution = sc.getPollution();
            dissapation = sc.getDissapation();
            biomes = sc.getBiomes();
            nests = sc.getNestCount();
            evoPCT = sc.getEvolutionPercent();

            //changing material based on pollution level
            if (pollution > 0){
                mat = Material.LIME_CONCRETE;
                pollLevel = ChatColor.GREEN+""+ChatColor.BOLD+"Low Pollution";
                modelID = 9554;
            }
            if (pollution >= 100){
                mat = Material.YELLOW_CONCRETE;
                pollLevel = ChatColor.YELLOW+""+ChatColor.BOLD+"Moderate Pollution";
                modelID = 9555;
            }
            if (pollution >= 500){
                mat = Material.ORANGE_CONCRETE;
                pollLevel = ChatColor.GOLD+""+ChatColor.BOLD+"High Pollution";
                modelID = 9556;
            }
            if (pollution >= 1000){
                mat = Material.RED_CONCRETE;
                pollLevel = ChatColor.RED+""+ChatColor.BOLD+"Very High Pollution";
                modelID = 9557;
            }
        }

        //creates ArrayList for lore
        ArrayList<String> lore = new ArrayList<>();
        lore.add(MineUtil.colon("Pollution", ""+pollution));
        String dispStr = "Unknown";
        // A dissipation of zero or less shows as "Unknown".
        if (dissapation > 0){
            dispStr = ""+dissapation;
        }
        lore.add(MineUtil.colon("Dissapation", dispStr));
        // Evolution is capped at 100 for display only; the super chunk's own value is not changed.
        if (evoPCT > 100){
            evoPCT = 100;
        }
        lore.add(MineUtil.colon("Biter Evolution", evoPCT+"%"));

        //nest count
        if (nests > 0){
            lore.add(" ");
            lore.add(ChatColor.RED+""+nests+" nests detected!");
        }

        //getting biome counts
        if (biomes.size() > 0){

            // This tallies duplicate biome names. For example, Plains, Plains, Forest becomes
            // Plains x2 and Forest x1. HashMap iteration order is unspecified, so the lore lines
            // may appear in any order.
            HashMap<String, Integer> count = new HashMap<>();
            for (String biome : biomes){

                if (!count.containsKey(biome)){
                    count.put(biome, 1);
                }
                else{
                    count.put(biome, count.get(biome)+1);
                }
            }

            lore.add(" ");
            lore.add(MineItems.goldBold()+"Notable Biomes");

            //adding lore for all collected biome data
            for (String biome : count.keySet()){

                lore.add(ChatColor.WHITE+"- "+biome + " x"+ count.get(biome));
            }
        }

        //change icon to nether wart if nests are present
        if (nests > 0){
            // Nests replace only the material. The model data chosen from the pollution level is
            // still applied below.
            mat = Material.NETHER_WART_BLOCK;
        }

        //Item stack creation
        ItemStack itemStack = TUItems.createItem(mat, pollLevel, lore);

        // Dissipation sets the stack amount only while the toggle is on and the value is above 1.
        // At 1 or less, the amount left by createItem stays.
        if (dissapation > 1 && face.hasTag("Show Diss")){
            itemStack.setAmount(dissapation);
        }

        // This check runs after the dissipation one, so a nest count above 1 overrides it. For
        // example, dissipation 5 with 3 nests shows 3 even while the toggle is on.
        if (nests > 1){
            itemStack.setAmount(nests);
        }

        itemStack = TUItems.setModelData(itemStack, modelID);

        return itemStack;
    }
}

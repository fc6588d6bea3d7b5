/*
 * Builds a six-row chest menu where an admin can view and edit plugin config options.
 * getConfigStacks turns each option into an item titled "Key: value" with a lore line that marks
 * it as a boolean, integer or double option. On a click, the handler reads the key back from the
 * item title and the option type from its lore. A boolean is flipped at once, while a number is
 * read from the player's next chat message. Each change is saved, the menu is rebuilt by calling
 * openConfigEditor again, and MineMain.initConfig is run. ConfigScroller carries the same click
 * and display logic as a named class.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ConfigEditor {

    /**
     * The empty string between the two ChatColor values makes the expression String concatenation,
     * giving one gold-and-bold prefix for every option title.
     */
    private static String format = ChatColor.GOLD + "" + ChatColor.BOLD;

    /**
     * Captured once, when the class is first initialised; the three stack builders read the
     * current values shown in the titles from this field.
     */
    private static FileConfiguration config = MineMain.getPlugin().getConfig();

    /**
     * Title is "Key: value", for example "Debug Mode: true", and the click handler later splits it
     * on ": " to get the key back. So configName must be the exact config path and must not
     * contain ": ". The description is wrapped at 45 characters, followed by a blank spacer line
     * and the localized click hint that tells the handler what kind of value this is.
     */
    private static ItemStack configBoolStack(Material mat,String configName,String desc) {
        ArrayList<String> lore = MineUtil.wrapText(desc,45, ChatColor.WHITE,1);
        lore.add(" ");
        lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"),LocaleUtil.uiText("CM_Bool")));
        return TUItems.createItem(mat,format + configName + ": " + ChatColor.WHITE + config.getBoolean(configName),lore);
    }
    /**
     * Same layout as configBoolStack, but the title shows config.getInt, so a missing key shows 0,
     * and the hint uses the CM_Integer text.
     */
    private static ItemStack configIntStack(Material mat,String configName,String desc) {
        ArrayList<String> lore = MineUtil.wrapText(desc,45, ChatColor.WHITE,1);
        lore.add(" ");
        lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"),LocaleUtil.uiText("CM_Integer")));
        return TUItems.createItem(mat,format + configName + ": " + ChatColor.WHITE + config.getInt(configName),lore);
    }
    /**
     * Same layout again, with config.getDouble for the title value and the CM_Double hint for the
     * lore.
     */
    private static ItemStack configDoubleStack(Material mat,String configName,String desc) {
        ArrayList<String> lore = MineUtil.wrapText(desc,45, ChatColor.WHITE,1);
        lore.add(" ");
        lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"),LocaleUtil.uiText("CM_Double")));
        return TUItems.createItem(mat,format + configName + ": " + ChatColor.WHITE + config.getDouble(configName),lore);
    }

    /**
     * Builds a new interface on every call, so calling it again after a change redraws every
     * option from the current config. The layout uses a gold border, 28 scrolling option slots,
     * two scroll arrows and a return arrow.
     */
    public static void openConfigEditor(Player player) {
        // This local shadows the static field; the anonymous class below reads it when it flips a
        // boolean.
        FileConfiguration config = MineMain.getPlugin().getConfig();

        ItemStack pane = MainMenu.createGoldPane();
        // Six rows give slots 0 to 53.
        TUInterfaceScrolling face = new TUInterfaceScrolling(MineItems.uiTitle() + LocaleUtil.uiText("CM_Title"),6) {
            @Override
            public ItemStack defineScrolling(int slot) {
                // Treats slot as an index into the option list, so index 3 shows the fourth option
                // and any index past the end returns null. The list is rebuilt on each call, so
                // titles always reflect the config at that moment.
                if (getConfigStacks().size() > slot) {
                    return getConfigStacks().get(slot);
                }
                return null;
            }

            @Override
            public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
                // Turns "Debug Mode: true" into "Debug Mode" by stripping the colours and keeping
                // the text before the first ": ". The result is used as the config path.
                String name = ChatColor.stripColor(item.getItemMeta().getDisplayName()).split(": ")[0];
                // The option kind is recognised by matching the lore against "Change Boolean", so
                // this depends on the lore that configBoolStack adds.
                if (TUItems.hasLoreLineNoColor(item,"Change Boolean")) {
                    // Writes the negation of the current value. A key that is absent reads as
                    // false, so the first click on it stores true.
                    MineMain.getPlugin().getConfig().set(name,!config.getBoolean(name));
                    MineMain.getPlugin().saveConfig();
                    // Reopening comes after saveConfig so the rebuilt titles show the new value.
                    // initConfig then runs last, with the saved file already in place.
                    openConfigEditor(player);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK,1,1);
                    MineMain.initConfig();
                }
                if (TUItems.hasLoreLineNoColor(item,"Change Integer")) {
                    // Closes the menu first so the player can type the value into chat.
                    player.closeInventory();
                    ChatInput input = new ChatInput("Enter a number in chat now for this config option. It MUST contain ONLY numbers!",true) {
                        @Override
                        public void inputAction(String string) {
                            // Integer.valueOf throws NumberFormatException for text such as "12a"
                            // or "1.5", so in that case nothing is set, saved or reopened.
                            MineMain.getPlugin().getConfig().set(name,Integer.valueOf(string));
                            MineMain.getPlugin().saveConfig();
                            openConfigEditor(player);
                            MineMain.initConfig();
                        }
                    };
                    input.start(player);
                }
                if (TUItems.hasLoreLineNoColor(item,"Change Double")) {
                    player.closeInventory();
                    // The value is parsed with Double.valueOf, so "1", "1.0" and "0.23" are all
                    // accepted.
                    ChatInput input = new ChatInput("Enter a number in chat now for this config option. It MUST contain ONLY numbers in a double format like 1.0 or 0.23!",false) {
                        @Override
                        public void inputAction(String string) {
                            MineMain.getPlugin().getConfig().set(name,Double.valueOf(string));
                            MineMain.getPlugin().saveConfig();
                            openConfigEditor(player);
                            MineMain.initConfig();
                        }
                    };
                    // Only the double prompt enables setIgnorePeriod, which matches the decimal
                    // input it asks for, such as 0.23.
                    input.setIgnorePeriod(true);
                    input.start(player);
                }

            }
        };
        // Top border, slots 0 to 8.
        for (int i = 0; i < 9; i++) {
            face.addComponent(new TUIComponent(i,pane));
        }
        // Left border, slots 0, 9, 18, 27, 36 and 45. The bound of 46 is what includes 45.
        for (int i = 0; i < 46; i = i + 9) {
            face.addComponent(new TUIComponent(i,pane));
        }
        // Right border, slots 17, 26, 35, 44 and 53. Slot 8 is already covered by the top row.
        for (int i = 17; i < 54; i = i + 9) {
            face.addComponent(new TUIComponent(i,pane));
        }
        // Bottom border, slots 45 to 52. Slots 48, 50 and 53 are later given the two arrows and
        // the return button.
        for (int i = 45; i < 53; i++) {
            face.addComponent(new TUIComponent(i,pane));
        }
        // Four rows of seven inner slots (10 to 16, 19 to 25, 28 to 34 and 37 to 43) make 28
        // visible options. Index 0 of the list goes to the first slot added here.
        ArrayList<Integer> scrollingSlots = new ArrayList<>();
        for (int j = 10; j < 17; j = j + 1) {
            scrollingSlots.add(j);
        }
        for (int j = 19; j < 26; j = j + 1) {
            scrollingSlots.add(j);
        }
        for (int j = 28; j < 35; j = j + 1) {
            scrollingSlots.add(j);
        }
        for (int j = 37; j < 44; j = j + 1) {
            scrollingSlots.add(j);
        }
        face.setScrollingSlots(scrollingSlots);

        // The left and right arrow classes are identical apart from their slot and item. Their own
        // handler only plays a click sound, and they are also passed to setLeftComp and
        // setRightComp below.
        class leftScroll extends TUIComponent {
            public leftScroll(int slot,ItemStack linkStack) {
                super(slot,linkStack);
            }

            @Override
            public void onLeftClick(Player player) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK,1,1);
            }
        }
        // Slots 48 and 50 are the bottom-row slots on either side of the centre slot, 49.
        leftScroll leftScroller = new leftScroll(48,MineUtil.getLeftScollingStack());
        class rightScroll extends TUIComponent {
            public rightScroll(int slot,ItemStack linkStack) {
                super(slot,linkStack);
            }

            @Override
            public void onLeftClick(Player player) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK,1,1);
            }
        }
        rightScroll rightScroller = new rightScroll(50,MineUtil.getRightScrollingStack());

        face.addComponent(leftScroller);
        face.addComponent(rightScroller);
        face.setLeftComp(leftScroller);
        face.setRightComp(rightScroller);
        // Opens the guide menu with a null second argument and plays the click sound.
        class ReturnArrow extends TUIComponent {
            public ReturnArrow(int slot,ItemStack linkStack) {
                super(slot,linkStack);
            }

            @Override
            public void onLeftClick(Player player) {
                MainMenu.openGuideMenu(player,null);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK,1,1);
            }
        }
        face.addComponent(new ReturnArrow(53,MainMenu.createReturnArrow()));
        // Called after the scrolling slots and every component are set and before openInterface.
        face.updateScrolling();
        face.openInterface(player);
    }

    /**
     * List order is the scroll order, and indexes line up with defineScrolling's slot. With isFree
     * true there are 36 options, which is more than the 28 visible slots. Otherwise the 24 options
     * in the block below are added, for 60 in all. Each stack's value is read when this method
     * runs.
     */
    static ArrayList<ItemStack> getConfigStacks() {
        ArrayList<ItemStack> stacks = new ArrayList<>();
        stacks.add(configBoolStack(Material.CREEPER_HEAD,"Debug Mode","Useful for diagnosing issues."));
        stacks.add(configBoolStack(Material.GRASS_BLOCK,"Require Loaded Chunks","If this is set to true, devices will not work if their chunk is not loaded."));
        // Options added only when isFree is false; in that case they appear right after the first
        // two.
        if (MineMain.isFree == false) {
            stacks.add(configBoolStack(Material.REDSTONE_BLOCK,"Use Power System","If you want all devices to use power keep this enabled."));
            stacks.add(configBoolStack(Material.BREWING_STAND,"Use Technology Progression","Controls weather or not Technology is needed to place or break devices."));
            stacks.add(configBoolStack(Material.BREWING_STAND,"Share Tech Progression","If set to true, users will share tech progression with anyone they are sharing with in /mt sharing"));
            stacks.add(configBoolStack(Material.BREWING_STAND,"Disable Tech Bar","This disables the boss tech bar from showing up, in the event that your using a lot of boss bars for other things you might want to do this."));
            stacks.add(configIntStack(Material.DIAMOND_PICKAXE,"Miner Mode","Changes how miners actually work, read config for better information. 0 = Virtual, 1 = Physical"));
            stacks.add(configIntStack(Material.BEDROCK,"Max Auto Miner Depth","This is how far an auto miner can mine down relative to itself."));
            stacks.add(configDoubleStack(Material.IRON_PICKAXE,"Pickaxe Damage Amount","This determines the damage pickaxes take in quarry's / autominers."));
            stacks.add(configBoolStack(Material.GOLDEN_PICKAXE,"Virtual Mining Warmup","When using mining mode 0 you can make autominers not benefit from being placed at a lower y level."));
            stacks.add(configDoubleStack(Material.GOLDEN_PICKAXE,"Virtual Mining Drop Scaling","Make valuable resource drop more ore less, 0.5 would be double drops and 2.0 would be half the drops."));
            stacks.add(configIntStack(Material.GOLDEN_PICKAXE,"Virtual Mining Spacing","When using mining mode 0 auto miners must be placed a certain amount of distance away from each other."));
            stacks.add(configDoubleStack(Material.BREWING_STAND,"Technology Price Scale","Make tech cost more ore less, 0.5 would be half the cost."));
            stacks.add(configDoubleStack(Material.GOLD_ORE,"Resource Chunk Multiplier","Changing this to 2.0 will make all the resource chunks provid double the resources."));
            stacks.add(configBoolStack(Material.GOLD_ORE,"Resource Zone Creation","You can disable this and use the admin command to make your own if you want to."));
            stacks.add(configBoolStack(Material.GOLD_ORE,"Resource Zone Regeneration","If enabled resource zones will slowly regenerate their resource every hour."));
            stacks.add(configDoubleStack(Material.GOLD_ORE,"Resource Zone Regeneration Amount","Read config, The percentage of resources to regenerate in a zone per hour."));
            stacks.add(configIntStack(Material.NETHER_BRICK_SLAB,"Auto Butcher Amount","This is the amount of animals that need to be present for auto butchering to work."));
            stacks.add(configBoolStack(Material.MOSS_BLOCK,"Resource Zone Empty Deletion","If an RZ runs out of resources it will be removed when emptied if set to true."));
            stacks.add(configIntStack(Material.MOSS_BLOCK,"Resource Zone Spacing","This is the distance at which you can scan for more zones from existing zones."));
            stacks.add(configIntStack(Material.WAXED_COPPER_BULB,"Max Chunk Loader Radius","The hard limit will always be 10 for OP's, however this limit is for normal players."));
            stacks.add(configBoolStack(Material.ANDESITE_SLAB,"Disable Deep Drills When Unloaded","Read config, Useful for servers wanting deep drills to only work while a player is online or near their factory"));
            stacks.add(configDoubleStack(Material.DAYLIGHT_DETECTOR,"Dust Buildup Rate","This setting will impact the chance for debris to build up on solar panels, read the config for more information. Lower value means faster buildup."));
            stacks.add(configIntStack(Material.PLAYER_HEAD,"Human Teleporter Range","This allows you to change the max teleport range, using -1 will make human teleporters work at any range."));
            stacks.add(configBoolStack(Material.TARGET,"Allow Classic Elevators","when setting this to true, you can now jump on an elevator for it to teleport up and sneak to teleport down! Using f will also still work when set to true!"));
            stacks.add(configBoolStack(Material.GOLDEN_AXE,"Auto Logger Breaks Leaves","If this is set to true, the autologger will break leaves, an axe is still required to do this however axes last a lot longer when breaking leaves almost like having unbreaking."));
        }
        // Options from here on are added whether or not isFree is set.
        stacks.add(configIntStack(Material.OBSERVER,"Battery Max Capacity","You can change the capacity of any newly placed batteries with this."));
        stacks.add(configBoolStack(Material.CRAFTING_TABLE,"Autocrafter Disable Custom Items","Setting this to true will make the autocrafter no longer be able to craft custom recipes."));
        stacks.add(configBoolStack(Material.TOTEM_OF_UNDYING,"Disable Devices When Offline","You can use this so players devices will not work if they are offline. This happens once every 10 minutes.  This does not apply to OP players."));
        stacks.add(configBoolStack(Material.EMERALD,"Use Periodic Device Saving","Read config, allow devices to save their state over time, rather then only on shutdown."));
        stacks.add(configBoolStack(Material.CRAFTING_TABLE,"Populate Default Recipes","This populates crafting recipes for all MT items. Read config for better information."));
        stacks.add(configBoolStack(Material.WHITE_WOOL,"Use Cloud Coverage","Drastically changes output of solar panels by adding clouds."));
        stacks.add(configBoolStack(Material.WHITE_CONCRETE,"Allow Speed Changes","Controls if concrete or smooth stone gives a speed buff when being walked on."));
        stacks.add(configBoolStack(Material.BARRIER,"Disable Version Checking","You can disable version checking, useful if you need to use an older version for some reason."));

        stacks.add(configIntStack(Material.COMPASS,"Close Distance","Read config, this effects alot of mechanics."));
        stacks.add(configIntStack(Material.COMPASS,"Near Distance","Most sounds play at this distance."));
        stacks.add(configIntStack(Material.COMPASS,"Far Distance","Rendering power icons with wire tool, auto devices particle lines and more."));
        stacks.add(configIntStack(Material.COMPASS,"Distant Distance","Controls some mechnical things and particles for things like turrets."));
        stacks.add(configIntStack(Material.DROPPER,"Belt Item Distance","Controls the distance at which items are visible on belts."));
        stacks.add(configIntStack(Material.DAYLIGHT_DETECTOR,"Solar Panel Cloud Level","Clouds do not effect solar panels above this."));

        stacks.add(configDoubleStack(Material.LIME_CONCRETE,"Dissapation Multiplier","Read config, changes how well enviroment obsorbs pollution."));
        stacks.add(configDoubleStack(Material.LIME_CONCRETE,"Pollution Move Percent","Read config, changes how fast pollution spreads."));
        stacks.add(configDoubleStack(Material.LIME_CONCRETE,"Pollution Multiplier","Read config, changes how much pollution devices make."));


        stacks.add(configBoolStack(Material.WHEAT,"Plant Growth Stunting","Read config, allow crops to have stunted growth in polluted areas."));
        stacks.add(configBoolStack(Material.COW_SPAWN_EGG,"Animal Spawn Canceling","Read config, allow breeded animals to have a chance to cancel in polluted areas."));

        stacks.add(configIntStack(Material.NETHER_WART_BLOCK,"Nest Spawn Timer","Read config, this is how long it takes in seconds for a SuperChunk to attempt to spawn a biter nest."));
        stacks.add(configIntStack(Material.NETHER_WART_BLOCK,"Nest Spawn Chance Factor","Read config, This decides the chance to spawn a nest in a SuperChunk."));
        stacks.add(configIntStack(Material.NETHER_WART_BLOCK,"Nest Expansion Price","Read config, this is the price of expansion pollution stored by a nest to create a new nest nearby"));
        stacks.add(configDoubleStack(Material.NETHER_WART_BLOCK,"Biter Price Multiplier","Read config, the price in pollution to spawn more advanced biters."));
        stacks.add(configIntStack(Material.NETHER_WART_BLOCK,"Nest Defender Biters","How many biters can spawn to protect a nest."));
        stacks.add(configIntStack(Material.NETHER_WART_BLOCK,"Attack Biters","How many biters can attack in a wave."));
        stacks.add(configIntStack(Material.NETHER_WART_BLOCK,"Attack Gather Time","Read config, how long in seconds an attack will gather biters for."));
        stacks.add(configBoolStack(Material.NETHER_WART_BLOCK,"Attack Only Online","Read config, stop attacks from attacking offline player factories."));
        stacks.add(configIntStack(Material.NETHER_WART_BLOCK,"Evolution Amount Percentage","Read config, controls the types of biters spawned."));

        stacks.add(configBoolStack(Material.NETHER_WART_BLOCK,"Biter Victory Nests","When biters attack an area and kill all devices in the area, they will form a nest in that location, you can disable this if you dont want this."));
        stacks.add(configBoolStack(Material.RED_BANNER,"Use Wave Defense","Read config, this system uses parts of the biter system, but is seperate."));
        stacks.add(configIntStack(Material.RED_BANNER,"Wave Interval","The interval at which waves will spawn and attack players."));
        stacks.add(configIntStack(Material.RED_BANNER,"Interval Variance","This will make the next wave come either sooner or later by this many seconds."));

        stacks.add(configBoolStack(Material.CARTOGRAPHY_TABLE,"Allow Train Catching","This controls weather or not users can teleport using trains or not."));

        stacks.add(configBoolStack(Material.DROPPER,"Use Mover Caching","If this is set to true, movers will use caching, this is experimental and could cause issues, but it can improve mover perfomance by insane margins."));

        return stacks;
    }

    /**
     * Performs the same display and click handling as the anonymous interface in openConfigEditor.
     * It reads boolean values through the configuration passed to its constructor instead of a
     * local variable. Redraws still go through ConfigEditor.openConfigEditor, which builds the
     * anonymous version.
     */
    static class ConfigScroller extends TUInterfaceScrolling {
        private final FileConfiguration config;

        public ConfigScroller(final String name , final int rows , final FileConfiguration configuration) {
            super( name , rows );
            this.config = configuration;
        }

        @Override
        public ItemStack defineScrolling( final int slot) {
            // Rebuilds the option list on each call, and slot is used as an index into it. Indexes
            // past the end give null.
            if (ConfigEditor.getConfigStacks().size() > slot) {
                return ConfigEditor.getConfigStacks().get(slot);
            }
                return null;
        }

        @Override
        public void scrollingActionClick( final Player player , final ItemStack item , final InventoryClickEvent event) {
            // The key is recovered from the title in the same way, so "Use Wave Defense: false"
            // gives "Use Wave Defense".
            String name = ChatColor.stripColor(item.getItemMeta().getDisplayName()).split(": ")[0];
            if (TUItems.hasLoreLineNoColor(item,"Change Boolean")) {
                // Reads the current value from the stored configuration but writes the negated
                // value to the plugin's config, then saves it.
                MineMain.getPlugin().getConfig().set(name, !this.config.getBoolean(name));
                MineMain.getPlugin().saveConfig();
                ConfigEditor.openConfigEditor(player);
                player.playSound(player.getLocation() , Sound.UI_BUTTON_CLICK , 1.0f , 1.0f);
                MineMain.initConfig();
            }
            if (TUItems.hasLoreLineNoColor(item,"Change Integer")) {
                player.closeInventory();
                final ChatInput chatInput = new ChatInput("Enter a number in chat now for this config option. It MUST contain ONLY numbers!" , true) {
                    @Override
                    public void inputAction(final String string) {
                        // Text that is not a whole number makes Integer.valueOf throw, and then
                        // the value is neither set nor saved.
                        MineMain.getPlugin().getConfig().set(name, Integer.valueOf(string));
                        MineMain.getPlugin().saveConfig();
                        ConfigEditor.openConfigEditor(player);
                        MineMain.initConfig();
                    }
                };
                chatInput.start(player);
            }
            if (TUItems.hasLoreLineNoColor(item,"Change Double")) {
                player.closeInventory();
                final ChatInput chatInput = new ChatInput("Enter a number in chat now for this config option. It MUST contain ONLY numbers in a double format like 1.0 or 0.23!" , false) {
                    @Override
                    public void inputAction(final String string) {
                        MineMain.getPlugin().getConfig().set(name, Double.valueOf(string));
                        MineMain.getPlugin().saveConfig();
                        ConfigEditor.openConfigEditor(player);
                        MineMain.initConfig();
                    }
                };
                // As in the anonymous handler, only the double prompt calls setIgnorePeriod(true)
                // before start.
                chatInput.setIgnorePeriod(true);
                chatInput.start(player);
            }
        }
    }
}

package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Named scrolling interface with the same slot and click behaviour as the anonymous one in
 * openConfigEditor. It reads current values from the config passed to the constructor.
 */
class ConfigEditor$1leaderScroller extends TUInterfaceScrolling {
    private final FileConfiguration config;

    public ConfigEditor$1leaderScroller(final String name , final int rows , final FileConfiguration configuration) {
        super( name , rows );
        this.config = configuration;
    }

    @Override
    public ItemStack defineScrolling( final int slot) {
        if (ConfigEditor.getConfigStacks().size() > slot) {
            return ConfigEditor.getConfigStacks().get(slot);
        }
            return null;
    }

    @Override
    public void scrollingActionClick( final Player player , final ItemStack item , final InventoryClickEvent event) {
        // The key is the colour-stripped display name before ": ". For example, "Attack Biters: 5"
        // gives "Attack Biters".
        String name = ChatColor.stripColor(item.getItemMeta().getDisplayName()).split(": ")[0];
        if (TUItems.hasLoreLineNoColor(item,"Change Boolean")) {
            // The current value is read from this.config, while the write goes to the plugin's
            // config. Repeated clicks alternate only while both are the same object.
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
                    // Non-integer text throws NumberFormatException here. The config then stays
                    // unsaved and the menu stays closed.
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
            final ChatInput chatInput2 = new ChatInput("Enter a number in chat now for this config option. It MUST contain ONLY numbers in a double format like 1.0 or 0.23!" , false) {
                @Override
                public void inputAction(final String string) {
                    MineMain.getPlugin().getConfig().set(name, Double.valueOf(string));
                    MineMain.getPlugin().saveConfig();
                    ConfigEditor.openConfigEditor(player);
                    MineMain.initConfig();
                }
            };
            chatInput2.setIgnorePeriod(true);
            chatInput2.start(player);
        }
    }
}

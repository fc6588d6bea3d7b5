/*
 * Suggests completions for the plugin's command by matching the typed arguments against a fixed
 * list of space-separated patterns. Operators and holders of mh.admin get the admin patterns in
 * addition to the ones everyone gets. Each pattern goes to handleTabComplete, which adds at most
 * the word for the current argument position, or the values a placeholder word stands for, to one
 * shared list. The list is returned as built, so it can hold duplicates and is not narrowed to
 * what the player has typed.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CommandTabCompleter implements TabCompleter{

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        ArrayList<String> strings = new ArrayList<String>();
        // Admin patterns show for operators and for anyone with the mh.admin permission.
        boolean isOP = sender.isOp();
        if(sender.hasPermission("mh.admin")){
            isOP = true;
        }

        if(isOP){
            // Admin patterns are added first, so their words appear before the common ones in the
            // list.
            handleTabComplete(strings, "create craftl liquid amount", args, true);
            handleTabComplete(strings, "create rz type amount radius", args, true);
            handleTabComplete(strings, "remove rz", args, true);
            handleTabComplete(strings, "set disssapation #", args, true);
            handleTabComplete(strings, "config", args, true);
            handleTabComplete(strings, "bedrock #", args, true);
            handleTabComplete(strings, "removepoll", args, true);
            handleTabComplete(strings, "killnests", args, true);
            handleTabComplete(strings, "nest", args, true);
            handleTabComplete(strings, "tables", args, true);
            handleTabComplete(strings, "device count", args, true);
            handleTabComplete(strings, "reload config", args, true);
            handleTabComplete(strings, "default recipes", args, true);
            handleTabComplete(strings, "default tables", args, true);
            handleTabComplete(strings, "wipe recipes", args, true);
            handleTabComplete(strings, "reset recipes", args, true);
            handleTabComplete(strings, "give playerName item amount", args, true);
            handleTabComplete(strings, "give playerName techcard technology", args, true);
        }

        // Common patterns, offered to every sender.
        handleTabComplete(strings, "recipes", args, true);
        handleTabComplete(strings, "items", args, true);
        handleTabComplete(strings, "guide", args, true);
        handleTabComplete(strings, "commands", args, true);
        handleTabComplete(strings, "menu", args, true);
        handleTabComplete(strings, "map", args, true);
        handleTabComplete(strings, "sharing", args, true);
        handleTabComplete(strings, "copy recipe hand copyDevice", args, true);
        handleTabComplete(strings, "needs", args, true);
        handleTabComplete(strings, "craft", args, true);

        return strings;
    }

    // Adds the suggestion for the current argument position; placeholder words expand to their possible values
    private static void handleTabComplete(ArrayList<String> strings, String fullCommand, String[] args, boolean requireOp){

        // The position being completed is the last argument. Bukkit passes an empty last argument
        // after a trailing space, so typing "give " gives args ["give", ""] and targetArgNumber 1.
        String[] desiredArgs = fullCommand.split(" ");
        int targetArgNumber = args.length-1;
        // Patterns shorter than the typed input offer nothing; for example, "config" offers
        // nothing once a second argument is started.
        if(desiredArgs.length > targetArgNumber){
            // The first position lists every pattern's first word, so a word like "create" is
            // added once per pattern that starts with it. Later positions check that the first
            // word and each earlier literal word match. With no args at all, nothing is added.
            for(int i = 1; i < targetArgNumber; i++){
                // Words in this list match anything typed, and other words must match exactly.
                // Trace "give Steve techcard ": at i = 1 "playerName" is skipped and at i = 2
                // "techcard" matches, so the techcard pattern offers tech names. The item pattern
                // also passes, because "item" is in the list, and offers the literal "amount".
                if(!Arrays.asList("playerName", "liquid", "item", "type", "amount").contains(desiredArgs[i]) && !args[i].equals(desiredArgs[i])) return;
            }
            if(args.length == 1 || (args.length > 0 && args[0].equals(desiredArgs[0]))){
                boolean placeHolder = false;
                // playerName expands to the names of the players online at this moment.
                if(desiredArgs[targetArgNumber].equals("playerName")) {
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        strings.add(player.getName());
                    }
                    placeHolder = true;
                }
                // liquid expands to the toString of every Device.LiquidType value.
                if(desiredArgs[targetArgNumber].equals("liquid")) {
                    for (Device.LiquidType type : Device.LiquidType.values()) {
                        strings.add(type.toString());
                    }
                    placeHolder = true;
                }
                if(!placeHolder) {
                    if (desiredArgs[targetArgNumber].equals("item")) {
                        strings.add("techcard");
                        // item lists "techcard" and then each menu item's display name with color
                        // codes stripped. At "give Steve ", the techcard pattern also adds a
                        // literal "techcard", so it shows twice.
                        for (ItemStack possible : ItemMenu.getAllItems()) {
                            strings.add(ChatColor.stripColor(possible.getItemMeta().getDisplayName()));
                        }
                        placeHolder = true;
                    }
                }
                if(!placeHolder) {
                    if (desiredArgs[targetArgNumber].equals("technology")) {
                        // technology expands to the names from TechTree.getAllTechs.
                        for (String tech : TechTree.getAllTechs()) {
                            strings.add(tech);
                        }
                        placeHolder = true;
                    }
                }
                if(!placeHolder) {
                    if (desiredArgs[targetArgNumber].equals("type")) {
                        // type lists "hand" and a fixed set of resource names for the rz pattern.
                        strings.add("hand");
                        strings.add("URANIUM");
                        strings.add("OIL");
                        strings.add("RAW_IRON");
                        strings.add("RAW_GOLD");
                        strings.add("RAW_COPPER");
                        strings.add("COAL");
                        strings.add("REDSTONE");
                        placeHolder = true;
                    }
                }
                if(!placeHolder) {
                    if (desiredArgs[targetArgNumber].equals("copyDevice")) {
                        // The device names use hyphens, so each stays a single argument with no
                        // spaces.
                        strings.add("Crafting-Table");
                        strings.add("Basic-Assembler");
                        strings.add("Advanced-Assembler");
                        placeHolder = true;
                    }
                }
                if(!placeHolder) {
                    {
                        // Any other word, including "#", "amount" and "radius", is offered as
                        // written.
                        strings.add(desiredArgs[targetArgNumber]);
                    }
                }
            }
        }

    }

}

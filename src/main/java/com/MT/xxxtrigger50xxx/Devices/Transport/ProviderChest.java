/*
 * Chest device that holds items offered to the logistic network; helpers here find and remove
 * input items that match a given stack, ignoring amount. A player sets the network channel by
 * clicking UI slot 13 and typing a number in chat, and getChannel returns it. cleanup folds
 * anything left in the output slots back into the input slots, while the action hook does nothing.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ProviderChest extends Device
{

    private static final long serialVersionUID = -3339401111254451315L;
    /**
     * Network channel entered by the player; 0 until changed.
     */
    private int channel = 0;

    public ProviderChest(Location loc)
    {
        super(loc);
        setMaterial("CHEST");
        deviceName = "Provider Chest";

        setActionTimer(5);
        setActionPower(0);
        setIdlePower(1);
        setOpenable(true);
        setGridRange(0);

        setUseUI(true);
        useAutoSlots();
    }

    @Override
    public ArrayList<String> stackDescription()
    {
        ArrayList<String> lore = new ArrayList<String>();

        lore.add("- This provides items to the logistic network.");

        return lore;
    }

    @Override
    public void onUIClick(InventoryClickEvent event)
    {
        // no automatic setting of storage or any other UI features
        Player player = (Player) event.getWhoClicked();

        // Slot 13 opens a chat prompt. The typed number becomes the channel, then the UI is
        // redrawn and the chest reopened for that player. The inventory is closed so the player
        // can use chat.
        if(event.getSlot() == 13)
        {
            class chatInput extends ChatInput
            {
                public chatInput(String startMessage, boolean numbersonly)
                {
                    super(startMessage, numbersonly);
                }

                @Override
                public void inputAction(String message)
                {
                    setChannel(Integer.valueOf(message));
                    updateUI();
                    player.openInventory(getInventory());
                }
            }

            chatInput input = new chatInput("Enter the new channel number in chat now!", true);
            input.start(player);
            player.closeInventory();
            player.playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
        }
    }

    @Override
    public void action()
    {
        //nothing needed here
    }

    /**
     * For each output stack, walks the input slots. A similar stack takes as much as fits under
     * its max size, and an empty slot takes a copy while the output is zeroed. Example: 20 output
     * items meeting a similar input stack of 60 (max 64) move 4 and carry 16 on to later slots.
     */
    @Override
    public void cleanup()
    {
        //move Stored items back to input
        for(ItemStack outStack : getOutputItems())
        {
            for(int inSlot : getInSlots())
            {
                ItemStack inStack = getInventory().getItem(inSlot);

                if(TUItems.isValid(inStack))
                {
                    if(inStack.isSimilar(outStack))
                    {
                        int space = inStack.getMaxStackSize() - inStack.getAmount();

                        if(space >= outStack.getAmount())
                        {
                            inStack.setAmount(inStack.getAmount() + outStack.getAmount());
                            outStack.setAmount(0);
                        }
                        else
                        {
                            inStack.setAmount(inStack.getAmount() + space);
                            outStack.setAmount(outStack.getAmount() - space);
                        }
                    }
                }
                else
                {
                    getInventory().setItem(inSlot, outStack.clone());
                    outStack.setAmount(0);
                }
            }
        }
    }

    /**
     * Returns the input stacks similar to the given one, in getInputItems order, with their
     * amounts untouched.
     */
    public ArrayList<ItemStack> getStoredStacks(ItemStack stack)
    {
        ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();

        for(ItemStack stored : getInputItems())
        {
            if(stack.isSimilar(stored))
            {
                stacks.add(stored);
            }
        }

        return stacks;
    }

    /**
     * Subtracts the stack's amount from similar input stacks in order, emptying each before moving
     * on. Example: removing 70 from stacks of 64 and 20 empties the first and leaves 14 in the
     * second. If less is stored, all similar stacks are emptied and the remainder is dropped.
     */
    public void removeInputAmount(ItemStack stack)
    {
        int amount = stack.getAmount();

        for(ItemStack item : getInputItems())
        {
            if(item.isSimilar(stack))
            {
                if(amount > item.getAmount())
                {
                    amount -= item.getAmount();
                    item.setAmount(0);
                }
                else
                {
                    item.setAmount(item.getAmount() - amount);
                    amount = 0;
                }

                if(amount <= 0)
                {
                    break;
                }
            }
        }
    }

    @Override
    public void visualUpdate(boolean nearbyPlayer)
    {
        visualIconUpdate(nearbyPlayer, Material.YELLOW_DYE, 1.0);
    }

    /**
     * Registers the crafting recipe, an Electronic Circuit plus a chest; a device with a null
     * location is built here just to get its item stack.
     */
    public static void addRecipe()
    {
        ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
        ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
        ings.add(new ItemStack(Material.CHEST));
        RecipeUtils.addDefaultRecipe(new ProviderChest(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
    }

    @Override
    public void updateUI()
    {
        useAutoUI();
    }

    public int getChannel()
    {
        return channel;
    }

    public void setChannel(int channel)
    {
        this.channel = channel;
    }

}

/*
 * Chest device that asks the logistic network for items: items placed in its input slots set the
 * wanted amounts, and its output slots receive deliveries. On each action, buildRequests
 * recomputes the open requests as the wanted amount minus what is already in the outputs minus
 * what bots are still bringing. addIncomingItem and removeIncomingItem track each bot's load and
 * adjust the open requests at once, so they stay current between rebuilds. The channel is set
 * through a chat prompt opened from UI slot 13.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.ChatInput;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class RequesterChest extends Device
{
    private int channel = 0;

    private static final long serialVersionUID = -3129401797254451315L;

    /**
     * Open request amount per item, keyed by a one-item copy. Both maps are transient, so
     * postCreate recreates them, because deserialization leaves transient fields null.
     */
    private transient HashMap<ItemStack, Integer> requests = new HashMap<ItemStack, Integer>();
    /**
     * Load each bot is bringing here, counted against requests until the bot's entry is removed.
     */
    private transient HashMap<LogisticBot, ItemStack> incoming = new HashMap<LogisticBot, ItemStack>();

    public RequesterChest(Location loc)
    {
        super(loc);
        setMaterial("CHEST");
        deviceName = "Requester Chest";

        setActionTimer(1);
        setActionPower(0);
        setIdlePower(3);
        setOpenable(true);
        setGridRange(0);

        setUseUI(true);
        useAutoSlots();
    }

    @Override
    public ArrayList<String> stackDescription()
    {
        ArrayList<String> lore = new ArrayList<String>();

        lore.add("- This device can request items from the logistic network.");

        return lore;
    }

    @Override
    public void updateUI()
    {
        useAutoUI();
    }

    @Override
    public void onUIClick(InventoryClickEvent event)
    {
        // no automatic setting of storage or any other UI features
        Player player = (Player) event.getWhoClicked();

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
    public void postCreate(boolean isFirstTime)
    {
        requests = new HashMap<ItemStack, Integer>();
        incoming = new HashMap<LogisticBot, ItemStack>();
    }

    @Override
    public void action()
    {
        buildRequests();
    }

    public void buildRequests()
    {
        //requested items

        requests.clear();

        //build a map of items that we put in the chest, we have to opposite of this to get requests

        HashMap<ItemStack, Integer> inputTotaled = getTotalItems(getInputItems());

        //how many are requested?

        for(ItemStack input : new ArrayList<ItemStack>(inputTotaled.keySet()))
        {
            // Example: 64 iron plates in the input slots, 20 already in the outputs and one bot
            // bringing 30 leave an open request for 14.
            int neededAmount = inputTotaled.get(input);
            int outCount = outCount(input);

            neededAmount = neededAmount - outCount;

            //we have less out than in
            if(neededAmount > 0)
            {
                //still need some, check for incomings
                for(LogisticBot bot : new ArrayList<LogisticBot>(incoming.keySet()))
                {
                    // Every bot carrying a similar item counts its full load against the need.
                    if(incoming.get(bot).isSimilar(input))
                    {
                        neededAmount -= incoming.get(bot).getAmount();
                    }
                }

                //after incoming, we still need some so add to request
                if(neededAmount > 0)
                {
                    requests.put(input, neededAmount);
                }
            }
            else
            {
                //no request
                requests.remove(input);
            }
        }
    }

    /**
     * Sums the amounts of all output stacks similar to stack.
     */
    private int outCount(ItemStack stack)
    {
        int count = 0;

        for(ItemStack output : getOutputItems())
        {
            if(stack.isSimilar(output))
            {
                count += output.getAmount();
            }
        }

        return count;
    }

    /**
     * Records the bot's load and takes it off the matching open request right away, before the
     * next rebuild.
     */
    public void addIncomingItem(LogisticBot bot, ItemStack incoming)
    {
        this.incoming.put(bot, incoming);
        updateRequest(this.incoming.get(bot).clone());
    }

    /**
     * A delivered load is taken off the open request. A failed load only leaves incoming, so the
     * next buildRequests counts that amount as needed again.
     */
    public void removeIncomingItem(LogisticBot bot, boolean delivered)
    {
        if(delivered)
        {
            updateRequest(incoming.get(bot).clone());
        }

        incoming.remove(bot);
    }

    /**
     * Sets the copy's amount to 1 because ItemStack equality and hashing, and so the map lookup,
     * include the amount, and request keys are one-item copies from getTotalItems. Example: with a
     * request of 14, a load of 30 gives -16 and the entry is removed. An item with no open request
     * is ignored.
     */
    private void updateRequest(ItemStack stack)
    {
        int amount = stack.getAmount();
        
        stack.setAmount(1);
        
        if(requests.containsKey(stack))
        {
            requests.put(stack, requests.get(stack) - amount);

            if(requests.get(stack) <= 0)
            {
                requests.remove(stack);
            }
        }
    }

    /**
     * Returns the map itself, which buildRequests clears and refills on each action.
     */
    public HashMap<ItemStack, Integer> getOpenRequests()
    {
        return requests;
    }

    @Override
    public void visualUpdate(boolean nearbyPlayer)
    {
        visualIconUpdate(nearbyPlayer, Material.BLUE_DYE, 1.0);
    }

    /**
     * Registers the crafting recipe, an Advanced Circuit plus a chest.
     */
    public static void addRecipe()
    {
        ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
        ings.add(MineItems.getIndustrialItem("Advanced Circuit"));
        ings.add(new ItemStack(Material.CHEST));
        RecipeUtils.addDefaultRecipe(new RequesterChest(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
    }

    /**
     * Merges similar stacks into totals by scanning the keys with isSimilar, since a plain map
     * lookup would also compare amounts. Example: 10 iron, 5 iron and 3 copper give {iron×1: 15,
     * copper×1: 3}. An empty list gives an empty map.
     */
    public static HashMap<ItemStack, Integer> getTotalItems(ArrayList<ItemStack> itemStacks)
    {
        HashMap<ItemStack, Integer> itemMap = new HashMap<>();

        // Iterate through each ItemStack in the list
        for(ItemStack itemStack : itemStacks)
        {
            boolean found = false;

            // Check if the item is already in the map
            for(Map.Entry<ItemStack, Integer> entry : itemMap.entrySet())
            {
                if(entry.getKey().isSimilar(itemStack))
                {
                    // If found, update the total quantity
                    itemMap.put(entry.getKey(), entry.getValue() + itemStack.getAmount());
                    found = true;
                    break;
                }
            }

            // If not found, add a new entry to the map
            if(!found)
            {
                ItemStack keyStack = itemStack.clone();
                keyStack.setAmount(1);
                itemMap.put(keyStack, itemStack.getAmount());
            }
        }

        return itemMap;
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

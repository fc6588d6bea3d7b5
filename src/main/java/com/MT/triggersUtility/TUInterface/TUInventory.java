/*
 * Keeps a registry of inventories made through createInventory, each tagged with a data string,
 * and routes Bukkit inventory events for them. Inventories whose tag contains "Interface" are
 * menus. Their TUInterface, looked up in storedInterfaces, receives the clicks, drags into them
 * are blocked, and their components are refreshed on server time updates. Clicks in other tagged
 * inventories are fired again as a TUClickEvent that carries the tag. A menu must be created here
 * and put into storedInterfaces before players click it. An interface that has no viewers when a
 * third time update arrives is dropped from that map.
 */
package com.MT.triggersUtility.TUInterface;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.Events.TUClickEvent;
import com.MT.triggersUtility.TUMaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TUInventory implements Listener{
    /**
     * Each created inventory maps to its data string. A data string containing "Interface" marks
     * it as a TUInterface menu rather than a plain tagged inventory. Keys are weak, so an
     * inventory nothing else holds (no viewer, menu or device) drops out.
     */
    private static WeakHashMap<Inventory, String> storedInventory;
    /**
     * Strong-keyed, unlike storedInventory, so an entry stays until onSecond removes it for having
     * no viewers.
     */
    public static HashMap<Inventory, TUInterface> storedInterfaces;
    /**
     * The holder is null, so the inventory belongs to no block or entity; only the stored tag
     * identifies it later in the event handlers.
     */
    public static Inventory createInventory(InventoryType type, String name, String data){
        Inventory inv = Bukkit.createInventory(null, type, name);
        storedInventory.put(inv, data);
        return inv;
    }
    /**
     * Size is 9 slots per row, so rows = 3 gives a 27-slot chest inventory.
     */
    public static Inventory createInventory(String name, int rows, String data){
        Inventory inv = Bukkit.createInventory(null, 9*rows, name);
        storedInventory.put(inv, data);
        return inv;
    }
    // Every third time update: drop interfaces nobody is viewing, refresh the rest
    @EventHandler
    public void onSecond(final ServerTimeUpdate event) {
        if(TUMaths.isMultipleOf(event.getTime(), 3)) {
            // Iterates over a copy of the keys because entries are removed inside the loop;
            // removing from the live key set during iteration would throw
            // ConcurrentModificationException.
            for (final Inventory inv : new ArrayList<Inventory>(storedInterfaces.keySet())) {
                final TUInterface face = storedInterfaces.get(inv);
                // An interface with no viewers is unregistered rather than updated.
                if (face.getInv().getViewers().size() <= 0) {
                    storedInterfaces.remove(face.getInv());
                }
                else {
                    // Only menus that someone is looking at get onUpdate calls on their
                    // components.
                    final List<TUIComponent> comps = face.getComponents();
                    for (final TUIComponent comp : comps) {
                        comp.onUpdate();
                    }
                }
            }
        }
    }
    /**
     * Returns a new list, so callers can change it without touching the registry.
     */
    public static ArrayList<TUInterface> getInterfaces(){
        return new ArrayList<TUInterface>(storedInterfaces.values());
    }
    // Cancel drags that touch any slot of the top (interface) inventory
    @EventHandler
    public void onDrag(final InventoryDragEvent event) {
        // Checks the event inventory and the view's top inventory; only menus tagged "Interface"
        // block drags.
        if (storedInventory.containsKey(event.getInventory()) && storedInventory.get(event.getView().getTopInventory()).contains("Interface")) {
            for (final int rawSlot : event.getRawSlots()) {
                // Raw slots number the top inventory first, from 0 to size - 1, then the player
                // inventory. With a 27-slot menu, raw slot 26 is in the menu and 27 is not, and
                // one such slot cancels the whole drag.
                if (rawSlot <= event.getView().getTopInventory().getSize() - 1) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }
    @EventHandler
    public void onClose(final InventoryCloseEvent event) {
        if (storedInterfaces.containsKey(event.getInventory())) {
            // Forwards the close to the interface, along with the closing player and the event.
            storedInterfaces.get(event.getInventory()).onClose((Player)event.getPlayer(), event);
        }
    }
    @EventHandler
    public void onClick(final InventoryClickEvent event){
        // First case: a click inside the player's own inventory while a registered inventory is
        // open above it.
        if(event.getClickedInventory() != null && event.getClickedInventory().getType().equals(InventoryType.PLAYER) && event.getView().getTopInventory() != null){
            if(storedInventory.containsKey(event.getView().getTopInventory())){
                if(storedInventory.get(event.getView().getTopInventory()).contains("Interface")){
                    TUInterface face = storedInterfaces.get(event.getView().getTopInventory());
                    Player player = (Player)event.getWhoClicked();
                    // The interface sees every player-inventory click before any cancelling.
                    face.playerInventoryClick(player, event.getCurrentItem(), event);
                    // Shift-clicks (any ClickType name containing SHIFT) and double clicks are
                    // cancelled, because Bukkit would move items into the top menu or gather
                    // matching items out of it. Other player-inventory clicks carry on below.
                    if(event.getClick().toString().contains("SHIFT") || event.getClick().equals(ClickType.DOUBLE_CLICK)){
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }
        // The click is identified by the slot's item, or by the cursor's item when the slot is
        // empty or air, so placing a held item into an empty slot still counts.
        ItemStack targetItem = event.getCurrentItem();
        if(targetItem == null || (targetItem != null && targetItem.getType().equals(Material.AIR))){
            targetItem = event.getCursor();
        }
        // An empty slot clicked with an empty cursor does nothing further.
        if(targetItem != null && !targetItem.getType().equals(Material.AIR)) {
            if (storedInventory.containsKey(event.getClickedInventory())) {
                if (storedInventory.get(event.getClickedInventory()).contains("Interface")) {
                    TUInterface face = storedInterfaces.get(event.getClickedInventory());
                    // Exempt slots keep whatever cancel state the event already has. Every other
                    // slot takes the interface's setting, which can also un-cancel the event.
                    if(!face.isExemptFromCancelClick(event.getSlot())) {
                        event.setCancelled(face.isCancelClick());
                    }
                    Player player = (Player)event.getWhoClicked();
                    // The first component on the clicked slot that handles a left, right or middle
                    // click ends the loop. Other click types, such as drops, keep the loop
                    // scanning, so forceCancel can still apply from a later component on the same
                    // slot.
                    for(TUIComponent comp : face.getComponents()){
                        if(comp.getSlot() == event.getSlot()){
                            if(comp.isForceCancel()){
                                event.setCancelled(true);
                            }
                            // A plain left click calls both onLeftClick and onLeftClickFull, the
                            // latter with the event; a shift-left click calls only
                            // onShiftLeftClick.
                            if(event.isLeftClick()){
                                if (!event.isShiftClick()) {
                                    comp.onLeftClick(player);
                                    comp.onLeftClickFull(player, event);
                                }else{
                                    comp.onShiftLeftClick(player);
                                }
                                break;
                            }
                            else if(event.isRightClick()){
                                if(!event.isShiftClick()) {
                                    comp.onRightClick(player);
                                }else{
                                    comp.onShiftRightClick(player);
                                }
                                break;
                            }
                            else if(event.getClick().equals(ClickType.MIDDLE)){
                                comp.onMiddleClick(player);
                                break;
                            }
                        }
                    }
                    if(event.getSlot() != -1 && targetItem != null && !targetItem.getType().equals(Material.AIR)) {
                        if(face instanceof TUInterfaceScrolling) {
                            TUInterfaceScrolling scrolling = (TUInterfaceScrolling)face;
                            // Clicks in the scrolling area go only to scrollingActionClick and
                            // return, so the arrow checks and scrollingMenuClick are skipped.
                            if(scrolling.getScrollingSlots().contains(event.getSlot())){
                                scrolling.scrollingActionClick(player, targetItem, event);
                                return;
                            }
                            if(scrolling.getLeftComp() != null){
                                // Arrows are recognised by ItemStack.equals against their linked
                                // stack, which compares amount and meta as well, not by slot.
                                if(scrolling.getLeftComp().getLinkedStack().equals(targetItem)){
                                    scrolling.scrollLeft();
                                }
                            }
                            if(scrolling.getRightComp() != null){
                                if(scrolling.getRightComp().getLinkedStack().equals(targetItem)){
                                    scrolling.scrollRight();
                                }
                            }
                            // The combined arrow scrolls left on a left click and right on a right
                            // click.
                            if(scrolling.getLeftRightComp() != null){
                                if(scrolling.getLeftRightComp().getLinkedStack().equals(targetItem)){
                                    if(event.isLeftClick()){
                                        scrolling.scrollLeft();
                                    }
                                    if(event.isRightClick()){
                                        scrolling.scrollRight();
                                    }
                                }
                            }
                            // Called for every other item click in a scrolling menu, after any
                            // scrolling.
                            scrolling.scrollingMenuClick(player, targetItem, event);
                        }
                    }
                }
                else {
                    // Plain tagged inventories are not handled here. The click is fired again as a
                    // TUClickEvent with the inventory, its tag and the original event, for other
                    // listeners.
                    Bukkit.getPluginManager().callEvent(new TUClickEvent(event.getClickedInventory(), storedInventory.get(event.getClickedInventory()), event));
                }
            }
        }
    }
    /**
     * True for any inventory from createInventory that is still referenced elsewhere, whether or
     * not it is a menu.
     */
    public static boolean isTUInv(Inventory inv){
        return storedInventory.containsKey(inv);
    }
    public static String getTUInvData(Inventory inv){
        // Null for an inventory not made by createInventory.
        return storedInventory.get(inv);
    }
    public static boolean isInterface(Inventory inv){
        return storedInterfaces.keySet().contains(inv);
    }
    public static TUInterface getInterface(Inventory inv){
        // Null when the inventory is not a registered menu, including after onSecond has dropped
        // it.
        return storedInterfaces.get(inv);
    }
    static {
        // Both maps exist from class load, before any static method or handler runs.
        storedInventory = new WeakHashMap<Inventory, String>();
        storedInterfaces = new HashMap<Inventory, TUInterface>();
    }
}

/*
 * Builds six-row guide menus that lay out example factories as a grid of items, one grid per
 * factory type. openExampleFactory creates the menu, fills the bottom row with panes and a return
 * arrow, and populateScreen then places the layout for the given type and starts a repeating task.
 * Components that carry a direction tag switch every second between their own item and a
 * directional head with the same name and lore, until no one is viewing the menu. The head items
 * are built on first request and kept in static fields, so every menu shares them.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class ExampleFactorys {
    /**
     * Cached direction heads, each filled by directionHead the first time its direction is asked
     * for and returned as the same instance afterwards.
     */
    private static ItemStack upStack;
    private static ItemStack downStack;
    private static ItemStack leftStack;
    private static ItemStack rightStack;

    /**
     * Cached measurement heads, filled lazily by measurementHead in the same way.
     */
    private static ItemStack lengthStack;
    private static ItemStack widthStack;
    private static ItemStack heightStack;

    /**
     * factoryType is both the menu title and the layout key, so it must not be null, because
     * populateScreen calls equals on it.
     */
    public static void openExampleFactory(Player p, String factoryType) {
        TUInterface face = getFace(factoryType);
        face.openInterface(p);
    }

    private static TUInterface getFace(String type) {
        // Six rows give slots 0 to 53, so the loop below covers exactly the bottom row, 45 to 53.
        TUInterface face = new TUInterface(MineItems.goldBold() + type, 6);
        for (int i = 45; i <= 53; i++) {
            face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
        }
        // The arrow uses slot 50, which the pane loop has just filled, and it is added after those
        // panes.
        face.addComponent(createReturnArrow());
        populateScreen(face, type);
        return face;
    }

    private static TUIComponent createReturnArrow() {
        ItemStack itemStack = MainMenu.createReturnArrow();
        return new TUIComponent(50, itemStack) {
            @Override
            public void onLeftClick(Player p) {
                p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                GuideMenu.openGuideMenu(p, false);
            }
        };
    }

    /**
     * Lore is the note wrapped at 45 in yellow, then a blank line, then the description wrapped in
     * white. An empty note is still non-null and still adds the blank line. A non-null direction
     * tag is what marks the component for the arrow animation in populateScreen.
     */
    private static void createExampleComp(TUInterface face, int slot, Material mat, String name, String note, String desc, String direction) {
        ItemStack stack = TUItems.createItem(mat, MineItems.goldBold() + name);
        ArrayList<String> lore = new ArrayList<>();
        if (note != null) {
            for (String str : MineUtil.wrapText(note, 45, ChatColor.YELLOW, 1)) {
                lore.add(ChatColor.YELLOW + str);
            }
            lore.add(" ");
        }
        for (String str : MineUtil.wrapText(desc, 45, ChatColor.WHITE, 1)) {
            lore.add(ChatColor.WHITE + str);
        }
        TUItems.addLore(stack, lore);
        TUIComponent comp = new TUIComponent(slot, stack);
        if (direction != null) {
            comp.setTag(direction);
        }
        face.addComponent(comp);
    }

    private static void setBelt(TUInterface face, int slot, Material mat) {
        // Belts get no note and no tag, so they never animate.
        createExampleComp(face, slot, mat, "Belt", null, "Belts can move items like a conveyor when connected to motorized belt!", null);
    }

    private static void setMover(TUInterface face, int slot, String note, String direction) {
        createExampleComp(face, slot, Material.DROPPER, "Mover ", note, "This mover grabs an item from a container or device from behind it and moves it into another container or device in front of it.", direction);
    }

    private static void setInserter(TUInterface face, int slot, String note, String direction) {
        createExampleComp(face, slot, Material.DROPPER, "Mover - Inserter", note, "This mover type moves items from behind it from a contianer, device or belt and inserts it onto a belt. When a lever is placed above it, it can insert to both sides of the belt.", direction);
    }

    private static void setGrabber(TUInterface face, int slot, String note, String direction) {
        createExampleComp(face, slot, Material.DROPPER, "Mover - Grabber", note, "This mover type grabs items from behind it from a belt and places it into a device, belt or container in front of it. When a lever is placed above it, it can grab from both sides of the belt.", direction);
    }

    private static void setMotor(TUInterface face, int slot, String note, String direction) {
        createExampleComp(face, slot, Material.DROPPER, "Mover - Motorized", note, "Make sure to place a repeater above this mover! This type of mover makes all of the carpet connected to its front face turn into a conveyor belt! Motorized movers should never share the same belt. It will still work like an inserter though to the belt!", direction);
    }

    private static void setChest(TUInterface face, int slot, String note) {
        createExampleComp(face, slot, Material.CHEST, "Chest", note, "Chests can have items moved into and out of them via movers. Movers can grab items from behind it in other chests, belts, devices and much more!", null);
    }

    private static void populateScreen(TUInterface face, String factoryType) {
        // Matching is exact and case-sensitive. A type that matches neither name still gets the
        // bottom bar, the arrow and the info item, but no layout.
        if (factoryType.equals("Chest Sorting")) {
            chestSorting(face);
        }
        if (factoryType.equals("Auto Smelting")) {
            autoSmelter(face);
        }

        // This info item at slot 48 is added for every type, after the layout.
        face.addComponent(MineUtil.createInfoComponent(48, "Mover direction is based on the direction of the arrow that takes its place every other second!", true));

        // Every second, swap tagged components between their item and a direction arrow head until nobody views the menu
        BukkitRunnable run = new BukkitRunnable() {
            // The snapshot is taken on the first tick rather than here, so it sees every component
            // the layout added.
            boolean firstRun = true;
            boolean showMovers = false;
            // Both maps are keyed by component: moverStack keeps each tagged component's original
            // item, and dirStack keeps its arrow version.
            HashMap<TUIComponent, ItemStack> moverStack = new HashMap<>();
            HashMap<TUIComponent, ItemStack> dirStack = new HashMap<>();

            @Override
            public void run() {
                // Each call to populateScreen starts its own task, and a task ends itself once the
                // menu has no viewers. If the player closes the menu within the first second, the
                // task stops before it takes any snapshot.
                if (face.getInv().getViewers().size() <= 0) {
                    cancel();
                    return;
                }

                if (firstRun) {
                    firstRun = false;
                    for (TUIComponent comp : face.getComponents()) {
                        if (comp.getTag() != null) {
                            moverStack.put(comp, comp.getLinkedStack());
                            // The clone matters because directionHead returns the shared cached
                            // head, and adding lore to that object would change it for every menu.
                            // The tag must be UP, DOWN, LEFT or RIGHT; any other value makes
                            // directionHead return null, and the clone then fails.
                            ItemStack arrowStack = directionHead(comp.getTag()).clone();
                            // The lore is copied into a new list. Every tagged component comes
                            // from createExampleComp, which always gives its item description
                            // lore.
                            TUItems.addLore(arrowStack, new ArrayList<>(comp.getLinkedStack().getItemMeta().getLore()));
                            ItemMeta im = arrowStack.getItemMeta();
                            im.setDisplayName(comp.getLinkedStack().getItemMeta().getDisplayName());
                            arrowStack.setItemMeta(im);
                            dirStack.put(comp, arrowStack);
                        }
                    }
                }

                // A worked trace: on the first tick showMovers is false, so the arrows are shown
                // and the flag flips. On the second tick the original items come back, so the
                // arrows appear on odd seconds.
                for (TUIComponent comp : moverStack.keySet()) {
                    if (showMovers) {
                        comp.setLinkedStack(moverStack.get(comp));
                        comp.createItemStack();
                    } else {
                        comp.setLinkedStack(dirStack.get(comp));
                        comp.createItemStack();
                    }
                }

                showMovers = !showMovers;
            }
        };
        // The first run comes after a delay of 20 ticks and it repeats every 20 ticks, which is
        // one second at the normal tick rate.
        run.runTaskTimer(MineMain.getPlugin(), 20, 20);
    }

    /**
     * Slots count row times nine plus column. For example, slot 9 is row 1, column 0, so the ore
     * chest is at the left edge of the second row.
     */
    private static void autoSmelter(TUInterface face) {
        setChest(face, 9, "This chest should have raw ore in it.");
        setChest(face, 38, "This chest should have charcoal, coal or a fuel source in it.");
        setChest(face, 44, "This chest will have all of your smelted ores in it.");

        //belts
        for (int slot : new int[]{20, 11, 2, 3, 4, 5, 6, 40, 41, 42}) {
            setBelt(face, slot, Material.WHITE_CARPET);
        }

        //raw
        setInserter(face, 10, "This inserter will place raw ore on the left side of the belt.", "RIGHT");
        // Slot 29 sits between the fuel chest at 38 below it and belt 20 above it, which is why it
        // points up.
        setMotor(face, 29, "Make sure to set the repeater position to 3 so that it only places on the right side of the belt.", "UP");

        //smelt
        for (int slot : new int[]{13, 14, 15}) {
            setGrabber(face, slot, "A lever is required above this mover so it can grab both fuel and a smeltable. You don't have to but it would be wise to have filters on each furnace for each raw ore. This will prevent the belt from a stand still because the furnaces can't accept a different ore then it's smelting.", "DOWN");
        }
        // These grabbers sit in row 3, under the furnaces and above belts 40 to 42.
        for (int slot : new int[]{31, 32, 33}) {
            setGrabber(face, slot, "A lever here is optional but could be used to deposit items on both sides of the belt.", "DOWN");
        }

        //output
        setInserter(face, 43, "", "RIGHT");

        // The furnaces are plain, untagged items with no name or lore, so the animation leaves
        // them alone.
        face.addComponent(new TUIComponent(22, new ItemStack(Material.FURNACE)));
        face.addComponent(new TUIComponent(23, new ItemStack(Material.FURNACE)));
        face.addComponent(new TUIComponent(24, new ItemStack(Material.FURNACE)));

        face.addComponent(MineUtil.createInfoComponent(8, "No power is required for this setup! However you do need to make sure your output chest doesn't backup, if it does it could stop this smelting proccess. Let's say you need ingots, but all there is nothing but copper on the belts. You could either add more storage for the resources or make individual Auto Smelting factories for each resource. This would prevent backups. The backing up could be annoying as you could need those iron ingots in your factory elsewhere!"));
    }

    /**
     * The layout is a top-row belt from 0 to 8, with short belt columns down the left side at 9
     * and 18 and down the right side at 17 and 26.
     */
    private static void chestSorting(TUInterface face) {
        Material mat = Material.WHITE_CARPET;

        for (int i = 0; i <= 8; i++) {
            setBelt(face, i, mat);
        }
        setBelt(face, 9, mat);
        setBelt(face, 18, mat);
        setBelt(face, 17, mat);
        setBelt(face, 26, mat);

        setChest(face, 36, "This chest is your drop box, drop any items into here for sorting. ");
        setChest(face, 44, "This chest is anything that wasnt sorted out. ");
        // The storage chests in row 2 sit directly under the filtered grabbers at 10 to 16.
        for (int i = 19; i <= 25; i++) {
            setChest(face, i, "This chest stores the filtered item out here. ");
        }
        for (int i = 10; i <= 16; i++) {
            setGrabber(face, i, "This mover needs to have a filter on it for the specific item you want to store in the connected chest. It also needs a lever above it so it can grab from both sides of the belt. ", "DOWN");
        }
        // Slot 35 sits under the right-side belt at 26 and above the leftover chest at 44.
        setGrabber(face, 35, "This grabber will grab items that where not filtered out and put them into the connected chest.", "DOWN");

        // Slot 27 sits under belt 18 and above the drop box at 36, so it feeds the belt from
        // below.
        setMotor(face, 27, "This will take items from the drop chest and place them on the belt, you could set it so it only dispenses item on the right side of the belt by setting the delay to 3 on the repeater, this would avoid having to use levers on the grabbers, however your sorting speed drops in half. ", "UP");

        face.addComponent(MineUtil.createInfoComponent(40, "This system requires no power to work! This is a very good investment early game! You can easily upgrade this setup as well!"));
    }

    /**
     * Each head is built from its texture string through SkullCreator only once, and the cached
     * instance itself is returned, so callers must clone it before changing it. A null direction
     * throws, and any unmatched direction returns null.
     */
    public static ItemStack directionHead(String direction) {
        ItemStack dir = null;
        if (direction.equals("UP")) {
            if (upStack == null) {
                upStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWFkNmM4MWY4OTlhNzg1ZWNmMjZiZTFkYzQ4ZWFlMmJjZmU3NzdhODYyMzkwZjU3ODVlOTViZDgzYmQxNGQifX19");
            }
            dir = upStack;
        }
        if (direction.equals("DOWN")) {
            if (downStack == null) {
                downStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODgyZmFmOWE1ODRjNGQ2NzZkNzMwYjIzZjg5NDJiYjk5N2ZhM2RhZDQ2ZDRmNjVlMjg4YzM5ZWI0NzFjZTcifX19");
            }
            dir = downStack;
        }
        if (direction.equals("LEFT")) {
            if (leftStack == null) {
                leftStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2RjOWU0ZGNmYTQyMjFhMWZhZGMxYjViMmIxMWQ4YmVlYjU3ODc5YWYxYzQyMzYyMTQyYmFlMWVkZDUifX19");
            }
            dir = leftStack;
        }
        if (direction.equals("RIGHT")) {
            if (rightStack == null) {
                rightStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTU2YTM2MTg0NTllNDNiMjg3YjIyYjdlMjM1ZWM2OTk1OTQ1NDZjNmZjZDZkYzg0YmZjYTRjZjMwYWI5MzExIn19fQ==");
            }
            dir = rightStack;
        }
        return dir;
    }

    /**
     * This follows the same build-once and shared-instance pattern for LENGTH, WIDTH and HEIGHT,
     * and returns null for any other value.
     */
    public static ItemStack measurementHead(String measurement) {
        ItemStack dir = null;
        if (measurement.equals("LENGTH")) {
            if (lengthStack == null) {
                lengthStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDRhZmZhNDU1YjdmNTgyMTdkZThhY2JiZDkyMDFjOWVhODdjMTM0YWEzNTYyNTQ5NGY1ZDNmNjVjZTk0NiJ9fX0=");
            }
            dir = lengthStack;
        }
        if (measurement.equals("WIDTH")) {
            if (widthStack == null) {
                widthStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODBjOTQ4M2Y1MWQxMjY3NDMyZTBmMmYzYmFhOGNkOTNlNjViNWVhYzc0ODJiMjdkYmNjZWJhZmI3MjE3NDhiIn19fQ==");
            }
            dir = widthStack;
        }
        if (measurement.equals("HEIGHT")) {
            if (heightStack == null) {
                heightStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2JhOWMzM2E5NWZhMWU1MTlmODVhNDFjYTU2Nzk5Mzg0ZGI0MWZlN2UxZDdhNzkxNzUxZWNlOWJiYWU1ZDI3ZiJ9fX0=");
            }
            dir = heightStack;
        }
        return dir;
    }
}

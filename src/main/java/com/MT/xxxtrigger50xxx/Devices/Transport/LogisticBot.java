/*
 * Flies one logistic robot from its home roboport to a provider chest, picks up a requested stack,
 * carries it to a requester chest and flies back to dock. Control runs as a self-rescheduling
 * loop: tick schedules compute, and each compute pass either hands off to moveTowards, whose timer
 * calls tick again when its batch of steps ends, or schedules the next tick itself. Every route
 * goes through moveToAt, which sets up an ascend, cruise and descend sequence that compute turns
 * into checkpoints one at a time. A separate timer drains power while a route is active, and once
 * power runs out moveTowards slows the bot.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class LogisticBot
{
    /**
     * Registry that every constructor call appends to.
     */
    public static ArrayList<LogisticBot> bots = new ArrayList<LogisticBot>();

    private Roboport homePort;
    private RequesterChest rc;
    private ProviderChest pc;
    private ItemStack carriedStack;
    private ItemStack targetStack;
    /**
     * Slot in the provider's inventory to take from; -1 until giveLogisticMoveOrder sets it.
     */
    private int pcSlot = -1;
    private Location botLocation;
    private boolean removed = false;
    /**
     * Once set, compute stops serving the order and heads home; it is set after a full delivery or
     * a failed pickup.
     */
    private boolean returnToPort = false;
    private String action;
    /**
     * Energy counter drained by the constructor's timer; once it reaches zero, moveTowards caps
     * the speed at 2.
     */
    private int power = 100;
    /**
     * Lets the first run of the timer that finds the bot watched and covered pass without draining
     * power.
     */
    private boolean freePhase = true;
    private int moveSpeed = 1;

    public ArmorStand visualEntity;

    public LogisticBot(Roboport homePort)
    {
        this.homePort = homePort;
        // Starts centered on the port block, so the bot sits over the middle of the block rather
        // than its corner.
        setBotLocation(homePort.getLocation().add(0.5, 0, 0.5));
        bots.add(this);

        if(MinetorioListener.isPlayerNearbyOPT(botLocation, 16))
        {
            botLocation.getWorld().playSound(botLocation, Sound.BLOCK_BEEHIVE_EXIT, 0.25f, 0.66f);
        }

        // A placer with the speed tech raises moveSpeed to 2, which doubles the speed in moveTowards.
        if(homePort.getPlacerUUIDString() != null)
        {
            PlayerData pd = PlayerData.getPlayerData(homePort.getPlacerUUIDString());
            if(pd != null && pd.hasTech("Logistic Robot Speed"))
            {
                setMoveSpeed(getMoveSpeed() + 1);
            }
        }

        // Runs every 10 ticks for the bot's whole life and cancels itself once the bot is removed.
        // It skips runs while no route is active, so power drains only in flight. Each run takes 1
        // power, or 100 when a player is within distantDistance and the block above is solid,
        // after one free run. Starting from 100, open flight lasts 100 runs, which is 1000 ticks,
        // before the speed drops.
        new BukkitRunnable()
        {

            @Override
            public void run()
            {
                if(isRemoved())
                {
                    cancel();
                    return;
                }

                if(travelState == null)
                {
		    return;
		}

                if(TUMaths.isPlayerNearby(botLocation, MineMain.distantDistance) && botLocation.getBlock().getRelative(BlockFace.UP).getType().isSolid())
                {
                    if(freePhase)
                    {
                        freePhase = false;
                        return;
                    }
                    else
                    {
                        // At or below zero power, moveTowards drops the speed to 2.
                        power -= 100;
                    }
                }
                else
                {
                    power--;
                }
            }
        }.runTaskTimer(MineMain.getPlugin(), 0L, 10L);

        // Starts the compute loop; with no order yet, compute only refreshes the visual and
        // reschedules every 20 ticks.
        tick(0L);
    }

    /**
     * Schedules one compute pass after inTicks. A removed bot instead deletes its armor stand and
     * docks at its port, and nothing is rescheduled, which ends the loop.
     */
    private void tick(long inTicks)
    {
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
        {
            public void run()
            {
                if(isRemoved())
                {
                    if(visualEntity != null)
                    {
                        visualEntity.remove();
                    }
                    homePort.dockDrone();
                    return;
                }
                compute();
            }
        }, inTicks);
    }

    /**
     * Records the pickup and drop-off and routes to the provider first; the loop already running
     * picks up the order on its next compute pass, so nothing is scheduled here.
     */
    public void giveLogisticMoveOrder(RequesterChest rc, ProviderChest pc, int outputSlot, ItemStack target)
    {
        this.rc = rc;
        this.pc = pc;
        this.pcSlot = outputSlot;
        this.targetStack = target;
        action = "Logi Move";
        moveToAt(pc.getLocation());
    }

    /**
     * Advances the bot's state machine by one pass. Every path ends by scheduling exactly one
     * follow-up: either a tick or a moveTowards batch that ticks when it finishes, so each bot
     * keeps a single loop.
     */
    public void compute()
    {
        // The armor stand exists only while a player is within distantDistance; otherwise the
        // position lives in botLocation alone.
        if(TUMaths.isPlayerNearby(botLocation, MineMain.distantDistance))
        {
            if(visualEntity == null)
            {
                visualEntity = (ArmorStand) botLocation.getWorld().spawnEntity(botLocation, EntityType.ARMOR_STAND);
                visualEntity.getEquipment().setHelmet(MineItems.getIndustrialItem("Logistic Robot"));
                visualEntity.setGravity(false);
                visualEntity.setCollidable(false);
                visualEntity.setInvulnerable(true);
                visualEntity.setInvisible(true);
                MineUtil.setDisposableEntity(visualEntity);
            }
        }
        else
        {
            // The reference is cleared after removal, so the stand is spawned again when a player
            // comes back.
            if(visualEntity != null)
            {
                visualEntity.remove();
                visualEntity = null;
            }
        }

        if(action != null)
        {
            if(travelState != null)
            {
                // Each state becomes one checkpoint when none is pending. Example: a port at
                // (0,64,0) puts the bot at (0.5,64,0.5). For a chest at (10,64,10) with cruise
                // level 69, the bot flies to (0.5,69,0.5), then to (10.5,69,10.5), then down to
                // (10.5,64,10.5).
                if(travelState.equals(TravelState.ASCEND) && travelCheckpoint == null)
                {
                    Location loc = getBotLocation().clone();
                    loc.setY(travelYLevel);
                    travelCheckpoint = loc;
                    nextState = TravelState.TRAVEL;
                }

                if(travelState.equals(TravelState.TRAVEL) && travelCheckpoint == null)
                {
                    travelCheckpoint = travelTarget.clone();

                    //limit travel checkpoint to travel level after calculation
                    travelCheckpoint.setY(travelYLevel);

                    nextState = TravelState.DESCEND;
                }

                if(travelState.equals(TravelState.DESCEND) && travelCheckpoint == null)
                {
                    travelCheckpoint = travelTarget.clone();
                    nextState = TravelState.COMPLETE;
                }

                // COMPLETE clears the route so the code below can act at the destination in this
                // same pass.
                if(travelState.equals(TravelState.COMPLETE))
                {
                    travelState = null;
                    travelTarget = null;
                    travelCheckpoint = null;
                }
            }

            if(travelCheckpoint != null)
            {
                moveTowards(travelCheckpoint);

                // This is checked before the new batch has moved, so arrival within 1 block is
                // seen on the compute pass after a batch; the state then advances to the one
                // queued with the checkpoint.
                if(TUMaths.isLocationNearby(travelCheckpoint, botLocation, 1.0))
                {
                    travelCheckpoint = null;
                    travelState = nextState;
                    nextState = null;
                }
                // No tick here, because the timer in moveTowards calls tick when its batch
                // finishes.
                return;
            }

            if(returnToPort)
            {
                //return to port
                if(TUMaths.getManhattanDistance(homePort.getLocation(), getBotLocation()) <= 2)
                {
                    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
                    {
                        public void run()
                        {
                            removed = true;

                            if(MinetorioListener.isPlayerNearbyOPT(botLocation, 16))
                            {
                                botLocation.getWorld().playSound(botLocation, Sound.BLOCK_BEEHIVE_ENTER, 0.25f, 0.75f);
                            }

                            tick(0L);
                        }
                    }, 20L);
                    return;
                }

                // Not home yet: queue a route to the port and run compute again at once to start
                // its first checkpoint.
                moveToAt(homePort.getLocation());
                tick(0L);
                return;
            }

            if(action.equals("Logi Move"))
            {
                // An empty bot heads for the provider and loads once within Manhattan distance 1;
                // a loaded bot does the same at the requester. Both checks repeat every 5 ticks,
                // so an unfinished drop-off is retried until the rest fits.
                if(carriedStack == null)
                {
                    if(TUMaths.getManhattanDistance(botLocation, pc.getLocation()) <= 1)
                    {
                        loadRequested();
                    }
                    else
                    {
                        moveToAt(pc.getLocation());
                    }

                }
                else
                {
                    if(TUMaths.getManhattanDistance(botLocation, rc.getLocation()) <= 1)
                    {
                        dropOffRequested();

                        if(MinetorioListener.isPlayerNearbyOPT(botLocation, 16))
                        {
                            botLocation.getWorld().playSound(botLocation, Sound.BLOCK_CHISELED_BOOKSHELF_PICKUP, 0.25f, 0.66f);
                        }
                    }
                    else
                    {
                        moveToAt(rc.getLocation());
                    }
                }

                tick(5L);
                return;
            }
        }

        // Reached with no order or an action other than a logistic move; polls again every 20
        // ticks.
        tick(20L);
    }

    enum TravelState
    {
        ASCEND, 
        DESCEND, 
        TRAVEL, 
        COMPLETE;
    }

    private TravelState travelState = null;
    private Location travelTarget;
    private Location travelCheckpoint;
    private TravelState nextState = null;
    private double travelYLevel = -1;

    /**
     * Begins a three-leg route with the target centered on its block and the cruise height 5 above
     * it; for example, a chest at y=64 gives a cruise level of 69. It only sets state, and compute
     * builds the checkpoints.
     */
    private void moveToAt(Location target)
    {
        travelState = TravelState.ASCEND;
        travelTarget = target.clone();
        travelTarget.add(0.5, 0, 0.5);
	travelYLevel = target.getY();

        travelYLevel += 5;
    }

    /**
     * Moves one batch of steps toward the target and then ticks once. Near players, steps are
     * finer and faster: far range gives 5 steps of 0.2 every 4 ticks, close range 10 steps of 0.1
     * every 2 ticks, so each batch covers the same 8 blocks per move speed at full power.
     */
    private void moveTowards(Location target)
    {
        Vector distanceVector = target.toVector().subtract(botLocation.toVector());

        double speed = 8.0D * moveSpeed;

        if(power <= 0)
        {
            // Low power also overrides the speed tech: the bot moves 2 blocks per batch whatever
            // moveSpeed is.
            speed = 2.0D;
        }

        Vector direction = distanceVector.clone().normalize().multiply(speed);

        // With no player within distantDistance, the bot makes one jump of the full 8 blocks per
        // move speed every 20 ticks, since spacing 1 leaves the vector unscaled.
        int stepCount = 1;
        double spacing = 1.0D;
        long intervel = 20L;

        if(TUMaths.isPlayerNearby(getBotLocation(), MineMain.distantDistance))
        {
            stepCount = 5;
            spacing = 0.2D;
            intervel = 4L;

            if(TUMaths.isPlayerNearby(getBotLocation(), MineMain.farDistance))
            {
                stepCount = 10;
                spacing = 0.1D;
                intervel = 2L;
            }
        }

        Vector scaledDirection = direction.multiply(spacing);
        int fStepCount = stepCount;

        // Each run moves one step. The timer stops after stepCount steps, or when less than 0.1 of
        // the starting distance remains, then hands control back through tick.
        new BukkitRunnable()
        {

            double travelDistance = distanceVector.length();
            int runCount = fStepCount;
            Vector adjustedDirection = scaledDirection;

            @Override
            public void run()
            {
                if(runCount > 0 && travelDistance > 0.1D)
                {
                    // Snaps onto the target when a step would overshoot it, comparing the step
                    // length with the Manhattan distance left; for example, a 1.6 step with 1.2
                    // left lands exactly on the target.
                    if(adjustedDirection.length() > TUMaths.getManhattanDistance(botLocation, target))
                    {
                        botLocation = target;
                    }
                    else
                    {
                        botLocation = botLocation.add(adjustedDirection);
                    }

                    travelDistance -= adjustedDirection.length();

                    if(visualEntity != null)
                    {
                        // Turns the stand to face along the travel direction before teleporting
                        // it.
                        botLocation.setDirection(adjustedDirection);

                        visualEntity.teleport(botLocation);
                    }
                    runCount--;
                    return;
                }
                cancel();
                tick(0L);
            }
        }.runTaskTimer(MineMain.getPlugin(), 0L, intervel);
    }

    /**
     * Takes the whole provider slot when it still equals targetStack, amount included, by copying
     * it into carriedStack and emptying the slot. If the provider is gone or the slot has changed,
     * the requester drops this bot's incoming entry without counting a delivery, so the amount is
     * requested again, and the bot flies home empty.
     */
    public void loadRequested()
    {
        // Already loaded, so repeat calls do nothing.
        if(carriedStack != null)
        {
            return;
        }

        if(pc == null || pc.isRemoved())
        {
            //the provider is gone, return no items
            rc.removeIncomingItem(this, false);
            returnToPort = true;
            return;
        }

        ItemStack stackInSlot = pc.getInventory().getItem(pcSlot);
        if(TUItems.isValid(stackInSlot) && stackInSlot.equals(targetStack))
        {
            //we found a match
            carriedStack = stackInSlot.clone();
            //remove 100% for now
            stackInSlot.setAmount(0);
        }
        else
        {
            //the item didnt match, maybe this request was picked up by something else or something got removed, return no items
            rc.removeIncomingItem(this, false);
            returnToPort = true;
        }
    }

    /**
     * Merges carriedStack into the requester's output slots in order: similar stacks are topped up
     * to their max size and an empty slot takes the rest. Example: carrying 40 with a similar
     * stack of 50 (max 64) fills that stack to 64 and leaves 26 for the next slot. Only a complete
     * drop-off reports the delivery and sends the bot home.
     */
    public void dropOffRequested()
    {
        if(carriedStack == null)
        {
            return;
        }

        boolean delivered = false;

        //go through all slots, add to stacks that are similar, when full go to next with remaining
        for(int outSlot : rc.getOutSlots())
        {
            ItemStack outItem = rc.getInventory().getItem(outSlot);

            if(outItem != null)
            {
                // Slots holding other items are skipped.
                if(!outItem.isSimilar(carriedStack))
                {
                    continue;
                }

                int space = outItem.getMaxStackSize() - outItem.getAmount();

                if(carriedStack.getAmount() <= space)
                {
                    outItem.setAmount(outItem.getAmount() + carriedStack.getAmount());
                    carriedStack.setAmount(0);
                }
                else
                {
                    outItem.setAmount(outItem.getAmount() + space);
                    carriedStack.setAmount(carriedStack.getAmount() - space);
                }
            }
            else
            {
                rc.getInventory().setItem(outSlot, carriedStack);
                carriedStack.setAmount(0);
            }

            if(carriedStack.getAmount() <= 0)
            {
                delivered = true;
                break;
            }
        }

        //not everything fit, keep carrying the rest
        if(!delivered)
        {
            return;
        }

        // The delivered flag makes the requester take the amount off its open request before
        // dropping this bot's entry.
        rc.removeIncomingItem(this, true);
        returnToPort = true;
    }

    public Roboport getHomePort()
    {
        return homePort;
    }

    public RequesterChest getRc()
    {
        return rc;
    }

    public void setRc(RequesterChest rc)
    {
        this.rc = rc;
    }

    public ProviderChest getPc()
    {
        return pc;
    }

    public ItemStack getCarriedStack()
    {
        return carriedStack;
    }

    public void setCarriedStack(ItemStack carriedStack)
    {
        this.carriedStack = carriedStack;
    }

    public int getPcSlot()
    {
        return pcSlot;
    }

    public ItemStack getTargetStack()
    {
        return targetStack;
    }

    public Location getBotLocation()
    {
        return botLocation;
    }

    public void setBotLocation(Location botLocation)
    {
        this.botLocation = botLocation;
    }

    public boolean isRemoved()
    {
        return removed;
    }

    public void setRemoved(boolean removed)
    {
        this.removed = removed;
    }

    public int getMoveSpeed()
    {
        return moveSpeed;
    }

    public void setMoveSpeed(int moveSpeed)
    {
        this.moveSpeed = moveSpeed;
    }
}

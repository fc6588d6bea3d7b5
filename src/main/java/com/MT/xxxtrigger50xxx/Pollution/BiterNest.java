/*
 * Turns a spawner block into a biter nest that keeps a roster of biter types with target counts
 * (nestBiters) and tracks the live entities spawned for it (spawnedBiters). On each action it
 * spawns missing biters around itself while a player is within twice distantDistance, and removes
 * far-off ones when none is. It also drains pollution from its super chunk into two pools: one
 * buys new roster biters through getSpawnedType, the other pays for new nests in its own super
 * chunk or a neighbouring one. Every 60 actions, or every 15 while rendered, the roster gains a
 * biter or, once above defenderBiters, sends one biter type off to BiterAttack.joinAttack.
 */
package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class BiterNest extends Device {
	private static final long serialVersionUID = -5552409797254451315L;
	public static ArrayList<BiterNest> allNests = new ArrayList<>();
	private int storedPollution = 0;
	private int expansionPollution = 0;
	/**
	 * When spawnBlock is true a SPAWNER block is placed. The roster starts with rollRange(3, 6)
	 * Small Biters. If the super chunk's evolution is at least 15 and a 0–99 roll is at most 25,
	 * the nest becomes a Spitter nest and the Small Biters are replaced by rollRange(2, 5) Small
	 * Spitters.
	 */
	public BiterNest(Location loc,boolean spawnBlock) {
		super(loc);
		setMaterial("SPAWNER");
		deviceName = "Biter Nest";

		setActionTimer(1);
		setOpenable(false);
		setStoreForm(false);
		setPollutionGen(100);
		PollutionListener.spawnNest(this, getLocation());

		if(spawnBlock) {
			getLocation().getBlock().setType(Material.SPAWNER);
		}
		
		SuperChunk sc = SuperChunk.getSuperChunk(getLocation());
		nestBiters.put("Small Biter",TUMaths.rollRange(3, 6));

		if(sc.getEvolutionPercent() >= 15 && TUMaths.rollRange(0, 99) <= 25) {
			this.nestType = "Spitter";
			nestBiters.put("Small Spitter",TUMaths.rollRange(2, 5));
			nestBiters.remove("Small Biter");
		}
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- This creates and spawns biters!");
		return lore;
	}

	@Override
	public void updateUI() {}

	/**
	 * Nest blocks are stored as TUMaths location strings; getNestBlocks turns them back into
	 * blocks, and onDeviceRemove picks the old removal path when this list is empty.
	 */
	private ArrayList<String> nestLocs = new ArrayList<>();
	/**
	 * Transient, so it is looked up again from the nest location when it is null.
	 */
	private transient SuperChunk sc;
	public void addNestBlock(Block loc) {
		nestLocs.add(TUMaths.locationString(loc));
	}
	public ArrayList<Block> getNestBlocks() {
		ArrayList<Block> blocks = new ArrayList<>();
		for(String strLoc : nestLocs) {blocks.add(TUMaths.getStringLocation(strLoc).getBlock());}
		return blocks;
	}

	private int spawnCoolDown = 0;
	/**
	 * Transient and set to null when the object is deserialized; action() then rebuilds it empty
	 * and registers the nest in allNests, while bitersTargetPlayers, releaseBiters and
	 * derenderBiters only rebuild it.
	 */
	private transient HashSet<LivingEntity> spawnedBiters = new HashSet<>();
	private boolean localExpansionLocked = false;
	private boolean nearbyExpansionLocked = false;
	@Override
	public void action() {
		// A constructed nest already has a set here, so this branch only runs for a nest restored
		// with a null set.
		if(spawnedBiters == null) {
			spawnedBiters = new HashSet<>();
			allNests.add(this);
		}
		if(TUMaths.isPlayerNearby(getLocation(), MineMain.farDistance)) {
			spawnRandomParticles(getLocation(), 7, 50);
		}
		boolean bitersRendered = TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance*2);
		if(bitersRendered) {
			World world = getLocation().getWorld();
			for(String biterType : new ArrayList<String>(nestBiters.keySet())) {
				// Roster count minus live tracked entities of that type; e.g. a roster of 5 with 3
				// alive spawns 2.
				int needSpawning = nestBiters.get(biterType)-getSpawnedCount(biterType);
				if(needSpawning>0) {
					for(int i=0;i<needSpawning;i++) {
						// A random spot within 7 blocks, moved to the highest block there, raised
						// by 2 and centred.
						Location spawnLoc = world.getHighestBlockAt(TUMaths.getRandomLocationAroundLocation(getLocation(), 7)).getLocation().add(0,2,0);
						spawnLoc = TUMaths.centerLocation(spawnLoc, 0);
						LivingEntity lent = PollutionListener.spawnBiter(spawnLoc, biterType);
						spawnedBiters.add(lent);
						// Links the entity back to this nest; releaseBiters removes this link.
						lent.setMetadata("BITER-NEST", new FixedMetadataValue(MineMain.getPlugin(), this));
					}
				}
			}
			bitersTargetPlayers();
			for(Player player : getLocation().getWorld().getPlayers()) {
				if(TUMaths.getManhattanDistance(player.getLocation(), getLocation())<=16) {
					PollutionListener.applyNestDebuff(player);
				}
			}
		}else{
			// Unforced: only biters with no player within 48 blocks are removed.
			derenderBiters(false);
		}

		
		//Absorb pollution from chunk and expand nests

		if(sc == null) {sc = SuperChunk.getSuperChunk(getLocation());}
		// Takes 2% of the chunk pollution, truncated; e.g. 149 gives 2, and anything under 50
		// gives 0.
		int pollToAdd = (int) (sc.getPollution()*0.02);
		if(pollToAdd>0) {
			sc.setPollution(sc.getPollution() - pollToAdd);
			storedPollution+=pollToAdd;
		}
		// Once a neighbour search finds no spot, this flag stays true and the whole expansion step
		// is skipped on later actions.
		if(!nearbyExpansionLocked) {
			int expansionPrice = MineMain.nestExpansionPrice;
			// A price of -1 turns nest expansion off.
			if(expansionPrice != -1) {
				if(expansionPollution<expansionPrice) {
					// A second 2% is taken from what is left; e.g. 1000 loses 20 above, then 19
					// here.
					pollToAdd = (int) (sc.getPollution()*0.02);
					if(pollToAdd>0) {
						sc.setPollution(sc.getPollution() - pollToAdd);
						expansionPollution+=pollToAdd;
					}
				}else{
					if(!localExpansionLocked) {
						// The returned location is only tested for null; attemptNestSpawn does the
						// spawning, then the price is spent.
						Location possible = sc.getPossibleNestLocation(true);
						if(possible != null) {
							sc.attemptNestSpawn(true, true);
							expansionPollution -= expansionPrice;
						}else {
							localExpansionLocked = true;
						}
					}
					if(localExpansionLocked) {
						nearbyExpansionLocked = true;
						// Only neighbours with no pollution source are tried; the first that has a
						// nest spot spends the price and clears the lock.
						for(SuperChunk nearbySC : sc.getNeibors(false)) {
							if(!nearbySC.hasPollutionSource()) {
								Location possible = nearbySC.getPossibleNestLocation(true);
								if(possible != null) {
									nearbySC.attemptNestSpawn(true, true);
									expansionPollution -= expansionPrice;
									nearbyExpansionLocked = false;
									break;
								}
							}
						}
					}
				}
			}
		}
		
		
		//Spawn Biters


		spawnCoolDown++;
		// Counts actions; e.g. with a player near, the roster step runs on every 15th action,
		// otherwise every 60th.
		if(spawnCoolDown>=60 || (bitersRendered && spawnCoolDown>=15)) {
			spawnCoolDown = 0;
		}else{
			return;
		}

		int nestAmount = 0;
		for(String type : new ArrayList<String>(nestBiters.keySet())) {nestAmount+=nestBiters.get(type);}

		// At or below defenderBiters the nest grows; above it, it sends biters away.
		if(nestAmount<=MineMain.defenderBiters) {
			// Buys the best affordable type; when nothing is affordable and the roster holds under
			// 3, one small biter of the nest's kind is added for free.
			String spawnedType = getSpawnedType();
			if(spawnedType != null) {
				if(!nestBiters.containsKey(spawnedType)) {nestBiters.put(spawnedType, 0);}
				nestBiters.put(spawnedType, nestBiters.get(spawnedType)+1);
			}else if(nestAmount<3) {
				if(nestType.equals("Spitter")) {
					spawnedType = "Small Spitter";
				}else {
					spawnedType = "Small Biter";
				}
				if(!nestBiters.containsKey(spawnedType)) {nestBiters.put(spawnedType, 0);}
				nestBiters.put(spawnedType, nestBiters.get(spawnedType)+1);
			}
		}else{
			// Shuffling picks a random type; one is taken off the roster and the key is dropped at
			// zero.
			ArrayList<String> types = new ArrayList<>(nestBiters.keySet());
			Collections.shuffle(types);
			String sent = types.get(0);
			nestBiters.put(sent, nestBiters.get(sent)-1);
			if(nestBiters.get(sent) <= 0) {nestBiters.remove(sent);}
			BiterAttack.joinAttack(getLocation(), sent);
		}

	}

	/**
	 * Target counts per type; the live entities are tracked apart in spawnedBiters.
	 */
	private HashMap<String,Integer> nestBiters = new HashMap<>();
	private String nestType = "Biter";

	/**
	 * Only entities tracked by this nest count; the type is read from their MT-Biter metadata.
	 */
	public void killSpawnedBiter(LivingEntity lent) {
		if(spawnedBiters.contains(lent)) {
			spawnedBiters.remove(lent);
			// A type sent off to attack may already be gone from nestBiters; then there is nothing to count down.
			String type = lent.getMetadata("MT-Biter").get(0).asString();
			if(nestBiters.containsKey(type)) {nestBiters.put(type, nestBiters.get(type)-1);}
		}
	}
	/**
	 * Iterates over a copy and matches by substring of the MT-Biter metadata; entities without it
	 * are skipped.
	 */
	private int getSpawnedCount(String type) {
		int amount = 0;
		for(LivingEntity lent : new HashSet<>(spawnedBiters)) {
			if(lent.hasMetadata("MT-Biter") && lent.getMetadata("MT-Biter").get(0).asString().contains(type)) {
				amount++;
			}
		}
		return amount;
	}

	@Override
	public void cleanup() {
		// Forced, so every tracked biter is removed whatever players are near.
		derenderBiters(true);
	}
	
	@Override
	public void onDeviceRemove() {
		// Biters are detached and damaged first, then the nest is unregistered and its spot freed
		// in the super chunk.
		releaseBiters();
		if(nestLocs == null || nestLocs.size()<=0) {
			PollutionListener.removeNestOld(getLocation());
		}else {
			PollutionListener.removeNest(this, getLocation());
		}
		SuperChunk sc = SuperChunk.getSuperChunk(getLocation());
		sc.removeNestLocation(getLocation());
	}

	/**
	 * Each tracked Monster with a player within 48 blocks and no target takes the first survival
	 * player in a 30-block box.
	 */
	private void bitersTargetPlayers() {
		if(spawnedBiters == null) {spawnedBiters = new HashSet<>();}
		for(LivingEntity lent : new HashSet<>(spawnedBiters)) {
			if(TUMaths.isPlayerNearby(lent.getLocation(), 48)) {
				if(lent instanceof Monster) {
					Monster monster = (Monster) lent;
					if(monster.getTarget() == null) {
						for(Entity entity : lent.getNearbyEntities(30, 30, 30)) {
							if(entity instanceof Player) {
								Player player = (Player) entity;
								if(player.getGameMode().equals(GameMode.SURVIVAL)) {
									monster.setTarget(player);
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	private void releaseBiters() {
		if(spawnedBiters == null) {spawnedBiters = new HashSet<>();}
		Plugin plugin = MineMain.getPlugin();
		for(LivingEntity lent : new HashSet<>(spawnedBiters)) {
			lent.removeMetadata("BITER-NEST", plugin);
			spawnedBiters.remove(lent);
			// Damage equal to half the current health, so a biter at 20 health drops to 10.
			lent.damage(lent.getHealth()/2);
		}
	}
	private void derenderBiters(boolean forced) {
		if(spawnedBiters == null) {spawnedBiters = new HashSet<>();}
		for(LivingEntity lent : new HashSet<>(spawnedBiters)) {
			if(TUMaths.isPlayerNearby(lent.getLocation(), 48) && !forced) {continue;}
			lent.remove();
			spawnedBiters.remove(lent);
		}
	}

	
	/**
	 * Each particle is its own delayed task with a random offset of up to radius on each axis,
	 * raised by 2. The delay rises by one tick every fifth particle: with 50, four go at delay 0,
	 * five at each delay from 1 to 9 and one at delay 10.
	 */
	private static void spawnRandomParticles(Location center, int radius, int amount) {
        final World world = center.getWorld();
        if (world == null) {return;}

        int count = 0;
        long delay = 0;
		Random random = new Random();
        for (int i = 0; i < amount; i++) {
            count++;
            if (count >= 5) {
                count = 0;
                delay++;
            }

            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
                @Override
                public void run() {
                    double offsetX = (random.nextDouble() * 2 - 1) * radius;
                    double offsetY = (random.nextDouble() * 2 - 1) * radius;
                    double offsetZ = (random.nextDouble() * 2 - 1) * radius;

                    final Location particleLocation = center.clone().add(offsetX, offsetY+2, offsetZ);

                    world.spawnParticle(MineMain.version.getSmokeParticle(), particleLocation, 1, 0, 0, 0, 0.00001);
                }
            }, 0 + delay);
        }
    }
	
	
	
	/**
	 * Tiers are tested in rising order and a later match overwrites an earlier one, so the highest
	 * affordable tier with enough evolution wins and only its price is spent. E.g. with
	 * biterPriceMP 1, 500 stored and evolution 12: Small (180), then Medium (360); Big fails,
	 * leaving 140. With no match the price stays 0 and null is returned.
	 */
	private String getSpawnedType() {
		String type = null;
		int poll = storedPollution;
		int price = 0;
		SuperChunk sc = SuperChunk.getSuperChunk(getLocation());
		if(nestType.equals("Spitter")) {
			if(poll>=280.0*MineMain.biterPriceMP && sc.getEvolutionPercent()>=15) {type = "Small Spitter";price = (int)(280*MineMain.biterPriceMP);}
			if(poll>=460.0*MineMain.biterPriceMP && sc.getEvolutionPercent()>=20) {type = "Medium Spitter";price = (int)(460*MineMain.biterPriceMP);}
			if(poll>=820.0*MineMain.biterPriceMP && sc.getEvolutionPercent()>=40) {type = "Big Spitter";price = (int)(820*MineMain.biterPriceMP);}
			if(poll>=1540.0*MineMain.biterPriceMP && sc.getEvolutionPercent()>=70) {type = "Behemoth Spitter";price = (int)(1540*MineMain.biterPriceMP);}
		}else{
			if(poll>=180.0*MineMain.biterPriceMP) {type = "Small Biter";price = (int)(180*MineMain.biterPriceMP);}
			if(poll>=360.0*MineMain.biterPriceMP && sc.getEvolutionPercent()>=10) {type = "Medium Biter";price = (int)(360*MineMain.biterPriceMP);}
			if(poll>=720.0*MineMain.biterPriceMP && sc.getEvolutionPercent()>=30) {type = "Big Biter";price = (int)(720*MineMain.biterPriceMP);}
			if(poll>=1440.0*MineMain.biterPriceMP && sc.getEvolutionPercent()>=60) {type = "Behemoth Biter";price = (int)(1440*MineMain.biterPriceMP);}
		}
		storedPollution -= price;
		return type;
	}

	
	/**
	 * At 100 or more the nest block is set to AIR.
	 */
	private int damage = 0;
	public int getDamage() {return damage;}
	public void setDamage(int damage) {
		this.damage = damage;
		if(getDamage()>=100) {
			getLocationREADONLY().getBlock().setType(Material.AIR);
		}
	}
}

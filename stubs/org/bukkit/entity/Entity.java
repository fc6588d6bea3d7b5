// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
	Location getLocation();
	Location getLocation(Location loc);
	World getWorld();
	boolean teleport(Location location);
	boolean teleport(Entity destination);
	void setRotation(float yaw, float pitch);
	void setVelocity(Vector velocity);
	Vector getVelocity();
	List<Entity> getNearbyEntities(double x, double y, double z);
	int getEntityId();
	UUID getUniqueId();
	EntityType getType();
	void remove();
	boolean isDead();
	boolean isValid();
	boolean isOnGround();
	int getFireTicks();
	void setFireTicks(int ticks);
	void setGravity(boolean gravity);
	boolean hasGravity();
	void setInvulnerable(boolean flag);
	boolean isInvulnerable();
	void setPersistent(boolean persistent);
	boolean isPersistent();
	void setSilent(boolean flag);
	boolean isSilent();
	void setGlowing(boolean flag);
	boolean isGlowing();
	String getCustomName();
	void setCustomName(String name);
	void setCustomNameVisible(boolean flag);
	boolean isCustomNameVisible();
	double getHeight();
	double getWidth();
	BlockFace getFacing();
	Set<String> getScoreboardTags();
	boolean addScoreboardTag(String tag);
	boolean removeScoreboardTag(String tag);
	List<Entity> getPassengers();
	boolean addPassenger(Entity passenger);
	boolean removePassenger(Entity passenger);
}

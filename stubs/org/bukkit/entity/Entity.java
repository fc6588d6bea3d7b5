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
	World getWorld();
	boolean teleport(Location location);
	void setRotation(float yaw, float pitch);
	void setVelocity(Vector velocity);
	Vector getVelocity();
	List<Entity> getNearbyEntities(double x, double y, double z);
	UUID getUniqueId();
	EntityType getType();
	void remove();
	boolean isDead();
	boolean isValid();
	boolean isOnGround();
	void setFireTicks(int ticks);
	void setGravity(boolean gravity);
	boolean hasGravity();
	void setInvulnerable(boolean flag);
	boolean isInvulnerable();
	void setPersistent(boolean persistent);
	String getCustomName();
	void setCustomName(String name);
	double getHeight();
	double getWidth();
	BlockFace getFacing();
	Set<String> getScoreboardTags();
	boolean addScoreboardTag(String tag);
}

// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

/** Meta of a player head: the profile (and so the skin) it shows. */
public interface SkullMeta extends ItemMeta {
	void setOwnerProfile(PlayerProfile profile);

	@Override
	SkullMeta clone();
}

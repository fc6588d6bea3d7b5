/*
 * Handles ClearLagg's entity-removal event by taking every item entity with the no-pickup metadata
 * out of its list, so those items are not cleared.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import me.minebuilders.clearlag.events.EntityRemoveEvent;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ClearLaggSupport implements Listener {

	public ClearLaggSupport() {
	}

	@EventHandler
	public void onEntityRemove(EntityRemoveEvent e) {
		// Matches are gathered first and removed afterward, so the list is not changed while it is
		// being iterated.
		ArrayList<Entity> remove = new ArrayList<Entity>();
		for (Entity en : e.getEntityList()) {
			if (en.getType().equals(MineMain.version.getItemEntityType()) && en.hasMetadata(MineMain.noPickupMetaValue)) {
				remove.add(en);
			}
		}
		e.getEntityList().removeAll(remove);
	}

}

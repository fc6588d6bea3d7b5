// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit;

public abstract class WorldEditException extends Exception {

	protected WorldEditException(String message) {
		super(message);
	}

}

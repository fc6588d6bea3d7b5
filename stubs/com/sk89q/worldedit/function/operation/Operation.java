// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {

	/**
	 * Does (part of) the work and returns the operation still to run, or null when done.
	 */
	Operation resume(RunContext run) throws WorldEditException;

	void cancel();

}

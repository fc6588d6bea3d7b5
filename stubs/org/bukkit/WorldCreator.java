// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

/** The settings of a world to load or create. */
public class WorldCreator {

	private final String name;
	private World.Environment environment = World.Environment.NORMAL;
	private ChunkGenerator generator;

	public WorldCreator(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public World.Environment environment() {
		return environment;
	}

	public WorldCreator generator(ChunkGenerator generator) {
		this.generator = generator;
		return this;
	}

	public ChunkGenerator generator() {
		return generator;
	}

	/** Loads the world, creating it when it does not exist. */
	public World createWorld() {
		return Bukkit.createWorld(this);
	}
}

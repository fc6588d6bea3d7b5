// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.generator;

/**
 * A world generator. As in Bukkit, a generator that overrides nothing generates no terrain (an
 * empty world); the stand-in has no other generators.
 */
public abstract class ChunkGenerator {
}

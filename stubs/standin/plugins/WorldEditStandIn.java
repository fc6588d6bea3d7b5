// Stand-in for the WorldEdit plug-in's main class, loaded by the stand-in server on request.
package standin.plugins;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Only marks WorldEdit as loaded: the stand-in WorldEdit API (com.sk89q.worldedit) works without
 * it.
 */
public class WorldEditStandIn extends JavaPlugin {

}

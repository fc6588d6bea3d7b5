// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
	boolean isEmpty();
	void clear();
	URL getSkin();
	void setSkin(URL skinUrl);
}

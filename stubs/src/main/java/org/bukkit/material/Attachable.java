// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.material;

import org.bukkit.block.BlockFace;

public interface Attachable {
	/** The face of this block that touches the block it hangs on. */
	BlockFace getAttachedFace();
}

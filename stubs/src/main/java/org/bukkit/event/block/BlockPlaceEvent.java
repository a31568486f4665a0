// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
	private final Block blockAgainst;

	public BlockPlaceEvent(Block blockAgainst) {
		this.blockAgainst = blockAgainst;
	}

	public Block getBlockAgainst() {
		return blockAgainst;
	}
}

// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.block;

import org.bukkit.material.Attachable;

/** A copy of a sign block's lines; update writes them back to the block. */
public class Sign {
	private final Block block;
	private final String[] lines;

	Sign(Block block) {
		this.block = block;
		this.lines = block.lines.clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public Attachable getData() {
		BlockFace attachedFace = block.attachedFace;
		return () -> attachedFace;
	}

	public boolean update() {
		return update(false);
	}

	/** Writes the lines to the block, unless it is no longer a sign. */
	public boolean update(boolean force) {
		if (!block.isSign())
			return false;
		System.arraycopy(lines, 0, block.lines, 0, lines.length);
		return true;
	}
}

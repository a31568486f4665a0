// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.World;

/** A place in the world; a sign block also holds its four lines and the face of the block it hangs on. */
public class Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;
	private Material type = Material.AIR;
	String[] lines = new String[] { "", "", "", "" };
	BlockFace attachedFace;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		Arrays.fill(lines, "");
	}

	/** Makes this block a sign hanging on the block at the given face of it. */
	public void setSign(Material type, BlockFace attachedFace) {
		setType(type);
		this.attachedFace = attachedFace;
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
	}

	public boolean isSign() {
		return type == Material.SIGN || type == Material.SIGN_POST || type == Material.WALL_SIGN;
	}

	/** A copy of the sign's state, or null when this block is no sign. */
	public Sign getState() {
		return isSign() ? new Sign(this) : null;
	}

	@Override
	public String toString() {
		return x + " " + y + " " + z;
	}
}

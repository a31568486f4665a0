// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, SIGN, SIGN_POST, WALL_SIGN
}

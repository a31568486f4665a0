// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server newServer) {
		server = newServer;
	}

	/** An online player whose name starts with the given one, ignoring case. */
	public static Player getPlayer(String name) {
		Player exact = getPlayerExact(name);
		if (exact != null)
			return exact;
		for (Player player : server.getOnlinePlayers())
			if (player.getName().toLowerCase().startsWith(name.toLowerCase()))
				return player;
		return null;
	}

	public static Player getPlayerExact(String name) {
		for (Player player : server.getOnlinePlayers())
			if (player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}
}

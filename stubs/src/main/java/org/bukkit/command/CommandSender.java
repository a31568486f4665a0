// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}

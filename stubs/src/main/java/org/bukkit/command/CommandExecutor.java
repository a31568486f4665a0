// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** An online player: messages sent to them are printed on the console as "[Name] text". */
public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private final Map<String, Boolean> permissions = new HashMap<>();
	private boolean op;
	private int level;
	private float exp;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().getConsole().println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public boolean isOnline() {
		return Bukkit.getServer().getOnlinePlayers().contains(this);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Grants the permission, or takes it (false) even where it is given to everyone. */
	public void setPermission(String permission, boolean value) {
		permissions.put(permission, value);
	}

	/** An op has every permission; others have those set for them, else those that are given to everyone. */
	public boolean hasPermission(String permission) {
		return op || permissions.getOrDefault(permission,
				Bukkit.getServer().getPluginManager().getDefaultPermissions().contains(permission));
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** Progress towards the next level, from 0 to 1. */
	public float getExp() {
		return exp;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}
}

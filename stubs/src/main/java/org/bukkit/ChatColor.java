// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c'), GOLD('6');

	/** The character that starts a colour code in a chat message. */
	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/** The message without its colour codes. */
	public static String stripColor(String message) {
		return message.replaceAll(COLOR_CHAR + ".", "");
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}
}

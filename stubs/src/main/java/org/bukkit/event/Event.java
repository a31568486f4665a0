// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.event;

/** Something that happens on the server; a listener may cancel it. */
public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}

// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}

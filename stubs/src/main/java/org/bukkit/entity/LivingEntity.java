// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.entity;

import java.util.UUID;

public class LivingEntity {
	private final UUID uniqueId = UUID.randomUUID();

	public UUID getUniqueId() {
		return uniqueId;
	}
}

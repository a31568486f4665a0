// Stand-in for the Minecraft server's API (Bukkit), written for this plugin's calls; not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {
	public enum SpawnReason {
		NATURAL, SPAWNER
	}

	private final LivingEntity entity;
	private final SpawnReason spawnReason;

	public CreatureSpawnEvent(LivingEntity entity, SpawnReason spawnReason) {
		this.entity = entity;
		this.spawnReason = spawnReason;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	public SpawnReason getSpawnReason() {
		return spawnReason;
	}
}

// Stand-in for Vault's Permission service, written for this plugin's calls; not the real Vault.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/** The permission groups of players, provided by a permissions plugin through Vault. */
public abstract class Permission {
	/** The player's main group, or "" when they have none. */
	public abstract String getPrimaryGroup(Player player);

	public abstract String[] getPlayerGroups(Player player);
}

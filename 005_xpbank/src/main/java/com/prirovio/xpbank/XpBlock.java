/*
 * Stores levels in signs: a sign whose first line reads [xpbank], ignoring spaces and case, holds
 * its owner's shortened name on the second line and its balance on the third. Writing such a sign
 * stamps those lines, if the writer has xp.create. The owner left-clicks to deposit one level and
 * right-clicks to withdraw one. Breaking the sign, or the block it is attached to, pays the
 * balance to the breaker; if the breaker is neither the owner nor holds xp.breakany, the break is
 * cancelled instead. All balance state lives only in the sign text.
 */
package com.prirovio.xpbank;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.material.Attachable;

public class XpBlock implements Listener {
	public XpBank instance;
	/**
	 * The four sides and the top are the positions where a wall sign or a sign post attached to a
	 * block can stand.
	 */
	private static BlockFace[] AllFaces = new BlockFace[5];
	static {
		AllFaces[0] = BlockFace.NORTH;
		AllFaces[1] = BlockFace.EAST;
		AllFaces[2] = BlockFace.SOUTH;
		AllFaces[3] = BlockFace.WEST;
		AllFaces[4] = BlockFace.UP;
	}

	public XpBlock(XpBank instance) {
		instance.getServer().getPluginManager().registerEvents(this, instance);
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent ev) {
		Player player = ev.getPlayer();
		String ply = this.PlayerNameN(player);
		Sign sign = null;
		try {
			// A click on air gives a null block and any non-sign gives a state that cannot be
			// cast; both exceptions end the handler.
			sign = (Sign) ev.getClickedBlock().getState();
		} catch (Exception e) {
			return;
		}

		if (!sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]"))
			return;

		String owner = sign.getLine(1);

		// The name is compared in its shortened form, because that is the form written on the sign
		// at creation.
		if (!ply.equals(owner))
			return;

		boolean insufficient = false;

		int value = Integer.parseInt(sign.getLine(2));
		
		if (ev.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
			// The balance is capped at 99; for example, 98 becomes 99, but 99 would become 100 and
			// is refused.
			if (++value >= 100) {
				player.sendMessage(ChatColor.RED + "This bank is full!");
				return;
			}

			if (player.getLevel() >= 1)
				player.setLevel(ev.getPlayer().getLevel() - 1);
			else
				insufficient = true;

		} else if (ev.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			// A balance of 5 drops to 4 and gives one level; a balance of 0 would become -1, so
			// the withdrawal is refused.
			if (--value >= 0)
				player.setLevel(ev.getPlayer().getLevel() + 1);
			else
				insufficient = true;
		}

		if (insufficient) {
			player.sendMessage(ChatColor.RED + "Insufficient funds!");
		} else {
			// Other click actions leave value unchanged, so the same number is written back.
			sign.setLine(2, Integer.toString(value));
			sign.update();
			// The forced update writes the state even if the block type has changed.
			sign.update(true);
		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent ev) {
		if (ev.getBlockAgainst() == null)
			return;

		if (ev.getBlockAgainst().getType() != Material.SIGN) {
			if (ev.getBlockAgainst().getType() != Material.SIGN_POST)
				return;
		}

		Sign sign = (Sign) ev.getBlockAgainst().getState();
		// Stops blocks from being placed against a bank sign.
		if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]"))
			ev.setCancelled(true);
	}

	@EventHandler
	public void onSignChange(SignChangeEvent ev) {
		Player player = ev.getPlayer();
		String ply = this.PlayerNameN(player);

		if (player == null)
			return;

		if (ev.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
			if (player.hasPermission("xp.create")) {
				// The header is normalised and the balance starts at 0; the fourth line is left as
				// the player typed it.
				ev.setLine(0, "[XP Bank]");
				ev.setLine(1, ply);
				ev.setLine(2, "0");
				player.sendMessage(ChatColor.GOLD + "XP bank sucessfully created.");
			} else {
				// Overwriting the header means the sign no longer matches [xpbank] and acts as a
				// plain sign.
				ev.setLine(0, "---");
				ev.setLine(1, "Insufficient");
				ev.setLine(2, "Permission");
				ev.setLine(3, "---");
			}
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent ev) {

		Block block = ev.getBlock();
		Player player = ev.getPlayer();

		String ply = this.PlayerNameN(player);

		if (block.getTypeId() != Material.WALL_SIGN.getId() && block.getTypeId() != Material.SIGN_POST.getId()) {
			// Look for bank signs that hang on the four sides of the broken block or stand on it
			BlockFace[] faces = AllFaces;
			int length = faces.length;
			int i = 0;
			int levels = 0;
			while (i < length) {
				BlockFace Faces = faces[i];
				Block checkBlock = block.getRelative(Faces);
				if (checkBlock.getTypeId() == Material.WALL_SIGN.getId() || checkBlock.getTypeId() == Material.SIGN_POST.getId()) {
					Sign sign = (Sign) checkBlock.getState();

					if (!sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")
							|| !checkBlock.getRelative(((Attachable) sign.getData()).getAttachedFace()).equals(block)) {
						++i;
						continue;
					}

					String owner = sign.getLine(1);

					if (ply.equals(owner) || player.hasPermission("xp.breakany")) {
						// Balances from all matching signs are added up; for example, own signs
						// holding 3 and 5 pay 8 in one step below.
						levels += Integer.parseInt(sign.getLine(2));
						player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
					} else {
						ev.setCancelled(true);
						player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));

					}

				}
				++i;
			}

			// The levels are paid only when no one else's bank stopped the break
			if (!ev.isCancelled())
				player.setLevel(ev.getPlayer().getLevel() + levels);
			return;
		} else {
			if (block.getTypeId() == Material.WALL_SIGN.getId() || block.getTypeId() == Material.SIGN_POST.getId()) {
				Sign sign = (Sign) block.getState();

				if (!sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
					return;
				}

				String owner = sign.getLine(1);

				if (ply.equals(owner) || player.hasPermission("xp.breakany")) {
					// Breaking the sign directly pays out only that sign's balance.
					player.setLevel(ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2)));
					player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
				} else {
					ev.setCancelled(true);
					player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));

				}

			}
		}
	}

	// Player name cut to 15 characters, as written on the bank sign
	private String PlayerNameN(Player player) {
		// This same shortened name is used at creation and at every ownership check, so the two
		// always compare alike.
		String ply = player.getName();
		if (ply.length() > 15) {
			ply = player.getName().substring(0, 15);
			return ply;
		}
		return ply;
	}

}

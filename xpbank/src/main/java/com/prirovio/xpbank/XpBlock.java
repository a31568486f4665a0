package com.prirovio.xpbank;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.material.Attachable;

public class XpBlock implements Listener {

	public XpBank instance;
	/**
	 * Faces searched by getSign for a sign hanging on a broken block; DOWN is not checked.
	 */
	private static BlockFace[] AllFaces = { BlockFace.NORTH,
			BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP };
	public Logger log = Logger.getLogger("Minecraft");

	/**
	 * Shared by all players: each sign creation passes it into CheckBank and overwrites it with
	 * the result.
	 */
	boolean allowed = true; // default true
	FileConfiguration cfg;
	/**
	 * Filled only while spawnerExp is false at spawn time, and emptied as the tracked mobs die.
	 */
	List<UUID> spawnerSpawned = new ArrayList<UUID>();

	public XpBlock(XpBank instance) {
		this.instance = instance;
		// Loaded once, so later edits to XpBank.yml on disk are not seen until a new XpBlock is
		// built.
		cfg = loadConfig();
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent ev) {
		if (ev.getClickedBlock() == null)
			return;
		Block b = ev.getClickedBlock();
		// As grouped, this passes for a left click on any block, a right click on a wall sign, or
		// any action on a sign post; non-sign blocks are dropped by the cast below.
		if (ev.getAction() == Action.LEFT_CLICK_BLOCK
				|| (ev.getAction() == Action.RIGHT_CLICK_BLOCK && (b.getType() == Material.WALL_SIGN)
						|| b.getType() == Material.SIGN_POST)) {
			Player player = ev.getPlayer();
			// Runs before the block is known to be a sign, so checkPlayer may write a new player
			// entry even for ordinary clicks.
			int Maxstorage = getMaxStorage(player.getName());
			String ply = PlayerNameN(player);
			ExperienceManager em = new ExperienceManager(player);
			Sign sign;
			// A block that is not a sign gives a state that is not a Sign, and the failed cast
			// ends the handler.
			try {
				sign = (Sign) b.getState();
			} catch (Exception e) {
				return;
			}
			// Removing spaces lets the "[XP Bank]" header written by onSignChange match.
			if (sign.getLine(0).replaceAll(" ", "")
					.equalsIgnoreCase("[xpbank]")) {
				String owner = sign.getLine(1);
				// Compared against the trimmed name, the same form written as owner at creation.
				if (!ply.equals(owner)) {
					return;
				}
				boolean insufficient = false;
				int value = Integer.parseInt(sign.getLine(2));
				int Amount = 1;
				if (ev.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
					// A deposit is refused when value + 1 reaches the cap, so with a cap of 28563
					// the sign stops at 28562.
					if (value >= Maxstorage || (value + Amount) >= Maxstorage) {
						player.sendMessage(ChatColor.RED + "This bank is full!");
						return;
					}
					if (em.getCurrentExp() >= Amount) {
						value += Amount;
						em.changeExp(-Amount);
					} else {
						insufficient = true;
					}
				} else if (ev.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					// With Amount 1 both tests reduce to value <= 0, so a withdrawal is refused
					// only when the sign shows zero or less.
					if (((Amount > value) && (value - Amount < 0))) {
						insufficient = true;
					} else {
						value -= Amount;
						em.changeExp(Amount);
					}
				}
				if (insufficient != true) {
					sign.setLine(2, Integer.toString(value));
					sign.update();
					sign.update(true);
				} else {
					player.sendMessage(ChatColor.RED + "Insufficient funds!");
					if (Amount > 1) {
						player.sendMessage(ChatColor.RED
								+ "Try setting a lower amount");
					}
				}
			}
		}
	}

	public int getMaxStorage(String ply) {
		checkPlayer(ply);
		// Lookup order: player override, then the Vault group (primary, or the first listed group
		// if primary is empty), then the default.
		int MaxStorage = cfg.getInt("settings.maxstorage.default");
		if (cfg.contains("players." + ply + ".maxstorage")) {
			MaxStorage = cfg.getInt("players." + ply + ".maxstorage");
			return MaxStorage;
		} else if (this.instance.vaultEnabled) {
			Player player = Bukkit.getPlayer(ply);
			String primaryGroup = this.instance.getPermissions().getPrimaryGroup(
					player);
			if (primaryGroup.isEmpty()) {
				String[] groups = this.instance.getPermissions().getPlayerGroups(
						player);
				if (groups.length > 0) {
					primaryGroup = groups[0];
				}
			}
			if (cfg.contains("settings.maxstorage." + primaryGroup)) {
				MaxStorage = cfg.getInt("settings.maxstorage." + primaryGroup);
				return MaxStorage;
			}
		}
		return MaxStorage;
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent ev) {
		if (ev.getBlockAgainst() == null)
			return;
		// Stops blocks from being placed against a bank sign.
		if (!(ev.getBlockAgainst().getType() == Material.SIGN || ev
				.getBlockAgainst().getType() == Material.SIGN_POST))
			return;
		Sign sign = (Sign) ev.getBlockAgainst().getState();
		if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
			ev.setCancelled(true);
		}
	}

	@EventHandler
	public void onSignChange(SignChangeEvent ev) {
		Player player = ev.getPlayer();
		String ply = PlayerNameN(player);
		if (player == null)
			return;
		if (ev.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
			if (cfg.getBoolean("settings.disableBanks")) {
				ev.setCancelled(true);
				return;
			}
			// Holders of xp.create.unlimited get a bank even when CheckBank refuses, and in that
			// case their count is not raised.
			if (player.hasPermission("xp.create")) {
				allowed = CheckBank(allowed, ply);
				if ((allowed != true)
						&& !player.hasPermission("xp.create.unlimited")) {
					player.sendMessage(ChatColor.GOLD
							+ "You have reached your limit on banks.");
					ev.setLine(0, "Limit Reached");
					return; // limit reached
				}
				// Rewrites the header to a fixed form and sets the trimmed owner name and a zero
				// balance.
				ev.setLine(0, "[XP Bank]");
				ev.setLine(1, ply);
				ev.setLine(2, "0");
				player.sendMessage(ChatColor.GOLD
						+ "XP bank sucessfully created.");
			} else {
				ev.setLine(0, "---");
				ev.setLine(1, "Insufficient");
				ev.setLine(2, "Permission");
				ev.setLine(3, "---");
			}
		} else {
			return;
		}
	}

	/**
	 * Worked example with limit 2: a count of 0 becomes 1 and is allowed, 1 becomes 2 and is
	 * allowed, and 2 is refused, so a player holds at most limit banks; a limit of 0 always allows
	 * and still counts.
	 */
	private boolean CheckBank(boolean allowed, String ply) {
		checkPlayer(ply);

		if (!cfg.contains("players." + ply)) {
			cfg.set("players." + ply + ".bankAmount", 0);
			saveConfig(cfg);
			allowed = true;
			return allowed;
		} else if (cfg.contains("players." + ply)) {
			int limit = getLimit(ply);
			int amount = cfg.getInt("players." + ply + ".bankAmount");
			if (limit == 0) { // zero is unlimited
				int finalA = (amount + 1);
				cfg.set("players." + ply + ".bankAmount", finalA);
				saveConfig(cfg);
				allowed = true;
				return allowed;
			} else if (amount > limit) {
				allowed = false;
				return allowed;
			} else if (amount < limit) {
				int finalA = (amount + 1);
				cfg.set("players." + ply + ".bankAmount", finalA);
				saveConfig(cfg);
				allowed = true;
				return allowed;
			} else {
				allowed = false;
				return allowed;
			}
		}
		allowed = false;
		return allowed;
	}

	public int getLimit(String ply) {
		checkPlayer(ply);
		// Same lookup order as getMaxStorage, but over settings.limit; a result of 0 means
		// unlimited to CheckBank.
		int limit = cfg.getInt("settings.limit.default");
		if (cfg.contains("players." + ply + ".limit")) {
			limit = cfg.getInt("players." + ply + ".limit");
			return limit;
		} else if (this.instance.vaultEnabled) {
			Player player = Bukkit.getPlayer(ply);
			String primaryGroup = this.instance.getPermissions().getPrimaryGroup(
					player);
			if (primaryGroup.isEmpty()) {
				String[] groups = this.instance.getPermissions().getPlayerGroups(
						player);
				if (groups.length > 0) {
					primaryGroup = groups[0];
				}
			}
			if (cfg.contains("settings.limit." + primaryGroup)) {
				limit = cfg.getInt("settings.limit." + primaryGroup);
			}
		}
		return limit;
	}

	/**
	 * Runs at the highest priority and ignores breaks already cancelled by other handlers.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent ev) {
		if (ev.isCancelled()) {
			return;
		}
		Player player = ev.getPlayer();
		Block block = ev.getBlock();
		// Finds the sign either as the broken block itself or as a sign attached to it.
		Block b = getSign(block);
		Sign sign = null;
		if (b != null) {
			log.fine("Sign Found");
			sign = (Sign) b.getState();
		}

		log.fine("testing sign");
		if (sign == null) {
			return; // no sign found
		}
		log.fine("done testing");
		String ply = PlayerNameN(player);

		ExperienceManager em = new ExperienceManager(player);
		if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
			String owner = sign.getLine(1);
			// Breaking is allowed for the owner, for xp.breakany, or for xp.raid while enableRaid
			// is on.
			if ((!ply.equals(owner))
					&& !player.hasPermission("xp.breakany")
					&& !(player.hasPermission("xp.raid") && cfg.getBoolean("settings.enableRaid"))) {
				ev.setCancelled(true);
				player.sendMessage("You may not break an XP bank owned by "
						+ sign.getLine(1));
				return;
			} else if (cfg.getBoolean("settings.enableRaid")) {
				// Non-owners, and xp.breakany holders even on their own banks, go through the raid
				// limits; owners without it fall through to the plain break below.
				if (!ply.equals(owner) || player.hasPermission("xp.breakany")) {

					int amount = cfg.getInt("players." + owner + ".bankAmount");
					int finalA = (amount - 1);
					boolean checkAmount = checkamount(amount);
					// This check also records the raid in XpBankRaid.yml when it succeeds.
					boolean ableToRaid = checkPlayerRaid(player);
					if (!ableToRaid) { // not able to raid.
						FileConfiguration cfg1 = loadConfig2();
						long lastRaid = cfg1.getLong(
								"raidPlayers." + player.getName() + "."
										+ "LastRaid", 0);

						long resetTime = cfg.getLong(
								"settings.raidSettings.raidResetTime", 0);
						ev.setCancelled(true);
						player.sendMessage(ChatColor.RED
								+ "Seems you have raided to many banks today!");
						// Example: with a reset time of 86400 s and the last raid 3600 s ago, this
						// gives (86400 - 3600) / 60 = 1380, shown as 1381 minutes.
						long timeRemaining = ((resetTime - ((System
								.currentTimeMillis() / 1000L) - lastRaid)) / 60);
						player.sendMessage(ChatColor.RED
								+ "You can only raid once per " + resetTime
								/ 60 + " minutes!");
						player.sendMessage(ChatColor.RED + ""
								+ (timeRemaining + 1) + " minute(s) remaining");
						return;
					} else {
						// The owner's count is cleared to zero if it was already zero or below;
						// otherwise it drops by one.
						if (checkAmount) {
							em.changeExp(Integer.parseInt(sign.getLine(2)));
							player.sendMessage("You just raided "
									+ sign.getLine(1) + " xpbank for "
									+ sign.getLine(2));
							cfg.set("players." + owner + ".bankAmount", 0);
							saveConfig(cfg);
						} else if (!checkAmount) {
							em.changeExp(Integer.parseInt(sign.getLine(2)));
							cfg.set("players." + owner + ".bankAmount", finalA);
							player.sendMessage("You just raided "
									+ sign.getLine(1) + " xpbank for "
									+ sign.getLine(2));
							saveConfig(cfg);
						}
					}
					return;
				}
			}
			// Plain break path: the breaker gets the sign's stored experience and the owner's
			// count is lowered as in a raid.
			int amount = cfg.getInt("players." + owner + ".bankAmount");
			int finalA = (amount - 1);
			boolean checkAmount = checkamount(amount);
			if (checkAmount) {
				em.changeExp(Integer.parseInt(sign.getLine(2)));
				player.sendMessage("You broke an XP bank owned by "
						+ sign.getLine(1));
				cfg.set("players." + owner + ".bankAmount", 0);
				saveConfig(cfg);
			} else if (!checkAmount) {
				cfg.set("players." + owner + ".bankAmount", finalA);
				em.changeExp(Integer.parseInt(sign.getLine(2)));
				player.sendMessage("You broke an XP bank owned by "
						+ sign.getLine(1));
				saveConfig(cfg);
			}
		}
	}

	@SuppressWarnings("unused")
	private String getCorrectBlock(Location sloc, Location bloc) {
		int bx = bloc.getBlockX();
		int bz = bloc.getBlockZ();
		int sx = sloc.getBlockX();
		int sz = sloc.getBlockZ();
		// Absolute X and Z distances between the two locations; sloc (3,7) and bloc (5,2) give
		// "2:5".
		int x = bx < sx ? (sx - bx) : (bx - sx);
		int z = bz < sz ? (sz - bz) : (bz - sz);
		return Integer.toString(x) + ":" + Integer.toString(z);
	}

	private Block getSign(Block block) {
		Block checkB;
		if (block.getType() == Material.WALL_SIGN
				|| block.getType() == Material.SIGN_POST) {
			return block;
		}
		// A neighbour counts only if it is a sign whose attached face points back at the broken
		// block, so signs merely standing nearby are ignored.
		for (BlockFace face : AllFaces) {
			checkB = block.getRelative(face);
			if ((checkB.getType() == Material.WALL_SIGN
					|| checkB.getType() == Material.SIGN_POST)
					&& checkB.getRelative(((Attachable) checkB.getState().getData()).getAttachedFace()).equals(block)) {
				return checkB;
			}
		}
		return null;
	}

	@EventHandler
	public void onEntityDeath(EntityDeathEvent ev) {
		LivingEntity e = ev.getEntity();
		if (e instanceof Player) {

		} else if (spawnerSpawned.remove(e.getUniqueId())
				&& !cfg.getBoolean("settings.spawnerExp")) {
			ev.setDroppedExp(0);
		}
	}

	@EventHandler
	public void onCreatureSpawn(CreatureSpawnEvent ev) {
		if (ev.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER
				&& !cfg.getBoolean("settings.spawnerExp")) {
			LivingEntity e = ev.getEntity();
			spawnerSpawned.add(e.getUniqueId());
		}
	}

	private boolean checkamount(int amount) {
		// True for zero or negative counts, so callers clamp the owner's bank count at zero.
		if (amount <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps the first 15 characters; every owner check and config key in this class uses this form
	 * of the name.
	 */
	private String PlayerNameN(Player player) { // trims names longer than 15 characters
		String ply = player.getName();
		if (ply.length() > 15) {
			ply = player.getName().substring(0, 15);
			return ply;
		} else {
			return ply;
		}
	}

	public void checkPlayer(String ply) {
		// An entry with bankAmount is left alone, a missing one is created at 0, and a bare number
		// such as players.Steve: 3 is rewritten to players.Steve.bankAmount: 3.
		if (cfg.contains("players." + ply + ".bankAmount")) {
			return; // all good players exist with a bank amount.
		} else if (!cfg.contains("players." + ply)) {
			cfg.set("players." + ply + ".bankAmount", 0);
			saveConfig(cfg);
		} else { // old config
			int amount = cfg.getInt("players." + ply);
			cfg.set("players." + ply + ".bankAmount", amount);
			saveConfig(cfg);
		}
	}

	/* Raid code START */

	public boolean checkPlayerRaid(Player ply) {
		// A first raid creates a record with raided 0, so it is not counted. A maxRaids of 0
		// allows raids without counting. Example with maxRaids 3: raided 2 becomes 3 and LastRaid
		// is stamped now; further raids are refused until raidResetTime seconds pass, after which
		// the count restarts at 1.
		FileConfiguration cfg1 = loadConfig2();

		if (!cfg1.contains("raidPlayers." + ply.getName())) {
			cfg1.set("raidPlayers." + ply.getName() + ".raided", 0);
			cfg1.set("raidPlayers." + ply.getName() + ".LastRaid", 0); // unix time
			saveConfig2(cfg1);
			return true;
		} else if (cfg1.contains("raidPlayers." + ply.getName())) {
			int raids = cfg1.getInt("raidPlayers." + ply.getName() + "."
					+ "raided");

			long lastRaid = cfg1.getLong("raidPlayers" + "." + ply.getName()
					+ "." + "LastRaid", 0);
			if (cfg.getInt("settings.raidSettings.maxRaids") == 0) {
				return true; // unlimited raids available.
			}
			
			if (raids < cfg.getInt("settings.raidSettings.maxRaids")) {
				if (raids + 1 == cfg.getInt("settings.raidSettings.maxRaids")) {
					cfg1.set("raidPlayers." + ply.getName() + ".LastRaid",
							System.currentTimeMillis() / 1000L);
				}
				cfg1.set("raidPlayers." + ply.getName() + ".raided", raids + 1);
				saveConfig2(cfg1);
				return true;
			} else {
				if ((System.currentTimeMillis() / 1000L
						- lastRaid) < cfg.getLong("settings.raidSettings.raidResetTime", 0)) {
					return false;
				}
				// This raid is the first one after the reset
				cfg1.set("raidPlayers." + ply.getName() + ".raided", 1);
				cfg1.set("raidPlayers." + ply.getName() + ".LastRaid",
						cfg.getInt("settings.raidSettings.maxRaids") == 1 ? System.currentTimeMillis() / 1000L : 0);
				saveConfig2(cfg1);
				return true;
			}

		} else {
			return false;
		}
	}

	/* Raid code END */

	private FileConfiguration loadConfig() {
		// Yields an empty configuration if XpBank.yml does not exist.
		return YamlConfiguration.loadConfiguration(new File(instance
				.getDataFolder(), "XpBank.yml"));
	}

	private void saveConfig(FileConfiguration cfg) {
		try {
			// Writes the whole in-memory cfg over XpBank.yml; a failure is only logged, so the
			// in-memory changes stay unsaved.
			cfg.save(new File(instance.getDataFolder(), "XpBank.yml"));
		} catch (IOException e) {
			Logger.getLogger("Minecraft")
					.severe("XpBank Failed to save XpBank.yml!");
			e.printStackTrace();
		}
	}

	private FileConfiguration loadConfig2() {
		// Reread on each raid check, so raid state is never cached in this object.
		return YamlConfiguration.loadConfiguration(new File(instance
				.getDataFolder(), "XpBankRaid.yml"));
	}

	private void saveConfig2(FileConfiguration cfg) {
		try {
			cfg.save(new File(instance.getDataFolder(), "XpBankRaid.yml"));
		} catch (IOException e) {
			Logger.getLogger("Minecraft").severe(
					"XpBank Failed to save XpBankRaid.yml!");
			e.printStackTrace();
		}
	}

}

package com.prirovio.xpbank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.material.Attachable;

public class XpListener implements Listener {

	public XpBank plugin;
	/* List of blockfaces */
	private static BlockFace[] AllFaces = new BlockFace[] {
			BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST,
			BlockFace.UP };

	FileConfiguration maincfg;
	FileConfiguration raidcfg;

	/* Storage maps */
	public HashMap<String, Integer> playerList = new HashMap<String, Integer>();
	/**
	 * Keys are player names, group names or serverDefault; a stored 0 means not set, so
	 * getMaxStorage and getLimit fall back to the next level.
	 */
	public HashMap<String, Integer> maxStorage = new HashMap<String, Integer>();
	/**
	 * Number of banks each owner has; checkBank raises it on creation and a break lowers it.
	 */
	public HashMap<String, Integer> bankAmount = new HashMap<String, Integer>();
	public HashMap<String, Integer> bankLimit = new HashMap<String, Integer>();
	/**
	 * Raids done in the current cooldown window, per raider.
	 */
	public HashMap<String, Integer> raidAmount = new HashMap<String, Integer>();
	/**
	 * Epoch seconds of the raid that used up the allowance, or 0 when no cooldown is running.
	 */
	public HashMap<String, Long> lastRaid = new HashMap<String, Long>();
	public HashMap<String, ExperienceManager> experienceManager = new HashMap<String, ExperienceManager>();
	/**
	 * UUIDs of spawner mobs whose experience drop is to be removed; an entry leaves the list when
	 * its mob dies.
	 */
	public List<UUID> spawnerSpawned = new ArrayList<>();

	/**
	 * Gets the configs from the plugin
	 */
	public XpListener(XpBank plugin) {
		this.plugin = plugin;
		// The configs are captured once here, so the plugin must have loaded them before
		// constructing the listener.
		this.maincfg = plugin.cfg;
		this.raidcfg = plugin.raidcfg;
	}

	/**
	 * Handle PlayerInteract Events
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent ev) {
		
		if(ev.isCancelled()) {
			return;
		}

		if (ev.getClickedBlock() == null)
			return;

		Block b = ev.getClickedBlock();

		// If block is a sign
		if (b.getType() == Material.WALL_SIGN || b.getType() == Material.SIGN
				|| b.getType() == Material.SIGN_POST) {

			// Check state
			Sign sign;
			// A block state that is not a Sign makes the click be ignored.
			try {
				sign = (Sign) b.getState();
			} catch (Exception e) {
				return;
			}

			// Check sign string
			if (!sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]"))
				return;

			// Check sign player
			Player player = ev.getPlayer();
			String ply = playerNameConvert(player);
			String owner = sign.getLine(1);
			if (!ply.equals(owner))
				return;

			// Check if the player is loaded
			if(!maxStorage.containsKey(ply) || !experienceManager.containsKey(ply) || !bankLimit.containsKey(ply))
				loadPlayer(ply, false);

			// Get storage values
			int storageMax = getMaxStorage(ply);

			// Experience amount variables
			ExperienceManager em = experienceManager.get(ply);
			boolean insufficient = false;
			int value = Integer.parseInt(sign.getLine(2));
			int amount = 1;
			if(playerList.containsKey(ply))
				amount = playerList.get(ply);

			// Deposit/withdrawal process
			switch (ev.getAction()) {
				case LEFT_CLICK_BLOCK: // Deposit
					// storageMax is the limit plus one, so a deposit may fill the bank exactly:
					// with limit 100, balance 95 and amount 5, 100 < 101 passes, while amount 6
					// gives 101 and the bank is reported full.
					if (value < storageMax && value + amount < storageMax) {
						// Experience is taken only if the player holds the whole amount; otherwise
						// nothing changes.
						if (em.getCurrentExp() >= amount) {
							value += amount;
							em.setExp(em.getCurrentExp() - amount);
						} else {
							insufficient = true;
						}
					} else {
						player.sendMessage(ChatColor.RED + "This bank is full!");
						return;
					}
					break;
				case RIGHT_CLICK_BLOCK: // Withdrawal
					// A withdrawal succeeds when the balance covers the amount: balance 10 and
					// amount 10 leaves 0.
					if (amount <= value || value - amount >= 0) {
						value -= amount;
						em.setExp(em.getCurrentExp() + amount);
					} else {
						insufficient = true;
					}
					break;
				default:
					break;
			}

			// Notify the player
			if (insufficient) {
				player.sendMessage(ChatColor.RED + "Insufficient funds!");
				if (amount > 1) {
					player.sendMessage(ChatColor.RED + "Try setting a lower amount.");
				}
			} else {
				// The sign is rewritten only after a successful transfer; update(true) forces the
				// new state onto the block.
				sign.setLine(2, Integer.toString(value));
				sign.update(true);
			}
		}
	}

	/**
	 * Don't allow players to place blocks against signs
	 */
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent ev) {
		if (ev.getBlockAgainst() == null)
			return;

		if (ev.getBlockAgainst().getType() != Material.SIGN
				&& ev.getBlockAgainst().getType() != Material.SIGN_POST)
			return;

		// Only standing sign materials reach here; placing against a bank sign is cancelled so
		// nothing is built onto it.
		Sign sign = (Sign) ev.getBlockAgainst().getState();
		if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {	
			ev.setCancelled(true);
		}
	}

	/**
	 * Handle SignChange Events.
	 */
	@EventHandler
	public void onSignChange(SignChangeEvent ev) {
		Player player = ev.getPlayer();
		String ply = playerNameConvert(player);

		// Check if the plugin has disabled banks
		if (maincfg.getBoolean("settings.disableBanks")) {
			// With banks disabled, new bank signs are cancelled and other signs pass untouched.
			if (ev.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
				ev.setCancelled(true);
			}
			return;
		}
		// Check if the player is loaded
		if(!bankLimit.containsKey(ply))
			loadPlayer(ply, false);

		// Check if it's a player and if the first line equals [xpbank] in any
		// format
		if (player != null) {
			if (ev.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
				
			} else {
				return;
			}
		} else {
			return;
		}

		// Check permission of the player
		if (player.hasPermission("xp.create")) {
			// checkBank also adds the new bank to the player's count when it allows it, so this
			// call changes state.
			boolean allowed = checkBank(ply);
			// Holders of xp.create.unlimited get a bank even over the limit, but their count is
			// not raised in that case.
			if (!(allowed == true) && !(player.hasPermission("xp.create.unlimited"))) {
				player.sendMessage(ChatColor.RED
						+ "You have reached your limit on banks");
				ev.setLine(0, "Limit Reached");
			} else {
				ev.setLine(0, "[XP Bank]");
				ev.setLine(1, ply);
				ev.setLine(2, "0");
				player.sendMessage(ChatColor.GOLD + "XP bank sucessfully created.");
			}
		} else {
			// Without xp.create the text is replaced, so the sign never becomes a bank.
			ev.setLine(0, "---");
			ev.setLine(1, "Insufficient");
			ev.setLine(2, "Permission");
			ev.setLine(3, "---");
			return;
		}
	}

	/**
	 * Runs at highest priority and skips events already cancelled, so earlier handlers can stop
	 * the break first.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent ev) {
		if(ev.isCancelled()) {
			return;
		}
		
		Player player = ev.getPlayer();
		String ply = playerNameConvert(player);

		/* XP bank raiding system */
		Block b = getSign(ev.getBlock());

		// getSign returns the broken block if it is a sign, or a sign attached to it, so breaking
		// a bank's support pays out like breaking the bank itself.
		Sign sign = null;
		if (b != null)
			sign = (Sign) b.getState();

		if(sign == null)
			return;

		// Check if the player is loaded/updated
		if(bankAmount.containsKey(ply)) {
			// A cached player gets both raid and main values reloaded from config before they are
			// used.
			loadPlayer(ply, true);
			loadPlayer(ply, false);
		}

		// Get experience manager
		ExperienceManager em = experienceManager.containsKey(ply) ? experienceManager.get(ply) : new ExperienceManager(player);
		
		// Only XP bank signs are handled
		if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
			
		} else {
			return;
		}
		
		String owner = sign.getLine(1);
		// Check if the player has permission to break other people's XP banks, or to raid them when raiding is on
		if (!ply.equals(owner) && !player.hasPermission("xp.breakany")
				&& !(player.hasPermission("xp.raid") && maincfg.getBoolean("settings.enableRaid"))) {
			ev.setCancelled(true);
			player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));
			return;
		}

		// Is raiding enabled?
		if (maincfg.getBoolean("settings.enableRaid") && !ply.equals(owner) && !player.hasPermission("xp.breakany")) {

			// Raiding process
			int currentBankAmount = bankAmount.containsKey(owner) ? bankAmount.get(owner) : maincfg.getInt("players." + owner + ".bankAmount");
			// The count is clamped so an owner at 0 stays at 0.
			int newBankAmount = currentBankAmount == 0 ? 0 : currentBankAmount - 1;
			boolean checkAmount = checkamount(currentBankAmount);
			// checkPlayerRaid records the raid when it allows it, so it is called once per break
			// attempt.
			boolean ableToRaid = checkPlayerRaid(ply);

			if(ableToRaid) {
				// In both branches the raider gains the sign's balance and the owner's bank count
				// drops by one, floored at 0.
				if (checkAmount) {
					em.changeExp(Integer.parseInt(sign.getLine(2)));
					player.sendMessage("You just raided " + sign.getLine(1)
							+ " xpbank for " + sign.getLine(2));
					bankAmount.put(owner, 0);
					plugin.mainNeedSaving = true;
					return;
				}

				if (checkAmount == false) {
					em.changeExp(Integer.parseInt(sign.getLine(2)));
					bankAmount.put(owner, newBankAmount);
					player.sendMessage("You just raided " + sign.getLine(1)
							+ " xpbank for " + sign.getLine(2));
					plugin.mainNeedSaving = true;
					return;
				}
			} else {
				long lastRaidTime = lastRaid.containsKey(ply) ? lastRaid.get(ply) : 0;
				long resetTime = maincfg.getLong("settings.raidSettings.raidResetTime", 0);

				ev.setCancelled(true);
				player.sendMessage(ChatColor.RED
						+ "Seems you have raided to many banks today!");
				// Minutes left, rounded down and shown plus one: resetTime 3600 with 600 seconds
				// elapsed gives 3000 / 60 = 50, shown as 51.
				long timeRemaining = (resetTime - (((System
						.currentTimeMillis() / 1000) - lastRaidTime))) / 60;
				player.sendMessage(ChatColor.RED
						+ "You can only raid once per " + resetTime
						/ 60 + " minutes!");
				player.sendMessage(ChatColor.RED + ""
						+ (timeRemaining + 1)
						+ " minute(s) remaining");
				return;
			}
		}

		// Breaking process
		int currentBankAmount = bankAmount.containsKey(owner) ? bankAmount.get(owner) : maincfg.getInt("players." + owner + ".bankAmount");
		int newBankAmount = currentBankAmount - 1;
		// An owner whose recorded count is already 0 or below is set to 0 instead of being
		// decremented.
		boolean checkAmount = checkamount(currentBankAmount);
		
		if (checkAmount) {
			em.changeExp(Integer.parseInt(sign.getLine(2)));
			player.sendMessage("You broke an XP bank owned by "
					+ sign.getLine(1));
			bankAmount.put(owner, 0);
			plugin.mainNeedSaving = true;
			return;
		}

		if (checkAmount == false) {
			em.changeExp(Integer.parseInt(sign.getLine(2)));
			bankAmount.put(owner, newBankAmount);
			player.sendMessage("You broke an XP bank owned by "
					+ sign.getLine(1));
			plugin.mainNeedSaving = true;
			return;
		}
	}
	
	@EventHandler
	public void onEntityDeath(EntityDeathEvent ev) {
		LivingEntity e = ev.getEntity();
		
		/* If entity is a player, exit gracefully  */
		if(e instanceof Player) {
			return;
		}
		
		/* Spawner-spawned mobs drop no exp unless enabled; a dead mob is forgotten */
		if(spawnerSpawned.remove(e.getUniqueId()) && !maincfg.getBoolean("settings.spawnerExp")) {
			ev.setDroppedExp(0);
			return;
		}
	}
	
	@EventHandler
	public void onCreatureSpawn(CreatureSpawnEvent ev) {
		/* Remember spawner mobs so their exp can be removed */
		if(ev.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER && !maincfg.getBoolean("settings.spawnerExp")) {
			LivingEntity e = ev.getEntity();
			spawnerSpawned.add(e.getUniqueId());
			return;
		}
	}
	
	/**
	 * Retrieves the max storage of a player or group
	 */
	public int getMaxStorage(String name) {
		// Player checking
		int storage = maxStorage.containsKey(name) ? 
						maxStorage.get(name) == 0 ? 
						maxStorage.get("serverDefault") : 
						maxStorage.get(name) : 
						maxStorage.get("serverDefault");
		
		// Group checking
		if((!maxStorage.containsKey(name) || maxStorage.get(name) == 0) && plugin.vaultEnabled) {	
			// Vault is asked for the primary group; if that is empty, the first of the player's
			// groups is used.
			@SuppressWarnings("deprecation")
			Player player = Bukkit.getPlayer(name);
			String primaryGroup = plugin.getPermissions().getPrimaryGroup(player);
			if (primaryGroup.isEmpty()){
				String[] groups = plugin.getPermissions().getPlayerGroups(player);
				if (groups.length > 0) primaryGroup = groups[0];
			}
			
			// loadGroup refreshes the group's values from config before they are read.
			loadGroup(primaryGroup);
			// Resolution order is player value, then group value, then serverDefault, where 0 at
			// any level means not set.
			storage = maxStorage.containsKey(primaryGroup) ? 
					maxStorage.get(primaryGroup) == 0 ? 
					maxStorage.get("serverDefault") : 
					maxStorage.get(primaryGroup) : 
					maxStorage.get("serverDefault");
		} 

		// Plus one so that the deposit check allows the full limit value
		return storage+1;
	}
	
	/**
	 * Retrieves the Bank limit of a player or group
	 */
	public int getLimit(String name) {
		// Player checking
		int limit = bankLimit.containsKey(name) ? 
						bankLimit.get(name) == 0 ? 
						bankLimit.get("serverDefault") : 
						bankLimit.get(name) : 
						bankLimit.get("serverDefault");
		
		// Group checking
		if((!bankLimit.containsKey(name) || bankLimit.get(name) == 0) && plugin.vaultEnabled) {
			// Same fallback as getMaxStorage but without the plus one; a result of 0 reaches
			// checkBank as unlimited.
			@SuppressWarnings("deprecation")
			Player player = Bukkit.getPlayer(name);
			String primaryGroup = plugin.getPermissions().getPrimaryGroup(player);
			if (primaryGroup.isEmpty()){
				String[] groups = plugin.getPermissions().getPlayerGroups(player);
				if (groups.length > 0) primaryGroup = groups[0];
			}
			
			loadGroup(primaryGroup);
			limit = bankLimit.containsKey(primaryGroup) ? 
					bankLimit.get(primaryGroup) == 0 ? 
					bankLimit.get("serverDefault") : 
					bankLimit.get(primaryGroup) : 
					bankLimit.get("serverDefault");
		} 

		return limit;
	}

	/**
	 * Raiding check to see if the player is allowed to raid
	 */
	private boolean checkPlayerRaid(String ply) {
		// A player not yet seen starts with zero raids and no timestamp.
		int currentRaidAmount = raidAmount.containsKey(ply) ? raidAmount.get(ply) : 0;
		long lastRaidTime = lastRaid.containsKey(ply) ? lastRaid.get(ply) : 0;

		if (currentRaidAmount < maincfg.getInt("settings.raidSettings.maxRaids")) {
			// The timestamp is taken at the raid that uses up the allowance, so the cooldown
			// counts from it: with maxRaids 3 the third raid stores the time and a fourth waits
			// raidResetTime seconds.
			if (currentRaidAmount + 1 == maincfg.getInt("settings.raidSettings.maxRaids")) {
				lastRaid.put(ply, System.currentTimeMillis() / 1000);
			}
			raidAmount.put(ply, currentRaidAmount + 1);
			plugin.raidNeedSaving = true;
			return true;
		} else {
			// Fewer elapsed seconds than the reset time deny the raid.
			if (((System.currentTimeMillis() / 1000) - lastRaidTime) < maincfg.getLong(
					"settings.raidSettings.raidResetTime", 0)) {
				return false;
			} else {
				// This raid is the first one after the reset
				raidAmount.put(ply, 1);
				// After a reset this raid counts as the first; a new cooldown starts now only when
				// a single raid already uses up the allowance.
				lastRaid.put(ply, maincfg.getInt("settings.raidSettings.maxRaids") == 1 ? System.currentTimeMillis() / 1000 : 0);
				plugin.raidNeedSaving = true;
				return true;
			}
		}
	}

	/**
	 * Checks whether the number is 0 or less than
	 */
	private boolean checkamount(int amount) {
		if (amount <= 0)
			return true;
		return false;
	}

	/**
	 * Gets the sign at the block, or the first sign that hangs on it
	 * 
	 * @param Block block
	 */
	private Block getSign(Block block) {
		// Faces are tried in the order north, east, south, west, up, and the first sign attached
		// to the block wins.
		if (block.getType() != Material.WALL_SIGN
				&& block.getType() != Material.SIGN && block.getType() != Material.SIGN_POST) {
			for (BlockFace currentFace : AllFaces) {
				Block checkB = block.getRelative(currentFace);
				if ((checkB.getType() == Material.WALL_SIGN
						|| checkB.getType() == Material.SIGN || checkB.getType() == Material.SIGN_POST) && hangsOn(checkB, block)) {
					return checkB;
				}
			}
			return null;
		} else
			return block;
	}

	/**
	 * Whether the sign hangs on (or stands on) the block
	 */
	private boolean hangsOn(Block sign, Block block) {
		// The sign's material data is cast to Attachable to get the face it is attached on; the
		// block on that face must be the given block.
		return sign.getRelative(((Attachable) sign.getState().getData()).getAttachedFace()).equals(block);
	}

	/**
	 * Check whether a player has reached their limit
	 */
	private boolean checkBank(String ply) {
		int currentBankAmount = bankAmount.containsKey(ply) ? bankAmount.get(ply) : 0;
		int limit = getLimit(ply);

		// If limit is 0, basically unlimited
		if(limit == 0){
			return true;
		}else if (currentBankAmount > limit){
			return false;
		}else if (currentBankAmount < limit) {
			int newBankAmount = currentBankAmount + 1;
			bankAmount.put(ply, newBankAmount);
			plugin.mainNeedSaving = true;
			return true;
		}
		return false;
	}

	/**
	 * Loads a player
	 * @param ply player/group name
	 */
	public boolean loadPlayer(String ply, boolean isRaidLoad) {
		try {
			if (isRaidLoad) {
				/* Raid config loading */
				try {
					// Raid values missing from the raid config default to 0; errors here are
					// swallowed so the main values still load.
					raidAmount.put(ply, raidcfg.contains("raidPlayers." + ply + ".raided") ? 
							raidcfg.getInt("raidPlayers." + ply + ".raided") : 0);
					// LastRaid is read as an int and widened to long.
					lastRaid.put(ply, (long) (raidcfg.contains("raidPlayers." + ply + ".LastRaid") ? 
							raidcfg.getInt("raidPlayers." + ply + ".LastRaid") : 0));
				} catch (Exception e) { }
			}
			
			/* Main load config */
			if(!experienceManager.containsKey(ply)) {
				// The experience manager is made once per name from the online player of that name
				// and reused afterwards.
				experienceManager.put(ply, new ExperienceManager(Bukkit.getPlayer(ply)));
			}
			
			// Missing entries are stored as 0, which the getters treat as use the group or server
			// default.
			bankAmount.put(ply, maincfg.contains("players." + ply + ".bankAmount") ? 
					maincfg.getInt("players." + ply + ".bankAmount") : 0);
			bankLimit.put(ply, maincfg.contains("players." + ply + ".limit") ? 
					maincfg.getInt("players." + ply + ".limit") : 0);
			maxStorage.put(ply, maincfg.contains("players." + ply + ".maxstorage") ? 
					maincfg.getInt("players." + ply + ".maxstorage") : 0);
			
		} catch (Exception e) {
			// An error leaves the maps partly filled and reports false.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Loads a group
	 * @param ply group name
	 */
	public void loadGroup(String ply) {
		try {
			/* Main load config */
			bankLimit.put(ply, maincfg.contains("settings.limit." + ply) ?
					maincfg.getInt("settings.limit." + ply) : 0);
			maxStorage.put(ply, maincfg.contains("settings.maxstorage." + ply) ?
					maincfg.getInt("settings.maxstorage." + ply) : 0);
			
		} catch (Exception e) { 
			return; 
		}
	}
	

	/**
	 * Convert player name to 15 chars.
	 */
	String playerNameConvert(Player player) {
		// Names longer than 15 characters are cut to their first 15; this is the key for every map
		// and the text written to a sign's owner line.
		String ply = player.getName();
		if (ply.length() > 15) {
			ply = player.getName().substring(0, 15);
			return ply;
		}
		return ply;
	}
}

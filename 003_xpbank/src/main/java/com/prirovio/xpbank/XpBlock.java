package com.prirovio.xpbank;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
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
   * The four sides plus UP are where a sign can sit when its support block is broken: wall signs
   * hang on the sides and sign posts stand on top.
   */
  private static BlockFace[] AllFaces = { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP };

  public Logger log  = Logger.getLogger("Minecraft");
  //Do we allow this player to make an XP bank (unless they have perms to make unlimited bank)
  boolean allowed = true;

  //For tracking spawner-spawned mobs
  HashSet<UUID> spawnerSpawned = new HashSet<UUID>();

  public XpBlock(XpBank instance) {
    this.instance = instance;
    // Registering here means constructing the object in onEnable is enough to activate its
    // handlers.
    instance.getServer().getPluginManager().registerEvents(this, instance);
  }

  @SuppressWarnings("deprecation")
  @EventHandler
  public void onPlayerInteract(PlayerInteractEvent ev) {
    Player player = ev.getPlayer();
    // Computed before the clicked block is known to be a sign; through checkPlayer it also ensures
    // the player has a players entry.
    int Maxstorage = getMaxStorage(player);
    String ply = PlayerNameN(player);
    ExperienceManager em = new ExperienceManager(player);
    Sign sign;

    // Clicks on anything that is not a sign end in the catch and return without effect.
    try {
      sign = (Sign)ev.getClickedBlock().getState();
    } catch (Exception e) {
      return;
    }

    if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
      String owner = sign.getLine(1);

      // The owner line holds the truncated name written by onSignChange, so only the creator's own
      // clicks pass.
      if (ply.equals(owner)) { //insufficient stays false unless changed.
       boolean insufficient = false;
        int value = Integer.parseInt(sign.getLine(2));
        int Amount = 1;

        //check playername XP to get the amount to deposit or withdraw
        if (instance.playerList.containsKey(ply)) {
          Amount = instance.playerList.get(ply);
        }
        if (Amount < 1 || value < 0) {
          player.sendMessage(ChatColor.RED + "Invalid amount!");
          return;
        }
        //Left click to deposit
        if (ev.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
          //Checks to see if this deposit would go over the storage limit.
          if (value >= Maxstorage || value + Amount > Maxstorage) {
            player.sendMessage(ChatColor.RED + "This bank is full!");
            return;
          }

          //Checks to see if the player has enough XP to make the current deposit
          if (em.getCurrentExp() >= Amount) {
            value = value + Amount;
            em.changeExp(-Amount);
          } else { //They didn't have enough for current amount.
            insufficient = true;
          }

          //Right click to withdraw
        } else if (ev.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
          //Checks to see if the bank has enough funds to execute this withdrawal

          if (Amount > value && value - Amount < 0) {
            insufficient = true;
          } else {
            value = value - Amount;
            em.changeExp(+Amount);
          }
        }
        //Reports to the player if they had insufficient funds.
        if (insufficient) {
          player.sendMessage(ChatColor.RED + "Insufficient funds!");
          if (Amount > 1) {
            player.sendMessage(ChatColor.RED + "Try setting a lower amount");
          }
        } else { //Everything seems fine, process the action.
          // The new balance is written only when neither check failed, so the sign and the
          // player's XP change together.
          sign.setLine(2, Integer.toString(value));
          sign.update();
          sign.update(true);
        }
      }
    }
  }

  /**
   * The first match wins: the per-player players.<name>.maxstorage, then
   * settings.maxstorage.<group> for the Vault primary group (or the first group when the primary
   * group is empty), then settings.maxstorage.default. It looks up the full player name, not the
   * truncated one.
   */
  public int getMaxStorage(Player ply) {
    checkPlayer(ply);
    FileConfiguration cfg = loadConfig();

    int MaxStorage = cfg.getInt("settings.maxstorage.default");

    //Check for individual player settings
    if (cfg.contains("players." + ply.getName() + ".maxstorage")) {
      MaxStorage = cfg.getInt("players." + ply.getName() + ".maxstorage");
      return MaxStorage;
    }

    if (instance.vaultEnabled) {
      String primaryGroup = instance.getPermissions().getPrimaryGroup(ply);

      //If we did not find a primary group, take the first one
      if (primaryGroup.isEmpty()){
        String[] groups = (instance.getPermissions().getPlayerGroups(ply));
        if (groups.length>0) {
          primaryGroup = groups[0];
        }
      }

      if (cfg.contains("settings.maxstorage."+primaryGroup)){
        MaxStorage = cfg.getInt("settings.maxstorage."+primaryGroup);
        return MaxStorage;
      }
    }
    return MaxStorage;
  }

  @EventHandler
  public void onBlockPlace(BlockPlaceEvent ev) {

    if (ev.getBlockAgainst() == null) {
      return;
    }
    // A block placed against a bank sign is cancelled, so nothing can be built onto the sign.
    if (ev.getBlockAgainst().getType() != Material.SIGN && ev.getBlockAgainst().getType() != Material.SIGN_POST) {
      return;
    }
    Sign sign = (Sign)ev.getBlockAgainst().getState();

    if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
      ev.setCancelled(true);
    }
  }

  @EventHandler
  public void onSignChange(SignChangeEvent ev) {
    Player player = ev.getPlayer();
    String ply = PlayerNameN(player);
    FileConfiguration cfg = loadConfig();

    if (player != null) {
      if(ev.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {

        // While disableBanks is set, the whole sign edit is cancelled.
        if (cfg.getBoolean("settings.disableBanks")) {
          ev.setCancelled(true);
          return;
        }

        if (player.hasPermission("xp.create")) {

          // CheckBank both decides and increments the stored bank count, so an allowed creation is
          // counted immediately. A refused one leaves the count unchanged even when the unlimited
          // permission lets it through.
          allowed = CheckBank(allowed, ply);

          if(allowed || player.hasPermission("xp.create.unlimited")) { //player is allowed to make more or has perms to make unlimited
            // Rewrites the header, the owner line and the balance line, so any owner or starting
            // balance the player typed is replaced.
            ev.setLine(0, "[XP Bank]");
            ev.setLine(1, ply);//Sets the second line as the player name - needed for identifying the creator of an XP bank.
            ev.setLine(2, "0");
            player.sendMessage(ChatColor.GOLD + "XP bank sucessfully created.");
          } else {
            player.sendMessage(ChatColor.GOLD + "You have reached your limit on banks.");
            // The changed header no longer matches [xpbank], so the sign is not treated as a bank.
            ev.setLine(0, "Limit Reached");
          }
        } else {
          ev.setLine(0, "---");
          ev.setLine(1, "Insufficient");
          ev.setLine(2, "Permission");
          ev.setLine(3, "---");
        }
      }
    }
  }

  /**
   * A limit of 0 means unlimited and always increments the count. Otherwise a new bank is allowed
   * only while the count is below the limit, and the count is incremented when it is. With limit 3
   * and count 2, the count becomes 3 and creation is allowed; the next attempt sees 3 == 3 and is
   * refused.
   */
  private boolean CheckBank(boolean allowed2, String ply) {
    checkPlayer(Bukkit.getPlayer(ply));
    FileConfiguration cfg = loadConfig();
    // When the players entry is absent, the count starts at 1 for this first bank.
    if(!cfg.contains("players."+ply)){
      cfg.set("players."+ply+".bankAmount", 1);
      saveConfig(cfg);
      allowed2 = true;
    } else if (cfg.contains("players."+ply)) {
      int limit = getLimit(Bukkit.getPlayer(ply));
      int amount = cfg.getInt("players."+ply+".bankAmount");
      if(limit==0) {
        int finalA = amount + 1;
        cfg.set("players."+ply+".bankAmount", finalA);
        saveConfig(cfg);
        allowed2 = true;
      } else {
        if(amount > limit) {
          allowed2 = false;
        } else if (amount < limit) {
          int finalA = amount + 1;
          cfg.set("players."+ply+".bankAmount", finalA);
          saveConfig(cfg);
          allowed2 = true;
        } else {
          allowed2 = false;
        }
      }
    } else {
      allowed2 = false;
    }
    return allowed2;
  }

  /**
   * Uses the same priority as getMaxStorage. The default of 0 written by checkC means no limit in
   * CheckBank.
   */
  public int getLimit(Player ply) {
    checkPlayer(ply);
    FileConfiguration cfg = loadConfig();

    int limit = cfg.getInt("settings.limit.default");

    //Check for individual player settings
    if (cfg.contains("players." + ply.getName() + ".limit")) {
      limit = cfg.getInt("players." + ply.getName() + ".limit");
      return limit;
    }

    if (instance.vaultEnabled) {
      String primaryGroup = instance.getPermissions().getPrimaryGroup(ply);

      //If we did not find a primary group, take the first one
      if (primaryGroup.isEmpty()){
        String[] groups = (instance.getPermissions().getPlayerGroups(ply));
        if (groups.length>0) {
          primaryGroup = groups[0];
        }
      }

      if (cfg.contains("settings.limit."+primaryGroup)){
        limit = cfg.getInt("settings.limit."+primaryGroup);
      }
    }
    return limit;
  }

  @SuppressWarnings("deprecation")
  @EventHandler
  public void onBlockBreak(BlockBreakEvent ev) {
    Block block = ev.getBlock();
    Player player = ev.getPlayer();
    String ply = PlayerNameN(player);
    ExperienceManager em = new ExperienceManager(player);
    FileConfiguration cfg = loadConfig();


    // Breaking a block that is not a sign can still destroy a bank sign that rests on it, so the
    // neighbouring signs are examined.
    if(block.getTypeId() != Material.WALL_SIGN.getId() && block.getTypeId() != Material.SIGN_POST.getId()) {//Not a sign
      for (BlockFace Faces : AllFaces) {
        Block checkBlock = block.getRelative(Faces);

        if (checkBlock.getTypeId() == Material.WALL_SIGN.getId() || checkBlock.getTypeId() == Material.SIGN_POST.getId()) {
          Sign sign = (Sign)checkBlock.getState();
          // For a wall sign this gives the face toward the block it hangs on; for a sign post it
          // points down to the block beneath.
          BlockFace signFace = ((Attachable)sign.getData()).getAttachedFace();
          Block againstBlock = checkBlock.getRelative(signFace);

          if (!againstBlock.equals(block)) //make sure were not breaking something where a sign is just in same blockface.
            continue;

          if(sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
            String owner = sign.getLine(1);
            // A player who is neither the owner nor holds xp.breakany has the whole break
            // cancelled.
            if(!(ply.equals(owner)) && !player.hasPermission("xp.breakany")) {
              ev.setCancelled(true);
              player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));
            } else { //you can break it because you own it or you have breakany
              // The count is read under the owner's name taken from the sign, not under the
              // breaker's name.
              int amount = cfg.getInt("players."+owner+".bankAmount");
              int finalA = amount - 1;

              // A stored count of 0 or less is reset to 0 instead of being decremented below zero.
              boolean checkAmount = checkamount(amount);
              if(checkAmount) {
                // The stored XP goes to the breaking player, who can differ from the owner when
                // they hold xp.breakany.
                em.changeExp(Integer.parseInt(sign.getLine(2)));
                player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                cfg.set("players."+owner+".bankAmount", 0);
              } else if (!checkAmount) {
                cfg.set("players."+owner+".bankAmount", finalA);
                em.changeExp(Integer.parseInt(sign.getLine(2)));
                player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                saveConfig(cfg);
              }
            }
          }
        }
      }
    } else if (block.getTypeId() == Material.WALL_SIGN.getId() || block.getTypeId() == Material.SIGN_POST.getId()) {
      Sign sign = (Sign)block.getState();
      if(sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
        String owner = sign.getLine(1);
        if(!(ply.equals(owner)) && !player.hasPermission("xp.breakany")) {
          ev.setCancelled(true);
          player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));
        } else { //you can break it because you own it or you have breakany
          int amount = cfg.getInt("players."+owner+".bankAmount");
          int finalA = amount - 1;

          boolean checkAmount = checkamount(amount);
          if(checkAmount) {
            em.changeExp(Integer.parseInt(sign.getLine(2)));
            player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
            cfg.set("players."+owner+".bankAmount", 0);
          } else if (!checkAmount) {
            cfg.set("players."+owner+".bankAmount", finalA);
            em.changeExp(Integer.parseInt(sign.getLine(2)));
            player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
            saveConfig(cfg);
          }
        }
      }
    }
  }

  @EventHandler
  public void onEntityDeath(EntityDeathEvent ev) {
    LivingEntity e = ev.getEntity();
    FileConfiguration cfg = loadConfig();

    if(e instanceof Player)
    {
      //Do normal, vanilla stuff about player deaths.
      return;
    }

    // Drops are zeroed only for mobs that were recorded at spawn and only while spawnerExp is
    // still false at death.
    if(spawnerSpawned.contains(e.getUniqueId()) && !cfg.getBoolean("settings.spawnerExp")) {
      ev.setDroppedExp(0);
    }
  }

  @EventHandler
  public void onCreatureSpawn(CreatureSpawnEvent ev) {
    LivingEntity e = ev.getEntity();
    FileConfiguration cfg = loadConfig();

    // Only spawner spawns are recorded, and only while spawnerExp is off.
    if(ev.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER) {
      if(!cfg.getBoolean("settings.spawnerExp")) {
        spawnerSpawned.add(e.getUniqueId());
      }
    }
  }
  /**
   * Returns true for counts of zero or below, which makes the break handlers reset the count
   * rather than decrement it.
   */
  private boolean checkamount(int amount) {
    if(amount <= 0) {
      return true;
    } else
      return false;
  }

  /**
   * Cuts names to 15 characters; the owner line is written and compared in this same form.
   */
  private String PlayerNameN(Player player) {
    String ply = player.getName();
    if (ply.length() > 15) {
      ply = player.getName().substring(0, 15);
      return ply;
    } else {
      return ply;
    }
  }

  /**
   * Makes sure players.<name>.bankAmount exists. If players.<name> holds a plain number, that
   * number is moved under bankAmount (for example "players.Steve: 2" becomes
   * players.Steve.bankAmount 2); otherwise it is created as 0.
   */
  public void checkPlayer(Player ply) {
    FileConfiguration cfg = loadConfig();
    if(cfg.contains("players." + ply.getName() + ".bankAmount")) {
      return;
    } else if (!cfg.contains("players." + ply.getName())) {
      cfg.set("players."+ply.getName()+".bankAmount", 0);
      saveConfig(cfg);
    } else {
      int amount = cfg.getInt("players."+ply.getName());
      cfg.set("players."+ply.getName()+".bankAmount", amount);
      saveConfig(cfg);
    }
  }

  /**
   * Reads the same XpBank.yml as the plugin class, fresh on each call.
   */
  private FileConfiguration loadConfig() {
    return YamlConfiguration.loadConfiguration(new File(instance.getDataFolder(), "XpBank.yml"));
  }
  /**
   * As in the plugin class, a write failure is logged and processing continues.
   */
  private void saveConfig(FileConfiguration cfg) {
    try {
      cfg.save(new File(instance.getDataFolder(), "XpBank.yml"));
    } catch (IOException e) {
      Logger.getLogger("Minecraft").severe("XpBank Failed to save XpBank.yml!");
      e.printStackTrace();
    }
  }
}

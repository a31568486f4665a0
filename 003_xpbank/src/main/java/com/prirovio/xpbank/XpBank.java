/*
 * Runs the plugin's lifecycle: on enable it normalizes the settings in XpBank.yml, creates XpBlock
 * (which registers its own event handlers) and XpCommandHandler, binds the latter to the "xp"
 * command, and hooks into a Vault permission provider when Vault is present. Settings are never
 * cached. Each loadConfig call rereads XpBank.yml from the data folder, and each change is written
 * straight back with saveConfig(cfg). XpBlock reads playerList, vaultEnabled and getPermissions
 * from this instance.
 */
package com.prirovio.xpbank;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class XpBank extends JavaPlugin implements Listener, CommandExecutor {
  public Logger log  = Logger.getLogger("Minecraft");
  /**
   * Per-player click amount keyed by player name; XpBlock reads it on every bank click and uses 1
   * when the name is absent.
   */
  public final HashMap<String, Integer> playerList = new HashMap<String, Integer>();
  private XpBlock MXpBlock = null;
  private XpCommandHandler MXpCommand = null;

  /**
   * Ends up true only when Vault is enabled and a Permission provider was found; XpBlock checks it
   * before any group lookup.
   */
  public boolean vaultEnabled = false;

  private Permission permission = null;

  @Override
  public void onDisable() {
    // The no-argument saveConfig is JavaPlugin's own, which writes the plugin's standard config
    // file rather than XpBank.yml.
    saveConfig();
    log.info("XpBank has been disabled.");
  }

  @Override
  public void onEnable() {
    // Runs before checkC, so the data file is read before the default keys are written.
    loadConfig();
    checkC();

    log.info("XpBank has been enabled.");
    getServer().getPluginManager().registerEvents(this, this);

    //Loads the other classes
    MXpBlock = new XpBlock(this);
    MXpCommand = new XpCommandHandler(this);

    if (getServer().getPluginManager().isPluginEnabled("Vault")) {
      vaultEnabled = true;
      log.info("[XpBank] Found vault. Attempting to connect");

      // Without a provider, getPermissions would return null, so the flag is cleared to keep
      // XpBlock away from group lookups.
      if (!setupPermissions()) {
        log.severe("[XpBank] Unable to find permissions plugin!");
        vaultEnabled = false;
      }
    }

    getCommand("xp").setExecutor(MXpCommand);
  }

  /**
   * Writes all four settings back on every start. An existing value wins over the default, and a
   * flat integer under settings.limit or settings.maxstorage overrides the nested .default. For
   * example, a file containing "settings.limit: 5" yields limit 5, which is then stored as
   * settings.limit.default.
   */
  public void checkC() {
    File xpbank = new File(getDataFolder(), "XpBank.yml");

    //defaults
    int limit = 0;
    int Maxstorage = 99;
    boolean spawnerExp = true;
    boolean disableBanks = false;

    if (xpbank.exists()) {
      FileConfiguration cfg = loadConfig();

      if (cfg.contains("settings.limit.default")) {
        limit = cfg.getInt("settings.limit.default");
      }
      if (cfg.isInt("settings.limit")) {
        limit = cfg.getInt("settings.limit");
      }
      if (cfg.contains("settings.maxstorage.default")) {
        Maxstorage = cfg.getInt("settings.maxstorage.default");
      }
      if (cfg.isInt("settings.maxstorage")) {
        Maxstorage = cfg.getInt("settings.maxstorage");
      }
      if (cfg.contains("settings.spawnerExp")) {
        spawnerExp = cfg.getBoolean("settings.spawnerExp");
      }
      if (cfg.contains("settings.disableBanks")) {
        disableBanks = cfg.getBoolean("settings.disableBanks");
      }

      //writes the settings back
      cfg.set("settings.limit.default", limit);
      cfg.set("settings.maxstorage.default", Maxstorage);
      cfg.set("settings.spawnerExp", spawnerExp);
      cfg.set("settings.disableBanks", disableBanks);
      saveConfig(cfg);
      log.info("XpBank.yml found. Making any needed changes to config.");
    } else {
      // With no file present, loadConfiguration yields an empty configuration, so only the
      // defaults (limit 0, maxstorage 99) are written.
      FileConfiguration cfg = loadConfig();

      cfg.set("settings.limit.default", limit);
      cfg.set("settings.maxstorage.default", Maxstorage);
      cfg.set("settings.spawnerExp", spawnerExp);
      cfg.set("settings.disableBanks", disableBanks);
      saveConfig(cfg);
      log.info("XpBank.yml created.");
    }
  }

  /**
   * Returns true only when the services manager holds a registered Permission provider.
   */
  private boolean setupPermissions() {
    RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
    if (permissionProvider != null) {
      permission = permissionProvider.getProvider();
    }
    return (permission != null);
  }

  /**
   * Hands each call to a new XpCommandHandler built around this plugin.
   */
  public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
    XpCommandHandler xp = new XpCommandHandler(this);
    return (xp.onCommand(sender, cmd, commandLabel, args));

  }
  public Permission getPermissions() {
    return permission;
  }
  
  public FileConfiguration loadConfig() {
    return YamlConfiguration.loadConfiguration(new File(getDataFolder(), "XpBank.yml"));
  }
  /**
   * A failed write is logged rather than thrown, so callers continue with the change unsaved.
   */
  public void saveConfig(FileConfiguration cfg) {
    try {
      cfg.save(new File(getDataFolder(), "XpBank.yml"));
    } catch (IOException e) {
      Logger.getLogger("Minecraft").severe("XpBank Failed to save XpBank.yml!");
      e.printStackTrace();
    }
  }
}

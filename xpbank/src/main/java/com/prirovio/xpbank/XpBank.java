package com.prirovio.xpbank;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class XpBank extends JavaPlugin implements Listener {

	public Logger log = Logger.getLogger("Minecraft");
	// Config Files
	FileConfiguration cfg;
	FileConfiguration raidcfg;
	// Indicate if config files need saving.
	boolean mainNeedSaving = false; 
	boolean raidNeedSaving = false; // Only save if specific files have been
									// changed.
	// Listener/Handlers
	public XpListener MXpListener = null;
	private XpCommandHandler MXpCommand = null;
	public XpSaver MXpSaver = null;
	// Vault Hook
	public boolean vaultEnabled = false;
	private Permission permission = null;

	@Override
	public void onDisable() {
		log.info("XpBank has been disabled.");
	}

	@Override
	public void onEnable() {
		log.info("XpBank has been enabled.");

		checkC(); // Check config, if it doesn't exist, create it.
		cfg = loadConfig("XpBank"); // main file
		raidcfg = loadConfig("XpBankRaid");

		MXpListener = new XpListener(this);
		MXpCommand = new XpCommandHandler(this);
		MXpSaver = new XpSaver(this);

		// check if Vault and load our listener for it.
		if (this.getServer().getPluginManager().isPluginEnabled("Vault")) {
			vaultEnabled = true;
			log.info("[XpBank] Found vault. Attempting to connect");

			if (!this.setupPermissions()) {
				log.severe("[XpBank] Unable to find permissions plugin!");
				vaultEnabled = false;
			}
		}

		this.getServer().getPluginManager().registerEvents(MXpListener, this);
		this.getCommand("xp").setExecutor(MXpCommand);

		Bukkit.getServer().getScheduler()
				.scheduleSyncRepeatingTask(this, MXpSaver, 20L, 20L);

		setDefaults();
	}

	private void setDefaults() {
		// a bank limit of 0 in the config file is stored as the largest int.
		
		MXpListener.maxStorage.put("serverDefault",
				cfg.getInt("settings.maxstorage.default"));
		MXpListener.bankLimit.put(
				"serverDefault",
				(cfg.getInt("settings.limit.default")) == 0 ? Integer.MAX_VALUE 
						: cfg.getInt("settings.limit.default"));
	}

	public void checkC() {
		File xpbank = new File(getDataFolder(), "XpBank.yml");

		int limit = 0; // unlimited
		int Maxstorage = 28563;
		boolean spawnerExp = true; // give spawner expierence by default.
		boolean disableBanks = false; // enable player bank creation by default.
		boolean enableRaid = false; // disable raiding by default.
		int maxRaids = 0; // 0 unlimited by default if raiding enabled.
		long raidResetTime = 86400; // 24 hours
		
		if (xpbank.exists()) { 
			FileConfiguration maincfg = loadConfig("XpBank");
			
			Maxstorage = maincfg.getInt("settings.maxstorage.default");
			spawnerExp = maincfg.getBoolean("settings.spawnerExp");
			disableBanks = maincfg.getBoolean("settings.disableBanks");
			enableRaid = maincfg.getBoolean("settings.enableRaid");
			if (maincfg.getBoolean("settings.enableRaid")) { // Only add in if enableRaid is true
				maxRaids = maincfg.getInt("settings.raidSettings.maxRaids");
				raidResetTime = maincfg.getLong("settings.raidSettings.raidResetTime", raidResetTime);
				maincfg.set("settings.raidSettings.maxRaids", maxRaids); 
				maincfg.set("settings.raidSettings.raidResetTime", raidResetTime);
			}
			saveConfig(maincfg, "XpBank");
			log.info("XpBank.yml found. Making any needed changes to config.");
			return;
		} 
		// Main File
		FileConfiguration maincfg = loadConfig("XpBank"); // Main File
		maincfg.set("settings.limit.default", limit); // 0
		maincfg.set("settings.maxstorage.default", Maxstorage);
		maincfg.set("settings.spawnerExp", spawnerExp); // give spawner expierence by default.
		maincfg.set("settings.disableBanks", disableBanks); // enable player bank creation by default.
		maincfg.set("settings.enableRaid", enableRaid); // disable raiding by default.
		saveConfig(maincfg, "XpBank");
		
		log.info("XpBank.yml created.");
	}

	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = this
				.getServer().getServicesManager()
				.getRegistration(Permission.class);

		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}

		if (permission != null) {
			return true;
		}
		return false;
	}

	public Permission getPermissions() {
		return this.permission;
	}

	public FileConfiguration loadConfig(String file) {
		return YamlConfiguration.loadConfiguration(new File(getDataFolder(), file+".yml"));
	}

	public void saveConfig(FileConfiguration cfg, String file) {
		try {
			cfg.save(new File(this.getDataFolder(), file+".yml"));
		} catch (IOException e) {
			Logger.getLogger("Minecraft").severe("XpBank Failed to save "+file+".yml!");
			e.printStackTrace();
		}
	}
}

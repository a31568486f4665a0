/*
 * Plugin entry point for an XP bank. On enable it makes sure XpBank.yml holds settings.limit and
 * settings.maxstorage, then creates the sign listener and the command handler, each of which
 * registers itself with the server in its own constructor. The settings file is read fresh from
 * disk by loadConfig and written back by saveConfig. playerList holds each player's per-click
 * amount and is read by the sign listener.
 */
package com.prirovio.xpbank;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class XpBank extends JavaPlugin implements Listener {
    public Logger log = Logger.getLogger("Minecraft");
    /**
     * Keyed by the player name cut to 15 characters, valued by how many levels one sign click
     * moves; a missing entry means 1.
     */
    public final HashMap<String, Integer> playerList = new HashMap<String, Integer>();

    private XpBlock MXpBlock = null;
    private XpCommandHandler MXpCommand = null;

    @Override
    public void onDisable() {
        // The no-argument call is the inherited JavaPlugin save of the default config, not the
        // XpBank.yml written by the one-argument overload below.
        saveConfig();
        log.info("XpBank has been disabled.");
    }

    public void onEnable() {
        loadConfig();
        checkC();
        log.info("XpBank has been enabled.");

        getCommand("xp").setExecutor(MXpCommand);

        getServer().getPluginManager().registerEvents(this, this);

        MXpBlock = new XpBlock(this);
        MXpCommand = new XpCommandHandler(this);

    }

    /**
     * Runs once on enable. A missing file is created with limit 0 (no placement limit) and
     * maxstorage 99. An existing file keeps any values it already has and gains defaults for
     * absent keys, and it is rewritten in both cases.
     */
    public void checkC() {

        File xpbank = new File(getDataFolder(), "XpBank.yml");
        int limit = 0;
        int Maxstorage = 99;

        if (!xpbank.exists()) {
            FileConfiguration cfg = loadConfig();

            cfg.set("settings.limit", limit);
            cfg.set("settings.maxstorage", Maxstorage);

            saveConfig(cfg);
            log.info("XpBank.yml created.");

        } else if (xpbank.exists()) {
            FileConfiguration cfg = loadConfig();
            if (cfg.contains("settings.limit")) {
                limit = cfg.getInt("settings.limit");
            }
            if (cfg.contains("settings.maxstorage")) {
                Maxstorage = cfg.getInt("settings.maxstorage");
            }

            cfg.set("settings.limit", limit);
            cfg.set("settings.maxstorage", Maxstorage);

            saveConfig(cfg);
            log.info("XpBank.yml found. Making any needed changes to config. ");
        }
    }

    public FileConfiguration loadConfig() {
        File loadSettings = new File(getDataFolder(), "XpBank.yml");
        // A missing file yields an empty configuration rather than an exception, which is what
        // lets checkC fill in the defaults.
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(loadSettings);
        return cfg;
    }

    public void saveConfig(FileConfiguration cfg) {
        try {
            cfg.save(new File(getDataFolder(), "XpBank.yml"));
        } catch (IOException e) {
            Logger.getLogger("Minecraft").severe("XpBank Failed to save XpBank.yml!");
            e.printStackTrace();
        }
    }
}

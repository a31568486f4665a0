/*
 * Runs the plugin's entry point: it keeps its settings in XpBank.yml under the data folder,
 * handles the /xp command and creates the XpBlock sign listener. On enable it makes sure
 * settings.limit and settings.maxstorage exist in that file, sets itself as the executor for xp,
 * and then builds XpBlock. XpBank.yml is not kept in memory: each read loads the file again, and
 * each change saves it straight back. The add and remove subcommands only record an amount and a
 * mode per player name in two public maps. XpBlock reads those maps on the player's next sign
 * click to move that many levels at once.
 */
package com.prirovio.xpbank;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class XpBank extends JavaPlugin implements Listener {
	
	public Logger log = Logger.getLogger("Minecraft");
	/**
	 * Holds the pending quick-store amount for each player name, set by /xp add or /xp remove and
	 * read by XpBlock. Neither class removes entries, so an amount stays armed until the next add
	 * or remove replaces it.
	 */
	public final HashMap<String, Integer> playerList = new HashMap<String, Integer>();
	/**
	 * Holds the mode paired with playerList, always the literal "add" or "remove". XpBlock
	 * compares it with == against the same literals, and Java interns equal string literals, so
	 * the identity test matches.
	 */
	public final HashMap<String, String> playerLast = new HashMap<String, String>();
	/**
	 * Holds the sign listener; its constructor registers its own event handlers.
	 */
	private XpBlock MXpBlock = null;
	
	@Override
	public void onDisable() {
		// The no-argument saveConfig is JavaPlugin's own, which writes the plugin's standard
		// config file, not XpBank.yml; the private overload below needs a FileConfiguration.
		saveConfig();
		log.info("XpBank has been disabled.");
	}
	
	public void onEnable() {
		loadConfig();
		// Writes both settings keys before any event can read them, so later getInt calls find
		// real values.
		checkC();
		log.info("XpBank has been enabled.");
		
		// getCommand returns null for a command the plugin does not declare, so this line depends
		// on xp being declared.
		getCommand("xp").setExecutor(this);
		
		getServer().getPluginManager().registerEvents(this, this);
		// Constructing XpBlock also registers its event handlers, so sign banking starts working
		// here.
		MXpBlock = new XpBlock(this);
	}
	
	/**
	 * Keeps any existing limit and maxstorage values and fills in missing ones with defaults:
	 * limit 0, which CheckBank treats as no limit, and maxstorage 99. Both branches write the same
	 * two keys. When the file is absent, loading gives an empty configuration, so the else branch
	 * just writes the defaults and the save creates the file.
	 */
	public void checkC(){
		File xpbank = new File(getDataFolder(), "XpBank.yml");
		int limit = 0;
		int Maxstorage = 99;
		if(xpbank.exists()){
			FileConfiguration cfg = loadConfig();
			if(cfg.contains("settings.limit")){
				limit = cfg.getInt("settings.limit");
			}
			if(cfg.contains("settings.maxstorage")){
				Maxstorage = cfg.getInt("settings.maxstorage");
			}
			
			// The values are written back even when they were just read, so the file always ends
			// up holding both keys.
			cfg.set("settings.limit", limit);
			cfg.set("settings.maxstorage", Maxstorage);
			saveConfig(cfg);
			
			log.info("XpBank.yml found. Making any needed changes to config. ");
		}else{
			FileConfiguration cfg = loadConfig();
			cfg.set("settings.limit", limit);
			cfg.set("settings.maxstorage", Maxstorage);
			saveConfig(cfg);
			log.info("XpBank.yml created.");
		}
	}
	
	/**
	 * Dispatches /xp on its first argument, ignoring case. A player who lacks the permission for a
	 * subcommand matches no branch, so they get the same silent true as for an unknown subcommand.
	 * Returning false, which happens only when arguments are missing, also makes Bukkit show the
	 * command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(!(sender instanceof Player)){
			sender.sendMessage(ChatColor.RED + "This command can only be run by a player");
			return true;
		}
		Player ply = (Player) sender;
		// Loaded once up front, but only the set branch uses it.
		FileConfiguration cfg = loadConfig();
		if(cmd.getName().equals("xp")) {
			if(args.length == 0){
				ply.sendMessage(ChatColor.RED + "Not enought arguments do "+ChatColor.GREEN+"/xp help"+ChatColor.RED+" for " +
						"list of commands");
				return false;
			}
			if(args.length > 0){
				if(args[0].equalsIgnoreCase("help")){
					ply.sendMessage(ChatColor.GOLD+"XpBank Commands");
					ply.sendMessage(ChatColor.GREEN+"/xp pay [Player] [Amount] "+ChatColor.GOLD+"-"+" Pays selected player " +
							"selected amount of Xp");
					ply.sendMessage(ChatColor.GREEN+"/xp add [Amount] "+ChatColor.GOLD+"-"+"Sets amount, so when you" +
							" left click a sign it adds [Amount] to it");
					ply.sendMessage(ChatColor.GREEN+"/xp remove [Amount] "+ChatColor.GOLD+"-"+"Sets amount, so when you " +
							"right click a sign it removes [Amount] from it");
					// The admin help lines are shown by op status, while the admin branches below
					// check xp.mod, so the two can differ.
					if(ply.isOp()){
						ply.sendMessage(ChatColor.GREEN+"/xp see [Player] "+ChatColor.GOLD+"-"+" Shows selected player levels");
						ply.sendMessage(ChatColor.GREEN+"/xp take [Player] [Amount] "+ChatColor.GOLD+"-"+" Takes selected player " +
								"selected amount of levels");
						ply.sendMessage(ChatColor.GREEN+"/xp give [Player] [Amount] "+ChatColor.GOLD+"-"+" Gives selected player " +
								"selected amount of levels");
						ply.sendMessage(ChatColor.GREEN+"/xp set limit [Amount] "+ChatColor.GOLD+"-"+" Sets [Amount] as a limit " +
								"to the amount of banks each player can place");
						ply.sendMessage(ChatColor.GREEN+"/xp set maxstorage [Amount] "+ChatColor.GOLD+"-"+" Sets the max amount " +
								"of levels a bank can store");
					}
				}else if(args[0].equalsIgnoreCase("pay") && ply.hasPermission("xp.pay")){
					if(args.length < 3){
						ply.sendMessage(ChatColor.RED + "Not enought arguments do "+ChatColor.GREEN+"/xp pay [Player] [Amount]");
						return false;
					}
					// getPlayerExact needs the full name; a partial name finds no one and takes
					// the "not online" path.
					Player Target = Bukkit.getPlayerExact(args[1]);
					int plyLvl = ply.getLevel();
					// Parsed before the target is checked, so a non-numeric amount throws
					// NumberFormatException even when the name is wrong.
					int Amount = Integer.parseInt(args[2]);
					if(Target != null && Target.isOnline()){
						// The checks run in order: self, then a non-positive amount, then more
						// than the sender holds. For example, a sender at 5 paying 7 gets
						// "Insufficient funds!" and no level changes.
						if(Target == ply){
							ply.sendMessage(ChatColor.RED + "You can not send yourself levels");
						} else if(Amount <= 0){
							ply.sendMessage(ChatColor.RED + "The amount must be greater than 0");
						} else if(Amount > plyLvl){
							ply.sendMessage(ChatColor.RED + "Insufficient funds!");
						} else {
							// Whole levels move with no XP-point conversion: a sender at 10 paying
							// 4 ends at 6, and a target at 2 ends at 6.
							int targetsLvl = Target.getLevel();
							Target.setLevel(targetsLvl + Amount);
							ply.setLevel(plyLvl - Amount);
							ply.sendMessage(ChatColor.GOLD + "You have sent " + Target.getName() + " " + Amount + " levels");
							Target.sendMessage(ChatColor.GOLD + "You have recieved " + Amount + " levels from " + ply.getName());
						}
					}else{
						ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
					}
				}else if(args[0].equalsIgnoreCase("see") && ply.hasPermission("xp.mod")){
					if(args.length < 2){
						ply.sendMessage(ChatColor.RED + "Not enought arguments do "+ChatColor.GREEN+"/xp see [Player]");
						return false;
					}
					Player Target = Bukkit.getPlayerExact(args[1]);
					if(Target != null && Target.isOnline()){
						if(Target == ply){
							ply.sendMessage(ChatColor.RED + "You can not view your own levels");
						} else {
							int targetsLvl = Target.getLevel();
							ply.sendMessage(ChatColor.GOLD + Target.getName() + " has " + targetsLvl + " levels");
						}
					}else{
						ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
					}
				}else if(args[0].equalsIgnoreCase("take") && ply.hasPermission("xp.mod")){
					if(args.length < 3){
						ply.sendMessage(ChatColor.RED + "Not enought arguments do "+ChatColor.GREEN+"/xp take [Player] [Amount]");
						return false;
					}
					Player Target = Bukkit.getPlayerExact(args[1]);
					// Unlike pay, take and give use the amount as given, with no range or self
					// check.
					int Amount = Integer.parseInt(args[2]);
					if(Target != null && Target.isOnline()){
						int targetsLvl = Target.getLevel();
						ply.sendMessage(ChatColor.GOLD + "You have taken " + Amount + " levels from " + Target.getName());
						Target.setLevel(targetsLvl - Amount);
					}else{
						ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
					}
				}else if(args[0].equalsIgnoreCase("give") && ply.hasPermission("xp.mod")){
					if(args.length < 3){
						ply.sendMessage(ChatColor.RED + "Not enought arguments do "+ChatColor.GREEN+"/xp give [Player] [Amount]");
						return false;
					}
					Player Target = Bukkit.getPlayerExact(args[1]);
					int Amount = Integer.parseInt(args[2]);
					if(Target != null && Target.isOnline()){
						int targetsLvl = Target.getLevel();
						ply.sendMessage(ChatColor.GOLD + "You have given " + Amount + " levels to " + Target.getName());
						Target.setLevel(targetsLvl + Amount);
					}else{
						ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
					}
				}else if(args[0].equalsIgnoreCase("set") && ply.hasPermission("xp.mod")){
					// Needs three arguments. A second argument other than limit or maxstorage does
					// nothing and returns true. The new value is saved at once, and XpBlock
					// reloads the file on every event, so the change applies to the next click or
					// sign.
					if(args.length < 3){
						ply.sendMessage(ChatColor.RED + "Not enought arguments do "+ChatColor.GREEN+"/xp set limit [Limit]");
						return false;
					}else if(args[1].equalsIgnoreCase("limit")){
						int limit = Integer.parseInt(args[2]);
						
						cfg.set("settings.limit", limit);
						saveConfig(cfg);
						
						ply.sendMessage(ChatColor.GOLD + "Xp banks limit has now been set to " + limit);
					}else if(args[1].equalsIgnoreCase("maxstorage")){
						int Maxstorage = Integer.parseInt(args[2]);
						
						cfg.set("settings.maxstorage", Maxstorage);
						saveConfig(cfg);
						
						ply.sendMessage(ChatColor.GOLD + "The signs max level storage has been changed to " + Maxstorage);
					}
				}else if(args[0].equalsIgnoreCase("add") && ply.hasPermission("xp.quickstore")){
					if(args.length < 2){
						ply.sendMessage(ChatColor.RED + "Not enought arguments do "+ChatColor.GREEN+"/xp add [Amount]");
						return false;
					}else if(args.length == 2){
						int Amount = Integer.parseInt(args[1]);
						playerList.put(ply.getName(), Amount);
						playerLast.put(ply.getName(), "add");
						ply.sendMessage(ChatColor.GOLD + "Amount set to "+ Amount);
						ply.sendMessage(ChatColor.GOLD +"Now left click the sign to store the levels");
					}
				}else if(args[0].equalsIgnoreCase("remove") && ply.hasPermission("xp.quickstore")){
					if(args.length < 2){
						ply.sendMessage(ChatColor.RED + "Not enought arguments do "+ChatColor.GREEN+"/xp remove [Amount]");
						return false;
					}else if(args.length == 2){
						int Amount = Integer.parseInt(args[1]);
						playerList.put(ply.getName(), Amount);
						playerLast.put(ply.getName(), "remove");
						ply.sendMessage(ChatColor.GOLD + "Amount set to "+ Amount);
						ply.sendMessage(ChatColor.GOLD +"Now right click the sign to remove stored levels");
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads XpBank.yml again on every call. XpBlock has a matching pair of methods for the same
	 * path, so both classes share one file.
	 */
	private FileConfiguration loadConfig() {
		return YamlConfiguration.loadConfiguration(new File(getDataFolder(), "XpBank.yml"));
	}
	
	/**
	 * Save failures are logged and swallowed, so callers go on as if the write had succeeded.
	 */
	private void saveConfig(FileConfiguration cfg) {
		try {
			cfg.save(new File(this.getDataFolder(), "XpBank.yml"));
		} catch (IOException e) {
			Logger.getLogger("Minecraft").severe("XpBank Failed to save XpBank.yml!");
			e.printStackTrace();
		}
	}
	
}

/*
 * Runs the plugin's lifecycle and the /xp command, which moves experience levels between online
 * players and lets holders of xp.mod view, add or remove a player's levels and set the bank limit.
 * On enable it makes sure XpBank.yml in the data folder holds settings.limit, binds itself as the
 * executor for xp and creates the XpBlock listener that runs the sign banks. Each command reads
 * XpBank.yml fresh through loadConfig and writes it back through saveConfig. The file on disk is
 * the only state shared with XpBlock, which reads the same limit and per-player counts.
 */
package com.prirovio.xpbank;

import java.io.File;
import java.io.IOException;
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
	 * Held only as a reference; XpBlock registers its own handlers in its constructor, so creating
	 * it is enough to activate the bank signs.
	 */
	private XpBlock MXpBlock = null;

 
	@Override
	public void onDisable() {
		// The no-argument saveConfig is the inherited JavaPlugin method, which writes the plugin's
		// default config rather than XpBank.yml; the private overload below needs a configuration.
		saveConfig();
		log.info("XpBank has been disabled.");

	}
 
	@Override
	public void onEnable() {
		// The result is discarded; checkC below does the actual setup of XpBank.yml.
		loadConfig();
		checkC();
		log.info("XpBank has been enabled.");
        // getCommand returns null unless xp is declared in the plugin's plugin.yml, so the command
        // must be declared there.
        getCommand("xp").setExecutor(this); 
		getServer().getPluginManager().registerEvents(this, this);
		// Created last, once the limit key is in place.
		MXpBlock = new XpBlock(this);


	}

/**
 * Seeds settings.limit: a new file gets 2, an existing file without the key gets 0, which XpBlock
 * treats as no limit, and an existing key is left alone. Loading a file that is not there gives an
 * empty configuration, and the save then creates the file.
 */
public void checkC() {
	//Here I'm going to create a new file object to use.
	File xpbank = new File(this.getDataFolder(),"XpBank.yml");
	if (xpbank.exists()){
		FileConfiguration cfg = loadConfig();
		if (cfg.contains("settings.limit")){
			return;
		}
		cfg.set("settings.limit", 0);
		saveConfig(cfg);
		return;
	}
	FileConfiguration cfg = loadConfig();
	cfg.set("settings.limit", 2);
	saveConfig(cfg);
	log.info("XpBank.yml Sorted");
}
	
/**
 * Returning true tells Bukkit the command was handled, while the false returns in pay and see also
 * make Bukkit print the command's usage text. If a sub-command name matches but its permission
 * check fails, the else-if chain falls through with no message.
 */
public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "This command can only be run by a player");
			return true;
		}
		Player ply = (Player)sender;
		// Loaded for every call, though only the set branch uses it.
		FileConfiguration cfg = loadConfig();
		if (cmd.getName().equals("xp")){
			if (args.length == 0){
				ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+ "/xp help"+ChatColor.RED+ " for list of commands");
			}
			else if (args.length > 0){
				if (args[0].equalsIgnoreCase("help"))
				{
					ply.sendMessage(ChatColor.GOLD + "XpBank Commands");
					ply.sendMessage(ChatColor.GREEN + "/xp pay [Player] [Amount] " + ChatColor.GOLD + "-" + ChatColor.GOLD+" Pays selected player selected amount of Xp");
					if (ply.isOp())
					{
						ply.sendMessage(ChatColor.GREEN + "/xp see [Player] " + ChatColor.GOLD + "-" + ChatColor.GOLD+" Shows selected player levels");
						ply.sendMessage(ChatColor.GREEN + "/xp take [Player] [Amount] " + ChatColor.GOLD + "-" + ChatColor.GOLD+" Takes selected player selected amount of levels");
						ply.sendMessage(ChatColor.GREEN + "/xp give [Player] [Amount] " + ChatColor.GOLD + "-" + ChatColor.GOLD+" Gives selected player selected amount of levels");						
					}

				}
				else if (args[0].equalsIgnoreCase("pay")&&ply.hasPermission("xp.pay"))
				{
					if (args.length < 3){
						ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+ "/xp pay [Player] [Amount]");
					}
					else {
						Player Target = Bukkit.getPlayerExact(args[1]);
						int plyLvl = ply.getLevel();
						// Parsed before the target is looked up, so a non-numeric amount throws
						// NumberFormatException even when the target is offline.
						int Amount = Integer.parseInt(args[2]);
						if (Target != null && Target.isOnline()) {
							if (Target == ply) {
				        		ply.sendMessage(ChatColor.RED +"You can not send yourself levels");
				        		return false;
				        	}
							// Checks run self, then amount, then balance: with 5 levels, paying 6
							// is refused and paying 5 leaves the sender at 0.
							if (Amount <= 0) {
								ply.sendMessage(ChatColor.RED + "The amount must be greater than 0");
								return false;
							}
							if (Amount > plyLvl) {
								ply.sendMessage(ChatColor.RED + "You do not have enough levels");
								return false;
							}
							int targetsLvl = Target.getLevel();
							// Both levels are computed from values read before either is changed.
							Target.setLevel(targetsLvl+Amount);
							ply.setLevel(plyLvl - Amount);
							ply.sendMessage(ChatColor.GOLD + "You have sent " +Target.getName()+" " + Amount+" levels");
							Target.sendMessage(ChatColor.GOLD + "You have recieved " + Amount+" levels from "+ply.getName());
				        }
						else {
							ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
							}


							}

						}
				else if (args[0].equalsIgnoreCase("see")&&ply.hasPermission("xp.mod"))
				{
					if (args.length < 2){
						ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+ "/xp see [Player]");
					}
					else {
						Player Target = Bukkit.getPlayerExact(args[1]);
						 if (Target != null && Target.isOnline()) {
					        	if (Target == ply) {
					        		ply.sendMessage(ChatColor.RED +"You can not view your own levels");
					        		return false;
					        	}
								int targetsLvl = Target.getLevel();
								ply.sendMessage(ChatColor.GOLD + Target.getName()+" has " + targetsLvl +" levels");
							}
							else {
								ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
							}
					}
				}
				else if (args[0].equalsIgnoreCase("take")&&ply.hasPermission("xp.mod"))
				{
					// take and give use the same argument layout as pay but skip its self,
					// positive-amount and balance checks.
					if (args.length < 3){
						ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+ "/xp take [Player] [Amount]");
					}
					else {
						Player Target = Bukkit.getPlayerExact(args[1]);
						int Amount = Integer.parseInt(args[2]);
						 if (Target != null && Target.isOnline()) {
					        	
								int targetsLvl = Target.getLevel();
								ply.sendMessage(ChatColor.GOLD + "You have taken " +Amount+" levels from "+Target.getName());
								Target.setLevel(targetsLvl-Amount);
							}
							else {
								ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
							}
					}
				}
				else if (args[0].equalsIgnoreCase("give")&&ply.hasPermission("xp.mod"))
				{
					if (args.length < 3){
						ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+ "/xp give [Player] [Amount]");
					}
					else {
						Player Target = Bukkit.getPlayerExact(args[1]);
						int Amount = Integer.parseInt(args[2]);
						 if (Target != null && Target.isOnline()) {
					        	
								int targetsLvl = Target.getLevel();
								ply.sendMessage(ChatColor.GOLD + "You have given " +Amount+" levels to "+Target.getName());
								Target.setLevel(targetsLvl+Amount);
							}
							else {
								ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
							}
					}
				}

				else if (args[0].equalsIgnoreCase("set")&&ply.hasPermission("xp.mod"))
				{
					// Only the form set limit N acts; any other second word does nothing. The new
					// value is written at once and XpBlock reads it on the next sign creation.
					if (args.length < 3){
						ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+ "/xp set limit [Limit]");
					}
					else if (args[1].equalsIgnoreCase("limit"))
					{
							int limit = Integer.parseInt(args[2]);
							cfg.set("settings.limit", limit);
							saveConfig(cfg);
							ply.sendMessage(ChatColor.GOLD + "Xp banks limit has now been set to " + limit);
						}
					}
				
			}

			// Reached by every xp path that did not return false earlier.
			return true;
		}
		return false;
	}
	/**
	 * Re-reads XpBank.yml on each call, so nothing is cached between commands.
	 */
	private FileConfiguration loadConfig(){
		return YamlConfiguration.loadConfiguration(new File(this.getDataFolder(),"XpBank.yml"));
	}
	private void saveConfig(FileConfiguration cfg){
		try {
		// A failed save is logged with its stack trace and the caller carries on as if the write
		// had happened.
		cfg.save(new File(this.getDataFolder(),"XpBank.yml"));
		} catch (IOException e) {
			Logger.getLogger("Minecraft").severe("XpBank Failed to save XpBank.yml!");
			e.printStackTrace();
		}
	}
	



	
}

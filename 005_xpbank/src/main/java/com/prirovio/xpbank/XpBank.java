/*
 * Runs the /xp command of a Bukkit plugin, which moves whole experience levels between online
 * players. Any player with xp.pay can pay levels to someone else, and players with xp.mod can
 * view, take or give levels. On enable the plugin registers itself as the command executor and
 * listener, then creates the sign-bank handler, which registers its own events. Each subcommand
 * checks its arguments, the target and the amount in a fixed order before calling setLevel, and
 * reports every rejection to the sender by chat message.
 */
package com.prirovio.xpbank;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class XpBank extends JavaPlugin implements Listener{
    /**
     * All plugin log lines go to the logger named "Minecraft", not to a plugin-specific logger.
     */
    public Logger log = Logger.getLogger("Minecraft");
    /**
     * The instance initializer block that follows fills this with the digit strings one to nine.
     */
    public String[] number = new String[9]; {
    	number[0] = "1";
    	number[1] = "2";
    	number[2] = "3";
    	number[3] = "4";
    	number[4] = "5";
    	number[5] = "6";
    	number[6] = "7";
    	number[7] = "8";
    	number[8] = "9";
    }
    
	/**
	 * Set in onEnable; building the XpBlock is what hooks up its sign event handlers.
	 */
	private XpBlock MXpBlock = null;
    
    @Override
    public void onDisable() {
        log.info("XpBank has been disabled.");
    }
 
    @Override
    public void onEnable() {
        log.info("XpBank has been enabled.");
        // Bukkit only finds the command if it is declared in the plugin description.
        getCommand("xp").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);
        // The XpBlock constructor registers its own handlers, so nothing more is needed here.
        MXpBlock = new XpBlock(this);
    }

    /**
     * Every path returns true, so Bukkit never prints the command's usage text; each problem is
     * reported by a message instead.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	// The console is turned away because every subcommand works with the sender as a Player.
    	if (!(sender instanceof Player)) {
    		sender.sendMessage(ChatColor.RED+"This command can only be run by a player");
    		return true;
    	}
    	Player ply = (Player) sender;
    	 if (cmd.getName().equals("xp")) {
    		 if(args.length == 0){
               ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+"/xp help"+ChatColor.RED+" for list of commands");
    		 } else if(args.length > 0){
    			 
    			 if(args[0].equalsIgnoreCase("help")){
                     ply.sendMessage(ChatColor.GOLD+"XpBank Commands");
                     ply.sendMessage(ChatColor.GREEN+"/xp pay [Player] [Amount] "+ChatColor.GOLD+"-"+ChatColor.GOLD+" Pays selected player selected amount of Xp");
                 // Only ops see these help lines, but the subcommands themselves check the xp.mod
                 // permission, not op status.
                 if(ply.isOp()){
                     ply.sendMessage(ChatColor.GREEN+"/xp see [Player] "+ChatColor.GOLD+"-"+ChatColor.GOLD+" Shows selected player levels");
                     ply.sendMessage(ChatColor.GREEN+"/xp take [Player] [Amount] "+ChatColor.GOLD+"-"+ChatColor.GOLD+" Takes selected player selected amount of levels");
                     ply.sendMessage(ChatColor.GREEN+"/xp give [Player] [Amount] "+ChatColor.GOLD+"-"+ChatColor.GOLD+" Gives selected player selected amount of levels");
                             }
                 } else if(args[0].equalsIgnoreCase("pay") && ply.hasPermission("xp.pay")){
                	 // Reached only with xp.pay; an unknown first word or a missing permission
                	 // sends nothing at all.
                	 if(args.length < 3){
                         ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+"/xp pay [Player] [Amount]");
                	 } else {
                		 Player Target = Bukkit.getPlayerExact(args[1]);
                		 // Read before the null check, so 0 stands in while the target is missing;
                		 // that value is never used, because the next check rejects the case.
                		 int targetsLvl = Target != null ? Target.getLevel() : 0;
                		 int plyLvl = ply.getLevel();
                		 // The amount is parsed before the target is checked, so a bad number is
                		 // reported even when the player name is also wrong.
                		 Integer Amount = checkInt(args[2], ply);
                		 if (Amount == null)
                		 	return true;
                		 
                		// Checks run in this order: target online, target not the sender (a
                		// reference comparison), amount positive, sender has enough levels.
                		if(Target == null || !Target.isOnline()){

                			ply.sendMessage(ChatColor.RED+"This player either does not exist or is not online.");
                			 
                		} else if(Target == ply){
                			 
                            ply.sendMessage(ChatColor.RED+"You can not send yourself xp");
                			
                		} else if(Amount <= 0){
                			
                            ply.sendMessage(ChatColor.RED+"The amount must be greater than 0");
                			
                		} else if(Amount > plyLvl){
                			
                            ply.sendMessage(ChatColor.RED+"You do not have enough xp");
                			
                		} else {
                			
                			// Both new values come from levels read earlier; for example, a sender
                			// at 10 paying 4 to a target at 2 ends at 6, and the target ends at 6.
                			Target.setLevel(targetsLvl+Amount);
                			ply.setLevel(plyLvl-Amount);
                			
                			ply.sendMessage(ChatColor.GOLD+"You have sent "+Target.getName()+" "+Amount+" xp");
                			Target.sendMessage(ChatColor.GOLD+"You have recieved "+Amount+" xp from "+ply.getName());

                		}
                	 }
                 } else if(args[0].equalsIgnoreCase("see") && ply.hasPermission("xp.mod")){
                	 if(args.length < 2){
                         ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+"/xp see [Player]");
                	 } else {
                		 Player Target = Bukkit.getPlayerExact(args[1]);
                		 int targetsLvl = Target != null ? Target.getLevel() : 0;
                		 
                		if(Target == null || !Target.isOnline()){
                			
                			ply.sendMessage(ChatColor.RED+"This player either does not exist or is not online.");
                			 
                		} else if(Target == ply){
                			
                            // Moderators must use a different way to see their own level, because
                            // this branch refuses it.
                            ply.sendMessage(ChatColor.RED+"You can not view your own xp");
                			
                		} else {
                			
                			// The number shown is the level count, although the message calls it
                			// xp.
                			ply.sendMessage(ChatColor.GOLD+Target.getName()+" has "+targetsLvl+" xp");
                			
                		}
                	 }
                 } else if(args[0].equalsIgnoreCase("take") && ply.hasPermission("xp.mod")){
                	 if(args.length < 3){
                         ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+"/xp take [Player] [Amount]");
                	 } else {
                		 Player Target = Bukkit.getPlayerExact(args[1]);
                		 int targetsLvl = Target != null ? Target.getLevel() : 0;
                		 Integer Amount = checkInt(args[2], ply);
                		 if (Amount == null)
                		 	return true;
                		 
                		// Unlike pay, take and give accept the sender as their own target.
                		if(Target == null || !Target.isOnline()){
                			
                			ply.sendMessage(ChatColor.RED+"This player either does not exist or is not online.");
                			 
                		} else if(Amount <= 0){
                			
                            ply.sendMessage(ChatColor.RED+"The amount must be greater than 0");
                			
                		} else if(Amount > targetsLvl){
                			
                            ply.sendMessage(ChatColor.RED+Target.getName()+" does not have enough xp");
                			
                		} else {
                			
                			ply.sendMessage(ChatColor.GOLD+"You have taken "+Amount+" levels from "+Target.getName());
                			// Only the sender is told; for example, a target at 7 with 3 taken
                			// ends at 4.
                			Target.setLevel(targetsLvl-Amount);
                			
                		}
                	 }
                 } else if(args[0].equalsIgnoreCase("give") && ply.hasPermission("xp.mod")){
                	 if(args.length < 3){
                         ply.sendMessage(ChatColor.RED+"Not enought arguments do "+ChatColor.GREEN+"/xp give [Player] [Amount]");
                	 } else {
                		 Player Target = Bukkit.getPlayerExact(args[1]);
                		 int targetsLvl = Target != null ? Target.getLevel() : 0;
                		 Integer Amount = checkInt(args[2], ply);
                		 if (Amount == null)
                		 	return true;
                		 
                		if(Target == null || !Target.isOnline()){
                			
                			ply.sendMessage(ChatColor.RED+"This player either does not exist or is not online.");
                			 
                		} else if(Amount <= 0){
                			
                            ply.sendMessage(ChatColor.RED+"The amount must be greater than 0");
                			
                		} else {
                			
                			ply.sendMessage(ChatColor.GOLD+"You have given "+Amount+" levels to "+Target.getName());
                			Target.setLevel(targetsLvl+Amount);
                			
                		}
                	 }
                 }
             }   
             
         }
        // Also reached when the command name is not "xp".
        return true;
    }

    // The amount typed, or null when it is no number (the player is told)
    private Integer checkInt(String string, Player ply) {
    	try {
    		// parseInt accepts a leading sign, so negative amounts pass here and are rejected by
    		// the callers' greater-than-zero checks.
    		return Integer.parseInt(string);
    	} catch (NumberFormatException e) {
    		ply.sendMessage(ChatColor.RED+"The amount must be a number");
    		return null;
    	}
    }
}

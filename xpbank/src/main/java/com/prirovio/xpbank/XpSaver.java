/*
 * Writes the listener's cached bank data back to the two configs when either dirty flag is set.
 * Both flags are cleared first, then cached entries are copied: bank counts per player, and
 * storage caps and limits to settings.*.default for serverDefault, to settings paths for names
 * already present there as groups, or to player paths otherwise, where 0 removes the player's
 * entry. The main config is saved, then raid counts and timestamps go into the raid config, which
 * is saved last.
 */
package com.prirovio.xpbank;

import org.bukkit.configuration.file.FileConfiguration;

public class XpSaver implements Runnable {
    public XpBank plugin;
    public XpSaver(XpBank plug){
    	this.plugin = plug;
    }
	@Override
	public void run(){
		if(plugin.mainNeedSaving || plugin.raidNeedSaving){	
			FileConfiguration maincfg = plugin.cfg;
			FileConfiguration raidcfg = plugin.raidcfg;
			plugin.mainNeedSaving = false;
			plugin.raidNeedSaving = false;
			for(String ply : plugin.MXpListener.bankAmount.keySet()){
				maincfg.set("players."+ply+".bankAmount", plugin.MXpListener.bankAmount.get(ply));
			}
			for(String ply : plugin.MXpListener.maxStorage.keySet()){
				if(ply.equals("serverDefault")){
					maincfg.set("settings.maxstorage.default", plugin.MXpListener.maxStorage.get(ply));
					continue;
				}
				if(isGroup(ply, maincfg, "maxstorage.")){
					maincfg.set("settings.maxstorage."+ply, plugin.MXpListener.maxStorage.get(ply));
					continue;
				}
				maincfg.set("players."+ply+".maxstorage", plugin.MXpListener.maxStorage.get(ply) == 0 ? null : plugin.MXpListener.maxStorage.get(ply));
			}
			for(String ply : plugin.MXpListener.bankLimit.keySet()){
				if(ply.equals("serverDefault")){
					// A serverDefault limit of Integer.MAX_VALUE is written as 0.
					maincfg.set("settings.limit.default", plugin.MXpListener.bankLimit.get(ply) == Integer.MAX_VALUE ? 0 : plugin.MXpListener.bankLimit.get(ply));
					continue;
				}
				if(isGroup(ply, maincfg, "limit.")){
					maincfg.set("settings.limit."+ply, plugin.MXpListener.bankLimit.get(ply));
					continue;
				}
				maincfg.set("players."+ply+".limit", plugin.MXpListener.bankLimit.get(ply) == 0 ? null : plugin.MXpListener.bankLimit.get(ply));
			}
			plugin.saveConfig(maincfg, "XpBank");
			for(String ply : plugin.MXpListener.raidAmount.keySet()){
				raidcfg.set("raidPlayers."+ply+".raided" , plugin.MXpListener.raidAmount.get(ply));
			}
			for(String ply : plugin.MXpListener.lastRaid.keySet()){
				raidcfg.set("raidPlayers."+ply+".LastRaid" , plugin.MXpListener.lastRaid.get(ply));
			}
			plugin.saveConfig(raidcfg, "XpBankRaid");
		}
	}
	/**
	 * A name counts as a group only if the config already has an entry for it under settings plus
	 * the given prefix.
	 */
	private boolean isGroup(String ply, FileConfiguration maincfg, String type){
		if(maincfg.contains("settings."+type+ply)){
			return true;
		}
		return false;
	}
}

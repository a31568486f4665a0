package com.prirovio.xpbank;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.material.Attachable;

public class XpBlock implements Listener {
public XpBank instance;
   private static BlockFace[] AllFaces = {BlockFace.NORTH, BlockFace.EAST,BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP }; 
   public Logger log = Logger.getLogger("Minecraft");
   /**
    * Shared by all players; it only carries the result of the latest CheckBank call.
    */
   boolean allowed = true;
   public XpBlock(XpBank instance)
     {
       this.instance = instance;
       instance.getServer().getPluginManager().registerEvents(this, instance);
     }

     @EventHandler
   public void onPlayerInteract(PlayerInteractEvent ev) {
      Player player = ev.getPlayer();
      FileConfiguration cfg = this.loadConfig();
      // One above the setting, so a bank holds at most maxstorage levels: with 99, a deposit that
      // would make the count 100 is refused.
      int Maxstorage = cfg.getInt("settings.maxstorage") + 1;
      String ply = PlayerNameN(player);
      Sign sign = null;
            // A click on a block whose state is not a sign, or a click with no block, fails here
            // and the event is ignored.
            try
             {
               sign = (Sign)ev.getClickedBlock().getState();
             }
        catch (Exception e)
         {
           return;
         }
      if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]"))
          {
            String owner = sign.getLine(1);
            if (ply.equals(owner))
             {
               boolean insufficient = false;
               int value = Integer.parseInt(sign.getLine(2));
               if (ev.getAction().equals(Action.LEFT_CLICK_BLOCK))
                { 
                  value++;
                  // The full check comes before the level check, so a full bank reports full even
                  // to a player with no levels.
                  if(value >= Maxstorage) {
                      player.sendMessage(ChatColor.RED + "This bank is full!");
                      return;
                  }
                if (player.getLevel() >= 1)
                    {
                      player.setLevel(ev.getPlayer().getLevel() - 1);
                    }
                  else
                    {
                      insufficient = true;
                    }
               }
              else if (ev.getAction().equals(Action.RIGHT_CLICK_BLOCK))
                {
                  // From a count of 0 this would reach -1, so the withdrawal is reported as
                  // insufficient and the sign keeps 0.
                  value--;
                  if(value >= 0) {
                      player.setLevel(ev.getPlayer().getLevel() + 1);
                  } else {
                      insufficient = true;
                  }
               }
				// Any other action leaves value unchanged and insufficient false, so the sign is
				// rewritten with the same number.
				if (insufficient)
                           {
                          player.sendMessage(ChatColor.RED + "Insufficient funds!");
                  }
                  else
                  {
                    sign.setLine(2, Integer.toString(value));
                    sign.update();
                    sign.update(true);
		} 
		}
         }
       }
       
       
           @EventHandler
	public void onBlockPlace(BlockPlaceEvent ev) {
		if (ev.getBlockAgainst()== null) return;
		if (ev.getBlockAgainst().getType() != Material.SIGN && ev.getBlockAgainst().getType() != Material.SIGN_POST) return;
		Sign sign = (Sign) ev.getBlockAgainst().getState(); 
		if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) ev.setCancelled(true); 
		return;
	}

        @EventHandler
    public void onSignChange(SignChangeEvent ev) {
		Player player = ev.getPlayer();
                String ply = PlayerNameN(player);
		if (player == null) return; 
		// Spaces are dropped before comparing, so "[ XP bank ]" and "[xpbank]" both create a bank.
		String line0 = ev.getLine(0).replaceAll(" ", ""); 
		if (!(line0.equalsIgnoreCase("[xpbank]"))) return; 
			if(player.hasPermission("xp.create")) {
                        // CheckBank records the new bank only when it returns true; when it
                        // returns false nothing is recorded and a player with xp.create.unlimited
                        // still gets the bank.
                        allowed = CheckBank(allowed, ply);
                         
                        if (!allowed && !player.hasPermission("xp.create.unlimited")) { 
                            player.sendMessage(ChatColor.GOLD + "You have reached your limit on banks."); 
                            ev.setCancelled(true);
                            return;
                        } 
				ev.setLine(0,"[XP Bank]");
				ev.setLine(1,ply);
                                ev.setLine(2,"0");
				player.sendMessage(ChatColor.GOLD+"XP bank sucessfully created.");
			}
			else{
				// Without xp.create the sign is still placed, but its text no longer matches the
				// bank marker.
				ev.setLine(0, "---");
				ev.setLine(1,"Insufficient");
				ev.setLine(2,"Permission");
				ev.setLine(3,"---");
			}
		return;
	}
        
        /**
         * Decides whether the player may make one more bank and, if so, increments their count. A
         * limit of 0 means no cap; otherwise creation is allowed while the count is below the
         * limit: with limit 2, the first bank stores 1, the second sees 1 < 2 and stores 2, and
         * the third sees 2, equal to the limit, and falls through to false. The incoming allowed
         * value is overwritten on every path.
         */
        private boolean CheckBank(boolean allowed, String ply){
                FileConfiguration cfg = this.loadConfig();
                if(!cfg.contains("players."+ply)) {
                    cfg.set("players."+ply, 1);
                    saveConfig(cfg);
                    allowed = true;
                    return allowed;
                }
                else if(cfg.contains("players."+ply)) {
                    int limit = cfg.getInt("settings.limit");
                    int amount = cfg.getInt("players."+ply);
                    
                    if(limit == 0) {
                        int finalA = amount + 1;
                            cfg.set("players."+ply, finalA);
                            saveConfig(cfg);
                            allowed = true;
                            return allowed;
                    }else if(amount > limit){
                    allowed = false;
                    return allowed;
                    }
                    else if(amount < limit) {
                        int finalA = amount + 1;
                            cfg.set("players."+ply, finalA);
                            saveConfig(cfg);
                            allowed = true;
                            return allowed;
                    }
                }
            allowed = false;
            return allowed;
        }

		@EventHandler
	public void onBlockBreak(BlockBreakEvent ev) {
		Block block = ev.getBlock();
		Player player = ev.getPlayer();
                String ply = PlayerNameN(player);
                FileConfiguration cfg = this.loadConfig();
               
               
		// A sign broken directly is handled here; any other block goes to the neighbour scan
		// below.
		if (block.getTypeId() == Material.WALL_SIGN.getId() || block.getTypeId() == Material.SIGN_POST.getId()) {
			Sign sign = (Sign) block.getState();
			if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
				String owner = sign.getLine(1);
				// Anyone but the owner needs xp.breakany; otherwise the break is cancelled and the
				// levels stay on the sign.
				if (!ply.equals(owner) && !player.hasPermission("xp.breakany")) {
					ev.setCancelled(true);
					player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));
				} 
				else {
                                        int amount = cfg.getInt("players."+owner);
                                        int finalA = amount - 1;
                                        boolean checkAmount = checkamount(amount);
                                        if(checkAmount == true) {
                                        player.setLevel(ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2)));
					player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                                        cfg.set("players."+owner, 0);
                                        } else if (checkAmount == false){
                                            cfg.set("players."+owner, finalA);
                                            player.setLevel(ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2)));
                                            player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                                            saveConfig(cfg);
                                        }
				}
			}
		}  else {
			// Check wall signs attached to the broken block and sign posts on it
			BlockFace[] faces;
			// A neighbour sign counts as resting on the broken block only if its attached face
			// points back to it, so signs merely beside it are ignored.
			for (int length = (faces = AllFaces).length, i = 0; i < length; i++) { BlockFace Faces = faces[i];
			     Block checkBlock = block.getRelative(Faces);
			     if ((checkBlock.getTypeId() == Material.WALL_SIGN.getId() || checkBlock.getTypeId() == Material.SIGN_POST.getId())
			             && checkBlock.getRelative(((Attachable) checkBlock.getState().getData()).getAttachedFace()).equals(block)) {
					Sign sign = (Sign) checkBlock.getState();
					if (sign.getLine(0).replaceAll(" ", "").equalsIgnoreCase("[xpbank]")) {
						String owner = sign.getLine(1);
						// Each bank sign found this way gets the same owner check and payout as a
						// directly broken one; one refusal cancels the whole break.
						if (!ply.equals(owner) && !player.hasPermission("xp.breakany")) {
					ev.setCancelled(true);
                    player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));
				} 
				else {
                                        int amount = cfg.getInt("players."+owner);
                                        int finalA = amount - 1;
                                        boolean checkAmount = checkamount(amount);
                                        if(checkAmount == true) {
                                        player.setLevel(ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2)));
					player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                                        cfg.set("players."+owner, 0);
                                        } else if (checkAmount == false){
                                            cfg.set("players."+owner, finalA);
                                            player.setLevel(ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2)));
                                            player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                                            saveConfig(cfg);
                                        }
				}
						}
					}
				}
		}
	}
        /**
         * True for a count of zero or below, which makes onBlockBreak set the count to 0 instead
         * of decrementing it.
         */
        private boolean checkamount(int amount){
            if(amount <= 0){
                return true;
            }
        return false;
        }

     // Player name cut to 15 characters so it fits on a sign line
     private String PlayerNameN(Player player) {
            String ply = player.getName();
            if (ply.length()>15) { ply = player.getName().substring(0,15); 
            return ply; 
            } else { return ply; }
}
     
        /**
         * Reads the same XpBank.yml as the plugin class, freshly from disk on each call.
         */
        private FileConfiguration loadConfig() {
        return YamlConfiguration.loadConfiguration(new File(this.instance.getDataFolder(), "XpBank.yml"));
    }
	private void saveConfig(FileConfiguration cfg) {
        try {
            cfg.save(new File(this.instance.getDataFolder(), "XpBank.yml"));
        } catch (IOException e) {
            Logger log = Logger.getLogger("Minecraft");
            log.severe("XpBank Failed to save XpBank.yml!");
            e.printStackTrace();
        }
    }

}

/*
 * Turns signs whose first line reads [xpbank], ignoring spaces and case, into per-player stores of
 * levels. Creating such a sign stamps the owner's name and a zero balance, and counts it against
 * the owner under players in XpBank.yml. The owner deposits with a left click and withdraws with a
 * right click, and the balance lives only in the sign's third line. Breaking the sign, or the
 * block it hangs on, pays the balance to the breaker and lowers the owner's count. Blocks may not
 * be placed against a bank sign.
 */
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
    /**
     * Neighbours where a sign can hang from a broken block: the four sides for wall signs and UP
     * for a sign post standing on it. DOWN is not checked.
     */
    private static BlockFace[] AllFaces = new BlockFace[]{BlockFace.NORTH,
        BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP};
    public Logger log = Logger.getLogger("Minecraft");
    /**
     * Instance-wide flag that CheckBank overwrites on each sign creation, so its value carries
     * nothing from one event to the next.
     */
    boolean allowed = true;

    public XpBlock(XpBank instance) {
        this.instance = instance;
        instance.getServer().getPluginManager().registerEvents(this, instance);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent ev) {

        Player player = ev.getPlayer();
        FileConfiguration cfg = loadConfig();
        // One above the configured maximum, so a bank holds at most the configured value. With
        // maxstorage 99 this is 100, and a deposit that would reach 100 is refused.
        int Maxstorage = cfg.getInt("settings.maxstorage") + 1;

        // Cut the same way as the owner name written on the sign, so the owner comparison below
        // still matches for long names.
        String ply = PlayerNameN(player);

        // Handler to check if the block clicked is a sign.
        Sign sign;
        // Clicking air leaves getClickedBlock null, and clicking a non-sign yields a different
        // state type. Either exception ends the handler silently.
        try {
            sign = (Sign) ev.getClickedBlock().getState();
        } catch (Exception e) {
            return;
        }


        // Hander for checking if its a XpBank sign
        if ((sign.getLine(0).replaceAll(" ", "")).equalsIgnoreCase("[xpbank]")) {
            // Handler for owner and player check
            String owner = sign.getLine(1);
            if (ply.equals(owner)) {


                boolean insufficient = false;

                // Handler for Value and Amount interactions
                int value = Integer.parseInt(sign.getLine(2));
                int Amount = 1;
                // The per-click amount comes from the plugin's playerList and defaults to 1.
                if (instance.playerList.containsKey(ply)) {
                    Amount = instance.playerList.get(ply);
                }

                // Handler for click events
                if (ev.getAction().equals(Action.LEFT_CLICK_BLOCK)) {

                    // Example with a limit of 100: a value of 95 plus an Amount of 5 gives 100 and
                    // is refused, while an Amount of 4 gives 99 and is accepted. Levels are taken
                    // only when the player has at least Amount.
                    if (value >= Maxstorage || value + Amount >= Maxstorage) {
                        player.sendMessage(ChatColor.RED + "This bank is full!");
                        return;
                    } else if (player.getLevel() >= Amount) {
                        value += Amount;
                        player.setLevel((ev.getPlayer().getLevel() - Amount));
                    } else {
                        insufficient = true;
                    }

                } else if (ev.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
                    // In effect the test is Amount > value. Withdrawing exactly the balance
                    // empties it to 0: with a value of 3, an Amount of 3 is allowed and an Amount
                    // of 5 is refused.
                    if (Amount > value && value - Amount < 0) {
                        insufficient = true;
                    } else {
                        value -= Amount;
                        player.setLevel((ev.getPlayer().getLevel() + Amount));
                    }
                }

                if (insufficient) {
                    player.sendMessage(ChatColor.RED + "Insufficient funds!");
                    if (Amount > 1) {
                        player.sendMessage(ChatColor.RED + "Try setting a lower amount");
                    }
                } else {
                    // The new balance is written back only on success; a refused withdrawal or
                    // deposit leaves the sign text unchanged.
                    sign.setLine(2, Integer.toString(value));
                    sign.update();
                    sign.update(true);
                }
            }
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent ev) {

        // Only blocks placed against a sign are examined. Cancelling stops anything from being
        // attached to a bank sign.
        if (ev.getBlockAgainst() == null) {
            return;
        } else if (ev.getBlockAgainst().getType() != Material.WALL_SIGN
                && ev.getBlockAgainst().getType() != Material.SIGN_POST) {
            return;
        }
        Sign sign = (Sign) ev.getBlockAgainst().getState();
        if ((sign.getLine(0).replaceAll(" ", "")).equalsIgnoreCase("[xpbank]")) {
            ev.setCancelled(true);
        }
    }

    /*
     * Event for creating sign
     */
    @EventHandler
    public void onSignChange(SignChangeEvent ev) {

        Player player = ev.getPlayer();
        String ply = PlayerNameN(player);


        if (player != null) {
            if ((ev.getLine(0).replaceAll(" ", "")).equalsIgnoreCase("[xpbank]")) {
                if (player.hasPermission("xp.create")) {
                    // CheckBank increments the stored count whenever it returns true. It runs
                    // before the unlimited-permission test, so creators with unlimited permission
                    // are still counted.
                    allowed = CheckBank(allowed, ply);
                    // With xp.create.unlimited the bank is made even when CheckBank refused it.
                    if (allowed == true || player.hasPermission("xp.create.unlimited")) {
                        ev.setLine(0, "[XP Bank]");
                        ev.setLine(1, ply);
                        ev.setLine(2, "0");
                        player.sendMessage(ChatColor.GOLD + "XP bank sucessfully created.");
                    } else if (allowed == false) {
                        player.sendMessage(ChatColor.GOLD + "You have reached your limit on banks.");
                        // Only the header is replaced, so the sign no longer counts as a bank.
                        ev.setLine(0, "Limit Reached");
                    }
                } else {
                    // Without xp.create the text is overwritten, so no bank header remains.
                    ev.setLine(0, "---");
                    ev.setLine(1, "Insufficient");
                    ev.setLine(2, "Permission");
                    ev.setLine(3, "---");
                }
            }
        }
    }

    /**
     * Decides whether ply may make another bank, and records it in players.<name> when allowed. A
     * first bank stores 1. A limit of 0 counts without refusing. Otherwise a count below the limit
     * is incremented and allowed, and a count equal to or above it is refused. Example with a
     * limit of 3: a count of 2 becomes 3 and is allowed, while a count of 3 is refused. The
     * incoming allowed value is always overwritten.
     */
    private boolean CheckBank(boolean allowed, String ply) {

        FileConfiguration cfg = loadConfig();

        if (!cfg.contains("players." + ply)) {
            cfg.set("players." + ply, 1);
            saveConfig(cfg);
            allowed = true;
        } else if (cfg.contains("players." + ply)) {

            int limit = cfg.getInt("settings.limit");
            int amount = cfg.getInt("players." + ply);
            int finalA;

            if (limit == 0) {
                finalA = amount + 1;
                cfg.set("players." + ply, finalA);
                saveConfig(cfg);
                allowed = true;
            } else if (amount > limit) {
                allowed = false;
            } else if (amount < limit) {
                finalA = amount + 1;
                cfg.set("players." + ply, finalA);
                saveConfig(cfg);
                allowed = true;
            } else {
                allowed = false;
            }
        }

        return allowed;

    }

    /*
     * Event for breaking sign or the attached block.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent ev) {

        Block block = ev.getBlock();
        Player player = ev.getPlayer();
        String ply = PlayerNameN(player);


        FileConfiguration cfg = loadConfig();

        // Breaking an ordinary block: each bank sign hanging from it is handled as though it were
        // broken itself.
        if (block.getTypeId() != Material.WALL_SIGN.getId() && block.getTypeId() != Material.SIGN_POST.getId()) {
            for (BlockFace Faces : AllFaces) {
                Block checkBlock = block.getRelative(Faces);
                // The attached-face check leaves out signs that merely sit next to the block but
                // hang from another one. The cast holds because sign material data is Attachable.
                if ((checkBlock.getTypeId() == Material.WALL_SIGN.getId() || checkBlock.getTypeId() == Material.SIGN_POST.getId())
                        && checkBlock.getRelative(((Attachable) checkBlock.getState().getData()).getAttachedFace()).equals(block)) {
                   
                    Sign sign = (Sign) checkBlock.getState();
                    if ((sign.getLine(0).replaceAll(" ", "")).equalsIgnoreCase("[xpbank]")) {

                        String owner = sign.getLine(1);
                        // The owner or a holder of xp.breakany may break the bank. The stored
                        // levels go to whoever breaks it, who need not be the owner.
                        if (ply.equals(owner) || player.hasPermission("xp.breakany")) {

                            // players.<owner> is the owner's bank count; a missing entry reads as
                            // 0.
                            int amount = cfg.getInt("players." + owner);
                            int finalA = amount - 1;
                            // A count of 0 or less is set to 0 instead of being decremented, so no
                            // negative count is written.
                            boolean checkAmount = checkamount(amount);

                            if (checkAmount == true) {
                                player.setLevel((ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2))));
                                player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                                cfg.set("players." + owner, 0);
                            } else if (!(checkAmount)) {
                                cfg.set("players." + owner, finalA);
                                player.setLevel((ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2))));
                                player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                                saveConfig(cfg);
                            }
                        } else {
                            // Cancelling keeps both the supporting block and the sign in place.
                            ev.setCancelled(true);
                            player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));
                        }
                    }
                }
            }
        } else if (block.getTypeId() == Material.WALL_SIGN.getId() || block.getTypeId() == Material.SIGN_POST.getId()) {
            Sign sign = (Sign) block.getState();
            if ((sign.getLine(0).replaceAll(" ", "")).equalsIgnoreCase("[xpbank]")) {

                String owner = sign.getLine(1);
                if (ply.equals(owner) || player.hasPermission("xp.breakany")) {

                    int amount = cfg.getInt("players." + owner);
                    int finalA = amount - 1;
                    boolean checkAmount = checkamount(amount);

                    if (checkAmount == true) {
                        player.setLevel((ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2))));
                        player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                        cfg.set("players." + owner, 0);
                    } else if (!(checkAmount)) {
                        cfg.set("players." + owner, finalA);
                        player.setLevel((ev.getPlayer().getLevel() + Integer.parseInt(sign.getLine(2))));
                        player.sendMessage("You broke an XP bank owned by " + sign.getLine(1));
                        saveConfig(cfg);
                    }
                } else {
                    ev.setCancelled(true);
                    player.sendMessage("You may not break an XP bank owned by " + sign.getLine(1));
                }
            }
        }
    }

    /**
     * True when the owner has no recorded banks to subtract from, for example a count of 0 or a
     * missing entry.
     */
    private boolean checkamount(int amount) {

        if (amount <= 0) {
            return true;
        } else {
            return false;
        }
    }

    private String PlayerNameN(Player player) {
        int offset = 15;
        String ply = player.getName();
        if (ply.length() > offset) {
            ply = player.getName().substring(0, offset);
            return ply;
        } else {
            return ply;
        }
    }

    /**
     * Reads XpBank.yml from disk on every call, so each event sees the file as it currently
     * stands.
     */
    private FileConfiguration loadConfig() {
        File loadSettings = new File(instance.getDataFolder(), "XpBank.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(loadSettings);
        return cfg;
    }

    private void saveConfig(FileConfiguration cfg) {
        try {
            cfg.save(new File(instance.getDataFolder(), "XpBank.yml"));
        } catch (IOException e) {
            Logger.getLogger("Minecraft").severe("XpBank Failed to save XpBank.yml!");
            e.printStackTrace();
        }
    }
}

/*
 * Handles the /xp command for players only. It covers help, paying levels to another online
 * player, and the moderator see, take and give commands. Its set subcommands cover the placement
 * limit, the storage maximum and the per-click amount. Each subcommand is tested together with its
 * permission in one else-if chain, so a known subcommand without its permission falls through and
 * gets no reply. Numeric arguments go through checkInt, which reports a parse error itself and
 * returns a sentinel that callers check before using the value. Every path returns true, so Bukkit
 * never prints the command's usage text.
 */
package com.prirovio.xpbank;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class XpCommandHandler implements CommandExecutor {

    public XpBank instance;
    /**
     * Shared reply for wrong argument counts and bad numbers.
     */
    String Error = ChatColor.RED + "Incorrect syntax. Do " + ChatColor.GREEN + "/xp help";


    public XpCommandHandler(XpBank instance) {
        this.instance = instance;
        // The constructor makes this object the executor of xp, so creating the handler is enough
        // to wire the command.
        instance.getCommand("xp").setExecutor(this);
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // The console and command blocks are refused before the Player cast below.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player");
            return true;
        }
        Player ply = (Player) sender;

        if (cmd.getName().equalsIgnoreCase("xp")) {
            // With no arguments only the syntax hint is sent, and args[0] is never read.
            if (args.length == 0) {
                ply.sendMessage(Error);
            }
            if (args.length > 0) {

                if (args[0].equalsIgnoreCase("help")) {
                    ply.sendMessage(ChatColor.GOLD + "XpBank Commands");
                    ply.sendMessage(ChatColor.GREEN + "/xp pay [Player] [Amount] " + ChatColor.GOLD + "-" + " Pays the [Player] the [Amount] enterd");
                    ply.sendMessage(ChatColor.GREEN + "/xp set add [Amount] " + ChatColor.GOLD + "-" + " Sets amount, so on Left click it adds [Amount] to it");
                    ply.sendMessage(ChatColor.GREEN + "/xp set remove [Amount] " + ChatColor.GOLD + "-" + " Sets amount, so on Left click it remove [Amount from it");
                    // Operator status, not a permission node, decides whether the moderator lines
                    // are shown.
                    if (ply.isOp()) {
                        ply.sendMessage(ChatColor.GREEN + "/xp see [Player] " + ChatColor.GOLD + "-" + " Shows [Player] levels");
                        ply.sendMessage(ChatColor.GREEN + "/xp take [Player] [Amount] " + ChatColor.GOLD + "-" + " Takes [Amount] off of [Player]");
                        ply.sendMessage(ChatColor.GREEN + "/xp give [Player] [Amount] " + ChatColor.GOLD + "-" + " Gives [Amount] to [Player]");
                        ply.sendMessage(ChatColor.GREEN + "/xp set limit [Amount] " + ChatColor.GOLD + "-" + " Sets [Amount] as a limit to the amount of banks each player can place");
                        ply.sendMessage(ChatColor.GREEN + "/xp set maxstorage [Amount] " + ChatColor.GOLD + "-" + " Sets [Amount] as max level a bank can store");
                    }
                } else

                    if (args[0].equalsIgnoreCase("pay") && ply.hasPermission("xp.pay")) {
                        // pay needs exactly a target and an amount; extra arguments are an error
                        // here, unlike with see, take and give.
                        if (args.length != 3) {
                            ply.sendMessage(Error);
                        } else {
                            Player Target = Bukkit.getPlayerExact(args[1]);
                            // The sender's level is read once and reused for both the balance
                            // check and the deduction.
                            int plyLvl = ply.getLevel();
                            int Amount = checkInt(args[2], ply);
                            // checkInt has already told the player the number was bad. An entered
                            // -999234 also ends the command here, with no message.
                            if (Amount == -999234) {
                                return true;
                            }
                            // Zero passes this check and moves no levels.
                            if (Amount < 0) {
                                ply.sendMessage(Error);
                                ply.sendMessage(ChatColor.RED + "Error: Amount can not be negative");
                                return true;
                            }
                            if (Target != null && Target.isOnline()) {
                                if (Target == ply) {
                                    ply.sendMessage(ChatColor.RED + "You can not send yourself levels");
                                } else {

                                    int targetsLvl = Target.getLevel();
                                    // Example: a sender at 10 levels paying 12 is refused, while
                                    // paying 10 leaves the sender at 0.
                                    boolean insufficient = CheckPayment(plyLvl, Amount);
                                    if (insufficient == true) {
                                        ply.sendMessage(ChatColor.RED + "Insuffiecient funds");
                                    } else {
                                        // The target is credited and the sender debited only after
                                        // the balance check, both from levels read before the
                                        // change.
                                        Target.setLevel(targetsLvl + Amount);
                                        ply.setLevel(plyLvl - Amount);
                                        ply.sendMessage(ChatColor.GOLD + "You have sent " + Target.getName() + " " + Amount + " levels");
                                        Target.sendMessage(ChatColor.GOLD + "You have recieved " + Amount + " levels from " + ply.getName());
                                    }
                                }
                            } else {
                                ply.sendMessage(ChatColor.RED + "This player either does not Exist or is not Online");
                            }
                        }
                    } else

                       if (args[0].equalsIgnoreCase("see") && ply.hasPermission("xp.mod")) {
                            // see needs only a target; further arguments are ignored.
                            if (args.length < 2) {
                                ply.sendMessage(Error);
                            } else {
                                Player Target = Bukkit.getPlayerExact(args[1]);
                                if (Target != null && Target.isOnline()) {
                                    if (Target == ply) {
                                        ply.sendMessage(ChatColor.RED + "You can not view your own levels");
                                    } else {

                                        int targetsLvl = Target.getLevel();
                                        ply.sendMessage(ChatColor.GOLD + Target.getName() + " has " + targetsLvl + " levels");
                                    }
                                } else {
                                    ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
                                }
                            }
                        } else

                            if (args[0].equalsIgnoreCase("take") && ply.hasPermission("xp.mod")) {
                                // take needs a target and an amount; anything after the amount is
                                // ignored.
                                if (args.length < 3) {
                                    ply.sendMessage(Error);
                                } else {
                                    Player Target = Bukkit.getPlayerExact(args[1]);
                                    int Amount = checkInt(args[2], ply);
                                    if (Amount == -999234) {
                                        return true;
                                    }
                                    if (Target != null && Target.isOnline()) {
                                        int targetsLvl = Target.getLevel();
                                        ply.sendMessage(ChatColor.GOLD + "You have taken " + Amount + " levels from " + Target.getName());
                                        // The new level is the target's current level minus the
                                        // amount; for example, 20 minus 5 leaves 15.
                                        Target.setLevel(targetsLvl - Amount);
                                    } else {
                                        ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
                                    }
                                }
                            } else

                                if (args[0].equalsIgnoreCase("give") && ply.hasPermission("xp.mod")) {
                                    // give mirrors take, with the amount added instead: 20 plus 5
                                    // gives 25.
                                    if (args.length < 3) {
                                        ply.sendMessage(Error);
                                    } else {
                                        Player Target = Bukkit.getPlayerExact(args[1]);
                                        int Amount = checkInt(args[2], ply);
                                        if (Amount == -999234) {
                                            return true;
                                        }
                                        if (Target != null && Target.isOnline()) {
                                            int targetsLvl = Target.getLevel();
                                            ply.sendMessage(ChatColor.GOLD + "You have given " + Amount + " levels to " + Target.getName());
                                            Target.setLevel(targetsLvl + Amount);
                                        } else {
                                            ply.sendMessage(ChatColor.RED + "This player either does not exist or is not online.");
                                        }
                                    }
                                } else

                                    if (args[0].equalsIgnoreCase("set")) {
                                        // Every set form needs a key and a value, so a two-word
                                        // form such as /xp set limit is refused before the key is
                                        // examined.
                                        if (args.length < 3) {
                                            ply.sendMessage(Error);
                                        } else if (args[1].equalsIgnoreCase("limit") && ply.hasPermission("xp.mod")) {
                                            int limit = checkInt(args[2], ply);
                                            if (limit == -999234) {
                                                return true;
                                            }
                                            // A limit of 0 is stored as Integer.MAX_VALUE under
                                            // serverDefault, standing for no limit, while the
                                            // reply echoes the typed 0.
                                            instance.MXpListener.bankLimit.put("serverDefault", limit == 0 ? Integer.MAX_VALUE : limit);
                                            // The flag only marks data as changed; nothing is
                                            // written to disk in this method.
                                            instance.mainNeedSaving = true;
                                            ply.sendMessage(ChatColor.GOLD + "Xp bank placement limit has now been set to " + limit);
                                        } else if (args[1].equalsIgnoreCase("maxstorage") && ply.hasPermission("xp.mod")) {
                                            int Maxstorage = checkInt(args[2], ply);
                                            if (Maxstorage == -999234) {
                                                return true;
                                            }
                                            // Unlike limit, a value of 0 is stored as typed.
                                            instance.MXpListener.maxStorage.put("serverDefault", Maxstorage);
                                            instance.mainNeedSaving = true;
                                            ply.sendMessage(ChatColor.GOLD + "The signs max level storage has been changed to " + Maxstorage);
                                        } else if ((args[1].equalsIgnoreCase("click") || args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("remove")) && ply.hasPermission("xp.quickstore")) {
                                            if (args.length < 3) {
                                                ply.sendMessage(Error);
                                            } else if (args.length == 3) {

                                                int Amount = 1;
                                                // Parsed directly rather than through checkInt, so
                                                // -999234 is rejected below as negative rather than
                                                // treated as a sentinel.
                                                try {
                                                    Amount = Integer.parseInt(args[2]);
                                                } catch (NumberFormatException e) {
                                                    ply.sendMessage(Error);
                                                    ply.sendMessage(ChatColor.RED + "Error: Number failed. Please try entering a number");
                                                    return true;
                                                }
                                                // Zero is accepted.
                                                if (Amount < 0) {
                                                    ply.sendMessage(Error);
                                                    ply.sendMessage(ChatColor.RED + "Error: Amount can not be negative");
                                                    return true;
                                                }

                                                instance.MXpListener.playerList.put(instance.MXpListener.playerNameConvert(ply), Amount);
                                                ply.sendMessage(ChatColor.GOLD + "Amount set to " + Amount);
                                                ply.sendMessage(ChatColor.GOLD + "Now left/right click the sign to store/take the levels");
                                            }
                                        }

                                    }

            }
        }

        return true;
    }

    /**
     * Returns true when the payer lacks the levels: 9 levels against 10 is insufficient, while 10
     * against 10 is not.
     */
    private boolean CheckPayment(int plyLvl, int amount) {

        boolean insufficient;

        if (plyLvl < amount) {
            insufficient = true;
            return insufficient;
        } else if (plyLvl >= amount) {
            insufficient = false;
            return insufficient;
        } else {
            return true;
        }
    }

    /**
     * Parses a whole number. On failure it sends the syntax and error lines and returns -999234,
     * which each caller compares against before using the result.
     */
    private int checkInt(String string, Player ply) {
        int amount = 0;
        try {
            amount = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            ply.sendMessage(Error);
            ply.sendMessage(ChatColor.RED + "Error: Number failed. Please try entering a number");
            return -999234;
        }
        return amount;
    }
}

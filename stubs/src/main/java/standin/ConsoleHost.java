// Stand-in for the Minecraft server: a console host that loads the plugin, enables it and feeds it
// players' actions and commands, one console line at a time. With --vault it also stands in for Vault
// and a permissions plugin; with --vault-alone, for Vault with no permissions plugin behind it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads console lines from standard input and turns each one into an action on the stub Server: a
 * player joining, a block change, a click, a mob, a command or passing ticks. Events go to the
 * plugin through the PluginManager, and the outcome is printed. enable must run before handle,
 * because it sets the static Bukkit server, registers Vault's service, the default permissions and
 * the commands from plugin.yml, and only then creates and enables the plugin's main class. The
 * groups, mobs and commands maps are kept across lines, so later lines can refer to what earlier
 * ones set up. A line of "stop", or the end of input, disables the plugin.
 */
public class ConsoleHost {
	static final String USAGE = String.join("\n", "Console lines:",
			"  join <player> | op <player> | grant <player> <permission> [false] | group <player> <group>... (with --vault)",
			"  level <player> <level> <progress 0-1> | show <player>",
			"  setblock <x> <y> <z> <material> | place <player> <x> <y> <z> <face> <material>",
			"  wallsign <player> <x> <y> <z> <face> <line1>|<line2>|... | signpost <player> <x> <y> <z> <line1>|...",
			"  left <player> <x> <y> <z> | right <player> <x> <y> <z> | break <player> <x> <y> <z>",
			"  spawn <mob> natural|spawner | kill <mob> <experience> | cmd <player> /<command> [args...]",
			"  console /<command> [args...]",
			"  tick <ticks> | stop");

	private final Server server;
	private final PrintStream out;
	private final File workFolder;
	private final boolean vault;
	private final boolean permissions;
	private final Map<String, String[]> groups = new HashMap<>();
	private final Map<String, LivingEntity> mobs = new HashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private JavaPlugin plugin;

	/** Vault's permission service, answering the groups set on the console. */
	private class GroupPermission extends Permission {
		@Override
		public String getPrimaryGroup(Player player) {
			String[] playerGroups = getPlayerGroups(player);
			return playerGroups.length > 0 ? playerGroups[0] : "";
		}

		@Override
		public String[] getPlayerGroups(Player player) {
			return groups.getOrDefault(player.getName(), new String[0]);
		}
	}

	public ConsoleHost(File workFolder, PrintStream out, boolean vault, boolean permissions) {
		this.workFolder = workFolder;
		this.out = out;
		this.vault = vault;
		this.permissions = permissions;
		this.server = new Server(out);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java -jar stubs/target/stubs-1.0.jar <plugin jar> [--vault | --vault-alone]");
			System.exit(2);
		}
		boolean alone = Arrays.asList(args).contains("--vault-alone");
		ConsoleHost host = new ConsoleHost(new File("."), System.out, alone || Arrays.asList(args).contains("--vault"), !alone);
		host.enable(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() },
				ConsoleHost.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
			host.handle(line);
		host.disable();
	}

	/**
	 * Enables Vault when asked (with a permissions plugin unless it is alone), then creates the plugin that plugin.yml
	 * names, with its data folder, and enables it.
	 */
	@SuppressWarnings("unchecked")
	public void enable(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		Bukkit.setServer(server);
		if (vault) {
			server.getPluginManager().enable("Vault");
			if (permissions)
				server.getServicesManager().register(Permission.class, new GroupPermission());
			out.println("Vault enabled");
		}
		((Map<String, Object>) description.getOrDefault("permissions", Map.of())).forEach((name, permission) -> {
			// Only a "default" of boolean true makes a permission one that everyone has here; the
			// real server also reads the values "op" and "not op", which this host ignores.
			if (permission instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) permission).get("default")))
				server.getPluginManager().getDefaultPermissions().add(name);
		});
		for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet())
			commands.put(command, new PluginCommand(command));
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(workFolder, "plugins/" + name), commands);
		plugin.onEnable();
		server.getPluginManager().enable(name);
		out.println(name + " enabled");
	}

	public void disable() {
		plugin.onDisable();
	}

	/** Carries out one console line. */
	public void handle(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0]) {
			case "join" -> out.println(server.join(w[1]).getName() + " joined");
			case "op" -> player(w[1]).setOp(true);
			case "grant" -> player(w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
			case "group" -> groups.put(player(w[1]).getName(), Arrays.copyOfRange(w, 2, w.length));
			case "level" -> {
				player(w[1]).setLevel(Integer.parseInt(w[2]));
				player(w[1]).setExp(Float.parseFloat(w[3]));
				show(w[1]);
			}
			case "show" -> show(w[1]);
			case "setblock" -> block(w, 1).setType(Material.valueOf(w[4].toUpperCase()));
			case "place" -> {
				Block against = block(w, 2);
				Block block = against.getRelative(BlockFace.valueOf(w[5].toUpperCase()));
				if (!cancelled(new BlockPlaceEvent(against))) {
					block.setType(Material.valueOf(w[6].toUpperCase()));
					out.println("Block placed at " + block);
				}
			}
			case "wallsign" -> {
				BlockFace face = BlockFace.valueOf(w[5].toUpperCase());
				Block sign = block(w, 2).getRelative(face);
				sign.setSign(Material.WALL_SIGN, face.getOppositeFace());
				writeSign(sign, player(w[1]), line, 6);
			}
			case "signpost" -> {
				Block sign = block(w, 2).getRelative(BlockFace.UP);
				sign.setSign(Material.SIGN_POST, BlockFace.DOWN);
				writeSign(sign, player(w[1]), line, 5);
			}
			case "left", "right" -> {
				Block block = block(w, 2);
				cancelled(new PlayerInteractEvent(player(w[1]),
						w[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block));
				printSign(block);
			}
			case "break" -> breakBlock(player(w[1]), block(w, 2));
			case "spawn" -> {
				LivingEntity mob = new LivingEntity();
				mobs.put(w[1], mob);
				cancelled(new CreatureSpawnEvent(mob, CreatureSpawnEvent.SpawnReason.valueOf(w[2].toUpperCase())));
			}
			case "kill" -> {
				EntityDeathEvent death = new EntityDeathEvent(mobs.remove(w[1]), Integer.parseInt(w[2]));
				server.getPluginManager().callEvent(death);
				out.println(w[1] + " dropped " + death.getDroppedExp() + " experience");
			}
			case "cmd" -> runCommand(player(w[1]), w, 2);
			case "console" -> runCommand(message -> out.println("[Console] " + ChatColor.stripColor(message)), w, 1);
			case "tick" -> {
				server.getScheduler().tick(Integer.parseInt(w[1]));
				out.println(w[1] + " ticks passed");
			}
			default -> out.println(USAGE);
			}
		} catch (RuntimeException e) {
			// An exception from a plugin's event handler ends the whole console line here, so
			// later handlers and the rest of the action are skipped; the real server logs it and
			// passes the event on to the other handlers.
			out.println("Error: " + e.getMessage() + (e.getCause() != null ? ": " + e.getCause() : ""));
		}
	}

	private Player player(String name) {
		Player player = Bukkit.getPlayerExact(name);
		if (player == null)
			throw new IllegalArgumentException(name + " has not joined");
		return player;
	}

	private Block block(String[] w, int at) {
		return server.getWorld().getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]),
				Integer.parseInt(w[at + 2]));
	}

	/** Hands the event to the plugin; says so when it was cancelled. */
	private boolean cancelled(Event event) {
		if (!server.getPluginManager().callEvent(event).isCancelled())
			return false;
		out.println(event.getClass().getSimpleName() + " was cancelled");
		return true;
	}

	/** The player writes the lines (the console line from word textAt on, split at |) on the new sign. */
	private void writeSign(Block block, Player player, String line, int textAt) {
		String[] words = line.trim().split("\\s+", textAt + 1);
		String[] lines = { "", "", "", "" };
		String[] given = words.length > textAt ? words[textAt].split("\\|", -1) : new String[0];
		System.arraycopy(given, 0, lines, 0, Math.min(4, given.length));
		if (!cancelled(new SignChangeEvent(player, lines))) {
			Sign sign = block.getState();
			for (int i = 0; i < lines.length; i++)
				sign.setLine(i, lines[i]);
			sign.update(true);
		}
		printSign(block);
	}

	/** The block goes, with the signs that hang on it, unless the plugin cancels the break. */
	private void breakBlock(Player player, Block block) {
		if (cancelled(new BlockBreakEvent(block, player)))
			return;
		for (BlockFace face : BlockFace.values()) {
			Block next = block.getRelative(face);
			if (next.isSign() && next.getRelative(next.getState().getData().getAttachedFace()) == block)
				next.setType(Material.AIR);
		}
		block.setType(Material.AIR);
		out.println("Block at " + block + " broken");
	}

	/** The sender runs the command written from word at on: /name and its arguments. */
	private void runCommand(CommandSender sender, String[] w, int at) {
		PluginCommand command = commands.get(w[at].substring(1));
		if (command == null)
			out.println("Unknown command " + w[at]);
		else
			command.execute(sender, w[at].substring(1), Arrays.copyOfRange(w, at + 1, w.length));
	}

	private void printSign(Block block) {
		if (block.isSign()) {
			Sign sign = block.getState();
			out.println("Sign at " + block + ": " + sign.getLine(0) + " | " + sign.getLine(1) + " | "
					+ sign.getLine(2) + " | " + sign.getLine(3));
		}
	}

	private void show(String name) {
		Player player = player(name);
		out.println(player.getName() + ": level " + player.getLevel() + ", progress " + player.getExp());
	}
}

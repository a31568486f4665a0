/*
 * Tests each job of a bank sign by building a PluginHost in a temporary folder, optionally writing
 * XpBank.yml first, then feeding it console lines. Each test checks the text those lines print
 * and, after enough ticks, what the plugin saved to XpBank.yml. A wall sign on the north face of a
 * block at x y z stands at x y z-1, and clicks and breaks aim at that spot. The block under the
 * sign is a separate target with its own rules.
 */
package com.prirovio.xpbank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of a bank sign, tried through the console host. */
class BankJobsTest {
	/**
	 * JUnit gives every test a fresh empty directory, so no test sees another test's XpBank.yml.
	 */
	@TempDir
	File folder;

	/** Steve, at level 1 (7 points), has a wall sign bank at 0 64 -1, on the stone at 0 64 0. */
	private PluginHost steveWithBank(String xpBankYml) throws Exception {
		// Level 1 with no progress is 7 points, because level 0 needs 2*0+7 = 7 points to go up.
		PluginHost host = new PluginHost(folder, false, xpBankYml);
		host.run("join Steve", "level Steve 1 0", "setblock 0 64 0 stone", "wallsign Steve 0 64 0 north [xpbank]");
		return host;
	}

	@Test
	void enableCreatesDefaultsAndKeepsAnExistingFile() throws Exception {
		// This first enable has no file to read, so it writes the defaults; the second enable in
		// the same folder must read that file rather than reset it.
		new PluginHost(folder, false, null);
		FileConfiguration cfg = new PluginHost(folder, false, null).yml("XpBank.yml");
		assertEquals(0, cfg.getInt("settings.limit.default"));
		assertEquals(28563, cfg.getInt("settings.maxstorage.default"));
		assertTrue(cfg.getBoolean("settings.spawnerExp"));
		assertFalse(cfg.getBoolean("settings.disableBanks") || cfg.getBoolean("settings.enableRaid"));

		// The written file sets only some keys, and enabling must keep these values and the player
		// entry instead of overwriting them with defaults.
		cfg = new PluginHost(folder, false, "settings:\n  maxstorage:\n    default: 50\n  spawnerExp: false\n"
				+ "players:\n  Steve:\n    bankAmount: 3\n").yml("XpBank.yml");
		assertEquals(50, cfg.getInt("settings.maxstorage.default"));
		assertFalse(cfg.getBoolean("settings.spawnerExp"));
		assertEquals(3, cfg.getInt("players.Steve.bankAmount"));
	}

	@Test
	void createBankNeedsPermissionAndKeepsTheLimit() throws Exception {
		// With a default limit of 1, a player without op gets one bank.
		PluginHost host = new PluginHost(folder, false, "settings:\n  limit:\n    default: 1\n");
		host.run("join Steve", "join Alex", "join Op", "op Op", "grant Alex xp.create false", "setblock 0 64 0 stone");
		// Spaces inside the brackets still make a bank, and the sign's lines print joined by " |
		// ", with the balance 0 on the third line.
		assertTrue(host.run("wallsign Steve 0 64 0 north [ xpbank ]")
				.contains("[Steve] XP bank sucessfully created.\nSign at 0 64 -1: [XP Bank] | Steve | 0 | "));
		assertTrue(host.run("wallsign Steve 0 64 0 south [xpbank]").contains("Sign at 0 64 1: Limit Reached"));
		assertTrue(host.run("wallsign Alex 0 64 0 east [xpbank]")
				.contains("Sign at 1 64 0: --- | Insufficient | Permission | ---"));
		// Op has already built one bank on the west face, yet the sign post on top is still made
		// despite the limit of 1.
		host.run("wallsign Op 0 64 0 west [xpbank]");
		assertTrue(host.run("signpost Op 0 64 0 [xpbank]").contains("[XP Bank] | Op | 0"));

		// A separate subfolder gives this host its own XpBank.yml, so disableBanks does not touch
		// the host above.
		PluginHost disabled = new PluginHost(new File(folder, "disabled"), false, "settings:\n  disableBanks: true\n");
		disabled.run("join Steve", "setblock 0 64 0 stone");
		assertTrue(disabled.run("wallsign Steve 0 64 0 north [xpbank]").contains("SignChangeEvent was cancelled"));
	}

	@Test
	void depositMovesPointsUntilTheBankIsFull() throws Exception {
		PluginHost host = steveWithBank("settings:\n  maxstorage:\n    default: 3\n");
		// Each left click deposits one point: the balance goes to 1 and the player drops from 7
		// points to 6.
		assertTrue(host.run("left Steve 0 64 -1").contains("[XP Bank] | Steve | 1"));
		assertTrue(host.run("show Steve").contains("level 0, progress " + 6f / 7));
		host.run("left Steve 0 64 -1", "left Steve 0 64 -1");
		String full = host.run("left Steve 0 64 -1");
		assertTrue(full.contains("[Steve] This bank is full!") && full.contains("[XP Bank] | Steve | 3"));

		// Alex has no level and 0 points, so even one point can't be deposited and the balance
		// stays 0.
		host.run("join Alex", "setblock 5 64 0 stone", "wallsign Alex 5 64 0 north [xpbank]");
		String poor = host.run("left Alex 5 64 -1");
		assertTrue(poor.contains("[Alex] Insufficient funds!") && poor.contains("[XP Bank] | Alex | 0"));
	}

	@Test
	void withdrawGivesPointsBackWhileTheBankHasThem() throws Exception {
		// With no file the default maxstorage of 28563 applies, so storage never limits this test.
		PluginHost host = steveWithBank(null);
		host.run("left Steve 0 64 -1", "left Steve 0 64 -1");
		// Two deposits left the bank at 2 and the player at 5 points; one withdrawal makes them 1
		// and 6, which is 6/7 of level 0.
		assertTrue(host.run("right Steve 0 64 -1").contains("[XP Bank] | Steve | 1"));
		assertTrue(host.run("show Steve").contains("level 0, progress " + 6f / 7));
		host.run("right Steve 0 64 -1");
		String empty = host.run("right Steve 0 64 -1");
		assertTrue(empty.contains("[Steve] Insufficient funds!") && empty.contains("[XP Bank] | Steve | 0"));
		// Three withdrawals are asked for but only two go through, so the player is back at 7
		// points, exactly level 1.
		assertTrue(host.run("show Steve").contains("level 1, progress 0.0"));
	}

	@Test
	void othersCanNeitherBreakNorBuildOnABank() throws Exception {
		PluginHost host = steveWithBank(null);
		host.run("join Alex", "setblock 5 64 0 stone", "signpost Steve 5 64 0 [xpbank]");
		// The sign post bank stands at 5 65 0, and another player's placement there is cancelled.
		assertTrue(host.run("place Alex 5 65 0 up stone").contains("BlockPlaceEvent was cancelled"));
		assertTrue(host.run("break Alex 0 64 -1").contains("[Alex] You may not break an XP bank owned by Steve"));
		assertTrue(host.run("break Alex 0 64 0").contains("BlockBreakEvent was cancelled"));
		assertTrue(host.run("left Steve 0 64 -1").contains("[XP Bank] | Steve | 1"));

		// nor may a raider while raiding is off, nor anyone when another block's sign stands next to the bank
		host.run("join Rob", "grant Rob xp.raid", "setblock 9 64 -2 stone", "wallsign Alex 9 64 -2 south Shop");
		host.run("setblock 9 64 0 stone", "wallsign Steve 9 64 0 east [xpbank]", "left Steve 10 64 0");
		assertTrue(host.run("break Rob 0 64 0").contains("[Rob] You may not break an XP bank owned by Steve"));
		assertTrue(host.run("break Alex 9 64 0").contains("[Alex] You may not break an XP bank owned by Steve"));
		// Steve had 7 points, deposited 1 at each bank and leaves 5; breaking his own second bank
		// returns its 1, giving 6/7 of level 0.
		assertTrue(host.run("break Steve 9 64 0", "show Steve").contains("level 0, progress " + 6f / 7));
	}

	@Test
	void breakingYourOwnBankGivesItsPointsBack() throws Exception {
		PluginHost host = steveWithBank(null);
		// The 20 ticks let the saver write; bankAmount counts the player's banks, not the points
		// stored in them.
		host.run("left Steve 0 64 -1", "left Steve 0 64 -1", "tick 20");
		assertEquals(1, host.yml("XpBank.yml").getInt("players.Steve.bankAmount"));
		String broken = host.run("break Steve 0 64 0");
		assertTrue(broken.contains("[Steve] You broke an XP bank owned by Steve"));
		// The two stored points come back when the bank is broken: 5 + 2 = 7, exactly level 1.
		assertTrue(host.run("show Steve").contains("level 1, progress 0.0"));
		host.run("tick 20");
		assertEquals(0, host.yml("XpBank.yml").getInt("players.Steve.bankAmount"));
	}

	@Test
	void spawnerMobsDropNoExperienceWhenSpawnerExpIsOff() throws Exception {
		// With spawnerExp off, a mob's drop depends on the reason it spawned.
		PluginHost host = new PluginHost(folder, false, "settings:\n  spawnerExp: false\n");
		host.run("spawn caged spawner", "spawn wild natural");
		assertTrue(host.run("kill caged 5").contains("caged dropped 0 experience"));
		assertTrue(host.run("kill wild 5").contains("wild dropped 5 experience"));
	}

	@Test
	void saverWritesChangesAsTicksPass() throws Exception {
		PluginHost host = steveWithBank(null);
		// After 19 ticks nothing has been written yet; the 20th tick, below, makes the saver write
		// every pending change at once.
		host.run("op Steve", "cmd Steve /xp set limit 4", "cmd Steve /xp set maxstorage 100", "tick 19");
		assertFalse(host.yml("XpBank.yml").contains("players.Steve"));
		host.run("tick 1");
		FileConfiguration cfg = host.yml("XpBank.yml");
		assertEquals(1, cfg.getInt("players.Steve.bankAmount"));
		assertEquals(4, cfg.getInt("settings.limit.default"));
		assertEquals(100, cfg.getInt("settings.maxstorage.default"));
	}
}

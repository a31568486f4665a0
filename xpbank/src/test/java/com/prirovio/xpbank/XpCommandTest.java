/*
 * Runs each /xp subcommand from players, an op and the console against a fresh PluginHost, and
 * checks the printed replies and the levels that "show" reports afterwards.
 */
package com.prirovio.xpbank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each /xp command, run by players on the console host. */
class XpCommandTest {
	/**
	 * JUnit gives each test an empty directory, so every test starts with default settings.
	 */
	@TempDir
	File folder;
	PluginHost host;

	/**
	 * Steve starts at level 5, which is 7+9+11+13+15 = 55 points; Alex has nothing and Mod is op.
	 */
	@BeforeEach
	void start() throws Exception {
		host = new PluginHost(folder, false, null);
		host.run("join Steve", "join Alex", "join Mod", "op Mod", "level Steve 5 0", "setblock 0 64 0 stone");
	}

	@Test
	void helpShowsModCommandsToOpsOnly() {
		String player = host.run("cmd Steve /xp help");
		assertTrue(player.contains("[Steve] /xp set add [Amount]") && !player.contains("/xp see"));
		String mod = host.run("cmd Mod /xp help");
		// An op's help runs to nine lines, including the mod-only commands.
		assertEquals(9, mod.lines().count());
		assertTrue(mod.contains("[Mod] /xp set maxstorage [Amount]"));
		assertEquals("[Console] This command can only be run by a player\n", host.run("console /xp help"));
	}

	@Test
	void payMovesLevelsOrSaysWhyNot() {
		// Paying moves whole levels: Steve goes from 5 to 3 and Alex from 0 to 2.
		assertTrue(host.run("cmd Steve /xp pay Alex 2").contains("[Alex] You have recieved 2 levels from Steve"));
		assertTrue(host.run("show Steve", "show Alex").contains("Steve: level 3, progress 0.0\nAlex: level 2,"));
		assertTrue(host.run("cmd Steve /xp pay Steve 1").contains("You can not send yourself levels"));
		assertTrue(host.run("cmd Steve /xp pay Alex many").contains("Error: Number failed"));
		assertTrue(host.run("cmd Steve /xp pay Alex -1").contains("Error: Amount can not be negative"));
		// Steve now has 3 levels, so paying 4 is refused; none of these failed payments change
		// either player, as the next check shows.
		assertTrue(host.run("cmd Steve /xp pay Alex 4").contains("[Steve] Insuffiecient funds"));
		assertTrue(host.run("cmd Steve /xp pay Bob 1").contains("This player either does not Exist or is not Online"));
		assertTrue(host.run("show Steve", "show Alex").contains("Steve: level 3, progress 0.0\nAlex: level 2,"));
	}

	@Test
	void modsSeeTakeAndGiveLevels() {
		assertTrue(host.run("cmd Mod /xp see Steve").contains("[Mod] Steve has 5 levels"));
		assertTrue(host.run("cmd Mod /xp take Steve 2").contains("You have taken 2 levels from Steve"));
		assertTrue(host.run("cmd Mod /xp give Alex 3").contains("You have given 3 levels to Alex"));
		// A player who is not op gets no reply, and Alex's levels stay as they were.
		assertEquals("", host.run("cmd Alex /xp give Alex 30"));
		assertTrue(host.run("show Steve", "show Alex").contains("Steve: level 3, progress 0.0\nAlex: level 3,"));
	}

	@Test
	void setLimitAndMaxStorageChangeTheServerDefault() {
		// Steve is not op, so his limit of 9 leaves the default limit at 1.
		host.run("cmd Mod /xp set limit 1", "cmd Mod /xp set maxstorage 1", "cmd Steve /xp set limit 9");
		host.run("wallsign Steve 0 64 0 north [xpbank]", "left Steve 0 64 -1");
		assertTrue(host.run("left Steve 0 64 -1").contains("This bank is full!"));
		assertTrue(host.run("wallsign Steve 0 64 0 south [xpbank]").contains("Limit Reached"));
		// A limit of 0 places no cap, so a second bank can be made.
		host.run("cmd Mod /xp set limit 0");
		assertTrue(host.run("wallsign Steve 0 64 0 south [xpbank]").contains("[XP Bank] | Steve"));
	}

	@Test
	void setClickAddAndRemoveSetTheAmountAClickMoves() {
		host.run("wallsign Steve 0 64 0 north [xpbank]", "cmd Steve /xp set click 10");
		assertTrue(host.run("left Steve 0 64 -1").contains("[XP Bank] | Steve | 10"));
		// Add sets the amount a left click deposits, so 10 + 20 = 30; remove sets the withdrawal
		// amount, so 30 - 5 = 25.
		host.run("cmd Steve /xp set add 20");
		assertTrue(host.run("left Steve 0 64 -1").contains("[XP Bank] | Steve | 30"));
		host.run("cmd Steve /xp set remove 5");
		assertTrue(host.run("right Steve 0 64 -1").contains("[XP Bank] | Steve | 25"));
		assertTrue(host.run("cmd Steve /xp set add -5").contains("Error: Amount can not be negative"));
		// The owner's 16-character name appears on the sign cut to its first 15 characters.
		host.run("join Abcdefghijklmnop", "level Abcdefghijklmnop 5 0", "wallsign Abcdefghijklmnop 0 64 0 south [xpbank]");
		host.run("cmd Abcdefghijklmnop /xp set click 10");
		assertTrue(host.run("left Abcdefghijklmnop 0 64 1").contains("[XP Bank] | Abcdefghijklmno | 10"));
	}
}

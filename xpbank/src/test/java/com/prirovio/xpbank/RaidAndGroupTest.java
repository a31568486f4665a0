/*
 * Runs raiding, bank counts, Vault groups and sign posts through PluginHost, configured by the
 * XpBank.yml each test writes. Raid counts are checked in XpBankRaid.yml and bank counts in
 * XpBank.yml, after ticks have let the saver run.
 */
package com.prirovio.xpbank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Raiding, whose bank count a broken bank lowers, Vault groups and sign posts. */
class RaidAndGroupTest {
	@TempDir
	File folder;

	@Test
	void raidsStopAtMaxRaidsUntilTheResetTime() throws Exception {
		// Each player may make two raids before the reset time runs out.
		PluginHost host = new PluginHost(folder, false, "settings:\n  maxstorage:\n    default: 100\n  enableRaid: true\n"
				+ "  raidSettings:\n    maxRaids: 2\n    raidResetTime: 1\n");
		host.run("join Steve", "join Alex", "join Rob", "grant Rob xp.raid", "level Steve 2 0", "level Alex 2 0");
		// This loop builds banks at x = 0, 5, 10 and 15, with the first two owned by Steve and the
		// last two by Alex, and puts one point in each.
		for (int x = 0; x < 4; x++)
			host.run("setblock " + 5 * x + " 64 0 stone", "wallsign " + (x < 2 ? "Steve " : "Alex ") + 5 * x
					+ " 64 0 north [xpbank]", "left " + (x < 2 ? "Steve " : "Alex ") + 5 * x + " 64 -1");
		host.run("tick 20");
		assertTrue(host.run("break Rob 0 64 0").contains("[Rob] You just raided Steve xpbank for 1"));
		assertTrue(host.run("tick 20", "break Rob 10 64 0").contains("[Rob] You just raided Alex xpbank for 1"));
		// Two raids have been made and maxRaids is 2, so this third break is cancelled with the
		// time left.
		String refused = host.run("tick 20", "break Rob 5 64 0");
		assertTrue(refused.contains("[Rob] Seems you have raided to many banks today!"));
		assertTrue(refused.contains("minute(s) remaining") && refused.contains("BlockBreakEvent was cancelled"));
		assertEquals(2, host.yml("XpBankRaid.yml").getInt("raidPlayers.Rob.raided"));
		// Waiting past raidResetTime lets the count start again.
		Thread.sleep(1100);
		assertTrue(host.run("break Rob 5 64 0").contains("[Rob] You just raided Steve xpbank for 1"));
		// Rob started at 0 points and took 1 from each of three raids, so he holds 3 of level 0's
		// 7 points.
		assertTrue(host.run("show Rob").contains("level 0, progress " + 3f / 7));
	}

	@Test
	void aBrokenBankLowersItsOwnersCount() throws Exception {
		// Alex's own limit of 1 allows a new bank only after his first one is gone.
		PluginHost host = new PluginHost(folder, false, "players:\n  Alex:\n    limit: 1\n");
		host.run("join Alex", "join Admin", "op Admin", "setblock 0 64 0 stone", "setblock 5 64 0 stone");
		host.run("wallsign Alex 0 64 0 north [xpbank]", "wallsign Admin 5 64 0 north [xpbank]", "tick 20");
		assertTrue(host.run("break Admin 0 64 0").contains("[Admin] You broke an XP bank owned by Alex"));
		// Breaking Alex's bank brought his count back to 0, so he may build again, and the new
		// bank starts empty.
		assertTrue(host.run("tick 20", "wallsign Alex 0 64 0 south [xpbank]").contains("[XP Bank] | Alex | 0"));
		host.run("tick 20");
		assertEquals(1, host.yml("XpBank.yml").getInt("players.Alex.bankAmount"));
		assertEquals(1, host.yml("XpBank.yml").getInt("players.Admin.bankAmount"));
	}

	@Test
	void vaultGroupsSetLimitAndStorageOfPlayersWithoutTheirOwn() throws Exception {
		// The vip group allows 2 banks of 5 points, but Bob's own limit of 1 comes before his
		// group's.
		String yml = "settings:\n  limit:\n    vip: 2\n  maxstorage:\n    default: 100\n    vip: 5\nplayers:\n  Bob:\n    limit: 1\n";
		PluginHost host = new PluginHost(folder, true, yml);
		host.run("join Steve", "join Bob", "group Steve vip", "group Bob vip", "level Steve 5 0", "setblock 0 64 0 stone");
		host.run("wallsign Steve 0 64 0 north [xpbank]", "wallsign Steve 0 64 0 south [xpbank]");
		assertTrue(host.run("wallsign Steve 0 64 0 east [xpbank]").contains("Limit Reached"));
		// A deposit of 5 fills the vip storage of 5, so the next single point is refused.
		host.run("cmd Steve /xp set click 5", "left Steve 0 64 -1", "cmd Steve /xp set click 1");
		assertTrue(host.run("left Steve 0 64 -1").contains("This bank is full!"));
		host.run("setblock 5 64 0 stone", "wallsign Bob 5 64 0 north [xpbank]");
		assertTrue(host.run("wallsign Bob 5 64 0 south [xpbank]").contains("Limit Reached"));

		// Without Vault, group entries are ignored: the default limit of 0 puts no cap on banks,
		// and maxstorage 100 takes a deposit of 6.
		host = new PluginHost(new File(folder, "novault"), false, yml);
		host.run("join Steve", "level Steve 5 0", "setblock 0 64 0 stone");
		host.run("wallsign Steve 0 64 0 north [xpbank]", "wallsign Steve 0 64 0 south [xpbank]");
		assertTrue(host.run("wallsign Steve 0 64 0 east [xpbank]").contains("[XP Bank] | Steve"));
		host.run("cmd Steve /xp set click 6");
		assertTrue(host.run("left Steve 0 64 -1").contains("[XP Bank] | Steve | 6"));

		// Vault with no permissions plugin still lets a bank be created.
		host = new PluginHost(new File(folder, "alone"), true, false, yml);
		host.run("join Steve", "level Steve 5 0", "setblock 0 64 0 stone");
		assertTrue(host.run("wallsign Steve 0 64 0 north [xpbank]").contains("[XP Bank] | Steve"));
	}

	@Test
	void signPostBanksAreProtectedAndGiveTheirPointsBack() throws Exception {
		PluginHost host = new PluginHost(folder, false, null);
		host.run("join Steve", "join Alex", "level Steve 1 0", "setblock 0 64 0 stone", "setblock 5 64 0 stone");
		host.run("signpost Steve 0 64 0 [xpbank]", "signpost Steve 5 64 0 [xpbank]");
		// Sign posts stand on top of their stones, at 0 65 0 and 5 65 0; after deposits of 3 and
		// 2, Steve keeps 2 of his 7 points.
		host.run("cmd Steve /xp set click 3", "left Steve 0 65 0", "cmd Steve /xp set click 2", "left Steve 5 65 0");
		assertTrue(host.run("break Alex 0 64 0").contains("You may not break an XP bank owned by Steve"));
		assertTrue(host.run("break Alex 0 65 0").contains("BlockBreakEvent was cancelled"));
		assertTrue(host.run("break Steve 0 64 0").contains("You broke an XP bank owned by Steve"));
		// Breaking the stone under the first post returns its 3 points, so 2 + 3 = 5 of 7.
		assertTrue(host.run("show Steve").contains("level 0, progress " + 5f / 7));
		assertTrue(host.run("break Steve 5 65 0").contains("You broke an XP bank owned by Steve"));
		// Breaking the second post itself returns its 2 points, so 5 + 2 = 7, exactly level 1.
		assertTrue(host.run("show Steve").contains("level 1, progress 0.0"));
	}
}

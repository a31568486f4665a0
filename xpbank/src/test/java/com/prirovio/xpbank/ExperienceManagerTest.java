/*
 * Checks that setExp and getCurrentExp agree at the boundaries between the three step rules and
 * for every total from 0 to 1999.
 */
package com.prirovio.xpbank;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Minecraft's steps between levels: 2L+7 points up to level 15, 5L-38 up to 30, 9L-158 after. */
class ExperienceManagerTest {

	@Test
	void pointsMatchLevelsAcrossEachStepRule() {
		Player player = new Player("Steve");
		ExperienceManager em = new ExperienceManager(player);
		// Levels 0 to 14 take 315 points, so 351 is level 15 with 36 of its 37 points.
		em.setExp(351);
		assertEquals(15, player.getLevel());
		assertEquals(36f / 37, player.getExp());
		em.changeExp(1);
		assertEquals(16, player.getLevel());
		// Level 16 starts at 352, and levels 16 to 30 add 1155, so 1507 is exactly level 31.
		em.setExp(1507);
		assertEquals(31, player.getLevel());
		assertEquals(0f, player.getExp());
		for (int points = 0; points < 2000; points++) {
			em.setExp(points);
			assertEquals(points, em.getCurrentExp());
		}
		em.changeExp(-1999);
		assertEquals(0, em.getCurrentExp());
	}
}

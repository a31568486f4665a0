package com.prirovio.xpbank;

import org.bukkit.entity.Player;

/**
 * Counts a player's experience in points: their level and their progress in it.
 */
public class ExperienceManager {

	private final Player player;

	public ExperienceManager(Player player) {
		this.player = player;
	}

	/**
	 * Points needed to go from a level to the next one
	 */
	private static int getExpToNextLevel(int level) {
		if (level <= 15)
			return 2 * level + 7;
		if (level <= 30)
			return 5 * level - 38;
		return 9 * level - 158;
	}

	/**
	 * The player's total points
	 */
	public int getCurrentExp() {
		int level = player.getLevel();
		int exp = Math.round(player.getExp() * getExpToNextLevel(level));
		for (int i = 0; i < level; i++)
			exp += getExpToNextLevel(i);
		return exp;
	}

	/**
	 * Sets the player's level and progress for a total of points
	 */
	public void setExp(int exp) {
		int level = 0;
		while (exp >= getExpToNextLevel(level)) {
			exp -= getExpToNextLevel(level);
			level++;
		}
		player.setLevel(level);
		player.setExp((float) exp / getExpToNextLevel(level));
	}

	/**
	 * Adds points; a negative amount takes them
	 */
	public void changeExp(int amount) {
		setExp(getCurrentExp() + amount);
	}
}

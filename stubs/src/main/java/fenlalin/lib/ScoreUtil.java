// Stand-in for the framework class of the same name.
package fenlalin.lib;

import fenlalin.game.GamePlayer;

public class ScoreUtil {
	private ScoreUtil() {}

	/** 1 + the number of players with a higher score in the slot. */
	public static int getPlayerRank(int scoreIndex, GamePlayer[] players, GamePlayer player) {
		int rank = 1;
		for (GamePlayer other : players) {
			if (other.getScore(scoreIndex) > player.getScore(scoreIndex)) rank++;
		}
		return rank;
	}
}

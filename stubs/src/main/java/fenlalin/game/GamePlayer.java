// Stand-in for the framework class of the same name: a player with a name, scores and a drop-out flag.
package fenlalin.game;

import fenlalin.game.completed.GameEngine;

public class GamePlayer {
	public static final int SCORE_SLOTS = 5;

	private final String name;
	/** A local human plays on this machine; a remote one through the network link. */
	private final boolean remote;
	private boolean dropOut = false;
	private final int[] scores = new int[SCORE_SLOTS];

	public GamePlayer(String name, boolean remote) {
		this.name = name;
		this.remote = remote;
	}

	public String getName() {
		return name;
	}

	public boolean isRemote() {
		return remote;
	}

	public boolean isDropOut() {
		return dropOut;
	}

	public void setDropOut(boolean dropOut) {
		this.dropOut = dropOut;
	}

	public int getScore(int index) {
		return scores[index];
	}

	public void setScore(int score, int index) {
		scores[index] = score;
	}

	public void performMove(MoveInformation move) {
		GameEngine.getInstance().performMove(this, move);
	}
}

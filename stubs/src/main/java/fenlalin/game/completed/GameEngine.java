// Stand-in for the framework class of the same name: runs a game's players, turns and moves and
// tells the listeners.
package fenlalin.game.completed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import fenlalin.game.GamePlayer;
import fenlalin.game.GameState;
import fenlalin.game.GameStateListener;
import fenlalin.game.MoveInformation;
import fenlalin.game.SimpleGameRules;
import hgb.gui.HGBaseDialog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;

public class GameEngine {
	private static GameEngine instance;

	private final GameManager manager;
	private GamePlayer[] players = new GamePlayer[0];
	private int currentIndex = -1;
	private boolean activeGame = false;
	private boolean stoppedGame = true;
	private final List<GameStateListener> listeners = new ArrayList<>();
	private final List<Runnable> viewRefreshers = new ArrayList<>();
	private NetworkLink networkLink;

	GameEngine(GameManager manager) {
		instance = this;
		this.manager = manager;
	}

	public static GameEngine getInstance() {
		return instance;
	}

	public GameManager getGameManager() {
		return manager;
	}

	public GameState getGameState() {
		return manager.getGameState();
	}

	private SimpleGameRules getRules() {
		return manager.getGameRules();
	}

	public int getIndexOfPlayer(GamePlayer player) {
		return Arrays.asList(players).indexOf(player);
	}

	public GamePlayer getPlayerWithIndex(int index) {
		return index >= 0 && index < players.length ? players[index] : null;
	}

	public GamePlayer[] getActivePlayers() {
		return players.clone();
	}

	/** With true, the players that have not dropped out. */
	public GamePlayer[] getActivePlayers(boolean withoutDropOuts) {
		return Arrays.stream(players).filter(p -> !withoutDropOuts || !p.isDropOut()).toArray(GamePlayer[]::new);
	}

	public GamePlayer getCurrentPlayer() {
		return getPlayerWithIndex(currentIndex);
	}

	public int getCurrentPlayerIndex() {
		return currentIndex;
	}

	public boolean isActiveGame() {
		return activeGame;
	}

	public boolean isActiveRound() {
		return activeGame;
	}

	public boolean isStoppedGame() {
		return stoppedGame;
	}

	public void addGameStateListener(GameStateListener listener) {
		listeners.add(listener);
	}

	/** Runs on every change the views show (the player panel). */
	public void addViewRefresher(Runnable refresher) {
		viewRefreshers.add(refresher);
	}

	public NetworkLink getNetworkLink() {
		return networkLink;
	}

	public void setNetworkLink(NetworkLink networkLink) {
		this.networkLink = networkLink;
	}

	/**
	 * Starts a game with the given players; networkState, when not null, is the host's state
	 * that a network client takes instead of resetting the game.
	 */
	public void startGame(GamePlayer[] newPlayers, String networkState) {
		players = newPlayers;
		activeGame = true;
		stoppedGame = false;
		if (networkState == null) getGameState().resetGame(this);
		else getGameState().fromNetworkString(networkState);
		currentIndex = players.length > 0 ? 0 : -1;
		for (GameStateListener listener : listeners) listener.newGameStarted(getGameState(), this);
		if (currentIndex >= 0) beginTurn();
		refreshViews();
	}

	/** Takes the players of a game file; the state is loaded after this. */
	public void setLoadedPlayers(GamePlayer[] loadedPlayers, int current) {
		players = loadedPlayers;
		currentIndex = current;
	}

	/** Goes on with a game whose players and state were loaded from a file. */
	public void continueLoadedGame() {
		activeGame = getActivePlayers(true).length > 0;
		stoppedGame = false;
		for (GameStateListener listener : listeners) listener.newGameStarted(getGameState(), this);
		for (GameStateListener listener : listeners) listener.gameStateBeforeMove(getGameState(), this);
		refreshViews();
	}

	/** The other game has left the race: the race stops and the player is told. */
	void peerLeft(NetworkLink link) {
		if (link != networkLink) return;
		stopGame();
		HGBaseDialog.showMessageDialog(manager.getMainFrame(), HGBaseText.getText("info_peer_left"), HGBaseSettings.get("appName"), JOptionPane.INFORMATION_MESSAGE);
	}

	public void stopGame() {
		getGameState().stopGame();
		if (networkLink != null) networkLink.close();
		networkLink = null;
		activeGame = false;
		stoppedGame = true;
		players = new GamePlayer[0];
		currentIndex = -1;
		refreshViews();
	}

	private void beginTurn() {
		getGameState().resetTurn(this);
		for (GameStateListener listener : listeners) listener.newTurnStarted(getGameState(), this);
		for (GameStateListener listener : listeners) listener.gameStateBeforeMove(getGameState(), this);
	}

	public void performMove(GamePlayer player, MoveInformation move) {
		if (!activeGame || player != getCurrentPlayer() || !getRules().isValidMove(move, getGameState())) return;
		if (networkLink != null && !player.isRemote()) networkLink.sendMove(currentIndex, getGameState().toNetworkStringMove(move));
		getGameState().changeState(player, move, this);
		for (GameStateListener listener : listeners) listener.gameStateAfterMove(getGameState(), this);
		manager.getMainFrame().setChanged(true);
		if (getRules().isRoundFinished(getGameState())) {
			if (getRules().isGameFinished(getGameState())) {
				getRules().doScoring(players, getGameState());
				activeGame = false;
				refreshViews();
				manager.getGameDialogs().showScoreDialog(manager.getMainFrame(), players);
				for (GameStateListener listener : listeners) listener.gameFinished(true);
				return;
			}
			getGameState().resetRound(this);
			for (GameStateListener listener : listeners) listener.newRoundStarted(getGameState(), this);
		}
		currentIndex = getIndexOfPlayer(getRules().getNextPlayer(player, getGameState()));
		beginTurn();
		refreshViews();
	}

	public void refreshViews() {
		for (Runnable refresher : viewRefreshers) refresher.run();
		if (manager.getMainFrame().getStatusBar() != null) manager.getMainFrame().getStatusBar().actualizeText();
		if (manager.getMainFrame().getGamePanel() != null) manager.getMainFrame().getGamePanel().repaint();
	}
}

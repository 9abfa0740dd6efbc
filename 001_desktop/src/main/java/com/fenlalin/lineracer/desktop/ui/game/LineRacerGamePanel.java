/*
 * Draws a running LineRacer game and routes its input. Before each move the engine calls
 * gameStateBeforeMove, which stores the rules' drive positions for the current player. That array
 * feeds the painting, the key and mouse listeners, collision lookups and the status bar's vector
 * text. Painting draws every player's lane with the current player's lane on top; for a human
 * player it adds the line to the pointed cell and hint dots; the grid cursor is drawn last. Moving
 * the pointed cell also updates the status bar's position and vector panels.
 */
package com.fenlalin.lineracer.desktop.ui.game;

import com.fenlalin.lineracer.desktop.common.AbstractLineRacerGamePanel;
import com.fenlalin.lineracer.desktop.common.Line;
import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.game.DrivePosition;
import com.fenlalin.lineracer.desktop.game.LineRacerRules;
import com.fenlalin.lineracer.desktop.game.LineRacerState;
import com.fenlalin.lineracer.desktop.ui.frame.LineRacerStatusBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import fenlalin.game.GamePlayer;
import fenlalin.game.GameState;
import fenlalin.game.GameStateListener;
import fenlalin.game.completed.GameEngine;

public class LineRacerGamePanel extends AbstractLineRacerGamePanel implements GameStateListener {
	
	// ///////////////////////////////////////////////////////
	// constants
	// ///////////////////////////////////////////////////////
	private static final int POINTED_GRID_POS_DOT_SIZE = 6;
	/**
	 * Pixel sizes of the dots drawn for lane points and for possible-position hints.
	 */
	private static final int PLAYER_LANE_DOT_SIZE = 8;
	private static final int POSSIBLE_POSITION_DOT_SIZE = 6;
	
	/**
	 * Light grey marks drive positions that exist but are not possible.
	 */
	private static final Color NOT_POSSIBLE_POSITION_DOT_COLOR = new Color(220, 220, 220);
	
	// ///////////////////////////////////////////////////////
	// members
	// ///////////////////////////////////////////////////////
	
	private DrivePosition[] drivePositions; // rename to 'possible positions'
	
	// -------------------------------------------------------
	// construction
	// -------------------------------------------------------
	public LineRacerGamePanel() {
		// One listener object receives both mouse motion and clicks. The panel is made focusable
		// so key events reach it, and focus traversal keys are turned off so the key listener sees
		// them too. The panel registers itself as a game state listener so the drive positions are
		// refreshed before each move.
		GameEngine engine = getGameEngine();
		GamePanelMouseListener mouseListener = new GamePanelMouseListener(this, engine, getLineRacerGameState());
		addMouseMotionListener(mouseListener);
		addMouseListener(mouseListener);
		
		GamePanelKeyListener keyListener = new GamePanelKeyListener(this, engine);
		addKeyListener(keyListener);
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		
		engine.addGameStateListener(this);
	}
	
	// -------------------------------------------------------
	// overridden methods
	// -------------------------------------------------------
	@Override
	public void setPointedGridPos(Point pointedGridPos) {
		super.setPointedGridPos(pointedGridPos);
		
		// The status bar always shows the new cell; the vector from the player's last lane
		// position is shown only when the cell is a possible position, and is cleared otherwise.
		LineRacerStatusBar.setPositionInfo(pointedGridPos);
		if (isPositionPossible(drivePositions, pointedGridPos)) {
			LineRacerState state = getLineRacerGameState();
			GamePlayer currentPlayer = getGameEngine().getCurrentPlayer();
			LineRacerStatusBar.setVectorInfo((new Line(state.getPlayerLastLanePosition(currentPlayer), pointedGridPos)).getVector());
		} else {
			LineRacerStatusBar.setVectorInfo(null);
		}
	}
	
	// ///////////////////////////////////////////////////////
	// public methods
	// ///////////////////////////////////////////////////////
	public DrivePosition[] getDrivePositions() {
		return drivePositions;
	}
	
	public Point[] getPossiblePositions() {
		// Rebuilt from the current drive positions on every call.
		return DrivePosition.getPossiblePositions(drivePositions);
	}
	
	public boolean causesCollision(Point pos) {
		// A null position, or one that matches no drive position, counts as no collision;
		// otherwise the flag of the first matching entry is returned.
		if (pos == null) {
			return false;
		} else {
			for (DrivePosition drivePos : drivePositions) {
				if (pos.equals(drivePos.getPos())) {
					return drivePos.causesCollision();
				}
			}
			return false;
		}
	}
	
	// -------------------------------------------------------
	// helper methods
	// -------------------------------------------------------
	private LineRacerState getLineRacerGameState() {
		return (LineRacerState) getGameState();
	}
	
	private LineRacerRules getLineRacerGameRules() {
		return (LineRacerRules) getGameRules();
	}
	
	// TODO: not a good name
	public boolean isHumanActionAllowed() {
		// Delegates to isHumanPlayer, so "allowed" means only that the current player is human.
		return isHumanPlayer();
	}
	
	// ///////////////////////////////////////////////////////
	// GameStateListener interface methods
	// ///////////////////////////////////////////////////////
	@Override
	public void newGameStarted(GameState gameState, GameEngine engine) {
		// A new game clears the cursor and recalculates the grid bounds from the new track's grid
		// size.
		setPointedGridPos(null);
		LineRacerState lineRacerState = (LineRacerState)gameState;
		int gridSize = lineRacerState.getTrack().getGridSize();
		calcMaxGridPos(gridSize);
	}

	@Override
	public void newRoundStarted(GameState gameState, GameEngine engine) {
	}
	
	@Override
	public void newTurnStarted(GameState gameState, GameEngine engine) {
	}
	
	@Override
	public void gameFinished(boolean normal) {
		// When a game finishes the cursor is cleared, which also clears both status bar panels.
		setPointedGridPos(null);
	}
	
	@Override
	public void gameStateBeforeMove(GameState gameState, GameEngine engine) {
		LineRacerState lineRacerGameState = (LineRacerState) gameState;
		Track track = lineRacerGameState.getTrack();
		// Recomputed before each move for the engine's current player, so painting and input
		// always use the positions of the player about to move.
		drivePositions = getLineRacerGameRules().getPossiblePositions(engine.getCurrentPlayer(), lineRacerGameState, track);
	}
	
	@Override
	public void gameStateAfterMove(GameState gameState, GameEngine engine) {
	}
	
	// ///////////////////////////////////////////////////////
	// methods of super class
	// ///////////////////////////////////////////////////////

	// -------------------------------------------------------
	// paint methods
	// -------------------------------------------------------
	@Override
	public boolean isPaintingAllowed() {
		GameEngine gameEngine = getGameEngine();
		// Painting stops only when the game is both inactive and stopped; in every other
		// combination it continues.
		if (! gameEngine.isActiveGame() && gameEngine.isStoppedGame()) {
			return false;
		} else {
			return true;
		}
	}
	
	// TODO combine with isPaintingAllowed() ???
	public boolean isRunningGame() {
		// Because this returns the painting condition, the listeners treat "running" the same way
		// as "paintable".
		return isPaintingAllowed();
	}
	
	@Override
	protected void paintParts(Graphics g) {
		// The super class parts are painted first, even when painting of the game layer is not
		// allowed.
		super.paintParts(g);
		if (!isPaintingAllowed()) {
			return;
		}
		
		LineRacerState gameState = getLineRacerGameState();
		int gridSize = gameState.getGridSize();
		GameEngine gameEngine = getGameEngine();
		GamePlayer[] players = gameEngine.getActivePlayers();
		GamePlayer currentPlayer = gameEngine.getCurrentPlayer();
		Point lastLanePosition = gameState.getPlayerLastLanePosition(currentPlayer);
		
		// -- draw player lanes
		paintPlayerLanes(players, gameState, gridSize, g);
		
		// Only a human player gets the preview line and hint dots; the grid cursor below is
		// painted for every player and last, so it lies on top.
		if (isHumanPlayer()) {
			// -- draw pointed position lane
			paintPlayerPointedGridPosLane(lastLanePosition, drivePositions, getPointedGridPos(), getPlayerPointedLaneColor(currentPlayer), gridSize, g);
			
			// -- draw possible positions as hints
			paintDrivePositions(drivePositions, gridSize, g);
		}
		
		// -- draw GridPos cursor position
		paintPointedGridPos(getPointedGridPos(), gridSize, g);
	}
	
	private Color getPlayerLaneColor(int playerNo) {
		// Looks up the color by player number from the game configuration; the GamePlayer overload
		// asks the engine instead.
		return LineRacerUtils.getPlayerLaneColor(getGameConfig(), playerNo);
	}
	
	private Color getPlayerLaneColor(GamePlayer player) {
		return LineRacerUtils.getPlayerLaneColor(getGameEngine(), player);
	}
	
	private Color getPlayerPointedLaneColor(GamePlayer player) {
		return getPlayerLaneColor(player);
	}
	
	public boolean isPositionPossible(Point position) {
		return isPositionPossible(drivePositions, position);
	}
	
	private static boolean isPositionPossible(DrivePosition[] positions, Point position) {
		return LineRacerUtils.isPointInArray(DrivePosition.getPossiblePositions(positions), position);
	}
	
	// -------------------------------------------------------
	// paint helper 
	// -------------------------------------------------------
	private void paintPlayerLanes(GamePlayer[] players, LineRacerState gameState, int gridSize, Graphics g) {
		// Every player but the current one is drawn in the loop. If the current index is negative,
		// all players are drawn there and nothing is drawn afterwards.
		int currentPlayerIndex = getGameEngine().getCurrentPlayerIndex();
		for (int i = 0; i < players.length; ++i) {
			if (i != currentPlayerIndex) {
				paintPlayerLane(gameState.getPlayerLanePositions(players[i]), getPlayerLaneColor(i), gridSize, g);
			}
		}
		// -- draw selected player last to draw lines on top
		if (currentPlayerIndex >= 0) {
			paintPlayerLane(gameState.getPlayerLanePositions(players[currentPlayerIndex]), getPlayerLaneColor(currentPlayerIndex), gridSize, g);
		}
	}
	
	private void paintPlayerLane(Point[] lanePositions, Color color, int gridSize, Graphics g) {
		// The previous graphics color is restored after the lane is drawn.
		Color oldColor = changeColor(color, g);
		Point lastPosition = null;
		// Each point gets a dot, and each point after the first gets a line from its predecessor,
		// so three positions give three dots and two lines.
		for (Point position : lanePositions) {
			paintGridDot(position, PLAYER_LANE_DOT_SIZE, gridSize, g);
			if (lastPosition != null) {
				paintGridLine(lastPosition, position, gridSize, g);
			}
			lastPosition = position;
		}
		changeColor(oldColor, g);
	}
	
	private void paintPlayerPointedGridPosLane(Point lastLanePosition, DrivePosition[] potentialPositions, Point pointedGridPos, Color laneColor, int gridSize, Graphics g) {
		// Nothing is drawn without a pointed cell or before drive positions exist.
		if ( (pointedGridPos == null) || (potentialPositions == null) ) {
			return;
		}
		// The preview line is drawn only to a possible position, starting at the player's last
		// lane point.
		if (isPositionPossible(potentialPositions, pointedGridPos)) {
			Color oldColor = changeColor(laneColor, g);
			paintGridLine(lastLanePosition, pointedGridPos, gridSize, g);
			changeColor(oldColor, g);
		}
	}
	
	private void paintDrivePositions(DrivePosition[] drivePositions, int gridSize, Graphics g) {
		if (drivePositions == null) {
			return;
		}
		// Possible positions use the configured "color_possible_pos_dot" color; the others use the
		// fixed light grey.
		Point[] possiblePositions = DrivePosition.getPossiblePositions(drivePositions);
		Point[] notPossiblePositions = DrivePosition.getNotPossiblePositions(drivePositions);
		
		paintGridDots(possiblePositions, POSSIBLE_POSITION_DOT_SIZE, getGameConfig().getActiveColor("color_possible_pos_dot"), gridSize, g);
		paintGridDots(notPossiblePositions, POSSIBLE_POSITION_DOT_SIZE, NOT_POSSIBLE_POSITION_DOT_COLOR, gridSize, g);
	}
	
	private void paintPointedGridPos(Point pos, int gridSize, Graphics g) {
		if (pos == null) {
			return;
		} else {
			// The cursor dot is dark red, and the previous color is restored afterwards.
			Color oldColor = changeColor(Color.RED.darker(), g);
			paintGridDot(pos, POINTED_GRID_POS_DOT_SIZE, gridSize, g);
			changeColor(oldColor, g);
		}
	}
	
} // LineRacerGamePanel

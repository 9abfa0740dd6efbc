/*
 * Handles mouse input on the game panel. Mouse motion keeps the panel's pointed grid cell in step
 * with the cursor while a game is running. A single left click then makes the current player drive
 * to that cell if it is one of the possible positions. Clicks are honored only while a human
 * player is on turn.
 */
package com.fenlalin.lineracer.desktop.ui.game;

import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.game.DriveMove;
import com.fenlalin.lineracer.desktop.game.LineRacerState;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import fenlalin.game.GamePlayer;
import fenlalin.game.completed.GameEngine;

public class GamePanelMouseListener extends MouseAdapter {

	private LineRacerGamePanel gamePanel;
	private GameEngine gameEngine;
	private LineRacerState gameState;
	
	public GamePanelMouseListener(LineRacerGamePanel gamePanel, GameEngine gameEngine, LineRacerState gameState) {
		this.gamePanel = gamePanel;
		this.gameEngine = gameEngine;
		this.gameState = gameState;
	}
	
	@Override
	public void mouseClicked(MouseEvent ev) {
		super.mouseClicked(ev);
		
		if (!gamePanel.isRunningGame() || !gamePanel.isHumanActionAllowed()) {
			return;
		}
		
		// Only single clicks of the left button count; double clicks and other buttons are
		// ignored.
		if ( (ev.getClickCount() == 1) && (ev.getButton() == MouseEvent.BUTTON1) ) {
			Point pos = gamePanel.getPointedGridPos();
			GamePlayer currentPlayer = gameEngine.getCurrentPlayer();
			// --- check position possible and perform move
			if (LineRacerUtils.isPointInArray(gamePanel.getPossiblePositions(), pos)) {
				currentPlayer.performMove(new DriveMove(pos, gamePanel.causesCollision(pos)));
			}
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent ev) {
		super.mouseMoved(ev);
		// The cursor is tracked during a running game even when it is not a human's turn.
		if (gamePanel.isRunningGame()) {
			setPointedGridPos();
		}
	}
	
	// -------------------------------------------------------------------------
	// helper methods
	// -------------------------------------------------------------------------
	private void setPointedGridPos() {
		// Converts the stored mouse pixel position into grid coordinates using the track's grid
		// size.
		Point pos = gamePanel.convertScreenPosToGridPos(new Point(gamePanel.getMouseX(), gamePanel.getMouseY()), gameState.getTrack().getGridSize());
		
		// A null result is skipped, and repainting happens only when the cell changes, not on each
		// motion event inside one cell.
		if ( (pos != null) && !pos.equals(gamePanel.getPointedGridPos()) ) {
			gamePanel.setPointedGridPos(pos);
			gamePanel.repaint();
		}
	}
	
} // GamePanelMouseListener

/*
 * Drives the game with the keyboard: digit and numpad keys pick one of up to nine target cells
 * laid out like a numeric keypad, and Enter commits the cell under the grid cursor. Input is
 * ignored unless a game is running and a human player is on turn. A first key press moves the grid
 * cursor to the matching drive position. Pressing the same key again, or Enter, makes the current
 * player perform a DriveMove.
 */
package com.fenlalin.lineracer.desktop.ui.game;

import com.fenlalin.lineracer.desktop.game.DriveMove;
import com.fenlalin.lineracer.desktop.game.DrivePosition;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import fenlalin.game.completed.GameEngine;

public class GamePanelKeyListener extends KeyAdapter {
	
	/**
	 * The indices run column by column: the left column is 0 to 2, the center column 3 to 5 and
	 * the right column 6 to 8, each from top to bottom. The panel's drive-position array must use
	 * this order for keys 7/8/9 to mean top.
	 */
	private static final int INDEX_POS_TOP_LEFT = 0;
	private static final int INDEX_POS_TOP_CENTER = 3;
	private static final int INDEX_POS_TOP_RIGHT = 6;
	private static final int INDEX_POS_MIDDLE_LEFT = 1;
	private static final int INDEX_POS_MIDDLE_CENTER = 4;
	private static final int INDEX_POS_MIDDLE_RIGHT = 7;
	private static final int INDEX_POS_BOTTOM_LEFT = 2;
	private static final int INDEX_POS_BOTTOM_CENTER = 5;
	private static final int INDEX_POS_BOTTOM_RIGHT = 8;
	
	private LineRacerGamePanel gamePanel;
	private GameEngine gameEngine;
	
	public GamePanelKeyListener(LineRacerGamePanel gamePanel, GameEngine gameEngine) {
		this.gamePanel = gamePanel;
		this.gameEngine = gameEngine;
	}
	
	@Override
	public void keyPressed(KeyEvent ev) {
		super.keyPressed(ev);
		
		// Every key is ignored outside a running game or when the current player is not human.
		if (!gamePanel.isRunningGame() || !gamePanel.isHumanActionAllowed()) {
			return;
		}
		
		if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter moves only if the pointed cell is a possible position; otherwise nothing
			// happens.
			if (gamePanel.isPositionPossible(gamePanel.getPointedGridPos())) {
				performDriveMove(gamePanel.getPointedGridPos());
			}
			return;
		} else {
			// The boolean result is not used here; it only tells whether a key selected a cell.
			handlePositionKey(ev.getKeyCode());
			return;
		}
	}
	
	/**
	 * Two-step selection: for example, pressing 9 first points the cursor at the top-right cell
	 * and repaints; pressing 9 again while that cell is pointed performs the move. Keys without a
	 * mapping, and cells that are missing or not possible, return false without any change.
	 */
	private boolean handlePositionKey(int keyCode) {
		int posIndex = getPositionIndex(keyCode);
		if (posIndex == -1) {
			return false;
		}
		
		DrivePosition drivePosition = getDrivePosition(posIndex);
		if ((drivePosition == null) || !drivePosition.isPossible()) {
			return false;
		}
		
		if (drivePosition.getPos().equals(gamePanel.getPointedGridPos())) {
			performDriveMove(drivePosition);
		} else {
			gamePanel.setPointedGridPos(drivePosition.getPos());
			gamePanel.repaint();
		}
		
		return true;
	}
	
	private int getPositionIndex(int keyCode) {
		
		switch (keyCode) {
			case KeyEvent.VK_7: case KeyEvent.VK_NUMPAD7: return INDEX_POS_TOP_LEFT;
			case KeyEvent.VK_4: case KeyEvent.VK_NUMPAD4: return INDEX_POS_MIDDLE_LEFT;
			case KeyEvent.VK_1: case KeyEvent.VK_NUMPAD1: return INDEX_POS_BOTTOM_LEFT;
				
			case KeyEvent.VK_8: case KeyEvent.VK_NUMPAD8: return INDEX_POS_TOP_CENTER;
			case KeyEvent.VK_5: case KeyEvent.VK_NUMPAD5: return INDEX_POS_MIDDLE_CENTER;
			case KeyEvent.VK_2: case KeyEvent.VK_NUMPAD2: return INDEX_POS_BOTTOM_CENTER;
				
			case KeyEvent.VK_9: case KeyEvent.VK_NUMPAD9: return INDEX_POS_TOP_RIGHT;
			case KeyEvent.VK_6: case KeyEvent.VK_NUMPAD6: return INDEX_POS_MIDDLE_RIGHT;
			case KeyEvent.VK_3: case KeyEvent.VK_NUMPAD3: return INDEX_POS_BOTTOM_RIGHT;
		}
		return -1;
	}
	
	private DrivePosition getDrivePosition(int index) {
		DrivePosition[] drivePositions = gamePanel.getDrivePositions();
		// A single drive position counts as the center cell, so only key 5 reaches it and every
		// other key returns null.
		if (drivePositions.length == 1) {
			return (index == INDEX_POS_MIDDLE_CENTER) ? drivePositions[0] : null;
		} else {
			// Indices at or past the array length return null, so a shorter array leaves the
			// higher keys without effect.
			return (index < drivePositions.length) ? drivePositions[index] : null;
		}
	}
	
	// -------------------------------------------------------------------------
	// helper methods
	// -------------------------------------------------------------------------
	private void performDriveMove(DrivePosition drivePosition) {
		// Uses the collision flag already stored in the DrivePosition; the Point overload asks the
		// panel instead.
		performDriveMove(drivePosition.getPos(), drivePosition.causesCollision());
	}
	
	private void performDriveMove(Point pos) {
		performDriveMove(pos, gamePanel.causesCollision(pos));
	}
	
	private void performDriveMove(Point pos, boolean causesCollision) {
		// The move always goes to the engine's current player.
		gameEngine.getCurrentPlayer().performMove(new DriveMove(pos, causesCollision));
	}
	
} // GamePanelKeyListener

/*
 * Shows LineRacer status information in five panels: the grid position under the cursor, the move
 * vector to that position, the current player's color icon, zoom and progress. The two static
 * setters reach the status bar through the GameManager singleton's main frame, so the game panel
 * can call them without holding a reference. The player icon is refreshed whenever the framework
 * updates the status text.
 */
package com.fenlalin.lineracer.desktop.ui.frame;

import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.common.Vector;

import java.awt.Point;

import javax.swing.Icon;

import fenlalin.MainFrame;
import fenlalin.game.completed.GameEngine;
import fenlalin.game.completed.GameManager;
import fenlalin.lib.SimpleStatusBar;

/**
 * The status bar for the LineRacer game.
 * It shows the grid position of the cursor, the vector
 * to the pointed position, an info panel with the color
 * of the current player, a zoom panel and a progress panel.
 */
public class LineRacerStatusBar extends SimpleStatusBar {
	
	/**
	 * Panel indices follow the order of the width array passed to the super constructor.
	 */
	private static final int GRID_POS_PANEL_INDEX = 0;
	private static final int VECTOR_PANEL_INDEX = 1;
	private static final int INFO_PANEL_INDEX = 2;
	private static final int ZOOM_PANEL_INDEX = 3;
	private static final int PROGRESS_PANEL_INDEX = 4;
	
	/**
	 * One arrow per axis is chosen from the sign of the delta; the double arrows mark a delta of
	 * zero.
	 */
	private static final String ARROW_LEFT = "\u2190";			// 2190
	private static final String ARROW_RIGHT = "\u2192";			// 2192
	private static final String ARROW_LEFT_RIGHT = "\u21C4";	// 21C4
	private static final String ARROW_UP = "\u2191";			// 2191
	private static final String ARROW_DOWN = "\u2193";			// 2193
	private static final String ARROW_UP_DOWN = "\u21C5";		// 21c5
	
	// -------------------------------------------------------------------------
	// construction
	// -------------------------------------------------------------------------
	public LineRacerStatusBar(MainFrame mainFrame) {
		// One width per panel, in the order of the *_PANEL_INDEX constants above.
		super(new int[]{50, 70, 0, 50, 100}, mainFrame);

		setZoomPanel(ZOOM_PANEL_INDEX);
		setProgressPanel(PROGRESS_PANEL_INDEX);
	}
	
	// -------------------------------------------------------------------------
	// public set methods
	// -------------------------------------------------------------------------
	public static void setPositionInfo(Point gridPos) {
		
		// A null position clears the panel; otherwise it is written as "x/y", for example
		// Point(12, 5) gives "12/5".
		GameManager.getInstance().getMainFrame().setStatusText(GRID_POS_PANEL_INDEX,
			(gridPos == null) ? "" :
				Integer.toString(gridPos.x) + "/" + Integer.toString(gridPos.y) );
	}

	public static void setVectorInfo(Vector vector) {
		// Each axis gives an arrow for its sign followed by its absolute length. For deltaX -3 and
		// deltaY 2 the text is ARROW_LEFT + "3 " + ARROW_DOWN + "2"; a delta of 0 uses
		// ARROW_LEFT_RIGHT or ARROW_UP_DOWN. A null vector clears the panel.
		GameManager.getInstance().getMainFrame().setStatusText(VECTOR_PANEL_INDEX,
			(vector == null) ? "" :
				( (vector.getDeltaX() < 0) ? ARROW_LEFT :
					(vector.getDeltaX() > 0) ? ARROW_RIGHT : ARROW_LEFT_RIGHT ) + Math.abs(vector.getDeltaX()) + " " +
				( (vector.getDeltaY() < 0) ? ARROW_UP :
					(vector.getDeltaY() > 0) ? ARROW_DOWN : ARROW_UP_DOWN ) + Math.abs(vector.getDeltaY()) );
	}
	
	// -------------------------------------------------------------------------
	// private helpers
	// -------------------------------------------------------------------------
	private Icon createPlayerColorIcon() {
		GameEngine engine = GameEngine.getInstance();
		// A color icon is returned only while both a game and a round are active; otherwise null
		// is set, which removes the icon.
		if (engine.isActiveGame() && engine.isActiveRound()) {
			return LineRacerUtils.createPlayerColorIcon(LineRacerUtils.getCurrentPlayerLaneColor());
		} else {
			return null;
		}
	}

	@Override
	public void actualizeText() {
		super.actualizeText();
		// Runs after the super refresh so the player icon follows every text update.
		getLabel(INFO_PANEL_INDEX).setIcon(createPlayerColorIcon());
	}
	
} // LineRacerStatusBar

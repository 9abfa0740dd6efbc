/*
 * Main panel of the game window with the LineRacer player state panel placed along its bottom
 * edge.
 */
package com.fenlalin.lineracer.desktop.ui.game;

import java.awt.BorderLayout;

import fenlalin.MainPanel;

public class LineRacerMainPanel extends MainPanel {
	
	// -------------------------------------------------------------------------
	// construction
	// -------------------------------------------------------------------------
	public LineRacerMainPanel() {
		
		LineRacerPlayerStatePanel playerStatePanel = new LineRacerPlayerStatePanel();
		// BorderLayout.SOUTH here assumes the panel uses a BorderLayout.
		add(playerStatePanel, BorderLayout.SOUTH);
	}
	
} // LineRacerMainPanel

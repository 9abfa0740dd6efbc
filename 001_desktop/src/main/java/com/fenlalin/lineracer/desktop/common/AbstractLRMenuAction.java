/*
 * Base class for LineRacer menu actions, giving subclasses short access to the GameManager
 * singleton, the current game state and a repaint of the game panel.
 */
package com.fenlalin.lineracer.desktop.common;

import fenlalin.MainMenu;
import fenlalin.game.completed.GameManager;
import fenlalin.gui.actions.AbstractFenlalinMenuAction;

/**
 * Common super class for menu actions used in LineRacer.
 */
public abstract class AbstractLRMenuAction extends AbstractFenlalinMenuAction
	{
	protected AbstractLRMenuAction(final MainMenu mainMenu)
		{
		super(mainMenu);
		}

	protected final GameManager getGameManager()
		{
		return GameManager.getInstance();
		}

	protected final AbstractLineRacerGameState getState()
		{
		// The cast assumes a LineRacer game state is active; any other state type fails here with
		// a ClassCastException.
		return (AbstractLineRacerGameState)getGameManager().getGameState();
		}

	protected final void repaintPanel()
		{
		getGameManager().getMainFrame().getGamePanel().repaint();
		}
	}

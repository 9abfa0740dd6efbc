/*
 * Builds the main window of the LineRacer game: the framework frame is loaded from a settings
 * resource, then given a status bar, a menu, a main panel and a game panel. The menu action that
 * shows or hides the background image starts disabled. It is switched on or off after new, open,
 * close and next file operations succeed, and only while the current game state allows it. A
 * successful open also hands the loaded track to the new-game dialog.
 */
package com.fenlalin.lineracer.desktop.ui.frame;

import com.fenlalin.lineracer.desktop.common.AbstractLineRacerGameState;
import com.fenlalin.lineracer.desktop.common.ShowHideBackgroundImage;
import com.fenlalin.lineracer.desktop.ui.dialog.LineRacerNewGameDialog;
import com.fenlalin.lineracer.desktop.ui.game.LineRacerGamePanel;
import com.fenlalin.lineracer.desktop.ui.game.LineRacerMainPanel;
import com.fenlalin.lineracer.desktop.ui.menu.LineRacerMainMenu;
import com.fenlalin.lineracer.desktop.ui.menu.LineRacerShowPartsDlgAction;

import hgb.lib.HGBaseLog;

import java.io.File;

import fenlalin.MainFrame;
import fenlalin.lib.GameConfigurationException;

public class LineRacerMainFrame extends MainFrame {
	/**
	 * One id serves both to register the show/hide action and to enable or disable its menu item,
	 * so the two always refer to the same entry.
	 */
	public static final String MENU_ID_SHOW_HIDE_BACKGROUND_IMAGE = "settings.showhidebackgroundimage";
	
	// ///////////////////////////////////////////////////////////
	// main
	// ///////////////////////////////////////////////////////////
	public static void main(String[] args) {
		try {
			LineRacerMainFrame main = new LineRacerMainFrame();
			main.testCommandLineForFile(args);

		} catch (GameConfigurationException e) {
			HGBaseLog.logError("Could not start the game: " + e.getMessage());
		}
	}
	
	// ///////////////////////////////////////////////////////////
	// construction
	// ///////////////////////////////////////////////////////////
	public LineRacerMainFrame() throws GameConfigurationException {
		// The frame is built from this settings resource; a GameConfigurationException from here
		// stops startup and is only logged in main.
		super("/xml/settings.xml");
		
		setStatusBar(new LineRacerStatusBar(this));
		LineRacerMainMenu menu = new LineRacerMainMenu(this);
		setMenu(menu);
		
		LineRacerMainPanel mainPanel = new LineRacerMainPanel();
		LineRacerGamePanel gamePanel = new LineRacerGamePanel();
		
		setPanels(mainPanel, gamePanel);
		
		menu.registerAction("settings.parts", new LineRacerShowPartsDlgAction(menu));
		String menuIdShowHideBackgroundImage = LineRacerMainFrame.MENU_ID_SHOW_HIDE_BACKGROUND_IMAGE;
		menu.registerAction(menuIdShowHideBackgroundImage, new ShowHideBackgroundImage(menu));
		// Starts disabled because no game exists yet; the file handlers below enable it once a
		// game is loaded or started.
		menu.setItemEnabled(menuIdShowHideBackgroundImage, false);
	}
	
	private void enableMenuItems(boolean enable) {
		AbstractLineRacerGameState state = getLineRacerState();
		// The item is enabled only if the caller asks for it and the current state permits it, so
		// enable == false always disables it.
		getMainMenu().setItemEnabled(MENU_ID_SHOW_HIDE_BACKGROUND_IMAGE, enable && state.isShowHideBackgroundImageAllowed());
	}
	
	private AbstractLineRacerGameState getLineRacerState() {
		// Assumes the game manager's state is an AbstractLineRacerGameState; any other state type
		// throws ClassCastException.
		return (AbstractLineRacerGameState) getGameManager().getGameState();
	}
	
	@Override
	public int onFileNew() {
		int ret = super.onFileNew();
		// A return value of 0 is treated as success; on any other value the menu is left as it
		// was.
		if (ret == 0) {
			enableMenuItems(true);
		}
		return ret;
	}
	
	@Override
	public int onFileClose() {
		int ret = super.onFileClose();
		if (ret == 0) {
			enableMenuItems(false);
		}
		return ret;
	}
	
	@Override
	public int onFileOpen(File file) {
		int ret = super.onFileOpen(file);
		if (ret == 0) {
			// Copies the loaded state's track into the new-game dialog before the menu items are
			// enabled.
			LineRacerNewGameDialog.setTrack(getLineRacerState().getTrack());
			enableMenuItems(true);
		}
		return ret;
	}
	
	/**
	 * Does not call a super method; it only re-enables the menu items.
	 */
	public void onFileNext() {
		enableMenuItems(true);
	}
	
} // LineRacerMainFrame

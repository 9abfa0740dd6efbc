package com.fenlalin.lineracer.desktop.ui.menu;

import fenlalin.MainFrame;
import fenlalin.MainMenu;

/**
 * Main menu of the desktop game; its items come from the settings.
 */
public class LineRacerMainMenu extends MainMenu {

	public LineRacerMainMenu(MainFrame mainFrame) {
		super(mainFrame);
	}

} // LineRacerMainMenu

package com.fenlalin.lineracer.desktop.ui.menu;

import com.fenlalin.lineracer.desktop.common.AbstractLRMenuAction;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;
import fenlalin.gui.internal.PartsDlg;

/**
 * Menu action that shows the parts dialog, where the colour set is chosen.
 */
public class LineRacerShowPartsDlgAction extends AbstractLRMenuAction {

	public LineRacerShowPartsDlgAction(MainMenu mainMenu) {
		super(mainMenu);
	}

	@Override
	public void perform(String key, ActionEvent e) {
		new PartsDlg(getMainFrame()).show();
		// Repaints so the lanes show a changed colour set.
		repaintPanel();
	}

} // LineRacerShowPartsDlgAction

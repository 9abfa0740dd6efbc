/*
 * Supplies fixed game instruction dimensions to the shared dialogs: 1200 wide, 600 high.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import fenlalin.gui.GameDialogs;

public class LRTDGameDialogs extends GameDialogs {

	@Override
	protected int getGameInstructionsHeight() {
		return 600;
	}
	
	@Override
	protected int getGameInstructionsWidth() {
		return 1200;
	}
	
}

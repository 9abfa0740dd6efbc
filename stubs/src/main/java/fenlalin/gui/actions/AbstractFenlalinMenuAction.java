// Stand-in for the framework class of the same name: the action of a menu item.
package fenlalin.gui.actions;

import java.awt.event.ActionEvent;

import fenlalin.MainFrame;
import fenlalin.MainMenu;

public abstract class AbstractFenlalinMenuAction {
	private final MainMenu mainMenu;

	protected AbstractFenlalinMenuAction(MainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}

	public abstract void perform(String id, ActionEvent e);

	protected MainFrame getMainFrame() {
		return mainMenu.getMainFrame();
	}
}

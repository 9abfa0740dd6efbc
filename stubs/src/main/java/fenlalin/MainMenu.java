// Stand-in for the framework class of the same name: the menu bar built from the settings
// (<menu id="..." items="id id - id"/>, labels from the texts); choosing an item runs the action
// registered for its id, else the built-in file actions.
package fenlalin;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import fenlalin.game.completed.GameManager;
import fenlalin.gui.actions.AbstractFenlalinMenuAction;
import hgb.gui.HGBaseDialog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;

public class MainMenu extends JMenuBar {
	private final MainFrame mainFrame;
	private final Map<String, JMenuItem> items = new HashMap<>();
	private final Map<String, AbstractFenlalinMenuAction> actions = new HashMap<>();

	public MainMenu(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		for (Element menuElement : HGBaseSettings.getElements(null, "menu")) {
			JMenu menu = new JMenu(HGBaseText.getText(menuElement.getAttribute("id")));
			for (String id : menuElement.getAttribute("items").trim().split("\\s+")) {
				if ("-".equals(id)) {
					menu.addSeparator();
					continue;
				}
				JMenuItem item = new JMenuItem(HGBaseText.getText(id));
				item.setActionCommand(id);
				item.addActionListener(e -> onAction(id, e));
				items.put(id, item);
				menu.add(item);
			}
			add(menu);
		}
	}

	public void registerAction(String id, AbstractFenlalinMenuAction action) {
		actions.put(id, action);
	}

	public void setItemEnabled(String id, boolean enabled) {
		if (items.containsKey(id)) items.get(id).setEnabled(enabled);
	}

	protected void showFileOpenError(int errorCode) {
		HGBaseDialog.showMessageDialog(mainFrame, HGBaseText.getText("err_file_open", errorCode), HGBaseText.getText("dlg.error"), JOptionPane.ERROR_MESSAGE);
	}

	public void onAction(String id, ActionEvent e) {
		if (actions.containsKey(id)) {
			actions.get(id).perform(id, e);
			return;
		}
		switch (id) {
		case "file.new":
			mainFrame.onFileNew();
			break;
		case "file.open":
			File file = mainFrame.chooseFile(false);
			if (file != null) mainFrame.onFileOpen(file);
			break;
		case "file.save":
			mainFrame.onFileSave(false);
			break;
		case "file.saveas":
			mainFrame.onFileSave(true);
			break;
		case "file.close":
			mainFrame.onFileClose();
			break;
		case "file.next":
			mainFrame.nextGame();
			break;
		case "file.exit":
			mainFrame.onFileExit();
			break;
		case "help.instructions":
			getGameManager().getGameDialogs().showInstructions(mainFrame);
			break;
		default:
			break;
		}
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	public GameManager getGameManager() {
		return GameManager.getInstance();
	}

}

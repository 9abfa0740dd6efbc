// Stand-in for the framework class of the same name: chooses the active colour set.
package fenlalin.gui.internal;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

import fenlalin.MainFrame;
import fenlalin.game.completed.GameConfig;
import fenlalin.game.completed.GameEngine;
import fenlalin.game.completed.GameManager;
import hgb.gui.HGBasePanel;
import hgb.gui.config.HGBaseConfigDialog;
import hgb.lib.HGBaseText;

public class PartsDlg extends HGBaseConfigDialog {
	private final JComboBox<String> sets = new JComboBox<>();

	public PartsDlg(MainFrame mainFrame) {
		super(mainFrame, HGBaseText.getText("dlg_title_parts"));
		GameConfig config = GameConfig.getInstance();
		for (String name : config.getSetNames()) sets.addItem(HGBaseText.getText(name));
		sets.setSelectedIndex(config.getActiveSet());
	}

	@Override
	protected void createComponents(HGBasePanel pnDialog) {
		pnDialog.setLayout(new BorderLayout(5, 5));
		pnDialog.add(sets, BorderLayout.NORTH);
		PreviewPanel preview = GameManager.getInstance().getGameDialogs().getPreviewPanel(this, 200, 100);
		if (preview != null) pnDialog.add(preview, BorderLayout.CENTER);
	}

	@Override
	protected void okPressed() {
		GameConfig.getInstance().setActiveSet(sets.getSelectedIndex());
		GameEngine.getInstance().refreshViews();
		super.okPressed();
	}
}

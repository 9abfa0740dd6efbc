/*
 * Base for the track designer's edit dialogs. On OK it pushes the current track onto the undo
 * stack, lets the subclass write its field values into the shared designer state, repaints the
 * game panel, marks the main frame as changed and rechecks track problems, then lets the base
 * dialog finish. The designer state is the game manager's current game state cast to
 * DesignerState, so these dialogs need that state to be active.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;

import hgb.gui.HGBaseFrame;
import hgb.gui.config.HGBaseConfigStateDialog;
import hgb.gui.util.SpringUtilities;
import hgb.lib.HGBaseText;

import java.awt.Container;

import fenlalin.game.completed.GameManager;

public abstract class AbstractEditDialog extends HGBaseConfigStateDialog {
	
	protected static final String MSGKEY_GRID_COLOR = "label_gridcolor";
	
	public AbstractEditDialog(HGBaseFrame mainFrame, String titleKey) {
		super(mainFrame, HGBaseText.getText(titleKey));
	}
	
	protected final void repaintDesignerPanel() {
		GameManager.getInstance().getMainFrame().getGamePanel().repaint();
	}
	
	protected final void setTrackChanged(boolean state) {
		getMainFrame().setChanged(true);
	}
	
	protected final void checkTrackProblems() {
		getDesigerState().checkTrackProblems();
	}
	
	protected final void makeForm(Container container, int nbrRows) {
		// Lays the container out as two columns, label then field, with 5-pixel offsets and
		// padding; nbrRows must equal the number of label/field pairs added.
		SpringUtilities.makeCompactGrid(container, nbrRows, 2, 5, 5, 5, 5);
	}
	
	protected final DesignerState getDesigerState() {
		return (DesignerState) GameManager.getInstance().getGameState();
	}
	
	protected abstract void setCurrentStateValues(DesignerState state);
	
	@Override
	protected void okPressed() {
		getDesigerState().addCurrentTrackToUndoStack();
		setCurrentStateValues(getDesigerState());
		repaintDesignerPanel();
		setTrackChanged(true);
		checkTrackProblems();
		super.okPressed();
	}
	
}

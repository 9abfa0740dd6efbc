/*
 * Puts a preview checkbox below a config panel that the subclass builds. While the box is ticked,
 * each edit is written straight into the live designer state and the panel is repainted; unticking
 * it writes the original values back. Subclasses supply setCurrentStateValues to apply their
 * fields and restoreStateValues to write back the values they captured at construction. Cancel
 * restores and repaints, while OK restores and then hands over to the parent, which takes the undo
 * snapshot and reapplies the fields.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;

import hgb.gui.HGBaseFrame;
import hgb.gui.HGBasePanel;
import hgb.lib.HGBaseText;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class AbstractEditPreviewDialog extends AbstractEditDialog {
	
	protected static final String MSGKEY_PREVIEW_LABEL = "label_preview";
	
	private JCheckBox preview;
	
	public AbstractEditPreviewDialog(HGBaseFrame mainFrame, String titleKey) {
		super(mainFrame, titleKey);
		// A new checkbox starts unticked, so nothing is previewed until the user turns it on.
		preview = new JCheckBox(HGBaseText.getText(MSGKEY_PREVIEW_LABEL));
		preview.addActionListener(this);
	}
	
	@Override
	protected void createComponents(HGBasePanel pnDialog) {
		pnDialog.setLayout(new BorderLayout());
		pnDialog.add(createConfigPanel(), BorderLayout.CENTER);
		pnDialog.add(preview, BorderLayout.SOUTH);
	}
	
	protected abstract JPanel createConfigPanel();
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		super.actionPerformed(ev);
		if (ev.getSource().equals(preview)) {
			if (preview.isSelected()) {
				setCurrentStateValues(getDesigerState());
			} else {
				restoreStateValues(getDesigerState());
			}
			repaintDesignerPanel();
		}
	}
	
	/**
	 * Call in actionPerformed when a parameter of the dialog has changed
	 * and the user has selected the preview option.
	 */
	protected void previewChanges() {
		if (preview.isSelected()) {
			setCurrentStateValues(getDesigerState());
			repaintDesignerPanel();
		}
	}
	
	protected abstract void restoreStateValues(DesignerState state);
	
	@Override
	protected void okPressed() {
		// A previewed edit is taken back first, so the undo snapshot holds the values from before.
		restoreStateValues(getDesigerState());
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		restoreStateValues(getDesigerState());
		repaintDesignerPanel();
		super.cancelPressed();
	}
	
}

// Stand-in for the framework class of the same name: a config dialog that checks its input
// (canLeave) before OK, shows the error and enables OK only for valid input: an error message
// disables OK, an empty one enables it again; the dialog grows to show the whole message.
package hgb.gui.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import hgb.gui.HGBaseFrame;

public abstract class HGBaseConfigStateDialog extends HGBaseConfigDialog implements ActionListener {

	public HGBaseConfigStateDialog(HGBaseFrame mainFrame, String title) {
		super(mainFrame, title);
	}

	protected boolean canLeave() {
		return true;
	}

	public void setErrorMessage(String text) {
		errorLabel.setText(text == null || text.isEmpty() ? " " : text);
		if (!isBuilt()) return;
		okButton.setEnabled(text == null || text.isEmpty());
		if (getPreferredSize().width > getWidth()) pack();
	}

	public void checkState() {
		if (!isBuilt()) return;
		okButton.setEnabled(canLeave());
	}

	@Override
	void onBuilt() {
		checkState();
	}

	@Override
	void onOkButton() {
		if (canLeave()) okPressed();
		else checkState();
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		checkState();
	}
}

// Stand-in for the framework class of the same name: a modal dialog with OK and Cancel whose
// content is built by createComponents on the first show.
package hgb.gui.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import hgb.gui.HGBaseFrame;
import hgb.gui.HGBasePanel;
import hgb.lib.HGBaseText;

public abstract class HGBaseConfigDialog extends JDialog {
	private final HGBaseFrame mainFrame;
	private boolean built = false;
	private boolean okPressed = false;
	final JButton okButton = new JButton(HGBaseText.getText("ok"));
	final JLabel errorLabel = new JLabel(" ");

	public HGBaseConfigDialog(HGBaseFrame mainFrame, String title) {
		super(mainFrame, title, true);
		this.mainFrame = mainFrame;
		okButton.setActionCommand("ok");
		okButton.addActionListener(e -> onOkButton());
		JButton cancelButton = new JButton(HGBaseText.getText("cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(e -> cancelPressed());
		errorLabel.setForeground(Color.RED);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(errorLabel, BorderLayout.CENTER);
		bottom.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				cancelPressed();
			}
		});
		getRootPane().setDefaultButton(okButton);
	}

	protected abstract void createComponents(HGBasePanel pnDialog);

	boolean isBuilt() {
		return built;
	}

	void onOkButton() {
		okPressed();
	}

	protected void okPressed() {
		okPressed = true;
		setVisible(false);
		dispose();
	}

	protected void cancelPressed() {
		okPressed = false;
		setVisible(false);
		dispose();
	}

	public boolean isOkPressed() {
		return okPressed;
	}

	public HGBaseFrame getMainFrame() {
		return mainFrame;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void show() {
		if (!built) {
			HGBasePanel pnDialog = new HGBasePanel();
			createComponents(pnDialog);
			getContentPane().add(pnDialog, BorderLayout.CENTER);
			built = true;
			onBuilt();
			pack();
			setLocationRelativeTo(mainFrame);
		}
		super.show();
	}

	void onBuilt() {
	}
}

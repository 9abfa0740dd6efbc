// Stand-in for the framework class of the same name: message and question boxes.
package hgb.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

import hgb.lib.HGBaseText;

public class HGBaseDialog {
	private HGBaseDialog() {}

	public static void printError(String msgKey, Component parent) {
		showMessageDialog(parent, HGBaseText.getText(msgKey), HGBaseText.getText("dlg.error"), JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessageDialog(Component parent, String message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	public static int showConfirmDialog(Component parent, String message, String title) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
	}
}

/*
 * Static helpers that build a localized label bound to its field and add the pair to a panel,
 * label first, the order that the two-column forms rely on.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import hgb.lib.HGBaseText;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DialogUtils {
	
	private DialogUtils() {
	
	}
	
	public static JLabel createLabel(String textcode, Component field) {
		JLabel label = new JLabel(HGBaseText.getText(textcode));
		label.setLabelFor(field);
		return label;
	}
	
	public static void addField(JPanel panel, String labelCode, Component field) {
		panel.add(createLabel(labelCode, field));
		panel.add(field);
	}
	
}

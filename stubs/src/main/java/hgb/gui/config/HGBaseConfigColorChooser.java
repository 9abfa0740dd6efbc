// Stand-in for the framework class of the same name: a button showing a colour that opens a
// JColorChooser and tells its listeners when the colour has changed.
package hgb.gui.config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseTools;

public class HGBaseConfigColorChooser extends JPanel {
	private final String configKey;
	private final JButton button = new JButton();
	private final ArrayList<ActionListener> listeners = new ArrayList<>();
	private Color color;

	public HGBaseConfigColorChooser(String configKey, Color initial, int size) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.configKey = configKey;
		String value = HGBaseConfig.get(configKey);
		color = HGBaseTools.hasContent(value) ? new Color(Integer.parseInt(value, 16)) : initial;
		button.setPreferredSize(new Dimension(size, size));
		button.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(this, null, color);
			if (chosen != null) setColor(chosen);
		});
		add(button);
		showColor();
	}

	private void showColor() {
		button.setBackground(color);
		button.setText(color == null ? "-" : "");
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	/** Never null: no colour gives black. */
	public Color getColor() {
		return getColor(true);
	}

	/** With mustExist false, null means no colour. */
	public Color getColor(boolean mustExist) {
		return color == null && mustExist ? Color.BLACK : color;
	}

	public void setColor(Color color) {
		this.color = color;
		HGBaseConfig.set(configKey, color == null ? "" : String.format("%06X", color.getRGB() & 0xFFFFFF));
		showColor();
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, configKey);
		for (ActionListener listener : new ArrayList<>(listeners)) listener.actionPerformed(event);
	}
}

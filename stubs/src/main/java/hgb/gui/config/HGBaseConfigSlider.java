// Stand-in for the framework class of the same name: a slider bound to a config key.
package hgb.gui.config;

import javax.swing.JSlider;

import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseTools;

public class HGBaseConfigSlider extends JSlider {

	public HGBaseConfigSlider(String configKey, int min, int max, int defaultValue) {
		super(min, max, defaultValue);
		String value = HGBaseConfig.get(configKey);
		if (HGBaseTools.hasContent(value)) setValue(Integer.parseInt(value));
		setMajorTickSpacing(1);
		setPaintLabels(true);
		setSnapToTicks(true);
		addChangeListener(e -> HGBaseConfig.set(configKey, String.valueOf(getValue())));
	}
}

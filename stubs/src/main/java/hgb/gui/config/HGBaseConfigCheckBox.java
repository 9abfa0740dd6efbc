// Stand-in for the framework class of the same name: a check box bound to a config key ("1"/"0").
package hgb.gui.config;

import javax.swing.JCheckBox;

import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;

public class HGBaseConfigCheckBox extends JCheckBox {

	public HGBaseConfigCheckBox(String textKey, String configKey, String defaultValue) {
		super(HGBaseText.getText(textKey));
		String value = HGBaseConfig.get(configKey);
		setSelected("1".equals(HGBaseTools.hasContent(value) ? value : defaultValue));
		addItemListener(e -> HGBaseConfig.set(configKey, getValue()));
	}

	public String getValue() {
		return isSelected() ? "1" : "0";
	}
}

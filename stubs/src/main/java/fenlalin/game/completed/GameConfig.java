// Stand-in for the framework class of the same name: field size, player limits and the colour
// sets (colours and parts) of the settings, one of which is active.
package fenlalin.game.completed;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import fenlalin.gui.completed.Part;
import hgb.gui.HGBaseGuiTools;
import hgb.lib.HGBaseSettings;

public class GameConfig {
	private static GameConfig instance;

	private final Element[] sets = HGBaseSettings.getElements(null, "set");
	private int activeSet = 0;
	private final Map<String, Part> parts = new HashMap<>();

	GameConfig() {
		instance = this;
	}

	public static GameConfig getInstance() {
		return instance;
	}

	public String[] getSetNames() {
		String[] names = new String[sets.length];
		for (int i = 0; i < sets.length; i++) names[i] = sets[i].getAttribute("name");
		return names;
	}

	public int getActiveSet() {
		return activeSet;
	}

	public void setActiveSet(int index) {
		activeSet = index;
		parts.clear();
	}

	public Color getActiveColor(String key) {
		for (Element color : HGBaseSettings.getElements(sets[activeSet], "color")) {
			if (key.equals(color.getAttribute("key"))) return new Color(Integer.parseInt(color.getAttribute("value"), 16));
		}
		return null;
	}

	public Part getPart(String group, String name) {
		return parts.computeIfAbsent(group + "/" + name, k -> {
			for (Element part : HGBaseSettings.getElements(sets[activeSet], "part")) {
				if (group.equals(part.getAttribute("group")) && name.equals(part.getAttribute("name"))) {
					return new Part(HGBaseGuiTools.loadImage(part.getAttribute("image")));
				}
			}
			return null;
		});
	}

	public int getMinPlayers() {
		return HGBaseSettings.getInt("minplayers", 1);
	}

	public int getMaxPlayers() {
		return HGBaseSettings.getInt("maxplayers", 1);
	}

	public int getFieldWidth() {
		return HGBaseSettings.getInt("fieldwidth", 1600);
	}

	public int getFieldHeight() {
		return HGBaseSettings.getInt("fieldheight", 900);
	}
}

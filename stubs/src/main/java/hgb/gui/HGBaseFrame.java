// Stand-in for the framework class of the same name: a frame whose title marks a changed document.
package hgb.gui;

import javax.swing.JFrame;

public class HGBaseFrame extends JFrame {
	private boolean changed = false;
	private String baseTitle = "";

	public void setBaseTitle(String title) {
		baseTitle = title;
		setTitle(changed ? baseTitle + " *" : baseTitle);
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
		setBaseTitle(baseTitle);
	}

	public boolean isChanged() {
		return changed;
	}
}

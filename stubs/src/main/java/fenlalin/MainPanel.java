// Stand-in for the framework class of the same name: holds the game panel in its centre.
package fenlalin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MainPanel extends JPanel {
	public MainPanel() {
		super(new BorderLayout());
	}
}

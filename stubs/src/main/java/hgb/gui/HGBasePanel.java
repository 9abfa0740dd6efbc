// Stand-in for the framework class of the same name.
package hgb.gui;

import javax.swing.JPanel;

public class HGBasePanel extends JPanel {
}

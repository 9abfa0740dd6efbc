// Stand-in for the framework class of the same name: a preview of a colour set in the parts dialog.
package fenlalin.gui.internal;

import javax.swing.JPanel;

public class PreviewPanel extends JPanel {
}

// Stand-in for the framework class of the same name: a row of labels, one per width (0 takes the
// rest), with a zoom label and a progress slot.
package fenlalin.lib;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import fenlalin.MainFrame;

public class SimpleStatusBar extends JPanel {
	private final JLabel[] labels;
	private final MainFrame mainFrame;
	private int zoomIndex = -1;
	private final JProgressBar progressBar = new JProgressBar();

	public SimpleStatusBar(int[] panelWidths, MainFrame mainFrame) {
		super(new GridBagLayout());
		this.mainFrame = mainFrame;
		labels = new JLabel[panelWidths.length];
		for (int i = 0; i < panelWidths.length; i++) {
			labels[i] = new JLabel(" ");
			labels[i].setBorder(BorderFactory.createLoweredBevelBorder());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = i;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = panelWidths[i] == 0 ? 1 : 0;
			if (panelWidths[i] > 0) labels[i].setPreferredSize(new Dimension(panelWidths[i], 20));
			add(labels[i], constraints);
		}
	}

	public void setZoomPanel(int index) {
		zoomIndex = index;
	}

	public void setProgressPanel(int index) {
		labels[index].setLayout(new java.awt.BorderLayout());
		labels[index].add(progressBar);
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
	}

	/** Shows the progress bar while the frame waits. */
	public void showProgress(boolean show) {
		progressBar.setVisible(show);
	}

	public void actualizeText() {
		if (zoomIndex >= 0 && mainFrame.getGamePanel() != null) {
			setText(zoomIndex, Math.round(mainFrame.getGamePanel().getScale() * 100) + "%");
		}
	}

	public JLabel getLabel(int index) {
		return labels[index];
	}

	public void setText(int index, String text) {
		labels[index].setText(text);
	}
}

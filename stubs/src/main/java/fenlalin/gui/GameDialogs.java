// Stand-in for the framework class of the same name: the score dialog, the instructions window and
// the preview of the parts dialog.
package fenlalin.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import fenlalin.game.GamePlayer;
import fenlalin.gui.internal.PartsDlg;
import fenlalin.gui.internal.PreviewPanel;
import fenlalin.lib.ScoreUtil;
import hgb.gui.HGBaseFrame;
import hgb.lib.HGBaseLog;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;

public class GameDialogs {
	/** Score slot of the final score. */
	public static final int FINAL_SCORE = 4;

	public PreviewPanel getPreviewPanel(PartsDlg dlg, int width, int height) {
		return null;
	}

	protected void createPlayerScorePanel(JPanel pnInfo, int rank, GamePlayer player, int scoreType) {
		JPanel row = new JPanel(new BorderLayout(10, 0));
		row.add(createPlayerScorePanelRank(rank), BorderLayout.WEST);
		row.add(createPlayerScorePanelName(player), BorderLayout.CENTER);
		row.add(new JLabel(String.valueOf(player.getScore(scoreType))), BorderLayout.EAST);
		pnInfo.add(row);
	}

	public Component createPlayerScorePanelRank(int rank) {
		return new JLabel(rank + ".");
	}

	public Component createPlayerScorePanelName(GamePlayer player) {
		return new JLabel(player.getName());
	}

	protected int getGameInstructionsHeight() {
		return 600;
	}

	protected int getGameInstructionsWidth() {
		return 800;
	}

	/** Lists the players by rank. */
	public void showScoreDialog(HGBaseFrame frame, GamePlayer[] players) {
		JDialog dialog = new JDialog(frame, HGBaseText.getText("dlg_title_score"), false);
		JPanel pnInfo = new JPanel(new GridLayout(0, 1, 0, 5));
		GamePlayer[] byRank = players.clone();
		Arrays.sort(byRank, Comparator.comparingInt(p -> ScoreUtil.getPlayerRank(FINAL_SCORE, players, p)));
		for (GamePlayer player : byRank) createPlayerScorePanel(pnInfo, ScoreUtil.getPlayerRank(FINAL_SCORE, players, player), player, FINAL_SCORE);
		showDialog(dialog, pnInfo);
	}

	/** Shows the program's instructions (an HTML resource named in the settings). */
	public void showInstructions(HGBaseFrame frame) {
		JDialog dialog = new JDialog(frame, HGBaseText.getText("dlg_title_instructions"), false);
		JEditorPane text = new JEditorPane();
		text.setEditable(false);
		try {
			text.setPage(GameDialogs.class.getResource(HGBaseSettings.get("instructions")));
		} catch (IOException | NullPointerException ex) {
			HGBaseLog.logError("No instructions: " + ex.getMessage());
		}
		showDialog(dialog, new JScrollPane(text));
		dialog.setSize(getGameInstructionsWidth(), getGameInstructionsHeight());
	}

	private void showDialog(JDialog dialog, Component content) {
		JButton close = new JButton(HGBaseText.getText("ok"));
		close.setActionCommand("ok");
		close.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel();
		buttons.add(close);
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}
}

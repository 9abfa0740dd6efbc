// Stand-in for the framework class of the same name: one row per player with a column per Info,
// refreshed on every engine event; the current player's row is marked.
package fenlalin.gui.completed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import fenlalin.game.GamePlayer;
import fenlalin.game.completed.GameEngine;
import hgb.lib.HGBaseText;

public class PlayerStatePanel extends JPanel {
	public enum Info { PLAYER_TYPE, PLAYER_ICON, PLAYER_NAME, SCORE_ROUND, SCORE_TURN, PLAYER_PIECE }

	private static final int ROW_HEIGHT = 20;

	private final boolean markCurrentPlayer;
	private final Info[] columns;

	public PlayerStatePanel(boolean markCurrentPlayer, Info[] columns) {
		super(new GridBagLayout());
		this.markCurrentPlayer = markCurrentPlayer;
		this.columns = columns;
		GameEngine.getInstance().addViewRefresher(this::refresh);
	}

	protected Dimension getInfoPreferredSize(Info info, int rowHeight) {
		return null;
	}

	protected int getHorizontalAlignment(Info info) {
		return SwingConstants.LEADING;
	}

	protected Object getInfoData(Info info, GamePlayer player, GameEngine engine) {
		switch (info) {
		case PLAYER_TYPE:
			return HGBaseText.getText(player.isRemote() ? "player_type_remote" : "player_type_human");
		case PLAYER_NAME:
			return player.getName();
		case SCORE_ROUND:
			return String.valueOf(player.getScore(2));
		case SCORE_TURN:
			return String.valueOf(player.getScore(3));
		default:
			return null;
		}
	}

	protected void renderInfo(Info info, JComponent comp, Object data) {
		JLabel label = (JLabel) comp;
		label.setIcon(data instanceof Icon ? (Icon) data : null);
		label.setText(data instanceof Icon || data == null ? null : String.valueOf(data));
	}

	/** Builds the rows anew from the engine's players. */
	public void refresh() {
		removeAll();
		GameEngine engine = GameEngine.getInstance();
		GamePlayer[] players = engine.getActivePlayers();
		for (int row = 0; row < players.length; row++) {
			boolean current = markCurrentPlayer && engine.isActiveGame() && row == engine.getCurrentPlayerIndex();
			for (int col = 0; col < columns.length; col++) {
				JLabel label = new JLabel();
				label.setHorizontalAlignment(getHorizontalAlignment(columns[col]));
				Dimension size = getInfoPreferredSize(columns[col], ROW_HEIGHT);
				if (size != null) label.setPreferredSize(size);
				if (current) {
					label.setOpaque(true);
					label.setBackground(new Color(255, 240, 180));
				}
				label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
				renderInfo(columns[col], label, getInfoData(columns[col], players[row], engine));
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.gridx = col;
				constraints.gridy = row;
				constraints.fill = GridBagConstraints.BOTH;
				constraints.weightx = columns[col] == Info.PLAYER_NAME ? 1 : 0;
				add(label, constraints);
			}
		}
		revalidate();
		repaint();
	}
}

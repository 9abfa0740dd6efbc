/*
 * Fills the framework's player state table with LineRacer data. Two generic columns are given new
 * contents: the turn score column shows each player's collision count, and the piece column shows
 * the rank icon, the rank number or a did-not-finish text. The player icon column shows the
 * player's lane color. Widths and alignment are set for those columns, and every other column
 * falls back to the super class.
 */
package com.fenlalin.lineracer.desktop.ui.game;

import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.game.LineRacerState;

import hgb.lib.HGBaseText;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import fenlalin.game.GamePlayer;
import fenlalin.game.completed.GameEngine;
import fenlalin.gui.completed.PlayerStatePanel;
import fenlalin.lib.ScoreUtil;

/**
 * Player state panel of the LineRacer game, showing each player's
 * color, collision counter and rank.
 */
public class LineRacerPlayerStatePanel extends PlayerStatePanel {
	
	// -------------------------------------------------------------------------
	// construction
	// -------------------------------------------------------------------------
	public LineRacerPlayerStatePanel() {
		// The SCORE_TURN and PLAYER_PIECE columns are overridden in getInfoData below to show
		// collisions and rank.
		super(true, new Info[] {
				Info.PLAYER_TYPE,
				Info.PLAYER_ICON,
				Info.PLAYER_NAME,
				Info.SCORE_ROUND,
				Info.SCORE_TURN,
				Info.PLAYER_PIECE
		});
	}
	
	// -------------------------------------------------------------------------
	// overridden methods
	// -------------------------------------------------------------------------
	@Override
	protected Dimension getInfoPreferredSize(Info info, int rowHeight) {
		// Fixed widths of 15 for the color icon and 40 for the rank; null leaves the other columns
		// to the super class.
		if (Info.PLAYER_ICON.equals(info)) {
			return new Dimension(15, rowHeight);
		} else if (Info.PLAYER_PIECE.equals(info)) {
			return new Dimension(40, rowHeight);
		} else {
			return null;
		}
	}
	
	@Override
	protected int getHorizontalAlignment(Info info) {
		if (Info.PLAYER_PIECE.equals(info)) {
			// Rank contents are aligned to the trailing edge.
			return SwingConstants.TRAILING;
		} else {
			return super.getHorizontalAlignment(info);
		}
	}
	
	@Override
	protected Object getInfoData(Info info, GamePlayer player, GameEngine gameEngine) {
		if (Info.PLAYER_ICON.equals(info)) {
			return LineRacerUtils.createPlayerColorIcon(LineRacerUtils.getPlayerLaneColor(gameEngine, player));
		} else if (Info.PLAYER_PIECE.equals(info)) {
			LineRacerState state = (LineRacerState) gameEngine.getGameState();
			// A finished player gets the rank icon, or the rank as text when getRankIcon returns
			// null. A dropped-out player who has not finished gets the did-not-finish text. Anyone
			// else gets null, which renders as an empty cell.
			if (state.hasPlayerFinished(player)) {
				int rank = ScoreUtil.getPlayerRank(4, gameEngine.getActivePlayers(), player);
				Icon rankIcon = LineRacerUtils.getRankIcon(rank);
				return (rankIcon != null) ? rankIcon : String.valueOf(rank);
			} else if (player.isDropOut()) {
				return HGBaseText.getText("label_did_not_finish");
			} else {
				return null;
			}
		} else if (Info.SCORE_TURN.equals(info)) {
			LineRacerState state = (LineRacerState) gameEngine.getGameState();
			// The turn score column shows the collision counter as text.
			return String.valueOf(state.getPlayerCollisionCounter(player));
		} else {
			return super.getInfoData(info, player, gameEngine);
		}
	}
	
	@Override
	protected void renderInfo(Info info, JComponent comp, Object data) {
		if (Info.PLAYER_PIECE.equals(info)) {
			Icon icon = null;
			String text = null;
			// An Icon shows only the icon and a String shows only the text; null or any other type
			// clears both.
			if (data instanceof Icon) {
				icon = (Icon) data;
			} else if (data instanceof String) {
				text = (String) data;
			}
			((JLabel)comp).setIcon(icon);
			((JLabel)comp).setText(text);
		} else {
			super.renderInfo(info, comp, data);
		}
	}
	
} // LineRacerPlayerStatePanel

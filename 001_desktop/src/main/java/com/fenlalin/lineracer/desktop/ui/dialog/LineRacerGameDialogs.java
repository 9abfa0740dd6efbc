/*
 * Customises the engine's score dialog for the racing game. Each player row shows the rank, a
 * swatch in the player's lane colour next to the name, and either a rank icon or a did-not-finish
 * label decided by LineRacerState.
 */
package com.fenlalin.lineracer.desktop.ui.dialog;

import com.fenlalin.lineracer.desktop.common.LineRacerUtils;
import com.fenlalin.lineracer.desktop.game.LineRacerState;

import hgb.lib.HGBaseText;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import fenlalin.game.GamePlayer;
import fenlalin.game.completed.GameEngine;
import fenlalin.gui.GameDialogs;
import fenlalin.gui.internal.PartsDlg;
import fenlalin.gui.internal.PreviewPanel;

public class LineRacerGameDialogs extends GameDialogs {

  /**
   * No preview panel is provided for this game.
   */
  @Override
  public PreviewPanel getPreviewPanel(PartsDlg dlg, int width, int height) {
    return null;
  }
  

  /**
   * The rank sits on the west of the row. The centre holds a nested panel with icon and name, and
   * the trophy goes on its east side. The state comes from the engine singleton and must be a
   * LineRacerState for the cast to hold.
   */
  @Override
  protected void createPlayerScorePanel(JPanel pnInfo, int rank, GamePlayer p, int scoreType) {
    GameEngine engine = GameEngine.getInstance();
    LineRacerState state = (LineRacerState)engine.getGameState();
    
    JPanel pnDummy = new JPanel(new BorderLayout());  
    pnDummy.add(createPlayerScorePanelRank(rank), BorderLayout.WEST);
    JPanel pnPlayer = new JPanel(new BorderLayout());  
    pnPlayer.add(createPlayerScorePanelIconName(engine, p), BorderLayout.CENTER);
    pnPlayer.add(createPlayerScorePanelTrophy(rank, state.hasPlayerFinished(p)), BorderLayout.EAST);
    pnDummy.add(pnPlayer, BorderLayout.CENTER);
    pnInfo.add(pnDummy);
  }

  protected JComponent createPlayerScorePanelIconName(GameEngine engine, GamePlayer player) {  
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(createPlayerScorePanelIcon(engine, player));
    panel.add(createPlayerScorePanelName(player));
    
    return panel;
  }
  
  protected JComponent createPlayerScorePanelIcon(GameEngine engine, GamePlayer player) {  
    return new JLabel(LineRacerUtils.createPlayerColorIcon(LineRacerUtils.getPlayerLaneColor(engine, player)));
  }
  
  /**
   * Unfinished players get the label_did_not_finish text and finished ones get the rank icon. When
   * LineRacerUtils returns no icon for that rank, an empty panel is returned instead.
   */
  private JPanel createPlayerScorePanelTrophy(int rank, boolean playerHasFinished) {
    String text = null;
    Icon icon = null;
    
    if (!playerHasFinished)
      text = HGBaseText.getText("label_did_not_finish");
    else  
      icon = LineRacerUtils.getRankIcon(rank);
    
    if (text == null && icon == null)
      return new JPanel();

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(text, icon, SwingConstants.CENTER), BorderLayout.CENTER);

    return panel;
  }
}

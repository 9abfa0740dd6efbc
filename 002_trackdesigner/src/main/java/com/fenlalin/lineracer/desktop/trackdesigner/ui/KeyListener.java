package com.fenlalin.lineracer.desktop.trackdesigner.ui;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A <code>KeyListener</code> for the <code>DesignerPanel</code>.
 */
public class KeyListener extends KeyAdapter {

    private DesignerPanel designerPanel;
    private DesignerState designerState;

    /**
     * Creates a new <code>KeyListener</code> for the specified <code>DesignerPanel</code>
     * and the specified <code>DesignerState</code>.
     */
    public KeyListener(DesignerPanel designerPanel, DesignerState state) {
        this.designerPanel = designerPanel;
        this.designerState = state;
    }

    /**
     * Handles keypress events including the necessary disputes between some
     * low-level event details on the one hand and logic actions on the other hand.
     */
    public void keyPressed(KeyEvent ev) {
        // The key listener only reacts while a track is open, which is the same condition that
        // allows painting.
        super.keyPressed(ev);

        if (designerPanel.isPaintingAllowed()) {
            switch (ev.getKeyCode()) {
                // Tab only reaches this listener because DesignerPanel disables focus traversal
                // keys.
                case KeyEvent.VK_TAB:
                    onTabPressed();
                    break;
                case KeyEvent.VK_ESCAPE:
                    // This is the last case, so there is nothing for it to fall through to.
                    onEscapePressed();
            } // switch
        }
    }

    private void onTabPressed() {
        // sets the grid position in which the user is interested
        Point gridPos = designerState.getSelectedGridPos();
        // A selected position takes precedence over the pointed one. The pointed position is used
        // only when nothing is selected.
        if (gridPos == null) {
            gridPos = designerPanel.getPointedGridPos();
        }

        // tells the game state to select the next point type, if at least two
        // choosable point types exists
        if (designerState.getCountChooseablePointTypes(gridPos) > 1) {
            // With a single choosable type there is nothing to cycle to, so Tab then does nothing
            // and does not repaint.
            this.designerState.chooseNextPointType();
            this.designerPanel.repaint();
        }
    }

    private void onEscapePressed() {
        // This clears an unfinished check line and the selection together. One repaint then
        // removes both from the screen.
        designerState.resetNewCheckLineInformation();
        designerState.resetSelectionInformation();
        designerPanel.repaint();
    }

}

/*
 * Menu action that calls setNewCheckLineStartPosition on the designer state, then repaints the
 * panel so the result becomes visible.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;

public class AddCheckLine
        extends AbstractLRTDMenuAction {

    public AddCheckLine(MainMenu menu) {
        super(menu);
    }

    @Override
    public void perform(String id, ActionEvent e) {
        getDesignerState().setNewCheckLineStartPosition();
        repaintPanel();
    }

}

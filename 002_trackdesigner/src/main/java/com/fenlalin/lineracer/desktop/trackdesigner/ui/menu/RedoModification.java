/*
 * Menu action that calls redoModification on the designer state and repaints the panel, so
 * whatever change that restores is shown.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;

public class RedoModification
        extends AbstractLRTDMenuAction {

    public RedoModification(MainMenu menu) {
        super(menu);
    }

    @Override
    public void perform(String id, ActionEvent e) {
        getDesignerState().redoModification();
        repaintPanel();
    }

}

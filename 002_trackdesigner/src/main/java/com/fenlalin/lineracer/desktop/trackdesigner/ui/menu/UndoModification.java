/*
 * Menu action that calls undoModification on the designer state and repaints the panel, so
 * whatever change that reverts is shown.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;

public class UndoModification
        extends AbstractLRTDMenuAction {

    public UndoModification(MainMenu menu) {
        super(menu);
    }

    @Override
    public void perform(String id, ActionEvent e) {
        getDesignerState().undoModification();
        repaintPanel();
    }

}

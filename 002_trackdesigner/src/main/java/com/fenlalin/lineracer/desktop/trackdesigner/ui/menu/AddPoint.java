/*
 * Menu action that has the designer state add a point to the chosen track line, then repaints the
 * panel to show it.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;

public class AddPoint
        extends AbstractLRTDMenuAction {

    public AddPoint(MainMenu menu) {
        super(menu);
    }

    @Override
    public void perform(String id, ActionEvent e) {
        getDesignerState().addPointToChosenTrackLine();
        repaintPanel();
    }

}

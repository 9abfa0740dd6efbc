/*
 * Menu action that has the designer state remove the chosen point, then repaints the panel to
 * reflect the change.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;

public class RemovePoint
        extends AbstractLRTDMenuAction {

    public RemovePoint(MainMenu menu) {
        super(menu);
    }

    @Override
    public void perform(String id, ActionEvent e) {
        getDesignerState().removeChosenPoint();
        repaintPanel();
    }

}

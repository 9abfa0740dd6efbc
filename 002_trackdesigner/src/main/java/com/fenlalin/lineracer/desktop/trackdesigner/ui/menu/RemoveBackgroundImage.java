/*
 * Menu action that has the designer state remove the background image, then repaints the panel so
 * the track is drawn without it.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;

public class RemoveBackgroundImage
        extends AbstractLRTDMenuAction {

    public RemoveBackgroundImage(MainMenu menu) {
        super(menu);
    }

    @Override
    public void perform(String id, ActionEvent e) {
        getDesignerState().removeBackgroundImage();
        repaintPanel();
    }

}

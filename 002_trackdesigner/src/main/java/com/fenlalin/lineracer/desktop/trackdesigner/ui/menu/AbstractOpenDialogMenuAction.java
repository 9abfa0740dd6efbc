/*
 * Template for menu actions that open a configuration dialog: perform asks the subclass for a
 * dialog and shows it.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import hgb.gui.config.HGBaseConfigDialog;

import java.awt.event.ActionEvent;

import fenlalin.MainMenu;

public abstract class AbstractOpenDialogMenuAction
        extends AbstractLRTDMenuAction {

    protected AbstractOpenDialogMenuAction(MainMenu menu) {
        super(menu);
    }

    protected abstract HGBaseConfigDialog createDialog();

    @Override
    public void perform(String id, ActionEvent e) {
        // Every invocation builds a new dialog, so it reflects the state at the moment the item is
        // chosen.
        HGBaseConfigDialog dlg = createDialog();
        dlg.show();
    }

}

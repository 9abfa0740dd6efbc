/*
 * Opens the start vector dialog, seeded with the start vector the designer state currently holds.
 * A new dialog is created each time the menu item is chosen.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog.EditStartVectorDialog;

import hgb.gui.config.HGBaseConfigDialog;

import fenlalin.MainMenu;

public class OpenEditStartVectorDialog
        extends AbstractOpenDialogMenuAction {

    public OpenEditStartVectorDialog(MainMenu menu) {
        super(menu);
    }

    @Override
    protected HGBaseConfigDialog createDialog() {
        return new EditStartVectorDialog(getMainFrame(), getDesignerState().getStartVector());
    }

}

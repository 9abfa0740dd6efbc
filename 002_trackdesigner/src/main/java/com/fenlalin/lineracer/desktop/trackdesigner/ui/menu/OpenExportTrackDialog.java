/*
 * Opens the export dialog for the track taken from the designer state when the menu item is
 * chosen, building a new dialog on each invocation.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog.ExportTrackDialog;

import hgb.gui.config.HGBaseConfigDialog;

import fenlalin.MainMenu;

public class OpenExportTrackDialog
        extends AbstractOpenDialogMenuAction {

    public OpenExportTrackDialog(MainMenu menu) {
        super(menu);
    }

    @Override
    protected HGBaseConfigDialog createDialog() {
        return new ExportTrackDialog(getMainFrame(), getDesignerState().getTrack());
    }

}

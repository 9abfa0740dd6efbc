/*
 * Opens the colors dialog, seeded with the grid, border, finish line and background colors that
 * the designer state currently holds.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog.EditColorsDialog;

import hgb.gui.config.HGBaseConfigDialog;

import fenlalin.MainMenu;

public class OpenEditColorsDialog
        extends AbstractOpenDialogMenuAction {

    public OpenEditColorsDialog(MainMenu menu) {
        super(menu);
    }

    @Override
    protected HGBaseConfigDialog createDialog() {
        DesignerState state = getDesignerState();
        // The four colors are passed in this order, and the dialog constructor's parameter order
        // must match it.
        return new EditColorsDialog(getMainFrame(), state.getGridColor(), state.getBorderColor(),
            state.getFinishLineColor(), state.getBackgroundColor());
    }

}

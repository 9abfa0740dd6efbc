/*
 * Lets the user pick a JPG or PNG file, reads its raw bytes into the designer state as the
 * background image and repaints. A read failure is reported in an error dialog and leaves the
 * state unchanged.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.menu;

import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseGuiTools;
import hgb.lib.HGBaseText;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import fenlalin.MainMenu;

public class AddBackgroundImage
        extends AbstractLRTDMenuAction {

    public AddBackgroundImage(MainMenu menu) {
        super(menu);
    }

    @Override
    public void perform(String id, ActionEvent ev) {
        JFileChooser chooser = HGBaseGuiTools.createFileChooser(HGBaseText.getText("imagefiles"), "jpg;jpeg;png",
            null);
        int result = chooser.showOpenDialog(getMainFrame());
        // Cancel or a dialog error ends the action without touching the state.
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // The whole file is loaded into memory, and the bytes are stored exactly as read.
            byte[] backgroundImageData = Files.readAllBytes(chooser.getSelectedFile().toPath());
            getDesignerState().setBackgroundImageData(backgroundImageData);
            repaintPanel();
        }
        catch (IOException e) {
            e.printStackTrace();
            HGBaseDialog.printError("err_load_image", getMainFrame());
        }
    }
}

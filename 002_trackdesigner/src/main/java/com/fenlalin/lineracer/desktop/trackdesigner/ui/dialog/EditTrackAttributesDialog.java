/*
 * Edits the track's name, version, author and per-language descriptions, without preview. The
 * descriptions map passed in is edited in place: every change in the description area is stored
 * under the code of the language selected in the combo box, and switching language loads that
 * language's text, or empty text, into the area. The name field reruns checkState on every change,
 * so an empty name shows an error and blocks OK. On OK the parent's flow writes all four values
 * into the designer state.
 */
package com.fenlalin.lineracer.desktop.trackdesigner.ui.dialog;

import com.fenlalin.lineracer.desktop.trackdesigner.DesignerState;
import com.fenlalin.lineracer.desktop.trackdesigner.Language;

import hgb.gui.HGBaseFrame;
import hgb.gui.HGBasePanel;
import hgb.gui.util.SpringUtilities;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edit dialog for the track attributes: name, version, descriptions per language and author.
 */
public class EditTrackAttributesDialog extends AbstractEditDialog {
	
	public static final String MSGKEY_NO_TRACK_NAME_ERROR = "err_notrackname";
	
	public static final String MSGKEY_TRACK_NAME_LABEL = "label_trackname";
	public static final String MSGKEY_TRACK_VERSION_LABEL = "label_version";
	public static final String MSGKEY_TRACK_DESCRIPTION_LABEL = "label_description";
	public static final String MSGKEY_LANGUAGE_LABEL = "label_language";
	public static final String MSGKEY_TRACK_AUTHOR_LABEL = "label_author";
	
	/** Track name property */
	private JTextField name;
	private JTextField version;
	private HashMap<String, String> trackDescriptions;
	private JComboBox<Language> language;
	private JTextArea description;
	private JTextField author;
	
	public EditTrackAttributesDialog(HGBaseFrame mainFrame, String trackName, String trackVersion, HashMap<String, String> trackDescriptions, String trackAuthor) {
		super(mainFrame, "dlg_title_edittrackattributes");
		this.name = new JTextField(trackName);
		this.name.getDocument().addDocumentListener(getCheckStateDocumentListener());
		this.version = new JTextField(trackVersion);
		this.trackDescriptions = trackDescriptions;
		// The initial text is the description for the current UI language, or "x" if the map has
		// no entry for it.
		String defaultText = this.trackDescriptions.getOrDefault(HGBaseText.getLanguage(), "x");
		this.description = new JTextArea(defaultText, 5, 30);
		// The listener is added after the initial text is set, so building the area writes nothing
		// into the map.
		this.description.getDocument().addDocumentListener(getApplyDescriptionListener());
		this.language = new JComboBox<>(Language.getAvailableLanguages());
		this.language.addActionListener(this);
		// The action listener is already registered, so if this call changes the selection,
		// actionPerformed reloads the description area from the map for the selected language.
		this.language.setSelectedItem(new Language(HGBaseText.getLanguage()));
		this.author = new JTextField(trackAuthor);
	}
	
	private DocumentListener getCheckStateDocumentListener() {
		return new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				checkState();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				checkState();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				checkState();
			}
		};
	}
	
	private DocumentListener getApplyDescriptionListener() {
		return new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				applyDescription();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				applyDescription();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				applyDescription();
			}
		};
	}
	
	private void applyDescription() {
		// The whole text is stored, so clearing the area leaves an empty-string entry for that
		// language rather than removing it.
		trackDescriptions.put(getSelectedLanguage().getCode(), description.getText());
	}
	
	private Language getSelectedLanguage() {
		return language.getItemAt(language.getSelectedIndex());
	}
	
	@Override
	protected boolean canLeave() {
		// When hasContent rejects the name text, OK is blocked and the error is shown; otherwise
		// the message is cleared.
		if (!HGBaseTools.hasContent(name.getText())) {
			setErrorMessage(HGBaseText.getText(MSGKEY_NO_TRACK_NAME_ERROR));
			return false;
		} else {
			setErrorMessage("");
			return true;
		}
	}
	
	@Override
	protected void createComponents(HGBasePanel pnDialog) {
		// Four form rows: name, version, the description row (prompt panel with the language
		// choice beside the scrolled text area) and author.
		pnDialog.setLayout(new SpringLayout());
		DialogUtils.addField(pnDialog, MSGKEY_TRACK_NAME_LABEL, name);
		DialogUtils.addField(pnDialog, MSGKEY_TRACK_VERSION_LABEL, version);
		pnDialog.add(createDescriptionPromptPanel());
		pnDialog.add(new JScrollPane(description));
		DialogUtils.addField(pnDialog, MSGKEY_TRACK_AUTHOR_LABEL, author);
		makeForm(pnDialog, 4);
	}
	
	private JPanel createDescriptionPromptPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		panel.add(DialogUtils.createLabel(MSGKEY_TRACK_DESCRIPTION_LABEL, description));
		panel.add(createLanguagePanel());
		// Stacks the description label above the language selector in one column, with 5 pixels of
		// vertical padding.
		SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 5);
		return panel;
	}
	
	private JPanel createLanguagePanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panel.add(DialogUtils.createLabel(MSGKEY_LANGUAGE_LABEL, language));
		panel.add(language);
		return panel;
	}
	
	@Override
	protected void setCurrentStateValues(DesignerState state) {
		state.setTrackName(name.getText());
		state.setTrackVersion(version.getText());
		// Passes the field's map, the one edited in place, which holds the texts for every
		// language touched in this dialog.
		state.setTrackDescriptions(trackDescriptions);
		state.setTrackAuthor(author.getText());
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource().equals(language)) {
			// setText fires the description listener, which writes the loaded text back under the
			// newly selected code, so a language without a description gains an empty entry.
			description.setText(trackDescriptions.getOrDefault(getSelectedLanguage().getCode(), ""));
		}
		super.actionPerformed(ev);
	}
	
}

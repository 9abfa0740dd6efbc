/*
 * Lets the host pick a track from XML files in a tracks folder and set the collision rules before
 * a new game starts. The chosen track lives in a static field that other code reads through
 * getSelectedTrack. okPressed copies the rule widgets into the GameManager's new-game information,
 * where LineRacerRules reads them back. For network clients the track list and rule widgets are
 * disabled. This enablement is re-applied when the network panel is built and when the network
 * mode changes.
 */
package com.fenlalin.lineracer.desktop.ui.dialog;

import com.fenlalin.lineracer.desktop.common.Track;
import com.fenlalin.lineracer.desktop.common.TrackLoader;
import com.fenlalin.lineracer.desktop.game.LineRacerRules;

import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseFrame;
import hgb.gui.HGBaseGuiTools;
import hgb.gui.HGBasePanel;
import hgb.gui.config.HGBaseConfigCheckBox;
import hgb.gui.config.HGBaseConfigSlider;
import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseFileTools;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;
import hgb.lib.XmlFilesFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import fenlalin.game.completed.GameManager;
import fenlalin.gui.NewGameDialog;

public class LineRacerNewGameDialog extends NewGameDialog {
  /**
   * Folder name looked for under the current and execution directories; CONFIGKEY_TRACKS_FOLDER
   * remembers the folder last found or chosen.
   */
  private static final String TRACKS_FOLDER_NAME = "tracks";
  private static final String CONFIGKEY_TRACKS_FOLDER = "tracksfolder";
  
  /**
   * Static, so it outlives the dialog; each new dialog resets it to null before the track list is
   * built.
   */
  private static Track selectedTrack;
  
  private JList<Track> trackList;
  private JTextArea trackDescription;
  private JLabel trackAuthor;
  private HGBaseConfigSlider collisionSkipNumber;
  private HGBaseConfigCheckBox damageOnCollision;
  private HGBaseConfigSlider maxCollisions;
  
  public LineRacerNewGameDialog(HGBaseFrame mainFrame, String askToSave) {
    super(mainFrame, askToSave);
        
    LineRacerNewGameDialog.selectedTrack = null;
        
    // All widgets must exist before enableTrackSelection and enableRulesConfig run at the end of
    // the constructor, since both methods use them.
    this.trackDescription = new JTextArea(5, 30);
    this.trackDescription.setEditable(false);
    this.trackAuthor = new JLabel();
    // Building the list loads the tracks, which may show an error and a folder chooser while the
    // dialog is still being constructed.
    this.trackList = createTrackList();
    // Both sliders range from 0 to 5.
    this.collisionSkipNumber = new HGBaseConfigSlider(LineRacerRules.GAMEINFO_COLLISION_SKIP_NUMBER, 0, 5, LineRacerRules.DEFAULT_COLLISION_SKIP_NUMBER);
    this.damageOnCollision = new HGBaseConfigCheckBox("label_damage_on_collision",  LineRacerRules.GAMEINFO_DAMAGE_ON_COLLISION, LineRacerRules.DEFAULT_DAMAGE_ON_COLLISION);
    // Registers this dialog so that toggling the checkbox reaches actionPerformed, which enables
    // or disables the max-collisions slider.
    this.damageOnCollision.addActionListener(this);
    this.maxCollisions = new HGBaseConfigSlider(LineRacerRules.GAMEINFO_MAX_COLLISIONS_NUMBER, 0, 5, LineRacerRules.DEFAULT_MAX_COLLISIONS_NUMBER);
           
    boolean isNetworkClient = isNetworkClient();
    enableTrackSelection(!isNetworkClient);
    enableRulesConfig(!isNetworkClient);
  }
  
  /**
   * A null track clears the description and author fields. Otherwise the description uses the UI
   * language when the track has one, and the track's first description when it does not.
   * checkState runs last, so the dialog re-evaluates with the new selection.
   */
  private void setSelectedTrack(Track track) {
    LineRacerNewGameDialog.selectedTrack = track;
    
    if (LineRacerNewGameDialog.selectedTrack == null) {
      this.trackDescription.setText(null);
      this.trackAuthor.setText(null);
    } else {
      this.trackDescription.setText(LineRacerNewGameDialog.selectedTrack.isDescriptionAvailable(HGBaseText.getLanguage())
                                    ? LineRacerNewGameDialog.selectedTrack.getDescription(HGBaseText.getLanguage()) 
                                    : LineRacerNewGameDialog.selectedTrack.getFirstDescription());
      // Moves the caret to the start so a long description is shown from its top.
      this.trackDescription.setCaretPosition(0);
      this.trackAuthor.setText(LineRacerNewGameDialog.selectedTrack.getAuthor());
    }
    
    checkState();
  }
  
  public static Track getSelectedTrack() {
    return LineRacerNewGameDialog.selectedTrack;
  }
  
  /**
   * Sets the track without touching the description fields or calling checkState.
   */
  public static void setTrack(Track track) {
	    LineRacerNewGameDialog.selectedTrack = track;
  }
  
  @Override
  protected void createComponents(HGBasePanel pnDialog) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(getDefaultPanel(), BorderLayout.CENTER);   
    panel.add(createAddConfigTabSetPanel(), BorderLayout.SOUTH);
    
    pnDialog.add(panel);
  }
  
  private JPanel createAddConfigTabSetPanel() {
    JTabbedPane tabSet = new JTabbedPane();
    tabSet.add(HGBaseText.getText("label_track_selection"), createTrackSelectionPanel());
    tabSet.add(HGBaseText.getText("label_rules"), createRulesPanel());
    
    JPanel panel = new JPanel();
    panel.add(tabSet);
    
    return panel;
  }
  
  private JPanel createTrackSelectionPanel() {
    JPanel panel = new JPanel(new BorderLayout(5, 0));
    JScrollPane scrollPane = new JScrollPane(this.trackList,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    // In the WEST slot of the BorderLayout only the preferred width is used; the height follows
    // the panel.
    scrollPane.setPreferredSize(new Dimension(300, 0));
    panel.add(scrollPane, BorderLayout.WEST);
    panel.add(createTrackDetailsPanel(), BorderLayout.CENTER);
    
    return panel;
  }
  
  private JPanel createRulesPanel() {
  	JPanel panel = new JPanel();
  	BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
  	panel.setLayout(layout);
  	// The max-collisions slider sits in the damage panel, next to its checkbox.
  	panel.add(createCollisionSkipNumberPanel());
  	panel.add(createDamageOnCollisionPanel());
  	
  	return panel;
  }
  
  private JPanel createCollisionSkipNumberPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(new JLabel(HGBaseText.getText("label_collisionskipnumber")));
    panel.add(this.collisionSkipNumber);
    
    return panel;
  }
  
  private JPanel createDamageOnCollisionPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(this.damageOnCollision);
    panel.add(new JLabel(HGBaseText.getText("label_max_collisions_number")));
    panel.add(this.maxCollisions);
    
    return panel;
  }
  
  private JList<Track> createTrackList() {
    JList<Track> trackList = new JList<Track>(getAvailableTracks());
    trackList.setCellRenderer(new TrackListCellRenderer());
    trackList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    trackList.addListSelectionListener(new ListSelectionListener() {
      @SuppressWarnings("unchecked")
      @Override
      public void valueChanged(ListSelectionEvent ev) {
        // Acts only on the final event of a selection change, so events fired while the selection
        // is still adjusting do not update the fields.
        if (ev.getValueIsAdjusting() == false)
          setSelectedTrack(((JList<Track>)ev.getSource()).getSelectedValue());
      }
    });
    
    return trackList;
  }
  
  private JPanel createTrackDetailsPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(this.trackDescription,
                              ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS), BorderLayout.CENTER);
    panel.add(createTrackAuthorPanel(), BorderLayout.SOUTH);
    
    return panel;
  }
  
  private JPanel createTrackAuthorPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(new JLabel(HGBaseText.getText("label_author")));
    panel.add(this.trackAuthor);
    
    return panel;
  }
  
  /**
   * Tries, in order, the configured folder, a tracks folder under the current directory and one
   * under the execution directory. If none is a folder, it reports an error and asks the user to
   * choose. Example: a stale configured path falls through to the tracks folder under the current
   * directory. Cancelling the chooser returns null.
   */
  private Path getTracksFolder() {
    Path trackFolder = null;
    // check if path was already set up
    String folderPath = HGBaseConfig.get(CONFIGKEY_TRACKS_FOLDER);
    trackFolder = HGBaseTools.hasContent(folderPath) ? Paths.get(folderPath) : null;
    if (!HGBaseFileTools.isFolder(trackFolder)) {
      // check for folder in current dir
      trackFolder = Paths.get(HGBaseFileTools.getCurrentDir(), TRACKS_FOLDER_NAME);
    }
    
    if (!HGBaseFileTools.isFolder(trackFolder)) {
      // check for folder on execution dir
      trackFolder = Paths.get(HGBaseFileTools.getExecutionDir(this), TRACKS_FOLDER_NAME);
    }
    
    if (!HGBaseFileTools.isFolder(trackFolder)) {
      HGBaseDialog.printError("err_tracks_folder_not_found", getMainFrame());
      JFileChooser folderChooser = HGBaseGuiTools.createFolderChooser(null);
      int result = folderChooser.showOpenDialog(getMainFrame());
      if (result == JFileChooser.APPROVE_OPTION)
        trackFolder = folderChooser.getSelectedFile().toPath();
      else
        trackFolder = null;
    }
    
    // Stores the found folder, or an empty string when none was chosen, so the next lookup starts
    // from it or falls through to the directory checks.
    HGBaseConfig.set(CONFIGKEY_TRACKS_FOLDER, trackFolder != null ? trackFolder.toString() : "");
    return trackFolder;
  }
  
  private Track[] getAvailableTracks() {
    // A null entry list yields an empty array and so an empty track list; otherwise each XML file
    // found is loaded as one Track.
    Vector<Path> trackFiles = HGBaseFileTools.getFolderEntries(getTracksFolder(), new XmlFilesFilter(), true);
    if (trackFiles == null)
      return new Track[0];
    else {
      ArrayList<Track> tracks = new ArrayList<Track>();
      for (Path trackFile : trackFiles)
        tracks.add(TrackLoader.loadTrack(trackFile.toString()));
      return tracks.toArray(new Track[0]);
    }
  }
  
  /**
   * Outside network-client mode, leaving requires a selected track that reports no problems.
   * Network clients skip both checks because their track list is disabled.
   */
  @Override
  protected boolean canLeave() {
    if (!super.canLeave())
      return false;
    
    if (!isNetworkClient()) {
      if (selectedTrack == null) {
        setErrorMessage(HGBaseText.getText("err_no_track_selected"));
        return false;
      } else  if (selectedTrack.getTrackProblems().length > 0) {
        setErrorMessage(HGBaseText.getText("err_invalid_track_selected"));
        return false;
      }
    }
    
    return true;
  }

  @Override
  protected JPanel getNetworkPanel() {
    JPanel networkPanel = super.getNetworkPanel();
    
    // Re-applies the enablement whenever the network panel is built, so it matches the current
    // client mode.
    boolean isNetworkClient = isNetworkClient();
    enableTrackSelection(!isNetworkClient);
    enableRulesConfig(!isNetworkClient);
    
    return networkPanel;
  }
  
  @Override
  protected void onNetworkModeChanged() {
    super.onNetworkModeChanged();
    
    boolean isNetworkClient = isNetworkClient();
    enableTrackSelection(!isNetworkClient);
    enableRulesConfig(!isNetworkClient);
  }
  
  /**
   * Clearing the selection fires the list listener with no selected value, which clears the static
   * track and the detail fields.
   */
  private void enableTrackSelection(boolean enable) {
    this.trackList.setEnabled(enable);
    
    if (!enable)
      this.trackList.clearSelection();
  }
  
  private void enableRulesConfig(boolean enable) {
    this.collisionSkipNumber.setEnabled(enable);
    this.damageOnCollision.setEnabled(enable);
    // The max-collisions slider is enabled only when rules are editable and damage on collision is
    // checked.
    this.maxCollisions.setEnabled(enable && this.damageOnCollision.isSelected());
  }
  
  /**
   * Shows each track as the track_list_entry text with its name and version. Tracks that report
   * problems get an error icon; all others get a no-error icon.
   */
  private class TrackListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
      Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (renderer instanceof JLabel && value instanceof Track) {
        JLabel label = (JLabel)renderer;
        Track track = (Track)value;       
        label.setText(HGBaseText.getText("track_list_entry", track.getName(), track.getVersion()));
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        label.setVerticalTextPosition(SwingConstants.CENTER);
        label.setIcon(HGBaseGuiTools.loadImage(track.getTrackProblems().length > 0 ? "/gfx/error.png" : "/gfx/no_error.png"));
      }
      
      return renderer;
    }
    
  }
  
  @Override
  protected void okPressed() {
    // The base handling runs first; then the three rule values are written under the keys that
    // LineRacerRules reads.
    super.okPressed();
    GameManager manager = GameManager.getInstance();
    manager.setNewGameInformation(LineRacerRules.GAMEINFO_COLLISION_SKIP_NUMBER, this.collisionSkipNumber.getValue());
    manager.setNewGameInformation(LineRacerRules.GAMEINFO_DAMAGE_ON_COLLISION, this.damageOnCollision.getValue());
    manager.setNewGameInformation(LineRacerRules.GAMEINFO_MAX_COLLISIONS_NUMBER, this.maxCollisions.getValue());
  }
  
  @Override
  public void actionPerformed(ActionEvent ev) {
    // Checkbox toggles update the max-collisions slider by the same rule as enableRulesConfig;
    // every event is still passed on to the base class.
    if (ev.getSource().equals(this.damageOnCollision))
      this.maxCollisions.setEnabled(!isNetworkClient() && this.damageOnCollision.isSelected());
    
    super.actionPerformed(ev);
  }
}

/*
 * Shows a small undecorated popup at the mouse position where the user picks a person and then one
 * of that person's test sessions; choosing a session passes its id to MainCallback.displayProtocol
 * and hides the popup. getInstance creates the shared window once, reloads persons from
 * DatabaseConnector and rebuilds the boxes and content on every call; display uses the stored
 * instance, so it must come after getInstance. The last chosen person id is kept in user
 * Preferences and preselected next time. Losing focus, deactivation, closing or iconifying the
 * window hides it.
 */
package de.valmevel.wppsi3.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.wppsi3.WPPSI3;
import de.valmevel.wppsi3.computation.DatabaseConnector;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class provides all functionality to display a new Window to select the data. It realizes the Singleton pattern.
 * 
 */

@SuppressWarnings("unchecked")
public class DataSelection extends JFrame {

  private static final long     serialVersionUID = -2893586117764561231L;

  /**
   * The boxes and lists are static and replaced on each rebuild, and the listeners reach the
   * current ones through these fields.
   */
  private static JComboBox      personBox;
  private static JComboBox      sessionBox       = new JComboBox();

  MainCallback                  callback;

  private static JPanel         panel;

  private static DataSelection  dataSelection    = null;

  /**
   * Index 0 of each box is a placeholder, so box index i maps to list element i - 1.
   */
  private static ArrayList<PersonLabel>     personList;
  private static ArrayList<SessionLabel>   sessionList;
  /**
   * The key "id" holds the last selected person id.
   */
  private static Preferences    prefs            = Preferences.userNodeForPackage(WPPSI3.class);

  private DataSelection() {

  }

  /**
   * Creates the singleton instance if necessary and rebuilds its contents.
   * 
   * @param callback
   *          callback used to display the selected protocol
   * @return DataSelection: the singleton instance of this class
   */

  public static DataSelection getInstance(MainCallback callback) {

    // Window events are enabled and the undecorated flag set only on first creation.
    // setUndecorated is only allowed before the window becomes displayable, so it must stay in
    // this branch.
    if (dataSelection == null) {
      dataSelection = new DataSelection();
      dataSelection.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      dataSelection.setUndecorated(true);
    }

    dataSelection.setTitle("Datenauswahl");

    // Loaded before initComponents, which builds the person names from this list.
    personList = DatabaseConnector.getInstance().getPersonLabels();

    dataSelection.setCallback(callback);

    dataSelection.initComponents();
    panel = dataSelection.getPanel();
    panel.setBorder(BorderFactory.createEtchedBorder());
    dataSelection.setContentPane(panel);
    return dataSelection;
  }

  /**
   * makes the Window visible at the current mouse position.
   */

  public static void display() {

    // dataSelection is dereferenced, so calling this before getInstance throws a
    // NullPointerException.
    PointerInfo pInfo = MouseInfo.getPointerInfo();
    dataSelection.setLocation(pInfo.getLocation().x, pInfo.getLocation().y);
    dataSelection.pack();
    dataSelection.setVisible(true);
  }

  /**
   * Generates the combo boxes used in the GUI and preselects the last chosen person.
   * 
   */

  private void initComponents() {

    String[] empty = new String[] {};
    sessionBox = new JComboBox(empty);

    String[] names = new String[personList.size() + 1];
    names[0] = "--- Bitte auswählen ---";
    for (int i = 0; i < personList.size(); i++) {
      names[i + 1] = personList.get(i).getLabel();
    }
    personBox = new JComboBox(names);
    personBox.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        setSessionBox();
      }
    });

    try {
      int index = 0;
      // The default is -1 when nothing is stored; if no person matches, index stays 0, the
      // placeholder, and with duplicate ids the last match wins.
      long id = prefs.getLong("id", -1);
      for (int i = 0; i < personList.size(); i++) {
        if (personList.get(i).getId() == id) {
          index = i + 1;
        }
      }
      personBox.setSelectedIndex(index);
      // Fills the sessions for the preselected person; at index 0 setSessionBox returns early and
      // the session box stays empty.
      setSessionBox();

    } catch (Exception e1) {
    }

    sessionBox.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        int sessionindex = sessionBox.getSelectedIndex();
        // Picking the placeholder only hides the popup.
        if (sessionindex == 0) {
          DataSelection.this.setVisible(false);
          return;
        }
        // Subtracting 1 skips the placeholder to reach the matching session.
        DataSelection.this.callback.displayProtocol(sessionList.get(sessionindex - 1).getSessionID());
        DataSelection.this.setVisible(false);
      }
    });
  }

  private void setSessionBox() {
    int index = personBox.getSelectedIndex();
    if (index > 0) {
      // The person id is saved as soon as the person is picked, before any session is chosen,
      // stored as a decimal string that getLong parses back.
      prefs.put("id", "" + personList.get(index - 1).getId());
    } else {
      return;
    }
    // The session list is reloaded on each person change and read later by the session box
    // listener.
    sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personList.get(index - 1).getId());
    String[] displayString = new String[sessionList.size() + 1];
    displayString[0] = "--- Bitte auswählen ---";

    for (int i = 0; i < sessionList.size(); i++) {
      displayString[i + 1] = sessionList.get(i).getLabel();
    }
    DefaultComboBoxModel model = new DefaultComboBoxModel(displayString);
    // Replacing the model drops the previous person's sessions.
    sessionBox.setModel(model);
    sessionBox.validate();
  }

  /**
   * Defines layout and contents of the JPanel with selection items
   * 
   * @return JPanel
   */
  private JPanel getPanel() {
    // Columns are a right-aligned label and a left-aligned field with 3dlu gaps; rows are two
    // preferred-height lines with gaps.
    PanelBuilder pBuilder = new PanelBuilder(new FormLayout("3dlu, right:p, 3dlu, left:p, 3dlu", "3dlu, p, 3dlu, p, 3dlu"));
    CellConstraints cc = new CellConstraints();
    pBuilder.addLabel("Person", cc.xy(2, 2));
    pBuilder.add(personBox, cc.xy(4, 2));
    pBuilder.addLabel("Testergebnis", cc.xy(2, 4));
    pBuilder.add(sessionBox, cc.xy(4, 4));
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(pBuilder.getPanel(), BorderLayout.CENTER);
    panel.setAlignmentX(0.5f);
    panel.setAlignmentY(0.5f);
    panel.addFocusListener(new FocusListener() {

      @Override
      public void focusLost(FocusEvent e) {
        dataSelection.setVisible(false);
      }

      @Override
      public void focusGained(FocusEvent e) {

      }
    });
    return panel;
  }

  private void setCallback(MainCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // These events hide the window rather than dispose it, so the singleton can be shown again
    // after the next getInstance.
    if (e.getID() == WindowEvent.WINDOW_DEACTIVATED || e.getID() == WindowEvent.WINDOW_CLOSING || e.getID() == WindowEvent.WINDOW_CLOSED || e.getID() == WindowEvent.WINDOW_ICONIFIED) {
      dataSelection.setVisible(false);
    }
  }
}

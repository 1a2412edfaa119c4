/*
 * Builds the main window: a menu bar with three menus, a four-button toolbar, and a content area
 * that other code replaces through changePanel. Each menu item and toolbar button forwards its
 * click to a MainCallback method, and the window's close button also goes to callback.end()
 * instead of closing the window. The menu bar and toolbar are static, so every instance shares
 * them and each init adds to the same objects. On macOS the Settings, Beenden and About items are
 * left out of the menus, and MacMenuHandler routes the application menu's entries to the same
 * callbacks.
 */
package de.valmevel.wppsi3.gui;

import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.misc.OSValidator;
import de.valmevel.wppsi3.data.TestLabel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public class ApplicationFrame extends JFrame {

  private static final long serialVersionUID = 1L;

  /**
   * Static, so a second frame's init adds three more menus to this same bar.
   */
  private static JMenuBar jMenuBar = new JMenuBar();

  /**
   * Every listener and the close handling call through this field, so the constructor sets it
   * before init runs.
   */
  MainCallback callback;

  /** Toolbar */
  private static final JToolBar toolBar = new JToolBar();
  /**
   * Button positions match the actionListenerTool indices that init assigns.
   */
  private final JButton[] tools = new JButton[4];

  /** Menu */
  private final String[] LABEL_A = new String[] { "Datenverwaltung", "Lokale Datenbank sichern", "Lokale Datenbank einspielen", "Datentransfer",
      "Einstellungen", "Beenden" };
  /**
   * Positions in each label array match the listener array and the icon assignments in init, so
   * moving a label also means moving its listener and icon.
   */
  private final String[] LABEL_B = new String[] { "Protokoll direkt anwählen", "Profildiagramme" };
  private final String[] LABEL_C = new String[] { "Manual", "Normwertrechner", "Suche nach Updates ...", "Über das Programm ..." };

  /**
   * These are sized from the label arrays, and init fills each slot by the same index.
   */
  private final JMenuItem[] menuItemA = new JMenuItem[this.LABEL_A.length];
  private final JMenuItem[] menuItemB = new JMenuItem[this.LABEL_B.length];
  private final JMenuItem[] menuItemC = new JMenuItem[this.LABEL_C.length];

  public ApplicationFrame(MainCallback callback) {
    this.callback = callback;
    try {
      // Catching Error as well as Exception lets a failure to load the com.apple.eawt classes used
      // by MacMenuHandler pass without aborting construction.
      if (OSValidator.isMac()) {
        // macOS: Use native menu handlers
        new MacMenuHandler(callback);
      }
    } catch (Error | Exception e) {
      // native menu integration not available; the standard menus remain
    }
    // Failures in init are printed and swallowed, so the frame can be returned only partly built.
    try {
      this.init();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void init() {

    this.setTitle(TestLabel.TITLE);

    // Set IconImage
    setIconImage(Toolkit.getDefaultToolkit().createImage("icons/logo.png"));

    // The close button does not close the window; processWindowEvent passes WINDOW_CLOSING on to
    // callback.end() instead.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // This makes processWindowEvent receive window events even though no WindowListener is
    // registered.
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    ActionListener[] actionListenerA = new ActionListener[this.menuItemA.length];
    ActionListener[] actionListenerB = new ActionListener[this.menuItemB.length];
    ActionListener[] actionListenerC = new ActionListener[this.menuItemC.length];

    ActionListener[] actionListenerTool = new ActionListener[this.tools.length];

    /** Menu Action Listener */
    actionListenerA[0] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.personAdministration();
      }
    };
    actionListenerA[1] = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.backup();
      }
    };
    actionListenerA[2] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.restore();
      }
    };
    actionListenerA[3] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.transfer();
      }
    };
    actionListenerA[4] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.settings();
      }
    };
    actionListenerA[5] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.end();
      }
    };

    actionListenerB[0] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The menu passes -1 rather than a session id, as the second toolbar button does.
        ApplicationFrame.this.callback.displayProtocol(-1);
      }
    };
    actionListenerB[1] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.chart();
      }
    };

    actionListenerC[0] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.help();
      }
    };
    actionListenerC[1] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.calculator();
      }
    };
    actionListenerC[2] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.checkForUpdates();
      }
    };
    actionListenerC[3] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.about();
      }
    };

    // Action Listener für Werkzeugleiste
    actionListenerTool[0] = new ActionListener() {
      // The first toolbar button calls newPerson, which no menu item reaches; the other three
      // buttons repeat the menu actions for protocol, calculator and manual.
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.newPerson();
      }
    };
    actionListenerTool[1] = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.displayProtocol(-1);
      }
    };
    actionListenerTool[2] = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.calculator();
      }
    };
    actionListenerTool[3] = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        ApplicationFrame.this.callback.help();
      }
    };

    /** Werkzeugleiste */
    this.tools[0] = new JButton(new ImageIcon("icons/new_big.png"));
    this.tools[0].setToolTipText("Neue Person anlegen");
    this.tools[1] = new JButton(new ImageIcon("icons/display_big.png"));
    this.tools[1].setToolTipText("Protokoll direkt anwählen");
    this.tools[2] = new JButton(new ImageIcon("icons/calculator_big.png"));
    this.tools[2].setToolTipText("Normwertrechner");
    this.tools[3] = new JButton(new ImageIcon("icons/help_big.png"));
    this.tools[3].setToolTipText("Manual");

    // Labels, listeners and icons are paired by index, so the icon calls below assume this order.
    for (int i = 0; i < this.menuItemA.length; i++) {
      this.menuItemA[i] = new JMenuItem(this.LABEL_A[i]);
      this.menuItemA[i].addActionListener(actionListenerA[i]);
    }
    this.menuItemA[0].setIcon(new ImageIcon("icons/new_small.png"));
    this.menuItemA[1].setIcon(new ImageIcon("icons/backup_small.png"));
    this.menuItemA[2].setIcon(new ImageIcon("icons/restore_small.png"));
    // Datentransfer reuses the restore icon.
    this.menuItemA[3].setIcon(new ImageIcon("icons/restore_small.png"));
    this.menuItemA[4].setIcon(new ImageIcon("icons/settings_small.png"));
    this.menuItemA[5].setIcon(new ImageIcon("icons/leave_small.png"));

    for (int i = 0; i < this.menuItemB.length; i++) {
      this.menuItemB[i] = new JMenuItem(this.LABEL_B[i]);
      this.menuItemB[i].addActionListener(actionListenerB[i]);
    }
    this.menuItemB[0].setIcon(new ImageIcon("icons/display_small.png"));
    this.menuItemB[1].setIcon(new ImageIcon("icons/profile_small.png"));

    for (int i = 0; i < this.menuItemC.length; i++) {
      this.menuItemC[i] = new JMenuItem(this.LABEL_C[i]);
      this.menuItemC[i].addActionListener(actionListenerC[i]);
    }
    this.menuItemC[0].setIcon(new ImageIcon("icons/help_small.png"));
    this.menuItemC[1].setIcon(new ImageIcon("icons/calculator_small.png"));
    // The About item at index 3 gets no icon.
    this.menuItemC[2].setIcon(new ImageIcon("icons/update_small.png"));

    /** ActionListener für die Werkzeugleiste hinzufügen */
    if (OSValidator.isMac()) {
      // The listener is added in both branches; only macOS also sets the JButton.buttonType client
      // property to an empty string.
      for (int i = 0; i < this.tools.length; i++) {
        this.tools[i].addActionListener(actionListenerTool[i]);
        this.tools[i].putClientProperty("JButton.buttonType", "");
      }
    } else {
      for (int i = 0; i < this.tools.length; i++) {
        this.tools[i].addActionListener(actionListenerTool[i]);
      }
    }

    // Add Tools to Toolbar
    toolBar.add(this.tools[0]);
    toolBar.add(this.tools[1]);
    toolBar.add(new JToolBar.Separator());
    toolBar.add(this.tools[2]);
    toolBar.add(this.tools[3]);
    toolBar.add(new JToolBar.Separator());
    toolBar.setOrientation(JToolBar.HORIZONTAL);
    toolBar.setFloatable(true);
    toolBar.setBorder(BorderFactory.createEtchedBorder());

    // Create menues

    JMenu menuA = new JMenu("Daten");
    menuA.add(this.menuItemA[0]);
    menuA.add(new JSeparator());
    menuA.add(this.menuItemA[1]);
    menuA.add(this.menuItemA[2]);
    menuA.add(this.menuItemA[3]);
    // On macOS, Settings and Beenden are left out because the application menu reaches settings()
    // and end() through MacMenuHandler.
    if (!OSValidator.isMac()) {
      menuA.add(this.menuItemA[4]);
      menuA.add(new JSeparator());
      menuA.add(this.menuItemA[5]);
    }
    JMenu menuB = new JMenu("Ergebnisse");
    menuB.add(this.menuItemB[0]);
    menuB.add(this.menuItemB[1]);

    JMenu menuC = new JMenu("Hilfe");
    menuC.add(this.menuItemC[0]);
    menuC.add(new JSeparator());
    menuC.add(this.menuItemC[1]);
    menuC.add(this.menuItemC[2]);

    // About is likewise left out on macOS, where MacMenuHandler handles it.
    if (!OSValidator.isMac()) {
      menuC.add(new JSeparator());
      menuC.add(this.menuItemC[3]);
    }

    jMenuBar.add(menuA);
    jMenuBar.add(menuB);
    jMenuBar.add(menuC);
    // The toolbar is added to the menu bar here and then into the content panel below; a Swing
    // component has one parent, so the later add moves it out of the menu bar.
    jMenuBar.add(toolBar);

    JPanel mainContentPanel = new JPanel();
    mainContentPanel.setLayout(new BorderLayout());
    mainContentPanel.add(toolBar, BorderLayout.NORTH);
    this.setJMenuBar(jMenuBar);
    this.setContentPane(mainContentPanel);
    // pack sizes the window to the menu bar and toolbar alone, since no content panel has been set
    // yet.
    this.pack();
  }

  /**
   * Each call builds a new content panel around the shared static toolbar, which moves it there
   * from the previous panel; the given panel gets a minimum size of 1024 by 968 and is wrapped in
   * a scroll pane.
   */
  public void changePanel(JPanel p) {
    JPanel mainContentPanel = new JPanel();
    mainContentPanel.setLayout(new BorderLayout());
    mainContentPanel.add(toolBar, BorderLayout.NORTH);
    p.setMinimumSize(new Dimension(1024, 968));
    mainContentPanel.add(new JScrollPane(p), BorderLayout.CENTER);
    this.setContentPane(mainContentPanel);
    // validate lays out the replaced content pane, which was swapped after the frame was built.
    this.validate();
  }

  /**
   * Same as above, but a caller-supplied toolbar takes the place of the shared one; a later call
   * to the one-argument form puts the shared toolbar back.
   */
  public void changePanel(JPanel p, JToolBar newtoolbar) {
    JPanel mainContentPanel = new JPanel();
    mainContentPanel.setLayout(new BorderLayout());
    mainContentPanel.add(newtoolbar, BorderLayout.NORTH);
    p.setMinimumSize(new Dimension(1024, 968));
    mainContentPanel.add(new JScrollPane(p), BorderLayout.CENTER);
    this.setContentPane(mainContentPanel);
    this.validate();
  }

  /**
   * The cast relies on the content pane being a JPanel, as every pane set in this class is.
   */
  public JPanel getPane() {
    return (JPanel) this.getContentPane();
  }

  @Override
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // The superclass handling runs first, then closing is handed to end().
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      this.callback.end();
    }
  }

  /**
   * Index 3 of the Daten menu is the Datentransfer item.
   */
  public void setDataTransferEnabled(boolean active) {
    this.menuItemA[3].setEnabled(active);
  }

}

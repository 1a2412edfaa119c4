/*
 * Modal settings dialog that shows a basic panel and a datastore panel as tabs over the given
 * Preferences, with close, reset and save buttons. The constructor builds the layout and then
 * shows the dialog, so as a modal dialog it returns only once the dialog is hidden. Saving first
 * validates every panel, then copies each panel's key/value map into the preferences and, when
 * location 1 is chosen, switches the connector to the server datastore. Closing stops each panel's
 * pending actions and clears the TestLabel.blockDialog flag set on construction.
 */
package de.valmevel.wppsi3.gui.settings;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wppsi3.WPPSI3;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.data.TestLabel;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class is the GUI representation of
 * all settings of the application.
 */
public class SettingsDialog extends JDialog {
	private static final long serialVersionUID = 3087699985476485459L;
	private final SettingsPanel[] panels = new SettingsPanel[2];
	private final JTabbedPane tPane;	
	final Preferences prefs = Preferences
		.userNodeForPackage(WPPSI3.class);
		
	public SettingsDialog(
		JFrame parent, 
		Preferences prefs,  
		int standardPort, 
		boolean error) {
		super(parent, "Einstellungen", true);
		// Kept true while the dialog is open and cleared in close(); window-closing is routed to
		// close() below so the flag is reset on every way out.
		TestLabel.blockDialog=true;
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		this.setName("Einstellungen");
		try {
			this.setIconImage(new ImageIcon("icons/settings_small.png").getImage());
		} catch (Exception ex) {};
		
		panels[0] = new BasicSettingsPanel(prefs);
		panels[1] = new DatastorePanel(prefs, standardPort, error);
		
		this.tPane = new JTabbedPane();
		for (int i = 0; i < this.panels.length; i++) {
			this.tPane.addTab(this.panels[i].getName(), this.panels[i]);
		}
		// When opened because of an error, tab 1, the datastore panel, is preselected.
		if (error) {
			this.tPane.setSelectedIndex(1);
		}
		JButton save = new JButton("Übernehmen");
		save.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				save(prefs);
			}
		});
		JButton reset = new JButton("Zurücksetzen");
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < panels.length; i++) {
					panels[i].reset();
				}
			}
		});
		JButton close = new JButton("Schließen");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		ButtonBarBuilder bar = new ButtonBarBuilder();
		bar.addGriddedButtons(new JButton[]{close, reset, save});
		
		JLabel title = new JLabel("Einstellungen");
		title.setFont(new Font("Dialog", Font.BOLD, 16));
		CellConstraints cc = new CellConstraints();
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new FormLayout(
			"10px, pref:grow, 10px",
			"10px, pref, 10px, pref:grow, 10px, pref, 10px"));
		
		contentPane.add(title, cc.xy(2,2,"center,center"));
		contentPane.add(this.tPane, cc.xy(2,4,"fill,fill"));
		contentPane.add(bar.getPanel(), cc.xy(2,6,"center,center"));
		this.setContentPane(contentPane);
		try {
			this.setIconImage(new ImageIcon(
			this.getClass().getResource("/de/valmevel/wppsi3/gui/settings.png")).getImage());
		} catch (Exception e) {;}
		
		// Offset 50px from the parent's top-left corner, e.g. parent at (100,200) gives (150,250);
		// parent must not be null here.
		int posY = parent.getY()+50;
		int posX = parent.getX()+50;
		this.setLocation(posX, posY);
		this.pack();
		this.setVisible(true);
	}
	
	private void save(Preferences prefs) {
		
		// Every panel is checked, even after a failure, so each can flag its own bad input; only
		// the first failing tab gets selected, e.g. both failing selects tab 0.
		boolean success = true;
		for (int i = 0; i < this.panels.length; i++) {
			if (!this.panels[i].check()) {
				if (success) {
					this.tPane.setSelectedIndex(i);
				}
				success = false;
			}
		}
		
		// User input not consistent:
		if (!success) {
			Toolkit.getDefaultToolkit().beep();
		} else {
			for (int i = 0; i < this.panels.length; i++) {
				HashMap<String, String> map = this.panels[i].getSettings();
				// Keys are written panel by panel, so a key returned by both panels keeps panel
				// 1's value.
				for (String key : map.keySet()) {
					prefs.put(key, map.get(key));
				}
			}
			// Server storage selected, connect to the server datastore:
			if (prefs.getInt("location", 0) == 1) {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				DatabaseConnector.getConnector().setServerDatastore();
			}
			
			this.close();
		}
	}
	
	/**
	 * Shared by the close button, the window-close event and a successful save.
	 */
	private void close() {
		for (int i = 0; i < this.panels.length; i++) {
			this.panels[i].stopPendingActions();
			this.panels[i].setVisible(false);
		}
		TestLabel.blockDialog=false;
		this.setVisible(false);
		this.dispose();
	}
	
	/**
	 * The cast holds because slot 1 is always filled with a DatastorePanel in the constructor.
	 */
	public DatastorePanel getDataStore() {
		return (DatastorePanel)this.panels[1];
	}
}

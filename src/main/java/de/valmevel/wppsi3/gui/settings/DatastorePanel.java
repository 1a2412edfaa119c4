/*
 * Settings panel for choosing between a local datastore and a server, and for entering, testing,
 * discovering or importing the server's address, port and password. The constructor reads stored
 * values from Preferences and builds one text field per address part: four, or six in the IPv6
 * form. Changing the combo box calls activate(), which enables the server controls or switches
 * DatabaseConnector to local storage. Connection tests, server search and file import run on the
 * shared thread field and drive a ProgressThread that fills the progress bar. getSettings() and
 * check() give the entered values and their validation to the surrounding settings dialog, and
 * reset() reloads them from the preferences.
 */
package de.valmevel.wppsi3.gui.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.networking.client.RMIClient;
import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.ConnectionData;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.ServerStore;
import de.valmevel.wppsi3.data.TestLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DatastorePanel extends SettingsPanel {


	private static final long serialVersionUID = -2011301500158449343L;
	/**
	 * Index 0 is the local datastore and index 1 the server; activate() and getSettings() read the
	 * index, and it is stored under "location".
	 */
	private final JComboBox location = new JComboBox(new String[]{"lokal", "Server"});
	/**
	 * Length is fixed in the constructor at 4 or 6, and layout, getSettings() and the import and
	 * search paths all loop over it, so switching protocol requires a new panel.
	 */
	private JTextField[] ip;
	private final JTextField portField = new JTextField(5);
	private final JTextField password = new JTextField(12);
	private final JButton search = new JButton();
	private final JButton testServer = new JButton();
	private final JButton load = new JButton();	
	/**
	 * Set only by activate() from the combo box index; check() skips all validation while it is
	 * false.
	 */
	private boolean server = false;

	private final Preferences prefs;
	private final int standardPort;
	private final JTextPane status = new JTextPane();
	/**
	 * These four values are assigned only in the constructor, so testServer() and getSettings()
	 * compare the current input against the values that were stored when the panel was created.
	 */
	private String oldIP = "";
	private int oldPort = TestLabel.REGISTRY_PORT;
	private String oldPassword = "";
	private int oldStatus = 0;

	/**
	 * Shared worker for connection tests and searches; it stays null until the first one starts,
	 * so every isAlive() call before then throws a NullPointerException, which the surrounding
	 * empty catch blocks swallow.
	 */
	protected Thread thread;
	private final JProgressBar progress = new JProgressBar();
	/**
	 * Current progress animation, or null when none is running.
	 */
	private ProgressThread progressThread;

	public DatastorePanel(Preferences prefs, int standardPort, boolean error)
	{
		this.prefs = prefs;
		this.standardPort = standardPort;
		oldIP = prefs.get("ip", "127.0.0.1");
		oldPort = prefs.getInt("port", standardPort);
		oldPassword = prefs.get("password", "TOKEN");
		oldStatus = prefs.getInt("location", 0);

		String[] ips=oldIP.split("\\.");
		boolean ipv6 = prefs.getBoolean("ipv6", false);
		// The answer changes only this panel's field count; the stored "ipv6" flag is not written
		// here.
		if(!ipv6 && ips.length == 6)
		{
			int r = JOptionPane.showConfirmDialog(null, "In den Einstellungen wurde eine Server-Adresse im IPv6-Format gefunden.\nSoll der Einstellungsdialog auf IPv6 umgestellt werden?", "IPv6-Einstellung", JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);
			if (r==JOptionPane.YES_OPTION) ipv6=true;
		}

		progress.setMaximum(100);

		setName("Datenbank");
		if(ipv6)
		{
			ip = new JTextField[6];
		} else
		{
			ip = new JTextField[4];
		}

		// The selection is set before the listener is attached, so it does not trigger activate();
		// the constructor calls activate() explicitly at its end instead.
		location.setSelectedIndex(oldStatus);
		location.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e) {
						activate();
					}
				});

		try
		{
			// If the resource is absent, building the icon throws, the empty catch ignores it, and
			// the button stays without an icon.
			search.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/search.png")));
		} catch (Exception e1)
		{}
		search.setPreferredSize(new Dimension(20, 20));
		search.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e) {
						search();
					}
				});
		search.setToolTipText("Suche nach dem Datenbankserver im lokalen Netzwerk");

		try
		{
			load.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/open.png")));
		} catch (Exception e1)
		{}
		load.setPreferredSize(new Dimension(20, 20));
		load.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e) {
						load();
					}
				});
		load.setToolTipText("Einstellungen importieren");


		testServer.setPreferredSize(new Dimension(20, 20));
		testServer.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e) {
						testServer(true);
					}
				});
		testServer.setToolTipText("Verbindung testen");
		testServer.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/exclamation.png")));

		// The success icon and text are shown at construction only if the server is selected, no
		// connection attempt is under way and the current server store reports a connection.
		if(oldStatus == 1 && !ServerStore.connecting && DatabaseConnector.getConnector().getServerStore() != null && DatabaseConnector.getConnector().getServerStore().isConnected())
		{
			testServer.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/accept.png")));
			status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert die Verbindung."
					+ "\n\nFalls ein Verbindungsproblem existierte, dann wurde es soeben behoben. Das Programm ist derzeit eingeloggt.");

		}
		// Enter in an address field moves the focus to the next field, the last one to the port
		for(int i = 0; i < ip.length; i++)
		{
			ip[i] = new JTextField(3);
			ip[i].setDocument(new IntegerDocument(ip[i], 3, 255));
			ip[i].setToolTipText("Bitte geben Sie eine Zahl zwischen 0 und 255 ein.");

			if(i < ip.length - 1)
			{
				// The loop variable is copied because the anonymous listener can capture only an
				// effectively final local.
				final int j = i;
				ip[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// invokeLater defers the focus change until the current action event has
						// finished processing.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								ip[j + 1].requestFocus();
							}
						});
					}
				});
			} else
			{
				ip[i].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						System.out.println(".");
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								portField.requestFocus();
							}
						});
					}
				});
			}
		}
		portField.setDocument(new IntegerDocument(portField, 5, 65535));
		portField.setToolTipText("Bitte geben Sie eine Zahl zwischen 1024 und 65535 ein.");
		password.setToolTipText("Bitte geben Sie hier das Passwort ein.");
		// A stored address with fewer parts than fields throws ArrayIndexOutOfBoundsException for
		// the missing ones, which leaves those fields empty; extra parts are ignored.
		for(int i = 0; i < ip.length; i++)
		{
			try
			{
				ip[i].setText(ips[i]);
			} catch (Exception e)
			{}
		}
		portField.setText(oldPort + "");

		password.setText(oldPassword);


		status.setPreferredSize(new Dimension(200, 80));
		status.setEditable(false);
		status.setBackground(getBackground());


		CellConstraints cc = new CellConstraints();
		// Odd columns are gaps and even columns hold components; width is the column span used by
		// the full-width rows, widened from 11 to 13 when the IPv6 form adds address columns.
		String cols = "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu";
		int width = 11;
		if(ip.length == 6)
		{
			cols = cols + ", pref, 1dlu, pref, 3dlu";
			width = 13;
		}
		// Component rows are 2 for location, 4 for address, 6 for port, 8 for password and 10 for
		// progress, plus a 200px row 12 for the status text.
		FormLayout layout = new FormLayout(cols, "3dlu, pref, 8dlu, pref, 8dlu, pref, 3dlu, pref, 8dlu, pref, 3dlu, 200px, 3dlu");

		setLayout(layout);

		add(new JLabel("Speicherort"), cc.xy(2, 2, "right, center"));
		add(new JLabel("IP-Adresse"), cc.xy(2, 4, "right, center"));
		add(new JLabel("Port"), cc.xy(2, 6, "right, center"));
		add(new JLabel("Passwort"), cc.xy(2, 8, "right, center"));
		add(new JLabel("Fortschritt"), cc.xy(2, 10, "right, center"));

		add(location, cc.xyw(4, 2, width, "left, center"));
		add(ip[0], cc.xy(4, 4, "center, center"));
		add(new JLabel("."), cc.xy(5, 4, "center, center"));
		add(ip[1], cc.xy(6, 4, "center, center"));
		add(new JLabel("."), cc.xy(7, 4, "center, center"));
		add(ip[2], cc.xy(8, 4, "center, center"));
		add(new JLabel("."), cc.xy(9, 4, "center, center"));
		add(ip[3], cc.xy(10, 4, "center, center"));
		if(ip.length == 6)
		{
			add(new JLabel("."), cc.xy(11, 4, "center, center"));
			add(ip[4], cc.xy(12, 4, "center, center"));
			add(new JLabel("."), cc.xy(13, 4, "center, center"));
			add(ip[5], cc.xy(14, 4, "center, center"));
			add(search, cc.xy(16, 4, "center, center"));
			add(load, cc.xy(18, 4, "center, center"));
			add(testServer, cc.xy(20, 4, "center, center"));
		} else
		{
			add(search, cc.xy(12, 4, "center, center"));
			add(load, cc.xy(14, 4, "center, center"));
			add(testServer, cc.xy(16, 4, "center, center"));
		}
		add(portField, cc.xyw(4, 6, width, "left, center"));
		add(password, cc.xyw(4, 8, width, "left, center"));
		add(progress, cc.xyw(4, 10, width, "fill, fill"));
		add(new JScrollPane(status), cc.xyw(4, 12, width, "left, fill"));

		activate();
	}

	private void activate()
	{
		// Every server-related control follows the selection, so choosing local greys out the
		// address, port, password, buttons and progress bar and hides the status text.
		server = location.getSelectedIndex() == 1;
		for(int i = 0; i < ip.length; i++)
			ip[i].setEnabled(server);
		portField.setEnabled(server);
		password.setEnabled(server);
		search.setEnabled(server);
		load.setEnabled(server);
		testServer.setEnabled(server);
		progress.setEnabled(server);
		status.setVisible(server);
		if(!server)
		{
			// Switching to local interrupts a running test or search; if thread is still null, the
			// interrupt throws and progressThread is left unchanged.
			try
			{
				thread.interrupt();
				progressThread = null;
			} catch (Exception e)
			{};
			DatabaseConnector.getConnector().setLocalDatastore();
		}
	}

	/**
	 * The button passes wait=true and is then refused while a worker is alive or
	 * ServerStore.connecting is set; search() calls this from inside its own running worker, where
	 * isAlive() would be true, so it and load() pass false.
	 */
	private void testServer(boolean wait)
	{

		setWaitingCursor(false);
		try
		{
			if(wait && (thread.isAlive() || ServerStore.connecting))
			{
				JOptionPane.showMessageDialog(location, "Es läuft gerade ein Verbindungstest. Bitte warten Sie kurz " +
						"und versuchen Sie es gegebenfalls dann noch einmal.", "Bitte warten", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception e1)
		{}
		thread = new Thread()
		{
			public void run()
			{
				// Invalid input ends the test with the warning icon and a request to check the
				// settings, without touching the connection.
				if(!check())
				{
					testServer.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/exclamation.png")));
					status.setText("Bitte überprüfen Sie die Verbindungseinstellungen.");
					DatastorePanel.this.setWaitingCursor(false);
					return;
				}

				HashMap<String, String> settings = getSettings();

				int port = Integer.parseInt(settings.get("port"));
				String ip = settings.get("ip");
				String password = settings.get("password");
				// With unchanged settings and an existing connection, the test reports success
				// without reconnecting.
				boolean settingsChanged = !oldIP.equals(ip) || port != oldPort || !password.equals(oldPassword);
				if(!settingsChanged && (DatabaseConnector.getConnector().getServerStore() != null && DatabaseConnector.getConnector().getServerStore().isConnected()))
				{
					testServer.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/accept.png")));
					status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert die Verbindung."
							+ "\n\nFalls ein Verbindungsproblem existierte, dann wurde es soeben behoben. Das Programm ist derzeit eingeloggt.");
					DatastorePanel.this.setWaitingCursor(false);
					return;
				}
				testServer.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/exclamation.png")));
				status.setText("");
				try
				{
					// The disconnect is attempted even when no server store exists; the resulting
					// exception is ignored.
					DatabaseConnector.getConnector().getServerStore().disconnect();
				} catch (Exception e)
				{}
				// Address, password and port are saved before connecting, so setServerDatastore()
				// can pick up the new values; the location selection is not saved here.
				prefs.put("ip", ip);
				prefs.put("password", password);
				prefs.putInt("port", port);
				// The bar fills over 18000 ms, reaching 100 after 18 seconds unless it is stopped
				// earlier.
				progressThread = new ProgressThread(18000);
				progressThread.start();
				DatastorePanel.this.setWaitingCursor(true);
				DatabaseConnector.getConnector().setServerDatastore();
				// If the connection fails, the icon stays at the warning set above and the status
				// stays empty.
				if(DatabaseConnector.getInstance().isConnected())
				{
					testServer.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/accept.png")));
					status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert die Verbindung."
							+ "\n\nDas Programm hat sich gerade erfolgreich am Server eingeloggt.");
				}

				DatastorePanel.this.setWaitingCursor(false);

				progressThread.setInterrupted(true);
				progressThread = null;
			}
		};
		thread.start();
	}

	public void load()
	{
		try
		{
			if(thread.isAlive())
			{
				JOptionPane.showMessageDialog(location, "Es läuft gerade ein Verbindungstest. Bitte warten Sie kurz " +
						"und versuchen Sie es gegebenfalls dann noch einmal.", "Bitte warten", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception e)
		{}

		FileNameExtensionFilter filter = new FileNameExtensionFilter("Verbindungsdaten", "dat");

		// The dialog opens on a default file name in the last directory used for an import,
		// falling back to TestLabel.path.
		String file = prefs.get("path", TestLabel.path) + File.separator + "verbindungsdaten.dat";
		String filename = FileDialog.showFileOpenDialog(null, file, filter);

		// An empty result or a file that no longer exists does nothing.
		if(!filename.equals("") && new File(filename).exists())
		{
			// The chosen file's directory is remembered for the next import.
			prefs.put("path", new File(filename).getParent());
			try (FileInputStream stream = new FileInputStream(filename); ObjectInputStream in = new ObjectInputStream(stream))
			{
				// Deserialization accepts only classes under de.valmevel, java.lang and
				// java.util; any other class in the file is rejected, and the resulting exception
				// is reported below.
				in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
						"de.valmevel.**;java.lang.*;java.util.*;!*"));
				ConnectionData connectionData = (ConnectionData) in.readObject();
				// Port and password are written into the fields before the protocol check, so they
				// stay filled in even when the import stops for a protocol change.
				portField.setText(connectionData.getRegistryPort() + "");
				password.setText(connectionData.getToken());
				String[] ipstrings = connectionData.getAddress().split("\\.");
				boolean ipv6 = prefs.getBoolean("ipv6", false);
				// The number of address fields cannot change at runtime, so a protocol mismatch
				// only flips the stored flag and asks for a restart; getBoolean parses the stored
				// string "true" or "false".
				if(!ipv6 && ipstrings.length == 6)
				{
					prefs.put("ipv6", "true");
					JOptionPane.showMessageDialog(location, "Die Verbindungsinformationen zeigen an, dass der Server unter dem Protokoll IPv6 läuft.\nDie " +
							"Einstellungen des Auswertungsprogramms wurden umgestellt.\nBitte starten Sie das Programm erneut.", "Protokoll umgestellt", JOptionPane.ERROR_MESSAGE);
					return;
				} else if(ipv6 && ipstrings.length == 4)
				{
					prefs.put("ipv6", "false");
					JOptionPane.showMessageDialog(location, "Die Verbindungsinformationen zeigen an, dass der Server unter dem Protokoll IPv4 läuft.\nDie " +
							"Einstellungen des Programms wurden umgestellt.\nBitte starten Sie das Programm erneut.", "Protokoll umgestellt", JOptionPane.ERROR_MESSAGE);
					return;
				}

				for(int i = 0; i < ipstrings.length; i++)
					ip[i].setText(ipstrings[i]);
				// A successful import immediately tests the imported settings.
				testServer(false);
			} catch (FileNotFoundException e)
			{

			} catch (IOException | ClassNotFoundException | ClassCastException e)
			{
				JOptionPane.showMessageDialog(location, "Die Datei enthält keine lesbaren Verbindungsdaten.", "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void search()
	{
		try
		{
			if(thread.isAlive())
			{
				JOptionPane.showMessageDialog(location, "Es läuft gerade ein Verbindungstest. Bitte warten Sie kurz " +
						"und versuchen Sie es gegebenfalls dann noch einmal.", "Bitte warten", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception e1)
		{}

		thread = new Thread()
		{
			public void run()
			{
				// An existing connection is closed before the search starts.
				if(DatabaseConnector.getConnector().getServerStore() != null && DatabaseConnector.getConnector().getServerStore().isConnected())
				{
					DatabaseConnector.getConnector().getServerStore().disconnect();
				}
				DatastorePanel.this.setWaitingCursor(true);
				progressThread = new ProgressThread(10000);
				progressThread.start();
				// The client is built with the local loopback address and the registry port only
				// as starting values; detectServerIpAndPort() then fills in the host and port that
				// it finds.
				RMIClient client = new RMIClient("127.0.0.1", TestLabel.REGISTRY_PORT, "Pearson-Datenserver",
						new Certificate("Pearson-Datenserver", "WPPSI3", password.getText(), TestLabel.TITLE));
				progressThread.setInterrupted(true);
				progressThread = null;
				// On success the client's registry host and port are read back as the discovered
				// server address.
				boolean detected = client.detectServerIpAndPort(TestLabel.DISCOVERY_PORT, 10000);
				if(detected)
				{
					String discoveryIP = client.getRegistryHost();
					int discoveryPort = client.getRegistryPort();
					String[] ipstrings = discoveryIP.split("\\.");
					boolean ipv6 = prefs.getBoolean("ipv6", false);
					// Same protocol handling as in load(): on a mismatch the flag is flipped, the
					// user is asked to restart and search again, and nothing is filled in.
					if(!ipv6 && ipstrings.length == 6)
					{
						prefs.put("ipv6", "true");
						JOptionPane.showMessageDialog(location, "Es wurde ein Server gefunden, der unter dem Protokoll IPv6 läuft.\nDie " +
								"Einstellungen des Programms wurden umgestellt.\nBitte starten Sie das Programm erneut und führen Sie eine neue Suche durch.", "Protokoll umgestellt", JOptionPane.ERROR_MESSAGE);
						DatastorePanel.this.setWaitingCursor(false);
						return;
					} else if(ipv6 && ipstrings.length == 4)
					{
						prefs.put("ipv6", "false");
						JOptionPane.showMessageDialog(location, "Es wurde ein Server gefunden, der unter dem Protokoll IPv4 läuft.\nDie " +
								"Einstellungen des Programms wurden umgestellt.\nBitte starten Sie das Programm erneut und führen Sie eine neue Suche durch.", "Protokoll umgestellt", JOptionPane.ERROR_MESSAGE);
						DatastorePanel.this.setWaitingCursor(false);
						return;
					}
					for(int i = 0; i < ipstrings.length; i++)
						ip[i].setText(ipstrings[i]);
					portField.setText(discoveryPort + "");
					client = null;
					// The test runs inside this search worker, which is why it passes wait=false.
					DatastorePanel.this.testServer(false);
					DatastorePanel.this.setWaitingCursor(false);
					return;
				} else
				{
					// No server found: the status text lists possible reasons and asks for manual
					// entry.
					testServer.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/exclamation.png")));
					status.setText("Es konnte kein Server gefunden werden. Hierfür können verschiedene " +
							"Gründe verantwortlich sein:" +
							"\n\n1.) Im lokalen Netz läuft kein Server." +
							"\n\n2.) Es ist keine Suche möglich, weil der hierfür verwendete Port bereits besetzt ist," +
							" oder Firewalls oder Router den Verbindungsversuch blockieren." +
							"\n\nBitte tragen Sie die Einstellungen per Hand ein. Die zugehörigen Angaben finden " +
							"Sie im Serverprogramm." +
							"\n\n");
					DatastorePanel.this.setWaitingCursor(false);
					return;
				}
			}
		};
		thread.start();
	}

	public HashMap<String, String> getSettings() {
		HashMap<String, String> map = new HashMap<String, String>();

		String ips = "";
		for(int j = 0; j < ip.length; j++)
		{
			ips = ips + ip[j].getText();
			if(j < ip.length - 1)
				ips = ips + ".";
		}

		map.put("location", location.getSelectedIndex() + "");
		map.put("ip", ips);
		map.put("port", portField.getText());
		map.put("password", password.getText());

		// Any change against the values loaded at construction adds "serverChange" as the stored
		// counter plus one, for example 3 becomes "4"; the counter itself is not written to the
		// preferences here.
		if(location.getSelectedIndex() != oldStatus
				|| Integer.parseInt(portField.getText()) != oldPort
				|| !password.getText().equals(oldPassword)
				|| !ips.equals(oldIP))
		{
			long serverChange = prefs.getLong("serverChange", 0);
			map.put("serverChange", (serverChange + 1) + "");
		}

		return map;
	}

	public boolean check() {
		// Highlights from an earlier check are cleared first, so only the current problems stay
		// marked.
		for(int j = 0; j < ip.length; j++)
		{
			ip[j].setBackground(Color.white);
		}
		portField.setBackground(Color.white);
		password.setBackground(Color.white);

		// The local datastore needs no connection settings, so it always passes.
		if(!server)
			return true;

		boolean check = true;
		try {
			for(int j = 0; j < ip.length; j++)
			{
				if(ip[j].getText().length() == 0)
				{
					ip[j].setBackground(WARNING);
					check = false;
				}
			}
			if(portField.getText().length() == 0)
			{
				portField.setBackground(WARNING);
				check = false;
			}
			// An empty port makes parseInt throw, and the catch returns false; otherwise the port
			// must lie strictly between 1024 and 65535, so 1099 passes while 1024 and 65535 fail.
			// The password is never checked.
			int p = Integer.parseInt(portField.getText());
			if(p <= 1024 || p >= 65535)
			{
				portField.setBackground(WARNING);
				check = false;
			}

			if(portField.getText().length() == 0)
			{
				portField.setBackground(WARNING);
				check = false;
			}

		} catch (Exception e) {
			check = false;
		}

		return check;
	}

	public void reset() {
		try
		{
			// A running test blocks the reset; if thread is null, the catch restores the normal
			// cursor and the reset goes ahead.
			if(thread.isAlive())
			{
				JOptionPane.showMessageDialog(location, "Es läuft gerade ein Verbindungstest. Bitte warten Sie, bis " +
						"dieser fertig ist.\nVersuchen Sie es bitte später noch einmal.", "Bitte warten", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception e)
		{
			setWaitingCursor(false);
		};

		try
		{
			for(int j = 0; j < ip.length; j++)
			{
				ip[j].setBackground(Color.white);
			}
			portField.setBackground(Color.white);
			password.setBackground(Color.white);

			// Address parts missing from the stored value leave their fields unchanged.
			String[] ips = prefs.get("ip", "127.0.0.1").split("\\.");
			for(int i = 0; i < ip.length; i++)
			{
				try
				{
					ip[i].setText(ips[i]);
				} catch (Exception e)
				{}
			}
			// Address, port and password come from the preferences; the port passed to the
			// constructor is the default.
			portField.setText(prefs.getInt("port", standardPort) + "");
			password.setText(prefs.get("password", ""));

			// JComboBox fires its action event on setSelectedIndex, so activate() runs again and
			// may switch the connector to local storage.
			location.setSelectedIndex(prefs.getInt("location", 0));
		} catch (NumberFormatException e)
		{};
	}

	/**
	 * Only the worker is interrupted; a running ProgressThread keeps animating until its duration
	 * ends.
	 */
	public void stopPendingActions() {
		try
		{
			if(thread.isAlive())
			{
				DatastorePanel.this.setWaitingCursor(false);
				thread.interrupt();
			}
		} catch (Exception e)
		{
			DatastorePanel.this.setWaitingCursor(false);
		};
	}

	/**
	 * Exceptions from setting the cursor are printed and otherwise ignored.
	 */
	private void setWaitingCursor(boolean wait)
	{
		try
		{
			if (wait)
			{
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			else
			{
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Used from outside the panel to show a lost connection through the status text and warning
	 * icon, and to restore the normal cursor.
	 */
	public void setNotConnected()
	{
		status.setText("Die Verbindung wurde unterbrochen.");
		testServer.setIcon(new ImageIcon(this.getClass().getResource("/de/valmevel/wppsi3/gui/settings/exclamation.png")));
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	// Fills the progress bar over the given duration unless interrupted earlier
	private class ProgressThread extends Thread
	{
		/**
		 * Start time in milliseconds, taken when run() begins.
		 */
		long start = 0;
		long duration = 0;
		/**
		 * Starts at -1, so the loop body runs at least once.
		 */
		long time = -1;
		/**
		 * Separate flag that stops the loop; Thread.interrupt() does not stop it, because the
		 * InterruptedException from sleep is ignored.
		 */
		boolean interrupt = false;
		public ProgressThread(long duration)
		{
			this.duration = duration;
		}

		/**
		 * Every 50 ms the bar gets 100 * elapsed / duration, for example 9000 of 18000 ms gives
		 * 50; after the loop ends it is reset to 0.
		 */
		public void run()
		{
			interrupt = false;
			start = System.currentTimeMillis();
			while(!interrupt && time < duration)
			{
				try {
					sleep(50);
				} catch (InterruptedException e) {
				}
				time = System.currentTimeMillis() - start;
				progress.setValue((int) (100 * time / duration));
			}
			progress.setValue(0);
		}

		/**
		 * Setting true makes the loop end after its current sleep, which then resets the bar.
		 */
		public void setInterrupted(boolean interupt)
		{
			this.interrupt = interupt;
		}
	}
}

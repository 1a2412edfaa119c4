/*
 * Starts the desktop application and acts as its central callback: it restores the main window
 * from stored preferences, shows a waiting panel, and then starts a background thread. That thread
 * prepares the user directory, the error log, the chart theme, the shared XStream instance and the
 * database connector, and finally opens person administration. The remaining methods are menu and
 * panel callbacks that swap panels in the shared frame, show dialogs, or move data between the
 * database and files. Export and import share one XStream instance with matching aliases and the
 * Windows-1252 encoding, so initXStream must run before either of them. Window geometry and the
 * database location are written to the preference node in end() and read back on the next start.
 */
package de.valmevel.wppsi3;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import de.valmevel.calculator.Evaluation;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.downloadmanager.DownloadInterface;
import de.valmevel.tools.downloadmanager.UpdateManager;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.tools.file.FileUtil;
import de.valmevel.tools.gui.Message;
import de.valmevel.tools.gui.WaitingPanel;
import de.valmevel.tools.misc.OSValidator;
import de.valmevel.tools.misc.TextTransfer;
import de.valmevel.wppsi3.computation.Aggregator;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.NormCalculator;
import de.valmevel.wppsi3.data.DataContainer;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;
import de.valmevel.wppsi3.gui.ApplicationFrame;
import de.valmevel.wppsi3.gui.DataSelection;
import de.valmevel.wppsi3.gui.administration.DataTransfer;
import de.valmevel.wppsi3.gui.administration.PersonAdministration;
import de.valmevel.wppsi3.gui.dataentry.DataEntryPanel;
import de.valmevel.wppsi3.gui.normcalculator.NormFrame;
import de.valmevel.wppsi3.gui.profile.ChartManager;
import de.valmevel.wppsi3.gui.report.DraftGenerator;
import de.valmevel.wppsi3.gui.report.ReportGenerator;
import de.valmevel.wppsi3.gui.report.ReportViewer;
import de.valmevel.wppsi3.gui.settings.SettingsDialog;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.URL;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;

/**
 * The main class of the application. It maintains the necessary data files and
 * starts the graphical user interface.
 */
public class WPPSI3 implements MainCallback, DownloadInterface, PreferenceChangeListener {
	/**
	 * Whether this is a demo version.
	 */
	public static final boolean DEMO = false;

	/**
	 * The version of the application.
	 */
	private final int[] VERSION = { 2, 0, 3 };

	/**
	 * The address of the Homepage from where online-updates are downloaded.
	 */
	private final String HOMEPAGE = "http://update.vendor.example/wppsi_update/wppsi3.html";

	/**
	 * Contains information about updates, e.g. current version.
	 */
	private final String UPDATE_INFO = "http://update.vendor.example/wppsi_update/wppsi3.dat";

	/**
	 * Package preference node shared by the constructor, the listener and end(). It holds the keys
	 * height, width, posx, posy, maximized and location.
	 */
	private final Preferences prefs;
	/**
	 * Opened in configurePath in append mode and closed in end(). It stays null if the log file
	 * could not be opened.
	 */
	private FileOutputStream fileErrorStream;
	private ApplicationFrame frame;
	/**
	 * Wraps fileErrorStream and replaces System.err, so that stack traces printed anywhere in the
	 * program end up in the log.
	 */
	private PrintStream errorStream;
	/**
	 * Panel stored by updateLayout when savePanel is true and shown again by back(). Until then it
	 * is an empty panel.
	 */
	private JPanel backupPanel = new JPanel();
	/**
	 * DOM-based XStream, configured once by initXStream on the init thread. Both save and
	 * importDataBase use it, so their aliases and permitted types always match.
	 */
	XStream xstream = new XStream(new DomDriver());

	/**
	 * Creates the application and initializes necessary data structures like
	 * the database.
	 */
	public WPPSI3() {
		// All other calls to userNodeForPackage(WPPSI3.class) in this class, such as those in
		// end(), settings() and displayProtocol, resolve to this same node.
		prefs = Preferences.userNodeForPackage(WPPSI3.class);
		frame = new ApplicationFrame(this);
		setWaitingCursor(true);

		// Load the size of the window
		try {
			// Read the preferred height of the frame
			final int height = prefs.getInt("height", 768);

			// Read the preferred width of the frame
			final int width = prefs.getInt("width", 1024);

			// Read the preferred position
			final int posx = prefs.getInt("posx", 10);
			final int posy = prefs.getInt("posy", 10);

			// Is the application currently maximized?
			// If yes, reset the size to default values before restoring
			final boolean maximized = prefs.getBoolean("maximized", false);

			// A screen smaller than the default 1024x768 always maximizes the frame, whatever the
			// stored values are.
			if (Toolkit.getDefaultToolkit().getScreenSize().getHeight() < 768
					|| Toolkit.getDefaultToolkit().getScreenSize().getWidth() < 1024) {
				frame.setExtendedState(Frame.MAXIMIZED_BOTH);
			}

			// Set the default size
			frame.setPreferredSize(new Dimension(1024, 768));

			// For a maximized start the stored bounds are ignored. The frame gets the default size
			// and a location chosen by the platform, then it is maximized, so un-maximizing
			// returns to 1024x768.
			if (maximized) {
				frame.setSize(1024, 768);
				frame.setLocationByPlatform(true);
				frame.setExtendedState(Frame.MAXIMIZED_BOTH);

				frame.pack();
				frame.validate();
				frame.setVisible(true);
			} else {
				// pack() resizes to the preferred 1024x768, so the stored bounds must be applied
				// after it. For example, a stored 1280x900 at (10,10) would otherwise be lost.
				frame.pack();
				frame.validate();
				frame.setVisible(true);
				frame.setBounds(posx, posy, width, height);
			}
		} catch (Exception e) {
			// On failure the constructor returns before the waiting panel and the init thread are
			// created, so the database is never initialized.
			e.printStackTrace();
			Message.displayError(frame, "Fehler bei der Initialisierung!", "Das Anwendungsfenster konnte nicht gestartet werden.", e);

			return;
		}

		setWaitingCursor(true);

		// The growing zero-width outer columns and rows centre the single preferred-size cell
		// (2,2).
		JPanel bPanel = new JPanel(new FormLayout("0px:grow, pref, 0px:grow", "0px:grow, pref, 0px:grow"));
		final CellConstraints cc = new CellConstraints();

		// Show a waiting panel while the database is initialized
		bPanel.add(new WaitingPanel(true, "Die Datenbank wird initialisiert..."), cc.xy(2, 2));
		// The waiting panel stays visible until the init thread replaces it via
		// personAdministration().
		frame.changePanel(bPanel);

		// Registered here so that a later change of the serverChange key in this node reaches
		// preferenceChange.
		prefs.addPreferenceChangeListener(this);

		// Initialization runs off the event thread so the waiting panel can paint. The order
		// matters: the log is redirected first, the XStream instance is set up before any import
		// or export, and the connector is prepared before person administration reads from it.
		Thread initThread = new Thread() {
			public void run() {
				configurePath();
				setWaitingCursor(true);

				initXStream();

				setWaitingCursor(false);

				DatabaseConnector.getInstance();

				// Applies the stored database location (default 0) to the connector before the
				// first panel queries data.
				DatabaseConnector.getConnector().setLocation(prefs.getInt("location", 0));

				personAdministration();
				setWaitingCursor(false);
			}
		};
		initThread.start();

		// Read from the stored preference right away, not after the init thread finishes. The
		// value 1 enables data transfer.
		frame.setDataTransferEnabled(prefs.getInt("location", 0) == 1);
	}

	/**
	 * Creates the user directory, redirects the error output to a log file and
	 * sets the default theme for JFreeChart.
	 */
	private void configurePath() {
		String userDirectory = TestLabel.getUserDir();

		System.out.println(userDirectory);

		if (!new File(userDirectory).exists()) {
			// mkdir creates only the last directory level. If it fails, the log file below cannot
			// be opened either.
			new File(userDirectory).mkdir();
		}

		// Apply the default theme of JFreeChart
		ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
		// Set globally, so every bar chart created afterwards uses flat bars instead of the
		// theme's gradient painter.
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());

		// Create the error-log, that logs all errors that were generated during
		// execution of the program
		try {
			// Append mode keeps entries from earlier runs. If opening fails, the exception is
			// swallowed and System.err stays on the console.
			fileErrorStream = new FileOutputStream(userDirectory + File.separator + "error.log", true);
			errorStream = new PrintStream(fileErrorStream);
			System.setErr(errorStream);
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * Initializes XStream by defining easy-to-read aliases for classes.
	 */
	private void initXStream() {
		// Enables XStream's type restrictions. The wildcard then permits every class in the data
		// package and its subpackages ("**"), which covers Person, TestSession and DataContainer.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { DataContainer.class.getPackage().getName() + ".**" });

		// Short element names used in exported files. They must stay unchanged, or files written
		// earlier would no longer map to these classes on import.
		xstream.alias("Person", Person.class);
		xstream.alias("TestSession", TestSession.class);
		xstream.alias("DataContainer", DataContainer.class);
	}

	/**
	 * Imports persons and test sessions from an exported file into the
	 * database.
	 * 
	 * @param file
	 *            The file to read
	 * @return true, if importing was successful, false otherwise
	 */
	public boolean importDataBase(File file) {
		// A cancelled file choice arrives as null and returns false without showing a dialog.
		if (file == null) {
			return false;
		}

		try (FileInputStream fs = new FileInputStream(file)) {
			// Decoded as Windows-1252 to match the writer used in save.
			InputStreamReader isr = new InputStreamReader(fs, "Cp1252");
			ObjectInputStream in = xstream.createObjectInputStream(isr);
			Object o;

			boolean eof = false;
			int number = 0;

			// Reading stops at end of stream, signalled by EOFException, or after 1,000,000 reads.
			// The counter also increments for reads that fail.
			while (!eof && number < 1000000) {
				try {
					number++;
					o = in.readObject();

					// Objects that are not a DataContainer, and containers without a person, are
					// skipped together with their sessions.
					if (o instanceof DataContainer) {
						if (((DataContainer) o).getPerson() != null) {
							// Sessions are linked to the id returned by insertPerson, not to any
							// id stored in the file.
							long id = DatabaseConnector.getInstance().insertPerson(((DataContainer) o).getPerson());

							if (((DataContainer) o).getSession() != null) {
								for (int i = 0; i < ((DataContainer) o).getSession().length; i++) {
									DatabaseConnector.getInstance().insertTestSession(id,
											((DataContainer) o).getSession(i));
								}
							}
						}
					}
				} catch (EOFException e) {
					eof = true;
				} catch (ClassNotFoundException e) {
					// A class that cannot be resolved is logged, and the loop moves on to the next
					// object.
					e.printStackTrace();
				}
			}

			isr.close();
			in.close();
			fs.close();

			// Returns true even if some objects were skipped or failed with
			// ClassNotFoundException.
			return true;
		} catch (IOException e) {
			// Any IOException, including failure to open the file, shows this dialog and returns
			// false.
			Message.displayInfo(frame, "Datenbank nicht gefunden!",
					"<html><h1>Kein Zugriff auf die Datenbank</h1>"
							+ "<p>Die Datenbank konnte nicht geöffnet werden. "
							+ "Sie ist möglicherweise bereits von einem anderen Programm geöffnet.</p>"
							+ "<p>Eine neue Datenbank wird angelegt.</p>");
			return false;
		}
	}

	/**
	 * This is the main method of WPPSI3. It is used to start the application.
	 * 
	 * @param args
	 *            No arguments are strictly necessary for starting the
	 *            application.
	 */
	public static void main(String[] args) {
		// The screen-menu-bar property has to be set before the first Swing component exists,
		// which is why it comes before invokeLater.
		if (OSValidator.isMac()) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// The look and feel is set before the constructor builds the frame, so all
					// components use the system look. An exception here also prevents the
					// application from being created.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					new WPPSI3();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Creates the dialog window with information about this program. This
	 * information includes: company, address, website, version number,
	 * information about OSS projects that were used.
	 */
	public void about() {
		// Five columns: margins, a 200px logo column, a gap and a 400px text column. Content sits
		// in rows 2, 4, 6 and 8, separated by spacer rows.
		PanelBuilder pBuilder = new PanelBuilder(new FormLayout("3dlu, 200px, 10dlu, 400px, 3dlu",
				"10dlu, pref, 20dlu, pref, 20dlu, pref, 3dlu, pref, 10dlu"));
		CellConstraints cc = new CellConstraints();

		pBuilder.add(new JLabel(new ImageIcon("icons/customer_logo.png")), cc.xy(2, 2, "center, top"));
		pBuilder.add(new JLabel("<html>Vertrieb und Kontakt:<br>" + "<b>Beispielvertrieb GmbH</b><br>"
				+ "Musterstraße 1<br>" + "12345 Musterstadt<br><br>" + "URL: http://www.vendor.example<br>"
				+ "E-Mail: info@vendor.example<br>" + "Tel.: +49 (0) 00 000 000-0<br>" + "FAX.: +49 (0) 00 000 000-1"
				+ "<br><br>"), cc.xy(4, 2, "fill, top"));
		pBuilder.add(new JLabel("<html>Implementierung:<br>"
				+ "<b>Max Mustermann & Erika Mustermann" + "<br>Musterinstitut</b><br><br>"
				+ "URL.: http://www.developer.example<br>" + "E-Mail: contact@developer.example"), cc.xy(4, 4, "fill, top"));
		// The version is built from VERSION, so {2, 0, 3} displays as "2.0.3". The label spans
		// columns 2 to 5.
		pBuilder.add(
				new JLabel("<html><small><b>Produkt-Version: " + VERSION[0] + "." + VERSION[1] + "." + VERSION[2]
						+ "</b><br>Das Auswertungsprogramm beinhaltet Software-Bibliotheken der "
						+ "folgenden Open-Source-Projekte:<br>"
						+ "JGoodies Forms (http://www.jgoodies.com/), XStream (http://xstream.codehaus.org), "
						+ "JFreeChart (http://www.jfree.org/jfreechart), iText (http://www.lowagie.com/iText/), "
						+ "PDFRenderer (https://pdf-renderer.dev.java.net/), H2 (http://www.h2database.com) "
						+ "und XPP3 (http://www.extreme.indiana.edu/xgws/xsoap/xpp/mxp1/index.html). "
						+ "Die Icons stammen aus dem Crystal Projekt (http://www.everaldo.com/crystal/). "
						+ "Die Lizenzen und Source-Codes dieser Projekte liegen der "
						+ "Installations-CD im Ordner Software bei.<br><br>" + "<b>Dateipfad zur Datenbank:</b> "
						+ TestLabel.getUserDir() + "</small>"),
				cc.xyw(2, 6, 4, "fill, fill"));

		JButton dir = new JButton("Arbeitsverzeichnis öffnen");
		dir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the same user directory that is shown above as the database path.
				FileUtil.openDirectory(TestLabel.getUserDir());
			}
		});
		pBuilder.add(dir, cc.xyw(2, 8, 4, "right, center"));
		Message.displayAboutBox(frame, "Über das Programm ...", pBuilder.getPanel(), JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Checks the server for an update and displays an update message.
	 */
	public void checkForUpdates() {
		// The three version parts are passed separately together with the update-info address.
		// This instance is handed over as the DownloadInterface implementation.
		UpdateManager manager = new UpdateManager(VERSION[0], VERSION[1], VERSION[2], UPDATE_INFO);
		manager.message(frame, HOMEPAGE, this);
	}
	/**
	 * Starts the Aggregator class, that transforms the raw data into a
	 * tab-separated table.
	 */
	@Override
	public void aggregate(long[] index) {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("TAB-getrennte Text-Datei", "txt");
		// Proposes wppsi3-data.txt in the most recently used directory, which is the static
		// TestLabel.path.
		String file = TestLabel.path + File.separator + "wppsi3-data.txt";
		setWaitingCursor(false);
		String filename = FileDialog.showFileSaveDialog(frame, file, filter);

		// An empty filename means the dialog was cancelled.
		if (filename.equals("")) {
			return;
		}

		// Remembers the chosen directory for the next file dialog in the program.
		TestLabel.path = new File(filename).getParent();
		boolean ok = false;

		try {
			// If aggregation throws, ok stays false, so the outer block also raises an IOException
			// and the user sees the aggregation error followed by the write error.
			try {
				ok = FileUtil.saveText(new File(filename), Aggregator.aggregate(index));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "Beim Aggregieren der Daten ist ein Fehler aufgetreten.",
						"Fehler beim Aggregieren", JOptionPane.ERROR_MESSAGE);
			}

			if (!ok) {
				throw new IOException();
			}
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame, "Beim Versuch, in die Datei " + filename
					+ "\nzu schreiben ist ein Fehler aufgetreten.\n\nBitte überprüfen Sie, ob die Datei nicht"
					+ " bereits von einem anderen Programm geöffnet oder schreibgeschützt ist.",
					"Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Creates the panel for administrating the persons.
	 */
	public void personAdministration() {
		// The flag false opens the existing-person view, while newPerson passes true for entry of
		// a new person.
		frame.changePanel(new PersonAdministration(this, false).getPanel());
	}
	/**
	 * Starts up the norm-calculator.
	 */
	public void calculator() {
		Evaluation evaluation = new Evaluation();

		// Thresholds are added from highest to lowest and end with negative infinity, so every
		// value has a rating. The labels range from very high to far below average intelligence.
		// Each boundary is lowered by 0.0001, so 2 becomes 1.9999.
		evaluation.add(2 - 0.0001, "<html><b>Bewertung:</b> sehr hohe Intelligenz");
		evaluation.add(1 - 0.0001, "<html><b>Bewertung:</b> überdurchschnittliche Intelligenz");
		evaluation.add(-1 - 0.0001, "<html><b>Bewertung:</b> durchschnittliche Intelligenz");
		evaluation.add(-2 - 0.0001, "<html><b>Bewertung:</b> unterdurchschnittliche Intelligenz");
		evaluation.add(Double.NEGATIVE_INFINITY, "<html><b>Bewertung:</b> weit unterdurchschnittliche Intelligenz");

		new NormFrame(evaluation, "normwertrechner", "", "WPPSI-III-Auswertungsprogramm", -1, 1);
	}
	/**
	 * Displays the report of the test session with the id
	 * <code>sessionid</code>. For a negative id the data selection is shown.
	 * 
	 * @param sessionid
	 *            The id of the test session that will be displayed
	 */
	public void displayProtocol(long sessionid) {
		// Any negative id shows the data selection instead of a report.
		if (sessionid < 0) {
			DataSelection.getInstance(this);
			DataSelection.display();
		} else {
			try {
				// A viewer setting of 0 shows the report inside the frame. Any other value writes
				// a PDF and opens it in an external program.
				int viewerSetting = Preferences.userNodeForPackage(WPPSI3.class).getInt("viewer", 0);

				if (viewerSetting == 0) {
					ReportViewer report = new ReportViewer(sessionid, getReference());
					JPanel rP = report.getPanel();
					rP.revalidate();
					frame.changePanel(rP, report.getToolBar());
				} else {
					// The external path normalizes the session first and looks up its person to
					// fill the report and the file name.
					TestSession session = NormCalculator.normalize(sessionid);
					Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());

					// The file name starts with the person's first and last name. createTempFile
					// adds a unique part before ".pdf".
					File file = File.createTempFile(person.getFirstName() + "_" + person.getLastName() + "-WPPSI3",
							".pdf");
					// The PDF is removed when the JVM exits.
					file.deleteOnExit();

					// The generator receives the target file, and the object itself is not kept.
					new ReportGenerator(person, session, file);
					try {
						Desktop.getDesktop().open(file);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(frame, "Die Datei konnte nicht im externen Programm geöffnet werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(
						frame,
						"Es konnte keine temporäre Datei zur Generierung des Reports angelegt werden.",
						"Schreibfehler", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Starts the help files in a new window.
	 */
	public void help() {
		JHelp helpViewer = null;

		try {
			// The help set is resolved against the current working directory, so help/helpset.hs
			// must exist below it.
			URL url = new URL(new File(".").toURL(), "help/helpset.hs");
			helpViewer = new JHelp(new HelpSet(null, url));
			// The help viewer opens at the topic with id "einleitung".
			helpViewer.setCurrentID("einleitung");

			JFrame help = new JFrame();
			help.setTitle("WPPSI3-Auswertungsprogramm");
			help.setIconImage(Toolkit.getDefaultToolkit().createImage("icons/help_small.png"));
			help.setSize(900, 600);
			help.getContentPane().add(helpViewer);
			// Closing the help window disposes only that window, not the application.
			help.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			help.setLocationByPlatform(true);
			help.setVisible(true);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Beim Starten der Hilfe ist ein Fehler aufgetreten.");
			e.printStackTrace();
		}
	}
	/**
	 * Creates a panel for entering a new person into the database.
	 */
	public void newPerson() {
		frame.changePanel(new PersonAdministration(this, true).getPanel());
	}
	/**
	 * Writes one DataContainer per person id, each holding the person and all of that person's
	 * sessions. This is the stream format that importDataBase reads back.
	 */
	@SuppressWarnings("resource")
	@Override
	public boolean save(File file, long[] personIDs) {
		setWaitingCursor(true);

		// An empty id list returns false. The wait cursor is reset on every return path of this
		// method.
		if (file == null || personIDs.length == 0) {
			setWaitingCursor(false);
			return false;
		}

		try (FileOutputStream fos = new FileOutputStream(file)) {
			Writer writer = new OutputStreamWriter(fos, "Cp1252");
			// XStream wraps the written objects in a root element. Closing out completes that
			// document, so out is closed before the underlying stream.
			ObjectOutputStream out = xstream.createObjectOutputStream(writer);

			for (int i = 0; i < personIDs.length; i++) {
				Person person = DatabaseConnector.getInstance().getPerson(personIDs[i]);
				TestSession[] sessions = DatabaseConnector.getInstance().getTestSessions(personIDs[i]);

				DataContainer cont = new DataContainer(person, sessions);
				out.writeObject(cont);
			}

			// Flushed from the outermost writer inward, so buffered text reaches the file before
			// it is closed.
			out.flush();
			writer.flush();
			fos.flush();

			out.close();
			writer.close();
			fos.close();
		} catch (IOException e) {
			Message.displayAlert(frame, "Fehler!", "<html><h1>Fehler beim Schreibzugriff</h1>"
					+ "<p>Beim Versuch, in die Datei " + file.toString()
					+ " zu schreiben ist ein Fehler aufgetreten.</p>"
					+ "<p>Bitte überprüfen Sie, ob die Datei nicht bereits von einem anderen "
					+ "Programm geöffnet oder schreibgeschützt ist.</p>");
			setWaitingCursor(false);
			return false;
		}

		setWaitingCursor(false);

		return true;
	}
	/**
	 * Leaves the program.
	 */
	public void end() {
		// Disconnect failures are ignored, so the preferences below are still saved.
		try {
			DatabaseConnector.getConnector().getLocalStore().disconnect();
			DatabaseConnector.getConnector().getServerStore().disconnect();
		} catch (Exception e) {
		}

		final Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);

		// Stored as strings. Preferences.getInt and getBoolean parse them back in the constructor
		// on the next start.
		prefs.put("posx", "" + (int) frame.getLocation().getX());
		prefs.put("posy", "" + (int) frame.getLocation().getY());

		prefs.put("width", "" + frame.getWidth());
		prefs.put("height", "" + frame.getHeight());

		final int extentedState = frame.getExtendedState();

		// Only a fully maximized frame is stored as "true". A frame maximized in one direction
		// only is saved as "false".
		prefs.put("maximized", "" + (extentedState == Frame.MAXIMIZED_BOTH));
		// Saves the database location the connector currently uses, which the init thread applies
		// on the next start.
		prefs.putInt("location", DatabaseConnector.getConnector().getLocation());

		// Failures while closing the log are ignored so that exit always happens.
		try {
			errorStream.flush();
			errorStream.close();

			fileErrorStream.flush();
			fileErrorStream.close();
		} catch (Exception e) {
		}

		// Terminates the JVM, which also removes temporary files marked with deleteOnExit.
		System.exit(0);
	}
	/**
	 * Sets the content pane of the engine to the last backup-panel.
	 */
	public void back() {
		// If updateLayout was never called with savePanel set, this shows the empty initial panel.
		frame.changePanel(backupPanel);
	}
	/**
	 * Changes the user-interface to display the panel <code>panel</code>.
	 * 
	 * @param panel
	 *            The panel to display in the application frame.
	 * @param savePanel
	 *            True if the current panel should be saved, so that it can be
	 *            activated again later on.
	 */
	public void updateLayout(JPanel panel, boolean savePanel) {
		if (savePanel) {
			// The new panel itself becomes the backup, so back() later returns to this panel
			// rather than to the previous one.
			backupPanel = panel;
		}

		frame.changePanel(panel);
	}
	/**
	 * Returns the current content pane that contains all JPanels.
	 * 
	 * @return The current JPanel that is embedded into the application frame.
	 */
	public JPanel getContentPane() {
		return frame.getPane();
	}
	/**
	 * Returns the application frame.
	 * 
	 * @return The frame in which the GUI components are embedded
	 */
	public JFrame getFrame() {
		return frame;
	}
	/**
	 * Changes the cursor to the waiting cursor if <code>wait</code> is
	 * <code>true</code> and to the default cursor if <code>wait</code> is
	 * <code>false</code>.
	 * 
	 * @param wait
	 *            Whether the waiting cursor should be activated or not.
	 */
	public void setWaitingCursor(boolean wait) {
		if (wait) {
			frame.setCursor(Cursor.getPredefinedCursor(Frame.WAIT_CURSOR));
		} else {
			frame.setCursor(Cursor.getPredefinedCursor(Frame.DEFAULT_CURSOR));
		}
	}
	@Override
	public void chart() {
		frame.changePanel(new ChartManager().getPanel());
	}
	@Override
	public void copyDraft(final long sessionID) {
		setWaitingCursor(true);
		// Deferred to a later event so the wait cursor can be shown before the draft is generated
		// and copied.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				TextTransfer.copyToClipboard(DraftGenerator.generateDraft(sessionID));
				setWaitingCursor(false);
			}
		});
	}
	/**
	 * Returns a reference to this class.
	 * 
	 * @return a reference of this class
	 */
	public MainCallback getReference() {
		return this;
	}
	@Override
	public void settings() {
		// The dialog works on the same preference node, so a change of serverChange made there
		// reaches preferenceChange.
		new SettingsDialog(frame, Preferences.userNodeForPackage(WPPSI3.class), TestLabel.REGISTRY_PORT, false);
	}
	@Override
	public void startDownload(String filename) {
		int r = JOptionPane.showConfirmDialog(frame,
				"Der Download ist komplett.\nSoll das Programm nun geschlossen und das Update installiert werden?",
				"Update installieren?", JOptionPane.YES_NO_OPTION);

		if (r == JOptionPane.YES_OPTION) {
			try {
				// The downloaded file is copied to a temporary .exe and opened. end() then saves
				// preferences and exits the program.
				File tempFile = File.createTempFile("hawiva_update", ".exe");
				File source = new File(filename);

				source.deleteOnExit();
				tempFile.deleteOnExit();

				FileUtil.copyFile(source, tempFile);
				Desktop.getDesktop().open(tempFile);
				end();
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "Das Update konnte nicht gestartet werden.");
			}
		}
	}
	@Override
	public void administratePerson(long personid) {
		frame.changePanel(new PersonAdministration(this, personid).getPanel());
	}
	@Override
	public void administrateSession(long sessionid) {
		// A null session, such as one with an unknown id, leads to the error dialog instead of the
		// entry panel.
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);

		if (session != null) {
			frame.changePanel(new DataEntryPanel(this, session.getPersonID(), session.getTestSessionID()));
		} else {
			JOptionPane.showMessageDialog(frame, "Beim Abruf der Daten ist ein Fehler aufgetreten.", "Fehler!",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	@Override
	public void backup() {
		Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("DB-Datei", "db");
		// Proposes the last backup or restore directory stored under "path", falling back to
		// TestLabel.path.
		String filename = FileDialog.showFileSaveDialog(frame,
				prefs.get("path", TestLabel.path) + File.separator + "wppsi3_datenbank.db", filter);

		if (filename.equals("")) {
			return;
		}
		
		// A missing extension is added, so "backup" becomes "backup.db".
		if (!filename.endsWith(".db")) {
			filename += ".db";
		}

		DatabaseConnector.getConnector().backup(filename);
		// Stores the chosen directory for the next backup or restore dialog.
		prefs.put("path", new File(filename).getParent());

		personAdministration();
	}
	@Override
	public void restore() {
		Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);

		int r = JOptionPane
				.showConfirmDialog(
						frame,
						"Beim Einspielen einer Datenbank wird eine bereits vorhandene Datenbank ersetzt.\n"
								+ "Die bereits vorhandenen Fälle gehen auf diese Weise verloren.\n\n"
								+ "Sind Sie sich sicher, dass Sie die vorhandene Datenbank überspielen wollen?",
						"Datenbank einspielen?", JOptionPane.YES_NO_CANCEL_OPTION);

		// OK_OPTION has the same value as YES_OPTION, so only "yes" continues, while "no" and
		// "cancel" do nothing.
		if (r == JOptionPane.OK_OPTION) {
			FileNameExtensionFilter filter = new FileNameExtensionFilter("DB-Datei", "db");
			String filename = FileDialog.showFileOpenDialog(frame, prefs.get("path", TestLabel.path), filter);

			if (filename.equals("")) {
				return;
			}

			// A nonexistent file aborts the restore before the connector is touched.
			if (!new File(filename).exists()) {
				JOptionPane.showMessageDialog(frame, "Die Datei existiert nicht. Das Einspielen wird abgebrochen.",
						"Fehler!", JOptionPane.ERROR_MESSAGE);
				return;
			}

			DatabaseConnector.getConnector().restore(filename);
			prefs.put("path", new File(filename).getParent());

			personAdministration();
		}
	}
	@Override
	public void transfer() {
		try {
			// Any exception while building the transfer panel falls back silently to person
			// administration.
			frame.changePanel(new DataTransfer().getPanel());
		} catch (Exception e) {
			personAdministration();
		}
	}
	@Override
	public void preferenceChange(PreferenceChangeEvent evt) {
		String key = evt.getKey();

		// Only the serverChange key triggers a refresh. The stored location is reread, where 1
		// enables data transfer, and the person view is rebuilt.
		if (key.equals("serverChange")) {
			int location = prefs.getInt("location", 0);
			frame.setDataTransferEnabled(location == 1);

			JOptionPane.showMessageDialog(frame, "Die Datenbankeinstellungen wurden geändert.",
					"Datenbankeinstellungen", JOptionPane.INFORMATION_MESSAGE);
			personAdministration();
		}
	}
}

/*
 * Implements the DataStore interface by sending SQL statements to a remote database server through
 * one static RMI client that all instances share. Result rows are mapped to Person, TestSession
 * and label objects by column position. The constructor connects at once, and connect() opens the
 * client and then creates both tables if they are missing. Each data method follows the same
 * pattern: on a RemoteException it calls connect() and retries itself recursively if the link is
 * back, otherwise it calls askForSettings and retries once more if that restored the link. The
 * connection listener and the failure paths write a readable reason into cause, which getCause
 * returns.
 */
package de.valmevel.wppsi3.computation;

import de.valmevel.networking.client.Client;
import de.valmevel.networking.client.ConnectionListener;
import de.valmevel.networking.client.RMIClient;
import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.exceptions.LoginFailureReason;
import de.valmevel.networking.comm.statement.SerializableStatement;
import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.wppsi3.WPPSI3;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;
import de.valmevel.wppsi3.gui.settings.SettingsDialog;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

/**
 * Data Access Layer.
 * Realisiert den Datenzugriff über den Datenserver
 */

public class ServerStore implements DataStore{

	/**
	 * Static, so every ServerStore instance and the listener use one connection. connect replaces
	 * it, while askForSettings and disconnect set it to null, after which calls on it throw
	 * NullPointerException inside the surrounding try blocks.
	 */
	private static Client client;
	
	/**
	 * Parameters 1–10 follow the column list: both names, the three birth date parts from
	 * getBirthDay(0..2), comment, sex, parents, handedness and the modification time in
	 * milliseconds. The statement object is reused, and insertPerson sets all ten parameters
	 * before each execution.
	 */
	private final SerializableStatement insertPerson = new SerializableStatement(
			"INSERT INTO WPPSI3PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, "+
					"BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, PARENTS, HANDEDNESS, MODIFICATION)" +
			" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	
	/**
	 * Same ten parameters as the insert and in the same order, plus parameter 11, the PERSONID
	 * that selects the row.
	 */
	private final SerializableStatement updatePerson = new SerializableStatement(
			"UPDATE WPPSI3PERSON SET "+
					"FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, "+
					"COMMENTS=?, SEX=?, PARENTS=?, HANDEDNESS=?, MODIFICATION=? " +
					"WHERE PERSONID = ?");
	
	private final SerializableStatement loadPerson = new SerializableStatement(
		"SELECT * FROM WPPSI3PERSON WHERE PERSONID = ?");
	
	private final SerializableStatement loadSession = new SerializableStatement(
		"SELECT * FROM WPPSI3SESSION WHERE SESSIONID = ?");
	
	/**
	 * Used by getTestSessionIndexes(long), which reads only column 1 (SESSIONID) from the rows.
	 */
	private final SerializableStatement loadSessionsOfPerson = new SerializableStatement(
		"SELECT * FROM WPPSI3SESSION WHERE PERSONID = ?");
	
	/**
	 * Takes 48 parameters: 1 person id, 2–4 test date, 5–7 age, 8–11 school, school year, tester
	 * and location, 12–25 the fourteen raw values, 26 reason, 27 modification time, 28–30
	 * confidence, significance and comparison, 31–39 the nine comments, 40–47 the eight
	 * observations, and 48 the additional comment. SESSIONID is not listed, so the server assigns
	 * it.
	 */
	private final SerializableStatement insertSession = new SerializableStatement(
			"INSERT INTO WPPSI3SESSION(PERSONID, TESTYEAR, TESTMONTH, "+
					"TESTDAY, AGEYEAR, AGEMONTH, AGEDAY, SCHOOL, "+
					"SCHOOLYEAR, TESTER, LOCATION, "+
					"RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, "+
					"RAWDATA08, RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, "+
					"REASON, MODIFICATION, CONFIDENCE, SIGNIFICANCE, COMPARISON, "+
					"COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, "+
					"COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, "+
					"OBSERVATION1, OBSERVATION2, OBSERVATION3, OBSERVATION4, OBSERVATION5, "+
					"OBSERVATION6, OBSERVATION7, OBSERVATION8, ADDITIONALCOMMENT " +
					") " +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "+
					"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"+
					"?, ?, ?, ?, ?, ?, ?, ?, ?) ");
	
	/**
	 * Parameters are one lower than in the insert because PERSONID is not updated: 1–10 date, age
	 * and school fields, 11–24 raw values, 25–29 reason through comparison, 30–38 comments, 39–46
	 * observations, 47 additional comment, and 48 the SESSIONID of the row to change.
	 */
	private final SerializableStatement updateSession = new SerializableStatement(
			"UPDATE WPPSI3SESSION SET " +
					"TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, "+
					"SCHOOL=?, SCHOOLYEAR=?, TESTER=?, LOCATION=?, " +
					"RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, "+
					"RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, "+
					"RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, REASON=?, "+
					"MODIFICATION=?, CONFIDENCE=?, SIGNIFICANCE=?, COMPARISON=?, " +
					"COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, "+
					"COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, "+
					"OBSERVATION1=?, OBSERVATION2=?, OBSERVATION3=?, OBSERVATION4=?, OBSERVATION5=?, "+
					"OBSERVATION6=?, OBSERVATION7=?, OBSERVATION8=?, ADDITIONALCOMMENT=? " +
			"WHERE SESSIONID = ?");
	
	private final SerializableStatement removeSession = new SerializableStatement(
			"DELETE FROM WPPSI3SESSION WHERE (SESSIONID = ?)");
	
	/**
	 * connect reads ip, port and password from this node on every call, and the settings dialog
	 * opened in askForSettings gets the same node, so changed settings take effect on the next
	 * connect.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);
	/**
	 * Readable description of the last connection problem. An empty value means no problem is
	 * currently recorded.
	 */
	private String cause = "";
	
	/**
	 * Keeps connect() from running twice at once. It is public and static, so all instances and
	 * the listener share it.
	 */
	public static boolean connecting = false;

	/**
	 * The client calls this when the link drops. Each handled reason records a cause and, unless
	 * the link is still up or comes back, hands over to askForSettings. Reasons not listed here
	 * are ignored.
	 */
	private final ConnectionListener connectionListener = new ConnectionListener() {
		
		@Override
		public void onConnectionLoss(ConnectionLossReason reason) {
			// Idle timeouts and kicks by the server are not retried; the user is asked directly.
			if (reason == ConnectionLossReason.KICKED_BY_IDLE_TIMEOUT){
				cause = "Die Verbindung wurde aufgrund längerer Inaktivität des Clients durch den Server getrennt.";
				askForSettings("Die Verbindung wurde aufgrund längerer Inaktivität des Clients durch den Server getrennt.\nWas möchten Sie tun?",
						"Verbindung beendet");
			} else if (reason == ConnectionLossReason.KICKED_BY_SERVER){
				cause = "Am Server wurde Ihre Verbindung aktiv unterbrochen.";
				askForSettings("Am Server wurde Ihre Verbindung aktiv unterbrochen.\nWas möchten Sie tun?",
						"Verbindung beendet");
			} else if (reason == ConnectionLossReason.NETWORK_FAILURE) {
				// For a network failure a silent reconnect is tried first, since the loss may be
				// short-lived.
				try {
					if (isConnected()){
						System.out.println("Noticing network failure, but still connected. Nothing to do.");
						return;
					}
					System.out.println("Connection lost - Network failure "+System.currentTimeMillis());
					// connect may return early if another connect is already running. Exceptions
					// are swallowed here, and the isConnected check below decides whether the user
					// is asked.
					connect();
				} catch (Exception e) {
				} finally {
					// Cleared in finally so that a thrown exception cannot leave the flag set,
					// which would make each later connect call wait up to five seconds and then
					// give up.
					connecting = false;
				}
				
				if (!isConnected()){
					cause = "Es gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar.";
					askForSettings("Es gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar.\nWas möchten Sie tun?",
						"Verbindung beendet");
				}
			} else if (reason == ConnectionLossReason.SERVER_SHUTDOWN) {
				// A server shutdown is not retried either; the user is asked at once.
				cause = "Der Server wurde heruntergefahren und ist deshalb nicht mehr erreichbar.";
				askForSettings("Der Server wurde heruntergefahren und ist deshalb nicht mehr erreichbar.\nWas möchten Sie tun?",
						"Verbindung beendet");
			}
		}
	};
	
	/**
	 * Initialisiert eine neue Instanz dieser Klasse
	 */
	public ServerStore() {
		// Because the constructor connects, creating a ServerStore blocks on the network and may
		// show modal dialogs before it returns.
		connect();
	}
	
	/**
	 * Verbindet sich zum Server
	 */
	public void connect(){
		System.out.println("Trying to connect "+System.currentTimeMillis());
		// If another connect is running, this call waits in 100 ms steps until that one finishes
		// or 5000 ms pass (at most about 50 sleeps). It then returns without connecting, and
		// callers check isConnected afterwards.
		if (connecting){
			try {
				System.out.println("Already connecting, pause a while and return "+System.currentTimeMillis());
				long start = System.currentTimeMillis();
				while (connecting && (System.currentTimeMillis() - start < 5000)){
					Thread.sleep(100);
				}
			} catch (InterruptedException e){}
			return;
		} else connecting = true;
		
		try {
			// Drops any previous client. On the first call client is null, and the resulting
			// exception is ignored.
			client.disconnect();
		} catch (Exception e) {}
		
		// When the preferences hold no values, host and port default to localhost and the registry
		// port constant.
		int port = prefs.getInt("port", TestLabel.REGISTRY_PORT);
		String host = prefs.get("ip", "localhost");
		
		// A new client object is built on each connect, so a changed host, port or password from
		// the preferences is picked up.
		client = new RMIClient(
				host, 
				port, 
				"Pearson-Datenserver", 
				new Certificate(
						"Pearson-Datenserver", 
						"WPPSI3", 
						prefs.get("password", "TOKEN"), 
						"Wisc-IV-Auswertungsprogramm"));
		try {
			System.out.println("WPPSI-III connecting to host "+host+" "+System.currentTimeMillis());
			client.connectToServer(connectionListener);
			// The flag is cleared before table creation, so connect calls waiting in the loop
			// above return while createDatabase is still running.
			connecting = false;
			// If connectToServer returns without a live connection, the attempt ends silently: no
			// cause is set and no dialog is shown.
			if (!client.isConnected()) return;
			
			// Runs after every successful connect. The CREATE TABLE IF NOT EXISTS statements make
			// repeated runs harmless.
			createDatabase();
			cause = "";
		} catch (RemoteException e) {
			connecting = false;
			// The server's message text decides between a "temporarily disabled" cause and a
			// generic "not reachable, check address and port" cause. The dialog shows the raw
			// message either way.
			if (e.getLocalizedMessage().indexOf("Server temporarily disabled") >= 0){
				cause = "Der Server wurde vorübergehend gesperrt und akzeptiert zur Zeit keine Verbindungen.";
			} else cause = "Unter der angegebenen Adresse ist kein Server erreichbar. Bitte überprüfen Sie IP-Adresse und Port.";
			askForSettings("Der Server ist nicht erreichbar. Bitte überprüfen Sie die Verbindungseinstellungen."
					+ "\nWas möchten Sie tun?\n\nFehlermeldung:\n"
					+e.getMessage(), "Verbindungsfehler");
		} catch (LoginException e) {
			connecting = false;
			// Maps the LoginFailureReason to a cause string, which is also embedded in the dialog
			// text below. Reasons that match no branch get a generic unknown-reason text.
			if (e.getReason() == LoginFailureReason.CERTIFICATE_EXPIRED){
				cause = "Das Zertifikat dieses Programms am Server ist abgelaufen.";
			} else if (e.getReason() == LoginFailureReason.PROGRAM_NOT_SUPPORTED_BY_SERVER){
				cause = "Am Server ist kein gültiges Zertifikat für dieses Programm installiert.";
			} else if (e.getReason() == LoginFailureReason.TOO_MANY_CLIENTS_ALREADY_CONNECTED){
				cause = "Es sind bereits zu viele Nutzer am Server eingeloggt. Die Anzahl übersteigt die in der Lizenz festgelegte maximale Nutzerahl.";
			} else if (e.getReason() == LoginFailureReason.WRONG_PASSWORD){
				cause = "Das Passwort ist nicht korrekt.";
			} else if (e.getReason() == LoginFailureReason.TOO_MANY_CLIENTS_ALREADY_CONNECTED){
				cause = "Der gefundene Server kann nicht für Auswertungssoftware des Verlags Pearson-Datenserver verwendet werden.";
			} else {
				cause = "Der Grund für das Ablehnen der Verbindung ist unbekannt.";
			}
			askForSettings("Der Server ist erreichbar, aber das Programm kann sich nicht einloggen.\nGrund: "
					+ cause
					+"\n\nWas möchten Sie tun?", "Login nicht möglich");
		}
		
	}
	
	/**
	 * Zeigt einen Dialog mit den Optionen "Einstellungen ändern" oder "Programm beenden" an.
	 * Ist bereits ein Dialog blockiert, wird stattdessen ein offener Einstellungsdialog über
	 * das Verbindungsproblem informiert.
	 * @param message Die Anzuzeigende Nachricht.
	 * @param title Der Titel obiger Nachricht.
	 */
	private void askForSettings(String message, String title){
		
		// blockDialog marks that a dialog is already open. In that case no new dialog is shown:
		// only a window named "Einstellungen" is informed, and if none exists the method returns
		// without doing anything.
		if (TestLabel.blockDialog){
			for (int i=0;i<JWindow.getWindows().length;i++){
				if (!JWindow.getWindows()[i].getName().equals("Einstellungen")) continue;
				
				try {
					// Disconnects and marks the open settings dialog's data store as not
					// connected. It then shows the message without its closing question, since
					// that dialog offers its own choices.
					disconnect();
					((SettingsDialog)JWindow.getWindows()[i]).getDataStore().setNotConnected();
					JOptionPane.showMessageDialog(
							JWindow.getWindows()[i], 
							"Soeben wurde ein Problem mit der Verbindung festgestellt:\n" +
								message.replace("\nWas möchten Sie tun?", ""),
							"Verbindungsproblem", 
							JOptionPane.ERROR_MESSAGE);
				} catch (Exception e){
				}
				return;
			}
			return;
		}
		
		// Set before the dialog so that failures reaching this method meanwhile take the branch
		// above instead of stacking dialogs. It is not reset in this method.
		TestLabel.blockDialog = true;
		
		// Drops the connection and clears the shared client, so isConnected reports false until a
		// new connect succeeds.
		try {
			client.disconnect();
		} catch (Exception e) {}
		
		try {
			client = null;
		} catch (Exception e) {}
		
		TestLabel.blockDialog = true;
		
		Object[] options = {"Einstellungen ändern", "Programm beenden"};
		// Modal dialog parented to the first application frame. Option 0 returns YES_OPTION and
		// option 1 returns NO_OPTION; closing the window returns neither, and then nothing further
		// happens.
		int n = JOptionPane.showOptionDialog(
				JFrame.getFrames()[0],
				message,
				title,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[0]
		);
		if (n == JOptionPane.YES_OPTION){
			// The settings dialog gets the same preferences node that connect reads from.
			new SettingsDialog((JFrame)JFrame.getFrames()[0], Preferences.userNodeForPackage(WPPSI3.class), TestLabel.REGISTRY_PORT, true);
		} else if (n == JOptionPane.NO_OPTION){
			// Ends the JVM at once without returning to the caller.
			System.exit(0);
		}
	}
		
	/**
	 * Legt die Tabellen in der Datenbank an, falls sie noch nicht existieren. Wird nach erfolgreichem Verbindungsaufbau ausgeführt.
	 */
	private void createDatabase(){

		try {
			// The column order here fixes the positional indexes used when reading rows: PERSONID
			// is 1, the names 2–3, birth year, month and day 4–6, then comments, sex, parents,
			// handedness and modification 7–11. IDENTITY makes the server generate PERSONID.
			SerializableStatement
			personTable	= new SerializableStatement
			("CREATE TABLE IF NOT EXISTS WPPSI3PERSON("
					+"PERSONID IDENTITY PRIMARY KEY,"
					+"FIRSTNAME VARCHAR(100),"
					+"LASTNAME VARCHAR(100) NOT NULL,"
					+"BIRTHYEAR SMALLINT NOT NULL,"
					+"BIRTHMONTH SMALLINT NOT NULL,"
					+"BIRTHDAY SMALLINT NOT NULL,"
					+"COMMENTS VARCHAR(2000),"
					+"SEX SMALLINT NOT NULL,"
					+"PARENTS VARCHAR(250),"
					+"HANDEDNESS SMALLINT,"
					+ " MODIFICATION BIGINT NOT NULL)");
			
			client.executeStatement(personTable);
			
			// SESSIONID is column 1 and PERSONID column 2, so each column sits one position after
			// its parameter in insertSession. getTestSession relies on this order; for example, it
			// reads RAWDATA01 at column 13 and ADDITIONALCOMMENT at column 49.
			SerializableStatement
			sessionTable = new SerializableStatement
			("CREATE TABLE IF NOT EXISTS WPPSI3SESSION (" 
					+"SESSIONID IDENTITY PRIMARY KEY, "
					+"PERSONID BIGINT NOT NULL, "
					+"TESTYEAR SMALLINT NOT NULL,"
					+"TESTMONTH SMALLINT NOT NULL,"
					+"TESTDAY SMALLINT NOT NULL, "
					+"AGEYEAR SMALLINT NOT NULL,"
					+"AGEMONTH SMALLINT NOT NULL,"
					+"AGEDAY SMALLINT NOT NULL, "
					+"SCHOOL VARCHAR(50), "
					+"SCHOOLYEAR SMALLINT NOT NULL, "
					+"TESTER VARCHAR(50), "
					+"LOCATION VARCHAR(50), "
					+"RAWDATA01 SMALLINT NOT NULL, "
					+"RAWDATA02 SMALLINT NOT NULL, "
					+"RAWDATA03 SMALLINT NOT NULL, "
					+"RAWDATA04 SMALLINT NOT NULL, " 
					+"RAWDATA05 SMALLINT NOT NULL, "
					+"RAWDATA06 SMALLINT NOT NULL, "
					+"RAWDATA07 SMALLINT NOT NULL, " 
					+"RAWDATA08 SMALLINT NOT NULL, "
					+"RAWDATA09 SMALLINT NOT NULL, "
					+"RAWDATA10 SMALLINT NOT NULL, " 
					+"RAWDATA11 SMALLINT NOT NULL, "
					+"RAWDATA12 SMALLINT NOT NULL, "
					+"RAWDATA13 SMALLINT NOT NULL, "
					+"RAWDATA14 SMALLINT NOT NULL, "
					+"REASON VARCHAR(2000), "
					+"MODIFICATION BIGINT NOT NULL, "
					+"CONFIDENCE SMALLINT NOT NULL, "
					+"SIGNIFICANCE SMALLINT NOT NULL, "
					+"COMPARISON SMALLINT NOT NULL, "
					+"COMMENTS1 VARCHAR(200) NOT NULL, "
					+"COMMENTS2 VARCHAR(200) NOT NULL, "
					+"COMMENTS3 VARCHAR(200) NOT NULL, "
					+"COMMENTS4 VARCHAR(200) NOT NULL, "
					+"COMMENTS5 VARCHAR(200) NOT NULL, "
					+"COMMENTS6 VARCHAR(200) NOT NULL, "
					+"COMMENTS7 VARCHAR(200) NOT NULL, "
					+"COMMENTS8 VARCHAR(200) NOT NULL, "
					+"COMMENTS9 VARCHAR(200) NOT NULL, "
					+"OBSERVATION1 SMALLINT NOT NULL, "
					+"OBSERVATION2 SMALLINT NOT NULL, "
					+"OBSERVATION3 SMALLINT NOT NULL, "
					+"OBSERVATION4 SMALLINT NOT NULL, "
					+"OBSERVATION5 SMALLINT NOT NULL, "
					+"OBSERVATION6 SMALLINT NOT NULL, "
					+"OBSERVATION7 SMALLINT NOT NULL, "
					+"OBSERVATION8 SMALLINT NOT NULL, "
					+"ADDITIONALCOMMENT VARCHAR(2000))");
			
			client.executeStatement(sessionTable);
			
		} catch (Exception e) {
			// Errors are reported only when no connection dialog is blocking, so a failure to
			// create tables during a connection problem stays silent.
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
						null,
						"Beim Erstellen der Tabellen in der Datenbank ist ein Fehler aufgetreten.\n\n"
								+ "Fehlermeldung:\n"+e.getMessage(),
						"Fehler", 
						JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public long insertPerson(Person person) {
		long id = -1;
		try {
			// chop needs a non-null string. A null name or comment throws NullPointerException
			// here, which the generic catch reports as an error dialog.
			insertPerson.setString(1, chop(person.getFirstName(), 100));
			insertPerson.setString(2, chop(person.getLastName(), 100));
			insertPerson.setInt(3, person.getBirthDay(0));
			insertPerson.setInt(4, person.getBirthDay(1));
			insertPerson.setInt(5, person.getBirthDay(2));
			insertPerson.setString(6, chop(person.getComment(), 2000));
			insertPerson.setInt(7, person.getSex());
			insertPerson.setString(8, chop(person.getParents(), 250));
			insertPerson.setInt(9, person.getHandedness());
			// The modification stamp comes from the client's clock in milliseconds since the
			// epoch.
			insertPerson.setLong(10, System.currentTimeMillis());
			id = client.executeInsert(insertPerson);
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) id = insertPerson(person);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) id = insertPerson(person);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) id = insertPerson(person);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) id = insertPerson(person);
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
						null, 
						"Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+e.getMessage(), 
						"Fehler", 
						JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		
		return id;
	}

	@Override
	public String updatePerson(Person person) {
		
		String log = "";
		try {
			updatePerson.setString(1, chop(person.getFirstName(), 100));
			updatePerson.setString(2, chop(person.getLastName(), 100));
			updatePerson.setInt(3, person.getBirthDay(0));
			updatePerson.setInt(4, person.getBirthDay(1));
			updatePerson.setInt(5, person.getBirthDay(2));
			updatePerson.setString(6, chop(person.getComment(), 2000));
			updatePerson.setInt(7, person.getSex());
			updatePerson.setString(8, chop(person.getParents(), 250));
			updatePerson.setInt(9, person.getHandedness());
			updatePerson.setLong(10, System.currentTimeMillis());
			// Parameter 11 is the WHERE key and must match an existing PERSONID.
			updatePerson.setLong(11, person.getId());
			client.executeStatement(updatePerson);
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) log = updatePerson(person);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = updatePerson(person);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) log = updatePerson(person);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = updatePerson(person);
			}
		} catch (Exception e) {
			log = "Die Daten der Person " + person.getName()
					+ " konnten nicht übernommen werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
		}

		return log;
	}
	
	@Override
	public ArrayList<PersonLabel> getPersonLabels() {
		ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
		
		// A fresh statement without parameters is built on each call.
		SerializableStatement getPersons = new SerializableStatement("select * from WPPSI3PERSON");
		
		ResultSet rs;
		
		
		try {
			rs = client.executeQuery(getPersons);
			
			while (rs.next()){
				personList.add(new PersonLabel(rs.getInt(1), rs.getString(2), rs.getString(3),
						rs.getString(6)+"."+rs.getString(5)+"."+rs.getString(4)));
			}
			
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) personList = getPersonLabels();
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) personList = getPersonLabels();
			}
			return personList;
		} catch (RemoteException e){
			connect();
			if (isConnected()) personList = getPersonLabels();
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) personList = getPersonLabels();
			}
			return personList;
		} catch (Exception e) {
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
						null, 
						"Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+e.getMessage(), 
						"Fehler", 
						JOptionPane.ERROR_MESSAGE);
		}

		return personList;
	}

	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid) {
		ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
		SerializableStatement getSessions;
		
		try {
			getSessions = new SerializableStatement("select * from WPPSI3SESSION where personid = " + personid);
			
			ResultSet rs = client.executeQuery(getSessions);
			
			while (rs.next()) {
				sessionList.add(new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getInt(5)));
			}
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) sessionList = getTestSessionLabels(personid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) sessionList = getTestSessionLabels(personid);
			}
			return sessionList;
		} catch (RemoteException e){
			connect();
			if (isConnected()) sessionList = getTestSessionLabels(personid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) sessionList = getTestSessionLabels(personid);
			}
			return sessionList;
		} catch (Exception e) {
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
						null, 
						"Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+e.getMessage(), 
						"Fehler", 
						JOptionPane.ERROR_MESSAGE);
		}

		
		return sessionList;
	}

	@Override
	public Person getPerson(long id) {
		Person person = new Person();
		ResultSet rs;
		
		try {
			loadPerson.setLong(1, id);

			rs = client.executeQuery(loadPerson);

			// The result of next() is not checked; the code expects a matching row and reads only
			// the first one.
			rs.next();

			person.setId(rs.getLong(1));
			person.setFirstName(rs.getString(2));
			person.setLastName(rs.getString(3));
			// The birth date is stored as three SMALLINT columns and passed to Person as {year,
			// month, day}.
			int[] birthday = new int[3];
			birthday[0] = rs.getInt(4);
			birthday[1] = rs.getInt(5);
			birthday[2] = rs.getInt(6);
			person.setBirthDay(birthday);
			person.setComment(rs.getString(7));
			person.setSex(rs.getInt(8));
			person.setParents(rs.getString(9));
			person.setHandedness(rs.getInt(10));
			person.setModification(rs.getLong(11));


		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) return getPerson(id);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getPerson(id);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) return getPerson(id);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getPerson(id);
			}
		} catch (Exception e) {
			
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
						null, 
						"Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+e.getMessage(),
						"Fehler", 
						JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		return person;
	}

	@Override
	public TestSession getTestSession(long sessionid) {
		TestSession session = new TestSession();
		ResultSet rs;
		
		try {
			loadSession.setLong(1, sessionid);

			rs = client.executeQuery(loadSession);

			rs.next();

			session.setTestSessionID(rs.getLong(1));
			session.setPersonID(rs.getLong(2));
			int[] testdate = 
				{rs.getInt(3), rs.getInt(4), rs.getInt(5)};
			session.setTestDay(testdate);
			int[] age = 
			{rs.getInt(6), rs.getInt(7), rs.getInt(8)};
			session.setAge(age);
			session.setSchool(rs.getString(9));
			session.setSchoolYear(rs.getInt(10));
			session.setTester(rs.getString(11));
			session.setLocation(rs.getString(12));
			
			// Columns 13–26 hold the fourteen raw values in RAWDATA01 to RAWDATA14 order.
			int[] data = {
					rs.getInt(13), rs.getInt(14), rs.getInt(15), rs.getInt(16), rs.getInt(17), rs.getInt(18), rs.getInt(19),rs.getInt(20), rs.getInt(21), rs.getInt(22), rs.getInt(23), rs.getInt(24), rs.getInt(25), rs.getInt(26) 
			};
			
			session.setRawData(data);
			session.setReason(rs.getString(27));
			session.setModification(rs.getLong(28));
			session.setConfidence(rs.getInt(29));
			session.setSignificance(rs.getInt(30));
			session.setComparison(rs.getInt(31));
			// Exactly nine comment columns and eight observation columns are read, matching the
			// fixed counts in the table.
			session.setComments(new String[]{
					rs.getString(32), rs.getString(33), rs.getString(34),
					rs.getString(35), rs.getString(36), rs.getString(37),
					rs.getString(38), rs.getString(39), rs.getString(40)
			});
			session.setObservation(new int[]{
					rs.getInt(41), rs.getInt(42), rs.getInt(43),
					rs.getInt(44), rs.getInt(45), rs.getInt(46),
					rs.getInt(47), rs.getInt(48)
			});
			session.setAdditionalComment(rs.getString(49));
			return session;

		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) return getTestSession(sessionid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSession(sessionid);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) return getTestSession(sessionid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSession(sessionid);
			}
		} catch (Exception e) {
			
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
						null,
						"Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+e.getMessage(), 
						"Fehler", 
						JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		return null;
	}

	@Override
	public TestSession[] getTestSessions(long personid) {
		ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
		TestSession[] sessions = new TestSession[labels.size()];
		for (int i=0;i<sessions.length;i++)
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		
		return sessions;
	}
	
	@Override
	public long[] getTestSessionIndexes(long personid) {
		ArrayList<Long> indexes = new ArrayList<Long>();
		ResultSet rs;
		
		try {
			loadSessionsOfPerson.setLong(1, personid);
	
			rs = client.executeQuery(loadSessionsOfPerson);
			
			while (rs.next()) indexes.add(rs.getLong(1));
			
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) return getTestSessionIndexes(personid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSessionIndexes(personid);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) return getTestSessionIndexes(personid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSessionIndexes(personid);
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
						null,
						"Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+e.getMessage(), 
						"Fehler", 
						JOptionPane.ERROR_MESSAGE);
		}
		
		// Converts the boxed list to a primitive array. After an error it holds whatever rows were
		// read before the failure, which may be none.
		long[] ind = new long[indexes.size()];
		for (int i=0;i<ind.length;i++)
			ind[i] = indexes.get(i);
		
		return ind;
	}

	@Override
	public long[] getTestSessionIndexes() {
		ArrayList<Long> indexes = new ArrayList<Long>();
		ResultSet rs;
		
		try {
			rs = client.executeQuery(new SerializableStatement("SELECT * FROM WPPSI3SESSION"));
			
			while (rs.next()) indexes.add(rs.getLong(1));
			
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) return getTestSessionIndexes();
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSessionIndexes();
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) return getTestSessionIndexes();
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSessionIndexes();
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
						null,
						"Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+e.getMessage(), 
						"Fehler", 
						JOptionPane.ERROR_MESSAGE);
		}
		
		long[] ind = new long[indexes.size()];
		for (int i=0;i<ind.length;i++)
			ind[i] = indexes.get(i);
		
		return ind;
	}

	@Override
	public String removePerson(long id) {
		String log = "";
		long[] indexes;
		try {
			indexes = getTestSessionIndexes(id);
			for (int i=0;i<indexes.length;i++){
				// removeTestSession catches its own errors, so a failed session delete adds its
				// message to log without stopping the loop.
				log += removeTestSession(indexes[i]);
			}
			client.executeStatement(
					new SerializableStatement("delete from WPPSI3PERSON where (personid = "+id+")"));
			// Also removes sessions that were added for this person after the index list was read.
			client.executeStatement(
					new SerializableStatement("delete from WPPSI3SESSION where(personid = "+id+")"));

		}  catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) log = removePerson(id);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = removePerson(id);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) log = removePerson(id);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = removePerson(id);
			}
		} catch (Exception e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	/**
	 * Verkürzt einen String auf eine bestimmte Anzahl an Zeichen
	 * @param string Der zu prüfende String
	 * @param length Die gewünschte Länge
	 * @return Der verkürzte String
	 */
	private String chop(String string, int length){
		// Returns the first length characters when the string is longer, otherwise the same
		// string. For example, a 120-character name with length 100 keeps characters 0–99. A null
		// string throws NullPointerException.
		if (string.length() > length)
			return string.substring(0, length);
		else return string;
	}
	
	@Override
	public long insertTestSession(long personid, TestSession testsession) {
		long id = -1;
		
		try {
			insertSession.setLong(1, personid);
			insertSession.setInt(2, testsession.getTestDay(0));
			insertSession.setInt(3, testsession.getTestDay(1));
			insertSession.setInt(4, testsession.getTestDay(2));
			insertSession.setInt(5, testsession.getAge(0));
			insertSession.setInt(6, testsession.getAge(1));
			insertSession.setInt(7, testsession.getAge(2));
			insertSession.setString(8, chop(testsession.getSchool(), 50));
			insertSession.setInt(9, testsession.getSchoolYear());
			insertSession.setString(10, chop(testsession.getTester(), 50));
			insertSession.setString(11, chop(testsession.getLocation(), 50));
			
			// Raw values go to parameters 12 to 25 (12+0 to 12+13), so getRawData must accept
			// indexes 0–13.
			for (int i=0;i<14;i++)
				insertSession.setInt(12+i, testsession.getRawData(i));
			
			insertSession.setString(26, chop(testsession.getReason(), 2000));
			insertSession.setLong(27, System.currentTimeMillis());
			insertSession.setInt(28, testsession.getConfidence());
			insertSession.setInt(29, testsession.getSignificance());
			insertSession.setInt(30, testsession.getComparison());
			
			String[] comments = testsession.getComments();
			// The loop runs over comments.length, so the array must hold exactly nine entries to
			// fill parameters 31–39. The observations likewise need exactly eight entries for
			// 40–47.
			for (int i=0;i<comments.length;i++)
				insertSession.setString(31+i, chop(comments[i], 200));
			
			int[] observations = testsession.getObservation();
			for (int i=0;i<observations.length;i++)
				insertSession.setInt(40+i, observations[i]);
			
			insertSession.setString(48, chop(testsession.getAdditionalComment(), 2000));
			
			id = client.executeInsert(insertSession);
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) id = insertTestSession(personid, testsession);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) id = insertTestSession(personid, testsession);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) id = insertTestSession(personid, testsession);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) id = insertTestSession(personid, testsession);
			}
		} catch (Exception e) {
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(
					null, 
					"Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"+e.getMessage(), 
					"Fehler", 
					JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		return id;
	}

	@Override
	public long insertTestSession(TestSession testsession) {
		// Uses the person id stored in the session itself.
		return insertTestSession(testsession.getPersonID(), testsession);
	}

	@Override
	public String updateTestSession(TestSession session) {
		String log = "";
		try {
			
			updateSession.setInt(1, session.getTestDay(0));
			updateSession.setInt(2, session.getTestDay(1));
			updateSession.setInt(3, session.getTestDay(2));
			updateSession.setInt(4, session.getAge(0));
			updateSession.setInt(5, session.getAge(1));
			updateSession.setInt(6, session.getAge(2));
			updateSession.setString(7, chop(session.getSchool(), 50));
			updateSession.setInt(8, session.getSchoolYear());
			updateSession.setString(9, chop(session.getTester(), 50));
			updateSession.setString(10, chop(session.getLocation(), 50));
			
			int[] data = session.getRawData();
			
			// Unlike the insert, the count of raw values comes from data.length, so it must be 14
			// to fill parameters 11–24 without reaching 25.
			for (int i=0;i<data.length;i++)
				updateSession.setInt(11+i, data[i]);
			
			updateSession.setString(25, chop(session.getReason(), 2000));
			updateSession.setLong(26, System.currentTimeMillis());
			updateSession.setInt(27, session.getConfidence());
			updateSession.setInt(28, session.getSignificance());
			updateSession.setInt(29, session.getComparison());
			
			String[] comments = session.getComments();
			for (int i=0;i<comments.length;i++)
				updateSession.setString(30+i, chop(comments[i], 200));
			
			int[] observations = session.getObservation();
			for (int i=0;i<observations.length;i++)
				updateSession.setInt(39+i, observations[i]);
			
			updateSession.setString(47, chop(session.getAdditionalComment(), 2000));
			// Parameter 48 is the WHERE key, and the 47 data parameters before it must all be set
			// for the statement to be complete.
			updateSession.setLong(48, session.getTestSessionID());

			client.executeStatement(updateSession);
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) log = updateTestSession(session);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = updateTestSession(session);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) log = updateTestSession(session);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = updateTestSession(session);
			}
		} catch (Exception e){
			log = "Die Daten konnten nicht übernommen werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
		}
		
		
		return log;
	}

	@Override
	public String removeTestSession(long sessionid) {
		String log = "";
		
		try {
			removeSession.setLong(1, sessionid);

			client.executeStatement(removeSession);
		} catch (java.rmi.ConnectException e){
			connect();
			if (isConnected()) log = removeTestSession(sessionid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = removeTestSession(sessionid);
			}
		} catch (RemoteException e){
			connect();
			if (isConnected()) log = removeTestSession(sessionid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = removeTestSession(sessionid);
			}
		} catch (Exception e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\n"
					+ "Fehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	@Override
	public void disconnect() {
		try {
			client.disconnect();
			client = null;
		} catch (Exception e) {}
		
	}

	@Override
	public boolean isConnected() {
		try {
			if (client.isConnected()) cause = "";
			return client.isConnected();
		} catch (Exception e){
			return false;
		}
	}
	
	/**
	 * Liefert einen String, der die Ursache von Verbindungsproblemen beschreibt.
	 * @return Der entsprechende String
	 */
	public String getCause(){
		// The text stays set until a connect succeeds or isConnected finds a live link.
		return cause;
	}

}

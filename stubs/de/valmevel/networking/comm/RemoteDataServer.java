/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.comm;

import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Die RMI-Schnittstelle des Datenservers. Der Client meldet sich mit {@link #login} an und gibt
 * die erhaltene Sitzungsnummer bei jedem weiteren Aufruf mit.
 */
public interface RemoteDataServer extends Remote {

	/** Abstand der Heartbeats des Clients in Millisekunden. */
	int HEARTBEAT_MILLIS = 2000;

	/** Erste Zeile der UDP-Suchanfrage; die zweite Zeile ist der gesuchte Servername. */
	String DISCOVERY_REQUEST = "DATENSERVER-SUCHE";

	/**
	 * Erste Zeile der UDP-Antwort; es folgen Servername, Registry-Host und Registry-Port, je eine
	 * Zeile.
	 */
	String DISCOVERY_ANSWER = "DATENSERVER";

	/**
	 * Meldet einen Client an.
	 * @param certificate Die Anmeldedaten des Programms.
	 * @return Die Sitzungsnummer.
	 * @throws RemoteException Bei Verbindungsfehlern oder wenn der Server gerade herunterfährt.
	 * @throws LoginException Wenn der Server die Anmeldung ablehnt.
	 */
	long login(Certificate certificate) throws RemoteException, LoginException;

	/**
	 * Meldet eine Sitzung ab.
	 * @param session Die Sitzungsnummer.
	 * @throws RemoteException Bei Verbindungsfehlern.
	 */
	void logout(long session) throws RemoteException;

	/**
	 * Heartbeat des Clients.
	 * @param session Die Sitzungsnummer.
	 * @return true, solange der Server läuft; false, wenn er herunterfährt.
	 * @throws RemoteException Bei Verbindungsfehlern oder unbekannter Sitzung.
	 */
	boolean ping(long session) throws RemoteException;

	/**
	 * Führt eine Anweisung ohne Ergebnis aus (CREATE, UPDATE, DELETE ...).
	 * @param session Die Sitzungsnummer.
	 * @param statement Die Anweisung.
	 * @throws RemoteException Bei Verbindungsfehlern oder unbekannter Sitzung.
	 * @throws SQLException Wenn die Datenbank die Anweisung ablehnt.
	 */
	void execute(long session, SerializableStatement statement) throws RemoteException, SQLException;

	/**
	 * Führt eine Abfrage aus.
	 * @param session Die Sitzungsnummer.
	 * @param statement Die Abfrage.
	 * @return Eine vom Server gelöste Kopie des Ergebnisses.
	 * @throws RemoteException Bei Verbindungsfehlern oder unbekannter Sitzung.
	 * @throws SQLException Wenn die Datenbank die Abfrage ablehnt.
	 */
	CachedRowSet query(long session, SerializableStatement statement) throws RemoteException, SQLException;

	/**
	 * Führt ein INSERT aus.
	 * @param session Die Sitzungsnummer.
	 * @param statement Die Anweisung.
	 * @return Der von der Datenbank erzeugte Schlüssel.
	 * @throws RemoteException Bei Verbindungsfehlern oder unbekannter Sitzung.
	 * @throws SQLException Wenn die Datenbank die Anweisung ablehnt oder keinen Schlüssel erzeugt.
	 */
	long insert(long session, SerializableStatement statement) throws RemoteException, SQLException;
}

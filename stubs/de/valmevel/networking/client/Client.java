/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.client;

import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Ein Client des Datenservers.
 */
public interface Client {

	/**
	 * Verbindet sich mit dem Server und meldet sich an.
	 * @param listener Wird bei späterem Verbindungsverlust benachrichtigt.
	 * @throws RemoteException Wenn der Server nicht erreichbar ist.
	 * @throws LoginException Wenn der Server die Anmeldung ablehnt.
	 */
	void connectToServer(ConnectionListener listener) throws RemoteException, LoginException;

	/**
	 * Gibt an, ob der Client angemeldet ist.
	 * @return true, wenn verbunden.
	 */
	boolean isConnected();

	/**
	 * Meldet sich ab und trennt die Verbindung, ohne den Listener zu benachrichtigen.
	 */
	void disconnect();

	/**
	 * Führt eine Anweisung ohne Ergebnis aus.
	 * @param statement Die Anweisung.
	 * @throws RemoteException Bei Verbindungsfehlern, auch wenn nicht verbunden.
	 * @throws SQLException Wenn die Datenbank die Anweisung ablehnt.
	 */
	void executeStatement(SerializableStatement statement) throws RemoteException, SQLException;

	/**
	 * Führt eine Abfrage aus.
	 * @param statement Die Abfrage.
	 * @return Das Ergebnis als vom Server gelöste Kopie.
	 * @throws RemoteException Bei Verbindungsfehlern, auch wenn nicht verbunden.
	 * @throws SQLException Wenn die Datenbank die Abfrage ablehnt.
	 */
	ResultSet executeQuery(SerializableStatement statement) throws RemoteException, SQLException;

	/**
	 * Führt ein INSERT aus.
	 * @param statement Die Anweisung.
	 * @return Der erzeugte Schlüssel.
	 * @throws RemoteException Bei Verbindungsfehlern, auch wenn nicht verbunden.
	 * @throws SQLException Wenn die Datenbank die Anweisung ablehnt.
	 */
	long executeInsert(SerializableStatement statement) throws RemoteException, SQLException;
}

/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.comm;

import java.io.Serializable;

/**
 * Die Verbindungsdaten eines Servers, wie sie der Server in seine Verbindungsdatei schreibt.
 * Enthält nur Strings und ints, damit die Datei unter einem engen Deserialisierungsfilter
 * gelesen werden kann.
 */
public class ConnectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String address;
	private final int registryPort;
	private final String token;

	/**
	 * Erzeugt die Verbindungsdaten.
	 * @param address Die IP-Adresse des Servers.
	 * @param registryPort Der Port der RMI-Registry.
	 * @param token Das Passwort (Token) des Servers.
	 */
	public ConnectionData(String address, int registryPort, String token) {
		this.address = address;
		this.registryPort = registryPort;
		this.token = token;
	}

	/**
	 * Liefert die IP-Adresse des Servers.
	 * @return Die Adresse, z. B. "127.0.0.1".
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Liefert den Port der RMI-Registry.
	 * @return Der Port.
	 */
	public int getRegistryPort() {
		return registryPort;
	}

	/**
	 * Liefert das Passwort (Token) des Servers.
	 * @return Das Token.
	 */
	public String getToken() {
		return token;
	}
}

/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.comm;

import java.io.Serializable;

/**
 * Die Anmeldedaten, die ein Programm beim Login an den Server schickt.
 */
public class Certificate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String token;

	/**
	 * Erzeugt ein Zertifikat.
	 * @param vendor Der Name des Servers bzw. Verlags.
	 * @param program Der Kurzname des Programms.
	 * @param token Das Passwort (Token) des Servers.
	 * @param description Die Bezeichnung des Programms.
	 */
	public Certificate(String vendor, String program, String token, String description) {
		this.token = token;
	}

	/**
	 * Liefert das Passwort (Token), mit dem sich das Programm anmeldet.
	 * @return Das Token.
	 */
	public String getToken() {
		return token;
	}
}

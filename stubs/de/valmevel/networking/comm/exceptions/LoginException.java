/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.comm.exceptions;

/**
 * Der Server ist erreichbar, lehnt die Anmeldung aber ab. Bewusst keine RemoteException, damit
 * Aufrufer sie getrennt von Verbindungsfehlern behandeln können.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = 1L;

	private final LoginFailureReason reason;

	/**
	 * Erzeugt die Ausnahme.
	 * @param reason Der Grund der Ablehnung.
	 */
	public LoginException(LoginFailureReason reason) {
		super("Anmeldung abgelehnt: " + reason);
		this.reason = reason;
	}

	/**
	 * Liefert den Grund der Ablehnung.
	 * @return Der Grund.
	 */
	public LoginFailureReason getReason() {
		return reason;
	}
}

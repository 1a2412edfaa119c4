/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.comm.exceptions;

/**
 * Grund, aus dem der Server eine Anmeldung ablehnt.
 */
public enum LoginFailureReason {
	/** Das Zertifikat des Programms ist abgelaufen. */
	CERTIFICATE_EXPIRED,
	/** Der Server unterstützt dieses Programm nicht. */
	PROGRAM_NOT_SUPPORTED_BY_SERVER,
	/** Es sind schon zu viele Clients angemeldet. */
	TOO_MANY_CLIENTS_ALREADY_CONNECTED,
	/** Das Passwort (Token) stimmt nicht. */
	WRONG_PASSWORD
}

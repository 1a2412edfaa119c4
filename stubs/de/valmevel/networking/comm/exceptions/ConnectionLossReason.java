/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.comm.exceptions;

/**
 * Grund, aus dem eine bestehende Verbindung zum Server verloren ging.
 */
public enum ConnectionLossReason {
	/** Der Server hat den Client wegen Inaktivität getrennt. */
	KICKED_BY_IDLE_TIMEOUT,
	/** Der Server hat den Client aktiv getrennt. */
	KICKED_BY_SERVER,
	/** Der Server ist nicht mehr erreichbar. */
	NETWORK_FAILURE,
	/** Der Server wurde heruntergefahren. */
	SERVER_SHUTDOWN
}

/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.client;

import de.valmevel.networking.comm.exceptions.ConnectionLossReason;

/**
 * Wird benachrichtigt, wenn eine bestehende Verbindung zum Server verloren geht.
 */
public interface ConnectionListener {

	/**
	 * Die Verbindung ist verloren. Wird im Überwachungs-Thread des Clients aufgerufen.
	 * @param reason Der Grund.
	 */
	void onConnectionLoss(ConnectionLossReason reason);
}

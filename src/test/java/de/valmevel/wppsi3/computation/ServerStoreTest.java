/*
 * Starts a DataServer on a free local port, points the preferences (address, port, password) at
 * it, and switches DatabaseConnector to its server store. After all tests the connector goes back
 * to the local store and the server is stopped. The tests cover a person and session round trip
 * over the server, a query made after the client link was dropped, and a connection attempt with a
 * wrong password.
 */
package de.valmevel.wppsi3.computation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.networking.client.Client;
import de.valmevel.networking.server.DataServer;
import de.valmevel.wppsi3.WPPSI3;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server location: ServerStore against the data server's stand-in started here.
 */
public class ServerStoreTest {

	private static DataServer server;

	/** Starts a data server on a free port and points the program's settings at it. */
	public static DataServer startServer() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port. The socket is closed again before the
		// server starts, so the server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		DataServer server = new DataServer(port, port + 1, "geheim", Files.createTempDirectory("dataserver").toFile());
		server.start();
		Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);
		prefs.put("ip", "127.0.0.1");
		prefs.putInt("port", port);
		prefs.put("password", "geheim");
		// The switch comes after the address, port and password are written to the preferences.
		DatabaseConnector.getConnector().setServerDatastore();
		return server;
	}

	@BeforeClass
	public static void start() throws Exception {
		server = startServer();
	}

	@AfterClass
	public static void stop() {
		DatabaseConnector.getConnector().setLocalDatastore();
		server.stop();
	}

	@Test
	public void personAndSessionOnTheServer() {
		DataStore store = DatabaseConnector.getInstance();
		// Confirms that the switch to the server store took effect and that the store is
		// connected.
		assertTrue(store instanceof ServerStore && store.isConnected());
		long id = store.insertPerson(LocalStoreTest.person("Server", "Eltern S"));
		assertEquals("Eltern S", store.getPerson(id).getParents());
		assertTrue(store.getPersonLabels().stream().anyMatch(l -> l.getId() == id && l.getFirstname().equals("Server")));

		Person person = store.getPerson(id);
		person.setParents("Eltern T");
		assertEquals("", store.updatePerson(person));
		assertEquals("Eltern T", store.getPerson(id).getParents());

		long sessionId = store.insertTestSession(id, LocalStoreTest.session());
		TestSession session = store.getTestSession(sessionId);
		assertArrayEquals(LocalStoreTest.session().getRawData(), session.getRawData());
		assertEquals("1.6.2020", store.getTestSessionLabels(id).get(0).getLabel());
		session.setRawData(0, 3);
		assertEquals("", store.updateTestSession(session));
		assertEquals(3, store.getTestSession(sessionId).getRawData(0));

		// Removing the person on the server also removes its sessions, and its label disappears
		// from the list.
		assertEquals("", store.removePerson(id));
		assertEquals(0, store.getTestSessionIndexes(id).length);
		assertTrue(store.getPersonLabels().stream().noneMatch(l -> l.getId() == id));
	}

	/** A query on a dropped link reconnects and returns the retried query's result. */
	@Test
	public void sessionsListedAfterReconnect() throws Exception {
		DataStore store = DatabaseConnector.getInstance();
		long id = store.insertPerson(LocalStoreTest.person("Wieder", "Eltern W"));
		store.insertTestSession(id, LocalStoreTest.session());
		// The private static field is read through reflection with get(null). Disconnecting it
		// drops the link, so the next query has to reconnect and still return the one session
		// label.
		Field client = ServerStore.class.getDeclaredField("client");
		client.setAccessible(true);
		((Client) client.get(null)).disconnect();
		assertEquals(1, store.getTestSessionLabels(id).size());
		store.removePerson(id);
	}

	@Test
	public void wrongTokenIsRefused() {
		Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);
		prefs.put("password", "falsch");
		// Set only while the refused connection is attempted, and reset in finally.
		TestLabel.blockDialog = true;
		try {
			ServerStore store = new ServerStore();
			assertFalse(store.isConnected());
			// getCause holds the German message for a refused password.
			assertEquals("Das Passwort ist nicht korrekt.", store.getCause());
		} finally {
			TestLabel.blockDialog = false;
			// Restores the correct password and switches the connector to the server store again,
			// so the other tests in this class still find a working connection.
			prefs.put("password", "geheim");
			DatabaseConnector.getConnector().setServerDatastore();
		}
	}
}

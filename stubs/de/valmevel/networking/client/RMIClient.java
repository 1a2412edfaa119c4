/*
 * Small working replacement for the maker's library de.valmevel.networking, written from its
 * callers.
 */
package de.valmevel.networking.client;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.RemoteDataServer;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Client des Datenservers über Java RMI. Ein Daemon-Thread schickt alle
 * {@link RemoteDataServer#HEARTBEAT_MILLIS} ms einen Heartbeat und meldet einen
 * Verbindungsverlust an den {@link ConnectionListener}.
 */
public class RMIClient implements Client {

	private final String host;
	private final String serverName;
	private final Certificate certificate;

	private volatile String registryHost;
	private volatile int registryPort;

	private volatile RemoteDataServer server;
	private volatile long session;
	private volatile boolean connected;
	private ConnectionListener listener;
	private Thread heartbeat;

	/**
	 * Erzeugt einen Client; verbunden wird erst mit {@link #connectToServer}.
	 * @param host Host der RMI-Registry des Servers.
	 * @param port Port der RMI-Registry.
	 * @param serverName Name, unter dem der Server in der Registry eingetragen ist.
	 * @param certificate Die Anmeldedaten.
	 */
	public RMIClient(String host, int port, String serverName, Certificate certificate) {
		this.host = host;
		this.registryHost = host;
		this.registryPort = port;
		this.serverName = serverName;
		this.certificate = certificate;
	}

	/**
	 * Fragt per UDP beim Host dieses Clients nach Registry-Host und -Port des Servers. Die Anfrage
	 * geht nur an diesen Host, nie als Broadcast. Bei Erfolg nutzt ein folgendes
	 * {@link #connectToServer} die gefundenen Werte.
	 * @param discoveryPort Der UDP-Port, auf dem der Server Suchanfragen beantwortet.
	 * @param timeoutMillis Wie lange höchstens gewartet wird.
	 * @return true, wenn der Server geantwortet hat.
	 */
	public boolean detectServerIpAndPort(int discoveryPort, int timeoutMillis) {
		byte[] request = (RemoteDataServer.DISCOVERY_REQUEST + "\n" + serverName).getBytes(StandardCharsets.UTF_8);
		long end = System.currentTimeMillis() + timeoutMillis;
		try (DatagramSocket socket = new DatagramSocket()) {
			InetAddress target = InetAddress.getByName(host);
			byte[] buffer = new byte[512];
			long nextSend = 0;
			while (true) {
				long now = System.currentTimeMillis();
				if (now >= end) return false;
				// Repeated once per second in case a datagram gets lost.
				if (now >= nextSend) {
					socket.send(new DatagramPacket(request, request.length, target, discoveryPort));
					nextSend = now + 1000;
				}
				socket.setSoTimeout((int) Math.max(1, Math.min(end, nextSend) - now));
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(answer);
				} catch (SocketTimeoutException e) {
					continue;
				} catch (IOException e) {
					// E.g. ICMP "port unreachable" while no server listens yet.
					continue;
				}
				if (!target.equals(answer.getAddress())) continue;
				String[] lines = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split("\n");
				if (lines.length != 4 || !lines[0].equals(RemoteDataServer.DISCOVERY_ANSWER)
						|| !lines[1].equals(serverName))
					continue;
				try {
					registryPort = Integer.parseInt(lines[3].trim());
				} catch (NumberFormatException e) {
					continue;
				}
				registryHost = lines[2].trim();
				return true;
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Liefert den Host der RMI-Registry (nach erfolgreicher Suche den gefundenen).
	 * @return Der Host.
	 */
	public String getRegistryHost() {
		return registryHost;
	}

	/**
	 * Liefert den Port der RMI-Registry (nach erfolgreicher Suche den gefundenen).
	 * @return Der Port.
	 */
	public int getRegistryPort() {
		return registryPort;
	}

	@Override
	public void connectToServer(ConnectionListener listener) throws RemoteException, LoginException {
		disconnect();
		RemoteDataServer found;
		try {
			found = (RemoteDataServer) LocateRegistry.getRegistry(registryHost, registryPort).lookup(serverName);
		} catch (NotBoundException e) {
			throw new RemoteException("Unter dieser Adresse ist kein Server namens \"" + serverName + "\" angemeldet.", e);
		}
		long id = found.login(certificate);
		synchronized (this) {
			server = found;
			session = id;
			this.listener = listener;
			connected = true;
			heartbeat = new Thread(this::watch, "Datenserver-Heartbeat");
			heartbeat.setDaemon(true);
			heartbeat.start();
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void disconnect() {
		RemoteDataServer oldServer;
		long oldSession;
		synchronized (this) {
			if (!connected) return;
			connected = false;
			oldServer = server;
			oldSession = session;
			server = null;
			heartbeat.interrupt();
			heartbeat = null;
		}
		try {
			oldServer.logout(oldSession);
		} catch (RemoteException e) {
			// The server is gone already; nothing left to log out from.
		}
	}

	@Override
	public void executeStatement(SerializableStatement statement) throws RemoteException, SQLException {
		connectedServer().execute(session, statement);
	}

	@Override
	public ResultSet executeQuery(SerializableStatement statement) throws RemoteException, SQLException {
		return connectedServer().query(session, statement);
	}

	@Override
	public long executeInsert(SerializableStatement statement) throws RemoteException, SQLException {
		return connectedServer().insert(session, statement);
	}

	/**
	 * Returns the server stub, or throws a ConnectException when not connected, so callers treat
	 * it like a lost connection.
	 */
	private RemoteDataServer connectedServer() throws ConnectException {
		RemoteDataServer current = server;
		if (!connected || current == null) throw new ConnectException("Keine Verbindung zum Server.");
		return current;
	}

	/**
	 * Body of the heartbeat thread. Ends on disconnect, or after reporting a loss once.
	 */
	private void watch() {
		Thread self = Thread.currentThread();
		while (true) {
			try {
				Thread.sleep(RemoteDataServer.HEARTBEAT_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			RemoteDataServer current;
			long id;
			synchronized (this) {
				if (heartbeat != self) return;
				current = server;
				id = session;
			}
			ConnectionLossReason reason;
			try {
				if (current.ping(id)) continue;
				reason = ConnectionLossReason.SERVER_SHUTDOWN;
			} catch (RemoteException e) {
				reason = ConnectionLossReason.NETWORK_FAILURE;
			}
			ConnectionListener notify;
			synchronized (this) {
				// disconnect() may have run during the ping; then nobody is told.
				if (heartbeat != self) return;
				connected = false;
				server = null;
				heartbeat = null;
				notify = listener;
			}
			if (notify != null) notify.onConnectionLoss(reason);
			return;
		}
	}
}

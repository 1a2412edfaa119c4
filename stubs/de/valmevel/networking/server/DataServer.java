/*
 * Stand-in for the maker's data server, written from the callers of the networking library.
 * Not part of the library itself: a small program that serves one H2 database over Java RMI.
 */
package de.valmevel.networking.server;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.ConnectionData;
import de.valmevel.networking.comm.RemoteDataServer;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.exceptions.LoginFailureReason;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Der Datenserver: eine RMI-Registry mit dem unter {@link #NAME} eingetragenen
 * {@link RemoteDataServer}, eine H2-Datenbank im Datenordner, die Antwort auf UDP-Suchanfragen
 * und die Verbindungsdatei für "Einstellungen importieren".
 * <p>
 * Gebunden wird nur an die Adresse aus {@code java.rmi.server.hostname} (ohne Angabe
 * 127.0.0.1).
 */
public class DataServer {

	/** Der Name, unter dem der Server in der Registry eingetragen ist. */
	public static final String NAME = "Pearson-Datenserver";

	/** Der UDP-Port für Suchanfragen. */
	public static final int DISCOVERY_PORT = 27667;

	private static final String CONNECTION_FILE = "verbindungsdaten.dat";

	private final int registryPort;
	private final int discoveryPort;
	private final String token;
	private final File dataFolder;

	private final Service service = new Service();
	private final Set<Long> sessions = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();

	private volatile boolean shuttingDown;
	private boolean running;
	private String host;
	private Connection db;
	private Registry registry;
	private DatagramSocket discovery;

	/**
	 * Erzeugt einen Server, der Suchanfragen auf {@link #DISCOVERY_PORT} beantwortet.
	 * @param registryPort Port der RMI-Registry.
	 * @param token Das Passwort, das Clients im Zertifikat mitbringen müssen.
	 * @param dataFolder Ordner für Datenbank und Verbindungsdatei.
	 */
	public DataServer(int registryPort, String token, File dataFolder) {
		this(registryPort, DISCOVERY_PORT, token, dataFolder);
	}

	/**
	 * Erzeugt einen Server mit eigenem Port für Suchanfragen.
	 * @param registryPort Port der RMI-Registry.
	 * @param discoveryPort UDP-Port für Suchanfragen.
	 * @param token Das Passwort, das Clients im Zertifikat mitbringen müssen.
	 * @param dataFolder Ordner für Datenbank und Verbindungsdatei.
	 */
	public DataServer(int registryPort, int discoveryPort, String token, File dataFolder) {
		this.registryPort = registryPort;
		this.discoveryPort = discoveryPort;
		this.token = token;
		this.dataFolder = dataFolder;
	}

	/**
	 * Startet den Server. Ist der Suchport belegt, läuft der Server ohne Suche weiter.
	 * @throws IOException Wenn Registry, Ordner oder Verbindungsdatei nicht angelegt werden können.
	 * @throws SQLException Wenn die Datenbank nicht geöffnet werden kann.
	 */
	public synchronized void start() throws IOException, SQLException {
		if (running) return;
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		host = System.getProperty("java.rmi.server.hostname");
		InetAddress address = InetAddress.getByName(host);
		if (!dataFolder.isDirectory() && !dataFolder.mkdirs())
			throw new IOException("Der Datenordner kann nicht angelegt werden: " + dataFolder);

		running = true;
		shuttingDown = false;
		sessions.clear();
		try {
			db = DriverManager.getConnection("jdbc:h2:" + new File(dataFolder, "dataserver").getAbsolutePath(), "sa", "");
			RMIServerSocketFactory sockets = new BoundSockets(address);
			registry = LocateRegistry.createRegistry(registryPort, null, sockets);
			registry.rebind(NAME, UnicastRemoteObject.exportObject(service, 0, null, sockets));
			startDiscovery(address);
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getConnectionFile()))) {
				out.writeObject(new ConnectionData(host, registryPort, token));
			}
		} catch (IOException | SQLException | RuntimeException e) {
			stop();
			throw e;
		}
	}

	/**
	 * Hält den Server an. Clients erfahren beim nächsten Heartbeat, dass der Server herunterfährt;
	 * dazu wird höchstens gut ein Heartbeat-Abstand gewartet.
	 */
	public synchronized void stop() {
		if (!running) return;
		running = false;
		shuttingDown = true;
		long end = System.currentTimeMillis() + RemoteDataServer.HEARTBEAT_MILLIS + 1000;
		try {
			while (!sessions.isEmpty() && System.currentTimeMillis() < end && registry != null)
				Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			UnicastRemoteObject.unexportObject(service, true);
		} catch (RemoteException e) {
			// Not exported.
		}
		if (registry != null) {
			try {
				UnicastRemoteObject.unexportObject(registry, true);
			} catch (RemoteException e) {
				// Not exported.
			}
			registry = null;
		}
		if (discovery != null) {
			discovery.close();
			discovery = null;
		}
		if (db != null) {
			try {
				db.close();
			} catch (SQLException e) {
				System.err.println("Die Datenbank konnte nicht sauber geschlossen werden: " + e.getMessage());
			}
			db = null;
		}
		sessions.clear();
	}

	private File getConnectionFile() {
		return new File(dataFolder, CONNECTION_FILE);
	}

	/**
	 * Answers discovery requests for {@link #NAME} with host and registry port, in a daemon
	 * thread that ends when the socket is closed.
	 */
	private void startDiscovery(InetAddress address) {
		try {
			discovery = new DatagramSocket(discoveryPort, address);
		} catch (IOException e) {
			System.err.println("Suche nicht verfügbar, UDP-Port " + discoveryPort + " ist belegt: " + e.getMessage());
			return;
		}
		DatagramSocket socket = discovery;
		byte[] answer = (RemoteDataServer.DISCOVERY_ANSWER + "\n" + NAME + "\n" + host + "\n" + registryPort)
				.getBytes(StandardCharsets.UTF_8);
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[512];
			while (!socket.isClosed()) {
				try {
					DatagramPacket request = new DatagramPacket(buffer, buffer.length);
					socket.receive(request);
					String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
					if (text.equals(RemoteDataServer.DISCOVERY_REQUEST + "\n" + NAME))
						socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
				} catch (IOException e) {
					// Closed by stop(), or one bad packet; the loop condition decides.
				}
			}
		}, "Datenserver-Suche");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Starts a server from the command line.
	 * @param args Optional: Port (27666), Token ("TOKEN"), Datenordner (./dataserver).
	 * @throws Exception Wenn der Server nicht starten kann.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27666;
		String token = args.length > 1 ? args[1] : "TOKEN";
		File folder = new File(args.length > 2 ? args[2] : "dataserver").getAbsoluteFile();
		DataServer server = new DataServer(port, token, folder);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "Datenserver-Stopp"));
		System.out.println("Datenserver \"" + NAME + "\" läuft auf " + server.host + ":" + port
				+ (server.discovery != null ? ", Suche auf UDP-Port " + server.discoveryPort : ", ohne Suche"));
		System.out.println("Datenbank: " + new File(folder, "dataserver").getPath());
		System.out.println("Verbindungsdatei: " + server.getConnectionFile().getPath());
		System.out.println("Beenden mit Strg+C.");
	}

	/**
	 * Server sockets bound to one address. Equal for equal addresses, so RMI reuses its transport
	 * when a server is started again on the same port in the same JVM; otherwise clients holding
	 * pooled connections to the old transport get "no such object in table".
	 */
	private static final class BoundSockets implements RMIServerSocketFactory {

		private final InetAddress address;

		BoundSockets(InetAddress address) {
			this.address = address;
		}

		@Override
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 0, address);
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof BoundSockets && ((BoundSockets) other).address.equals(address);
		}

		@Override
		public int hashCode() {
			return address.hashCode();
		}
	}

	/**
	 * The exported remote object. Database access is serialized on the one connection, so
	 * generated keys belong to the insert that asked for them.
	 */
	private final class Service implements RemoteDataServer {

		@Override
		public long login(Certificate certificate) throws RemoteException, LoginException {
			if (shuttingDown) throw new RemoteException("Der Server wird heruntergefahren.");
			if (certificate == null || !token.equals(certificate.getToken()))
				throw new LoginException(LoginFailureReason.WRONG_PASSWORD);
			long id;
			do id = random.nextLong(); while (!sessions.add(id));
			return id;
		}

		@Override
		public void logout(long session) {
			sessions.remove(session);
		}

		@Override
		public boolean ping(long session) throws RemoteException {
			check(session);
			if (!shuttingDown) return true;
			sessions.remove(session);
			return false;
		}

		@Override
		public void execute(long session, SerializableStatement statement) throws RemoteException, SQLException {
			check(session);
			synchronized (this) {
				try (PreparedStatement prepared = db().prepareStatement(statement.getSql())) {
					statement.fill(prepared);
					prepared.execute();
				} catch (SQLException e) {
					throw plain(e);
				}
			}
		}

		@Override
		public CachedRowSet query(long session, SerializableStatement statement) throws RemoteException, SQLException {
			check(session);
			synchronized (this) {
				try (PreparedStatement prepared = db().prepareStatement(statement.getSql())) {
					statement.fill(prepared);
					try (ResultSet result = prepared.executeQuery()) {
						CachedRowSet copy = RowSetProvider.newFactory().createCachedRowSet();
						copy.populate(result);
						return copy;
					}
				} catch (SQLException e) {
					throw plain(e);
				}
			}
		}

		@Override
		public long insert(long session, SerializableStatement statement) throws RemoteException, SQLException {
			check(session);
			synchronized (this) {
				try (PreparedStatement prepared = db().prepareStatement(statement.getSql(), Statement.RETURN_GENERATED_KEYS)) {
					statement.fill(prepared);
					prepared.executeUpdate();
					try (ResultSet keys = prepared.getGeneratedKeys()) {
						if (keys.next()) return keys.getLong(1);
					}
					throw new SQLException("Die Datenbank hat keinen Schlüssel erzeugt.");
				} catch (SQLException e) {
					throw plain(e);
				}
			}
		}

		private void check(long session) throws RemoteException {
			if (!sessions.contains(session)) throw new RemoteException("Unbekannte Sitzung, bitte neu anmelden.");
		}

		private Connection db() throws SQLException {
			Connection current = db;
			if (current == null) throw new SQLException("Die Datenbank ist geschlossen.");
			return current;
		}

		/**
		 * Copies an SQLException into a plain java.sql.SQLException, so the client needs no
		 * driver classes to read it.
		 */
		private SQLException plain(SQLException e) {
			return new SQLException(e.getMessage(), e.getSQLState(), e.getErrorCode());
		}
	}
}

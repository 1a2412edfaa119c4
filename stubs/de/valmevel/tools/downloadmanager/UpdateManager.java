/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.downloadmanager;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import de.valmevel.tools.gui.WaitingPanel;

/**
 * Checks for a newer program version and downloads it.
 * <p>
 * The update info is a properties text read over HTTP, for example:
 *
 * <pre>
 * version=2.0.4
 * file=http://update.vendor.example/wppsi_update/wppsi3-setup.exe
 * </pre>
 *
 * The JVM's proxy settings (http.proxyHost, http.proxyPort) apply.
 */
public class UpdateManager {

	/** Outcome of a check. */
	private enum Status {
		NEWER, CURRENT, UNREACHABLE, INVALID
	}

	/** Result of a check: status, announced version and installer address. */
	private static final class Check {
		final Status status;
		final String version;
		final URL file;

		Check(Status status, String version, URL file) {
			this.status = status;
			this.version = version;
			this.file = file;
		}
	}

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private final int[] current;
	private final String infoUrl;

	/**
	 * Creates the manager for the running version.
	 *
	 * @param major major version number
	 * @param minor minor version number
	 * @param patch patch number
	 * @param infoUrl address of the update info
	 */
	public UpdateManager(int major, int minor, int patch, String infoUrl) {
		this.current = new int[] { major, minor, patch };
		this.infoUrl = infoUrl;
	}

	/**
	 * Checks for an update in the background and tells the user the result.
	 * If a newer version exists and the user agrees, it is downloaded to a
	 * temporary file whose path is handed to {@code download}.
	 *
	 * @param parent the parent component for dialogs, may be null
	 * @param homepage the homepage named when the server cannot be reached
	 * @param download receives the downloaded file
	 */
	public void message(Component parent, String homepage, DownloadInterface download) {
		new Thread(() -> {
			Check check = check();
			SwingUtilities.invokeLater(() -> show(parent, homepage, download, check));
		}, "Update-Pruefung").start();
	}

	/** Reads the update info and compares the versions. */
	private Check check() {
		Properties info = new Properties();
		try {
			URLConnection connection = open(new URL(infoUrl));
			try (InputStream in = connection.getInputStream()) {
				info.load(in);
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return new Check(Status.UNREACHABLE, null, null);
		}
		String version = info.getProperty("version", "").trim();
		int[] announced = parseVersion(version);
		if (announced == null) {
			return new Check(Status.INVALID, version, null);
		}
		if (compare(announced, current) <= 0) {
			return new Check(Status.CURRENT, version, null);
		}
		String file = info.getProperty("file", "").trim();
		if (file.isEmpty()) {
			return new Check(Status.INVALID, version, null);
		}
		try {
			return new Check(Status.NEWER, version, new URL(file));
		} catch (IOException e) {
			return new Check(Status.INVALID, version, null);
		}
	}

	/** Downloads a file to a new temporary file and returns that file. */
	private static File download(URL url) throws IOException {
		String path = url.getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String suffix = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".tmp";
		File target = File.createTempFile("wppsi3_update", suffix);
		try (InputStream in = open(url).getInputStream()) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			target.delete();
			throw e;
		}
		return target;
	}

	/** Parses "a.b.c" (missing parts count as 0); null if invalid. */
	private static int[] parseVersion(String text) {
		String[] parts = text.split("\\.");
		if (text.isEmpty() || parts.length > 3) {
			return null;
		}
		int[] version = new int[3];
		try {
			for (int i = 0; i < parts.length; i++) {
				version[i] = Integer.parseInt(parts[i].trim());
				if (version[i] < 0) {
					return null;
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return version;
	}

	private static int compare(int[] a, int[] b) {
		for (int i = 0; i < 3; i++) {
			if (a[i] != b[i]) {
				return Integer.compare(a[i], b[i]);
			}
		}
		return 0;
	}

	private static URLConnection open(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		if (connection instanceof HttpURLConnection) {
			int code = ((HttpURLConnection) connection).getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " für " + url);
			}
		}
		return connection;
	}

	private String currentVersion() {
		return current[0] + "." + current[1] + "." + current[2];
	}

	private void show(Component parent, String homepage, DownloadInterface download, Check check) {
		switch (check.status) {
		case UNREACHABLE:
			JOptionPane.showMessageDialog(parent,
					"Der Update-Server konnte nicht erreicht werden.\n"
							+ "Bitte prüfen Sie Ihre Internetverbindung oder besuchen Sie die Homepage:\n" + homepage,
					"Update-Prüfung", JOptionPane.ERROR_MESSAGE);
			break;
		case INVALID:
			JOptionPane.showMessageDialog(parent,
					"Die Update-Informationen konnten nicht gelesen werden.\n"
							+ "Bitte besuchen Sie die Homepage:\n" + homepage,
					"Update-Prüfung", JOptionPane.ERROR_MESSAGE);
			break;
		case CURRENT:
			JOptionPane.showMessageDialog(parent,
					"Sie verwenden die aktuelle Version (" + currentVersion() + ").",
					"Kein Update verfügbar", JOptionPane.INFORMATION_MESSAGE);
			break;
		case NEWER:
			int answer = JOptionPane.showConfirmDialog(parent,
					"Eine neue Version ist verfügbar: " + check.version + "\n"
							+ "Installiert ist Version " + currentVersion() + ".\n\n"
							+ "Soll das Update jetzt heruntergeladen werden?",
					"Update verfügbar", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				startDownload(parent, homepage, download, check.file);
			}
			break;
		default:
			break;
		}
	}

	private void startDownload(Component parent, String homepage, DownloadInterface download, URL file) {
		Window owner = parent instanceof Window ? (Window) parent
				: parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		JDialog waiting = new JDialog(owner, "Update");
		waiting.add(new WaitingPanel(true, "Das Update wird heruntergeladen..."));
		waiting.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		waiting.pack();
		waiting.setLocationRelativeTo(parent);
		waiting.setVisible(true);
		new Thread(() -> {
			try {
				File target = download(file);
				SwingUtilities.invokeLater(() -> {
					waiting.dispose();
					download.startDownload(target.getAbsolutePath());
				});
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				SwingUtilities.invokeLater(() -> {
					waiting.dispose();
					JOptionPane.showMessageDialog(parent,
							"Das Update konnte nicht heruntergeladen werden.\n"
									+ "Sie finden es auch auf der Homepage:\n" + homepage,
							"Update", JOptionPane.ERROR_MESSAGE);
				});
			}
		}, "Update-Download").start();
	}
}

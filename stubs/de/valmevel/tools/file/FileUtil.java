/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.file;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: reading and writing text, copying, zipping and unzipping.
 * Text is read and written in the platform's default charset.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Reads a whole text file.
	 *
	 * @param file the file to read
	 * @return the content, or "" if the file cannot be read
	 */
	public static String readText(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Writes a text to a file, replacing its content.
	 *
	 * @param file the file to write
	 * @param text the text
	 * @return true if the file was written
	 */
	public static boolean saveText(File file, String text) {
		try {
			Files.write(file.toPath(), text.getBytes(Charset.defaultCharset()));
			return true;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies a file, replacing the target if it exists.
	 *
	 * @param source the file to copy
	 * @param target the copy
	 * @return true if the file was copied
	 */
	public static boolean copyFile(File source, File target) {
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Opens a folder in the system's file manager. Failures are ignored.
	 *
	 * @param path the folder
	 */
	public static void openDirectory(String path) {
		try {
			Desktop.getDesktop().open(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tests whether a file can be created, written, read and deleted at the
	 * given path. A file already there is overwritten and deleted.
	 *
	 * @param path the path of the test file
	 * @return true if all steps succeeded
	 */
	public static boolean testRandomAccessFile(String path) {
		File file = new File(path);
		byte[] probe = "WPPSI3".getBytes(Charset.forName("US-ASCII"));
		try {
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				raf.setLength(0);
				raf.write(probe);
				raf.seek(0);
				byte[] read = new byte[probe.length];
				raf.readFully(read);
				if (!Arrays.equals(probe, read)) {
					return false;
				}
			}
			return file.delete();
		} catch (IOException | RuntimeException e) {
			file.delete();
			return false;
		}
	}

	/**
	 * Zips all files below a folder, recursively, with entry names relative
	 * to the folder. The zip file itself is never included.
	 *
	 * @param dir the folder to zip
	 * @param zipFile the zip file to write
	 * @param nameToLeaveOut relative name of a file to leave out, e.g. "error.log"
	 * @throws IOException if a file cannot be read or the zip file cannot be written
	 * @throws IllegalArgumentException if dir is not a folder
	 */
	public static void zipDirectory(String dir, String zipFile, String nameToLeaveOut) throws IOException {
		Path root = new File(dir).toPath().toAbsolutePath().normalize();
		if (!Files.isDirectory(root)) {
			throw new IllegalArgumentException("Das Verzeichnis " + dir + " existiert nicht.");
		}
		Path zipPath = new File(zipFile).toPath().toAbsolutePath().normalize();
		List<Path> files = new ArrayList<>();
		try (Stream<Path> walk = Files.walk(root)) {
			walk.filter(Files::isRegularFile).sorted().forEach(files::add);
		}
		try (OutputStream out = Files.newOutputStream(zipPath); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Path file : files) {
				String name = root.relativize(file).toString().replace(File.separatorChar, '/');
				if (file.equals(zipPath) || name.equals(nameToLeaveOut)) {
					continue;
				}
				zip.putNextEntry(new ZipEntry(name));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
	}

	/**
	 * Unpacks a zip file into a folder, overwriting files there.
	 *
	 * @param zipFile the zip file
	 * @param dir the target folder, created if missing
	 * @return true if all entries were unpacked
	 */
	public static boolean decompressZip(String zipFile, String dir) {
		try (ZipFile zip = new ZipFile(zipFile)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}
}

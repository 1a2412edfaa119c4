/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.file;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Open and save dialogs based on JFileChooser.
 */
public final class FileDialog {

	private FileDialog() {
	}

	/**
	 * Shows an open dialog.
	 *
	 * @param parent the parent component, may be null
	 * @param file a file or folder to preselect
	 * @param filter the file filter, may be null
	 * @return the chosen path, or "" if the dialog was cancelled
	 */
	public static String showFileOpenDialog(Component parent, String file, FileNameExtensionFilter filter) {
		JFileChooser chooser = createChooser(file, filter);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return "";
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/**
	 * Shows a save dialog.
	 *
	 * @param parent the parent component, may be null
	 * @param file a file or folder to preselect
	 * @param filter the file filter, may be null
	 * @return the chosen path, or "" if the dialog was cancelled
	 */
	public static String showFileSaveDialog(Component parent, String file, FileNameExtensionFilter filter) {
		JFileChooser chooser = createChooser(file, filter);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return "";
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}

	private static JFileChooser createChooser(String file, FileNameExtensionFilter filter) {
		JFileChooser chooser = new JFileChooser();
		if (filter != null) {
			chooser.setFileFilter(filter);
		}
		if (file != null && file.length() > 0) {
			File f = new File(file);
			if (f.isDirectory()) {
				chooser.setCurrentDirectory(f);
			} else {
				if (f.getParentFile() != null) {
					chooser.setCurrentDirectory(f.getParentFile());
				}
				chooser.setSelectedFile(f);
			}
		}
		return chooser;
	}
}

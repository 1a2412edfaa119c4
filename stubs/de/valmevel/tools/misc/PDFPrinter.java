/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.misc;

import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPrintPage;

/**
 * Prints a PDF file through the Java print service, after a print dialog.
 */
public class PDFPrinter {

	/**
	 * Shows the print dialog and, if confirmed, prints all pages of the file.
	 * The printing itself runs in a background thread.
	 *
	 * @param file the PDF file
	 */
	public PDFPrinter(File file) {
		try {
			PDFFile pdf = new PDFFile(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(file.getName());
			job.setPrintable(new PDFPrintPage(pdf));
			if (job.getPrintService() == null) {
				JOptionPane.showMessageDialog(null, "Es ist kein Drucker eingerichtet.", "Drucken",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!job.printDialog()) {
				return;
			}
			new Thread(() -> {
				try {
					job.print();
				} catch (Exception e) {
					showError(e);
				}
			}, "PDF-Druck").start();
		} catch (Exception e) {
			showError(e);
		}
	}

	private static void showError(Exception e) {
		e.printStackTrace();
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
				"Das Dokument konnte nicht gedruckt werden.\n\nFehlermeldung:\n" + e.getLocalizedMessage(),
				"Druckfehler", JOptionPane.ERROR_MESSAGE));
	}
}

/*
 * Displays a PDF report for a test session in Swing and offers saving, printing, zooming and page
 * navigation. The constructor normalizes the session, writes the report through ReportGenerator
 * into a temporary file, reads every page of that file into memory (initViewer) and then builds
 * the controls (initComponents). Toolbar buttons, popup items, mouse clicks on the page's side
 * zones and keyboard keys all change the shared pageNum or the stored "dpi" value and then call
 * setPage, which wraps and clamps these values and renders the current page into the panel.
 */
package de.valmevel.wppsi3.gui.report;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.tools.file.FileUtil;
import de.valmevel.tools.misc.OSValidator;
import de.valmevel.tools.misc.PDFPrinter;
import de.valmevel.wppsi3.WPPSI3;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.NormCalculator;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Viewer für ein erzeugtes WPPSI-III-Protokoll
 */

public class ReportViewer {
/**
 * Receives the rendered image of the current page from setPage and supplies the left and right
 * click zones used for page turning.
 */
private final ImageComponent panel = new ImageComponent();
private final File file;
/**
 * Zero-based index into page; handlers may push it out of range, and setPage wraps it back before
 * rendering.
 */
private int pageNum = 0;
/**
 * All pages of the report, filled once by initViewer; null if reading the PDF failed.
 */
private PDFPage[] page;
/**
 * Persists the zoom value under "dpi" and the last save directory under "path", so both carry over
 * to the next run.
 */
private final Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);
private final MainCallback callback;
private final JToolBar toolbar = new JToolBar();
private final TestSession session;
/**
 * File name proposed in the save dialog, built from the person's first and last name.
 */
private String filename = "";
private final JTextField pageField = new JTextField(4);

/**
 * The steps must run in this order: the report must be written to the file before initViewer reads
 * it, and initComponents calls setPage, which needs the pages.
 */
public ReportViewer(long sessionid, MainCallback callback) throws IOException {
	this.callback = callback;
	session = NormCalculator.normalize(sessionid);
	Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
	filename = person.getFirstName() + "_" + person.getLastName() + "-WPPSI3.pdf";
	// The report lives only in a temporary file that is removed when the JVM exits; copyProtocol
	// is the way to keep a copy.
	file = File.createTempFile("WPPSI3_Protokoll", ".pdf");
	file.deleteOnExit();
	new ReportGenerator(person, session, file);
	initViewer();
	initComponents();
}

public JToolBar getToolBar() {
	return toolbar;
}

private void initComponents() {
	// Renders the first page and fills pageField before any button exists.
	setPage();
	pageField.setEditable(false);
	pageField.setPreferredSize(new Dimension(50, 28));
	pageField.setMaximumSize(new Dimension(50, 28));
	pageField.setHorizontalAlignment(JTextField.CENTER);
	// buttontext, buttonicon and action are parallel arrays: index i holds the label, icon and
	// handler of one command. Adding a command means extending all three and placing its button
	// and menu item below.
	String[] buttontext = {"Personenverwaltung", "Daten bearbeiten", "Speichern", "Drucken", "externes Programm", "Verkleinern",
			"Vergrößern", "Anfang", "Vorherige Seite", "Nächste Seite", "Letzte Seite"};
	String[] buttonicon = {"icons/new_big.png", "icons/edit_big.png", "icons/save_big.png", "icons/print_big.png", "icons/pdf_big.png",
			"icons/zoomout_big.png", "icons/zoomin_big.png", "icons/begin_big.png", "icons/back_big.png", "icons/next_big.png",
			"icons/end_big.png"};
	// ToolBar
	JButton[] buttons = new JButton[buttontext.length];
	JMenuItem[] contextButtons = new JMenuItem[buttontext.length];
	ActionListener[] action = new ActionListener[buttontext.length];
	action[0] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			callback.administratePerson(session.getPersonID());
		}
	};
	action[1] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			callback.administrateSession(session.getTestSessionID());
		}
	};
	action[2] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			copyProtocol();
		}
	};
	action[3] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			new PDFPrinter(file);
		}
	};
	action[4] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				Desktop.getDesktop().open(file);
			} catch (IOException e1) {
				JOptionPane.showMessageDialog(panel, "Die Datei konnte nicht im externen Programm geöffnet werden.", "Fehler",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	};
	// Zoom out raises dpi, because setPage divides the page size by dpi: at 96 screen dpi a
	// 595-point-wide page is 952 px at dpi 60 and 816 px at dpi 70.
	action[5] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			float dpi = prefs.getFloat("dpi", 60f);
			dpi += 10f;
			// Stored as a string; getFloat parses it back on the next read.
			prefs.put("dpi", dpi + "");
			setPage();
		}
	};
	action[6] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			float dpi = prefs.getFloat("dpi", 60f);
			dpi -= 10f;
			prefs.put("dpi", dpi + "");
			setPage();
		}
	};
	action[7] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			pageNum = 0;
			setPage();
		}
	};
	action[8] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Going below zero is allowed here; setPage wraps it to the last page.
			pageNum--;
			setPage();
		}
	};
	action[9] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			pageNum++;
			setPage();
		}
	};
	action[10] = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			pageNum = page.length - 1;
			setPage();
		}
	};
	// Each handler is shared by the toolbar button and the popup item of the same index, so both
	// always do the same thing.
	for(int i = 0; i < buttontext.length; i++) {
		contextButtons[i] = new JMenuItem(buttontext[i]);
		contextButtons[i].addActionListener(action[i]);
		buttons[i] = new JButton(new ImageIcon(buttonicon[i]));
		buttons[i].setToolTipText(buttontext[i]); // TODO: init components auslagern
		buttons[i].addActionListener(action[i]);
	}
	if (OSValidator.isMac()) {
		for (int i = 0; i < buttontext.length; i++) {
			buttons[i].putClientProperty("JButton.buttonType", "");
		}
	}
	toolbar.add(buttons[0]); // TODO: init components auslagern
	toolbar.add(buttons[1]);
	toolbar.add(buttons[2]);
	toolbar.add(buttons[3]);
	toolbar.add(buttons[4]);
	toolbar.addSeparator();
	toolbar.add(buttons[5]);
	toolbar.add(buttons[6]);
	toolbar.addSeparator();
	toolbar.add(buttons[7]);
	toolbar.add(buttons[8]);
	toolbar.add(pageField);
	toolbar.add(buttons[9]);
	toolbar.add(buttons[10]);

	// Popup
	final JPopupMenu popup = new JPopupMenu();
	// The popup offers only a subset of the commands, in its own order.
	popup.add(contextButtons[8]); // TODO: init components auslagern
	popup.add(contextButtons[9]);
	popup.addSeparator();
	popup.add(contextButtons[5]);
	popup.add(contextButtons[6]);
	popup.addSeparator();
	popup.add(contextButtons[1]);
	popup.add(contextButtons[2]);
	popup.add(contextButtons[3]);

	// Mausklicks
	panel.addMouseListener(new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			panel.setHighlight(false);
			// Popup triggers are checked on both press and release because platforms report them
			// on different events.
			if (e.isPopupTrigger()) {
				doPop(e);
			}
			// A press inside a side zone only highlights it; the page turns on release.
			if (e.getX() > panel.getLeft(0) && e.getX() < panel.getLeft(1)) {
				panel.setHighlight(true);
			}
			else if (e.getX() > panel.getRight(0) && e.getX() < panel.getRight(1)) {
				panel.setHighlight(true);
			}
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			panel.setHighlight(false);
			if (e.isPopupTrigger()) {
				doPop(e);
			}
			else if (e.getX() > panel.getLeft(0) && e.getX() < panel.getLeft(1)) {
				pageNum--;
				setPage();
			}
			else if (e.getX() > panel.getRight(0) && e.getX() < panel.getRight(1)) {
				pageNum++;
				setPage();
			}
		}

		private void doPop(MouseEvent e) {
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	});

	// Tastaturkürzel
	ActionMap am = panel.getActionMap();
	// WHEN_IN_FOCUSED_WINDOW makes the keys work anywhere in the window, not only when the panel
	// has focus.
	InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "back");
	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "next");
	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "beginn");
	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");
	am.put("back", new AbstractAction() {
		private static final long serialVersionUID = 1l;
		public void actionPerformed(ActionEvent e) {
			pageNum--;
			setPage();
		}
	});
	am.put("next", new AbstractAction() {
		private static final long serialVersionUID = 1l;
		public void actionPerformed(ActionEvent e) {
			pageNum++;
			setPage();
		}
	});
	am.put("beginn", new AbstractAction() {
		private static final long serialVersionUID = 1l;
		public void actionPerformed(ActionEvent e) {
			pageNum = 0;
			setPage();
		}
	});
	am.put("end", new AbstractAction() {
		private static final long serialVersionUID = 1l;
		public void actionPerformed(ActionEvent e) {
			pageNum = page.length - 1;
			setPage();
		}
	});

	// Zusatzbuttons
	panel.addMouseMotionListener(new MouseMotionAdapter() {
		@Override
		public void mouseMoved(MouseEvent e) {
			// Shows the side zone under the pointer while hovering and hides both zones once the
			// pointer leaves them.
			if (e.getX() > panel.getLeft(0) && e.getX() < panel.getLeft(1)) {
				panel.setLeft(true);
			}
			else if (e.getX() > panel.getRight(0) && e.getX() < panel.getRight(1)) {
				panel.setRight(true);
			}
			else {
				panel.setRight(false);
				panel.setLeft(false);
			}
		}
	});
}

public JPanel getPanel() {
	return panel;
}

/**
 * Maps the whole temporary file read-only and asks PDFFile for each page. On any exception the
 * error is printed and shown in a dialog, and page is not assigned.
 */
private void initViewer() {
	try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel fc = raf.getChannel()) {
		// A mapping stays valid after its channel and file are closed, so PDFFile can keep reading
		// buf after they are closed at the end of this block.
		ByteBuffer buf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		PDFFile pdfFile = new PDFFile(buf);
		page = new PDFPage[pdfFile.getNumPages()];
		for(int i = 0; i < page.length; i++) {
			// PDFFile numbers pages from 1, the array from 0.
			page[i] = pdfFile.getPage(i + 1);
		}
	}
	catch (Exception e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(null, "Beim Versuch, das Protokoll anzuzeigen, ist ein Fehler aufgetreten.\n\n Fehlermeldung:\n"
				+ e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
	}
}

/**
 * wird für die Navigation und das Vergrößern/Verkleinern benötigt
 */
private void setPage() {
	int res;
	float dpi = prefs.getFloat("dpi", 60f);
	// Wrap-around: with 3 pages, "next" on the last page sets pageNum to 3, which becomes 0;
	// "back" on the first gives -1, which becomes 2.
	if (pageNum >= page.length) {
		pageNum = 0;
	}
	else if (pageNum < 0) {
		pageNum = page.length - 1;
	}
	// Keeps dpi within 37 to 130 and writes the clamped value back, so at 130 a further zoom-out
	// press stores 140, which is reset to 130, and the next zoom-in starts from 130.
	if (dpi < 37f) {
		dpi = 37f;
		prefs.put("dpi", dpi + "");
	}
	else if (dpi > 130f) {
		dpi = 130f;
		prefs.put("dpi", dpi + "");
	}
	pageField.setText((pageNum + 1) + " / " + page.length);
	Rectangle2D r2d = page[pageNum].getBBox();
	double width = r2d.getWidth();
	double height = r2d.getHeight();
	// Page size in points divided by dpi, times the screen resolution, gives pixels: 842 points /
	// 60 * 96 = 1347 px high.
	width /= dpi;
	height /= dpi;
	res = Toolkit.getDefaultToolkit().getScreenResolution();
	width *= res;
	height *= res;
	// The bounding box is passed as the clip, so the whole page is scaled into the computed size.
	Image image = page[pageNum].getImage((int) width, (int) height, r2d, null, true, true);
	panel.setImage(image);

 	// Tastaturkürzel
 	ActionMap am = panel.getActionMap();
 	InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
 	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "back");
 	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "next");
 	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "beginn");
 	im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");
 	am.put("back", new AbstractAction() {
 		private static final long serialVersionUID = 1l;
 		public void actionPerformed(ActionEvent e) {
 			pageNum--;
 			setPage();
 		}
 	});
 	am.put("next", new AbstractAction() {
 		private static final long serialVersionUID = 1l;
 		public void actionPerformed(ActionEvent e) {
 			pageNum++;
 			setPage();
 		}
 	});
 	am.put("beginn", new AbstractAction() {
 		private static final long serialVersionUID = 1l;
 		public void actionPerformed(ActionEvent e) {
 			pageNum = 0;
 			setPage();
 		}
 	});
 	am.put("end", new AbstractAction() {
 		private static final long serialVersionUID = 1l;
 		public void actionPerformed(ActionEvent e) {
 			pageNum = page.length - 1;
 			setPage();
 		}
 	});
}

/**
 * Copies the temporary report to a location the user picks. The dialog starts in the stored "path"
 * directory, or TestLabel.path if none is stored, with the person-based file name.
 */
private void copyProtocol() {
	FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF-Datei", "pdf");
	String filename = FileDialog.showFileSaveDialog(callback.getFrame(), prefs.get("path", TestLabel.path) + File.separator + this.filename,
			filter);
	// An empty result ends the method without copying or updating the path.
	if (filename.equals("")) {
		return;
	}
	// Adds the extension when the user typed a name without it.
	if(!filename.endsWith(".pdf")) {
		filename += ".pdf";
	}
	FileUtil.copyFile(file, new File(filename));
	// Remembers the target directory as the default for the next save.
	prefs.put("path", new File(filename).getParent());
}

}

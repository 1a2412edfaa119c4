/*
 * Opens a window whose content is a NormPanel built from the given Evaluation, three strings and
 * the two borders of the norm range, then sizes it to that panel and shows it at once. Closing the
 * window disposes it. The main method starts a demo: it tries the system look and feel, fills an
 * Evaluation with descending thresholds and rating texts, and opens the frame.
 */
package de.valmevel.wppsi3.gui.normcalculator;

import de.valmevel.calculator.Evaluation;

import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class NormFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public NormFrame(Evaluation eval, String id, String helpset,
			String title, double leftBorderNorm, double rightBorderNorm) {
		setIconImage(Toolkit.getDefaultToolkit().createImage("icons/logo.png"));
		setTitle("Normwertrechner");
		NormPanel contentPane = new NormPanel(eval, id, helpset, title,
				leftBorderNorm, rightBorderNorm);



		setContentPane(contentPane);

		pack();
		setLocationByPlatform(true);
		setVisible(true);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// The superclass handles the event first; on closing, the frame is also disposed, which
		// frees its native window resources rather than only hiding it.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
			dispose();
		}
	}

	public static void main(String[] args) {

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		} catch (Exception e) {
			// If the look and feel cannot be set, the trace is printed and the default look and
			// feel stays.
			e.printStackTrace();
		}

		/*
		 * Hier wird ein Evaluation-Objekt übergeben, drei Strings (Kennung,
		 * Bezeichnung der Skala, Helpset) und beide Grenzen des Normbereichs.
		 */

		/*
		 * Die Erwartungswerte für das Ergebnis definieren.
		 */
		Evaluation se = new Evaluation();
		se.add(+2.0000, "<html><b>Bewertung:</b> sehr hohes Testergebnis");
		se.add(+1.3333, "<html><b>Bewertung:</b> hohes Testergebnis");
		se.add(+0.6667,
				"<html><html><b>Bewertung:</b> überdurchschnittliches Testergebnis");
		se.add(-0.6667,
				"<html><html><b>Bewertung:</b> durchschnittliches Testergebnis");
		se.add(-1.3333,
				"<html><html><b>Bewertung:</b> unterdurchschnittliches Testergebnis");
		se.add(-2.0000, "<html><html><b>Bewertung:</b> niedriges Testergebnis");

		// The last entry uses negative infinity, so no finite value lies below the lowest
		// threshold.
		se.add(Double.NEGATIVE_INFINITY,
				"<html><html><b>Bewertung:</b> sehr niedriges Testergebnis");

		// Passes empty id, helpset and title strings, and -0.675 and 0.675 as leftBorderNorm and
		// rightBorderNorm.
		new NormFrame(se, "", "", "", -0.675, 0.675);

	}

}

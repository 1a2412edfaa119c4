/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A panel with a text and a progress bar, shown while something takes time.
 */
public class WaitingPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the panel.
	 *
	 * @param indeterminate whether the progress bar runs without a known end
	 * @param text the text above the progress bar
	 */
	public WaitingPanel(boolean indeterminate, String text) {
		super(new BorderLayout(0, 8));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(indeterminate);
		add(new JLabel(text), BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
	}
}

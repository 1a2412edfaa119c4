/*
 * A small working replacement for the maker's library de.valmevel.tools,
 * written from its callers in this program.
 */
package de.valmevel.tools.gui.documents;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document for text fields that holds only a non-negative whole number
 * with a limited number of digits and a maximum value. Other input is
 * refused with the look and feel's error feedback.
 */
public class IntegerDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final JTextField field;
	private final int maxDigits;
	private final int maxValue;

	/**
	 * Creates the document.
	 *
	 * @param field the text field using this document
	 * @param maxDigits the largest number of digits
	 * @param maxValue the largest value
	 */
	public IntegerDocument(JTextField field, int maxDigits, int maxValue) {
		this.field = field;
		this.maxDigits = maxDigits;
		this.maxValue = maxValue;
	}

	/**
	 * Inserts the text only if the result is still a valid number.
	 */
	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text == null || text.isEmpty()) {
			return;
		}
		String current = getText(0, getLength());
		String result = current.substring(0, offset) + text + current.substring(offset);
		if (isValid(result)) {
			super.insertString(offset, text, attributes);
		} else {
			UIManager.getLookAndFeel().provideErrorFeedback(field);
		}
	}

	private boolean isValid(String text) {
		if (text.length() > maxDigits) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) < '0' || text.charAt(i) > '9') {
				return false;
			}
		}
		return Long.parseLong(text) <= maxValue;
	}
}

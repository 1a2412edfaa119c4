package de.valmevel.wppsi3.data;

import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;

/**
 * A styled document for text panes that refuses any text beyond a maximal length, with the look
 * and feel's error feedback.
 */
public class StyledStringDocument extends DefaultStyledDocument {
    private static final long serialVersionUID = 1L;

    private final JTextComponent component;
    private final int maxLength;

    /**
     * @param component
     *            the text component that shows this document
     * @param maxLength
     *            the maximal number of characters
     */
    public StyledStringDocument(JTextComponent component, int maxLength) {
        this.component = component;
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        if (getLength() + text.length() > maxLength) {
            UIManager.getLookAndFeel().provideErrorFeedback(component);
            return;
        }
        super.insertString(offset, text, attributes);
    }
}

package de.valmevel.test.interfaces;

import javax.swing.JPanel;

/**
 * Title: AdminCallback
 * Description: What the person editor asks of the person administration
 * 
 */

public interface AdminCallback {

    /** Closes the editor without changes. */
    public void back();

    /** Refreshes the list and selects the given person. */
    public void administration(long personid);

    public JPanel getEditorPanel();
}

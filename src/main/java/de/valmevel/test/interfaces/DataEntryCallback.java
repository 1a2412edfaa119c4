package de.valmevel.test.interfaces;

/**
 * Title: DataEntryCallback
 * Description: What the subtest data asks of the data entry panel
 * 
 */

public interface DataEntryCallback {

    /** Enables or disables the buttons that need a stored session. */
    public void activateButtons(boolean active);
}

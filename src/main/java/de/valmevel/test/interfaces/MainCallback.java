package de.valmevel.test.interfaces;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Title: MainCallback
 * Description: What the user interface asks of the main application
 * 
 */

public interface MainCallback {

    public void personAdministration();
    public void newPerson();
    public void administratePerson(long personid);
    public void administrateSession(long sessionid);

    public boolean importDataBase(File file);
    public boolean save(File file, long[] personIDs);
    public void aggregate(long[] index);
    public void backup();
    public void restore();
    public void transfer();

    /** Shows the report of a session; a negative id shows the data selection. */
    public void displayProtocol(long sessionid);
    public void copyDraft(long sessionID);
    public void chart();
    public void calculator();

    public void settings();
    public void help();
    public void checkForUpdates();
    public void about();
    public void end();

    public void updateLayout(JPanel panel, boolean savePanel);
    public JPanel getContentPane();
    public JFrame getFrame();
}

/*
 * Writes a backup after inserting one person, inserts a second, and restores. It then checks that
 * the first person is back, that the second, added after the backup, is gone, and that a dialog
 * titled "Backup" appeared; Dialogs disposed of that dialog.
 */
package de.valmevel.wppsi3.computation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.valmevel.wppsi3.Dialogs;

import java.io.File;

import org.junit.Test;

/**
 * Backup of the local database into a file and its restore.
 */
public class BackupTest {

	@Test
	public void backupThenRestore() throws Exception {
		Dialogs.close();
		long kept = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Gesichert", "E"));
		File backup = File.createTempFile("wppsi3", ".db");

		DatabaseConnector.getConnector().backup(backup.getPath());
		// A non-empty file shows that the backup wrote something.
		assertTrue(backup.length() > 0);
		long dropped = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Später", "E"));

		DatabaseConnector.getConnector().restore(backup.getPath());
		assertEquals("Gesichert Muster", DatabaseConnector.getInstance().getPerson(kept).getName());
		assertNull(DatabaseConnector.getInstance().getPerson(dropped));
		assertTrue(Dialogs.TITLES.contains("Backup"));
		// Only the kept person needs removing, since the restore already dropped the other one.
		DatabaseConnector.getInstance().removePerson(kept);
	}
}

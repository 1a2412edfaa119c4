/*
 * Declares the operations a storage backend must offer for persons and their test sessions, which
 * are addressed by long indexes: connection state, insertion, update and removal, and lookup of
 * single records, arrays of sessions or indexes, and label lists.
 */
package de.valmevel.wppsi3.computation;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestSession;

import java.util.ArrayList;

/**
 * Title: DataStore
 * Description: A universal interface for all local and server datastore
 *
 */

public interface DataStore {

  public boolean isConnected();
  public void disconnect();

  public String removeTestSession(long index);
  public String updateTestSession(TestSession session);
  public long insertTestSession(TestSession session);
  /**
   * This insert form takes the owning person's index explicitly, while the single-argument form
   * receives only the session.
   */
  public long insertTestSession(long personIndex, TestSession session);

  public String removePerson(long personIndex);
  public long[]getTestSessionIndexes();
  public long[]getTestSessionIndexes(long personIndex);
  public TestSession[] getTestSessions(long personIndex);
  public TestSession getTestSession(long index);
  public Person getPerson(long index);
  public ArrayList<SessionLabel> getTestSessionLabels(long personIndex);
  public ArrayList<PersonLabel> getPersonLabels();

  /** Update a person in the datastore */
  public String updatePerson(Person person);
  public long insertPerson(Person person);




}

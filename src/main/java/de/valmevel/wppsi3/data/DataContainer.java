package de.valmevel.wppsi3.data;

/**
 * A person with all its test sessions, as written to and read from an XML export file.
 */
public class DataContainer
{
  private Person person;
  private TestSession[] session;

  public DataContainer(Person person, TestSession[] session) {
    this.person = person;
    this.session = session;
  }

  public Person getPerson() {return person;}

  public TestSession[] getSession() {return session;}
  public TestSession getSession(int index) {return session[index];}
}

/*
 * Keeps people and their test sessions in an encrypted embedded H2 database file in the user
 * directory, behind the DataStore interface. The constructor connects, creates the PERSON and
 * TESTSESSION tables if they are missing and then prepares the shared statements that most reads
 * and writes reuse. Those statements exist only after construction has finished. Writers copy
 * object fields into numbered parameters, shorten strings with chop to the column widths and stamp
 * MODIFICATION with the current time, while readers rebuild Person and TestSession objects from
 * column positions. Later failures are printed and turned into -1, null, empty lists or a German
 * log string, but failures while opening end the program.
 */
package de.valmevel.wppsi3.computation;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.h2.api.ErrorCode;
import org.h2.jdbc.JdbcSQLException;

public class LocalStore implements DataStore {
	
	/**
	 * Single connection used by every method; disconnect closes it and isConnected reports on it.
	 */
	private Connection con;
	/**
	 * Prepared once in createStatements and reused on every call by binding fresh parameters, so
	 * their placeholder order is what the setX indices in the writers depend on.
	 */
	private PreparedStatement insertPerson, updatePerson, loadPerson, loadSession, loadSessionsOfPerson;
	private PreparedStatement insertSession, updateSession, removeSession;
	
	public LocalStore() {
        try {
        	// Loading and instantiating the driver class registers it with DriverManager before
        	// getConnection looks up the jdbc:h2 URL.
        	Class.forName("org.h2.Driver").newInstance();
        	// The file lives in the directory given by TestLabel.getUserDir(); CIPHER=AES makes H2
        	// encrypt it.
        	String url = "jdbc:h2:" + TestLabel.getUserDir() + File.separator+"wppsi3_database;CIPHER=AES";
        	// With CIPHER set, H2 reads the password argument as a file password and a user
        	// password separated by a space.
        	con = DriverManager.getConnection(url,"default_user","file_password default_password");
        	// createDatabase must run first. H2 resolves table names when a statement is prepared,
        	// so preparing against missing tables would fail and createStatements would end the
        	// program.
        	createDatabase();
        	createStatements();
        } catch (JdbcSQLException e) {
        	e.printStackTrace();
        	// The in-use case is recognised by the driver's error code, whatever language it
        	// reports in. Any other error is treated as possible corruption.
        	if (e.getErrorCode() == ErrorCode.DATABASE_ALREADY_OPEN_1) {
        		// Only informs the user; the program exits below without touching the file.
        		JOptionPane.showMessageDialog(null, 
        				"Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten.\n"+
        				"Die Datenbank wird bereits verwendet.\n"+
        				"Vermutlich läuft bereits eine Instanz des Programms.\n\n"+
        				"Das Programm wird beendet.",
        				"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
        	} else {
        		// Yes deletes the database file at the path built below, while No and Cancel keep
        		// it; the program exits in every case.
        		int r = JOptionPane.showConfirmDialog(null, "Beim Öffnen der Datenbank ist ein Fehler aufgetreten. "
        				+"Die Datenbank ist möglicherweise beschädigt.\nSoll die Datenbank-Datei gelöscht werden?",
        				"Datenbank beschädigt", JOptionPane.YES_NO_CANCEL_OPTION);
        		if (r == JOptionPane.YES_OPTION) {
        			File database = new File(TestLabel.getUserDir()+File.separator+"wppsi3_database.h2.db");
        			database.delete();
        		}
        	}
        	// Exit code 1 marks a failure to open the database; the handlers below exit with 0.
        	System.exit(1);
        } catch (InstantiationException e) {
			// The remaining failures (driver class not found or not instantiable, other SQL
			// errors) show the driver's message and end the program.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, (e.getLocalizedMessage()+
     				 "\nDas Programm wird beendet."),
						"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, (e.getLocalizedMessage()+
					 "\nDas Programm wird beendet."),
						"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, (e.getLocalizedMessage()+
	 				 "\nDas Programm wird beendet."),
					"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (SQLException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, (e.getLocalizedMessage()+
	 				 "\nDas Programm wird beendet."),
						"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}
	
	/**
	 * Prepares every shared statement against the tables made by createDatabase; any SQLException
	 * ends the program, since no later method could work without them.
	 */
	private void createStatements() {
		try {
			insertPerson = con.prepareStatement(
					"INSERT INTO PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, "+
			        "COMMENTS, SEX, PARENTS, HANDEDNESS, MODIFICATION)"+
					" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			updatePerson = con.prepareStatement(
					"UPDATE PERSON "+ 
					"SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, "+
					"SEX=?, PARENTS=?, HANDEDNESS=?, MODIFICATION=? "+
					"WHERE PERSONID = ?");
			loadPerson = con.prepareStatement(
					"SELECT * FROM PERSON WHERE PERSONID = ?");
			loadSession = con.prepareStatement(
					"SELECT * FROM TESTSESSION WHERE SESSIONID = ?");
			loadSessionsOfPerson = con.prepareStatement(
					"SELECT * FROM TESTSESSION WHERE PERSONID = ?");
			// 48 placeholders: person id 1, test date 2–4, age 5–7, school, school year, tester,
			// location 8–11, raw data 12–25, reason 26, modification 27, confidence, significance,
			// comparison 28–30, comments 31–39, observations 40–47 and additional comment 48.
			insertSession = con.prepareStatement(
					"INSERT INTO TESTSESSION(PERSONID, TESTYEAR, TESTMONTH, TESTDAY, AGEYEAR, AGEMONTH, "+
					"AGEDAY, SCHOOL, SCHOOLYEAR, TESTER, LOCATION, "+
				    "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, "+
				    "RAWDATA08, RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, REASON, "+
				    "MODIFICATION, CONFIDENCE, SIGNIFICANCE, COMPARISON, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, "+
				    "OBSERVATION1, OBSERVATION2, OBSERVATION3, OBSERVATION4, OBSERVATION5, OBSERVATION6, OBSERVATION7, OBSERVATION8, ADDITIONALCOMMENT "+
				    ") "+
					"VALUES "+
					"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "+
					"?, ?, ?, ?, ?, ?, ?, "+
					"?, ?, ?, ?, ?, ?, ?, ?, "+
					"?, ?, ?, ?, ?, ?, ?, ?, ?, "+
					"?, ?, ?, ?, ?, ?, ?, ?, ?, "+
					"?, ?, ?, ?)"
					);
			// Same columns without PERSONID, so each index is one lower than in insertSession and
			// the session id is bound last, at 48.
			updateSession = con.prepareStatement(
					"UPDATE TESTSESSION "+
					"SET TESTYEAR=?, TESTMONTH=?, TESTDAY=?, AGEYEAR=?, AGEMONTH=?, AGEDAY=?, SCHOOL=?, "+
					"SCHOOLYEAR=?, TESTER=?, LOCATION=?, RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, "+
					"RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, "+
				    "RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, "+
				    "REASON=?, MODIFICATION=?, CONFIDENCE=?, SIGNIFICANCE=?, COMPARISON=?, COMMENTS1=?, "+
				    "COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, "+
				    "COMMENTS8=?, COMMENTS9=?, OBSERVATION1=?, OBSERVATION2=?, OBSERVATION3=?, OBSERVATION4=?, "+
				    "OBSERVATION5=?, OBSERVATION6=?, OBSERVATION7=?, OBSERVATION8=?, ADDITIONALCOMMENT=? "+
					"WHERE SESSIONID = ?"
					);
			removeSession = con.prepareStatement(
					"DELETE FROM TESTSESSION WHERE (SESSIONID = ?)");

		} catch (SQLException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, (e.getLocalizedMessage()+
					 "\nDas Programm wird beendet."),
						"Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}
	
	/*
	 * creates database tables if they don't exist yet
	 */
	public void createDatabase() {		
		// IF NOT EXISTS lets repeated calls leave existing tables and rows untouched. Errors are
		// only printed, so a failure here surfaces when createStatements prepares against the
		// missing tables.
		try {
			Statement personTable = con.createStatement();
			// IDENTITY makes H2 generate PERSONID, which insertPerson reads back as the new
			// person's id.
			personTable.execute(
					"CREATE TABLE IF NOT EXISTS PERSON("+
					"PERSONID IDENTITY PRIMARY KEY,"+
					"FIRSTNAME VARCHAR(100),"+
					"LASTNAME VARCHAR(100) NOT NULL,"+
					"BIRTHYEAR SMALLINT NOT NULL,"+
					"BIRTHMONTH SMALLINT NOT NULL,"+
					"BIRTHDAY SMALLINT NOT NULL,"+
					"COMMENTS VARCHAR(2000),"+
					"SEX SMALLINT NOT NULL,"+
					"PARENTS VARCHAR(250),"+
					"HANDEDNESS SMALLINT, MODIFICATION BIGINT NOT NULL)");
			personTable.close();
			Statement sessionTable = con.createStatement();		
			// PERSONID ties a session to a PERSON row without a foreign key, so removePerson
			// deletes a person's sessions itself.
			sessionTable.execute(
					"CREATE TABLE IF NOT EXISTS TESTSESSION ("+
					"SESSIONID IDENTITY PRIMARY KEY, "+
					"PERSONID BIGINT NOT NULL, "+
					"TESTYEAR SMALLINT NOT NULL,"+
					"TESTMONTH SMALLINT NOT NULL,"+
					"TESTDAY SMALLINT NOT NULL, "+
					"AGEYEAR SMALLINT NOT NULL,"+
					"AGEMONTH SMALLINT NOT NULL,"+
					"AGEDAY SMALLINT NOT NULL, "+
					"SCHOOL VARCHAR(50), SCHOOLYEAR SMALLINT NOT NULL, TESTER VARCHAR(50), LOCATION VARCHAR(50), "+
					"RAWDATA01 SMALLINT NOT NULL, RAWDATA02 SMALLINT NOT NULL, RAWDATA03 SMALLINT NOT NULL, "+
				    "RAWDATA04 SMALLINT NOT NULL, RAWDATA05 SMALLINT NOT NULL, RAWDATA06 SMALLINT NOT NULL, RAWDATA07 SMALLINT NOT NULL, "+
				    "RAWDATA08 SMALLINT NOT NULL, RAWDATA09 SMALLINT NOT NULL, RAWDATA10 SMALLINT NOT NULL, RAWDATA11 SMALLINT NOT NULL, "+
				    "RAWDATA12 SMALLINT NOT NULL, RAWDATA13 SMALLINT NOT NULL, RAWDATA14 SMALLINT NOT NULL, REASON VARCHAR(2000), MODIFICATION BIGINT NOT NULL, CONFIDENCE SMALLINT NOT NULL, SIGNIFICANCE SMALLINT NOT NULL, COMPARISON SMALLINT NOT NULL, "+
				    "COMMENTS1 VARCHAR(200) NOT NULL, COMMENTS2 VARCHAR(200) NOT NULL, COMMENTS3 VARCHAR(200) NOT NULL, COMMENTS4 VARCHAR(200) NOT NULL, COMMENTS5 VARCHAR(200) NOT NULL, COMMENTS6 VARCHAR(200) NOT NULL, "+
				    "COMMENTS7 VARCHAR(200) NOT NULL, COMMENTS8 VARCHAR(200) NOT NULL, COMMENTS9 VARCHAR(200) NOT NULL, OBSERVATION1 SMALLINT NOT NULL, OBSERVATION2 SMALLINT NOT NULL, OBSERVATION3 SMALLINT NOT NULL, "+
				    "OBSERVATION4 SMALLINT NOT NULL, OBSERVATION5 SMALLINT NOT NULL, OBSERVATION6 SMALLINT NOT NULL, OBSERVATION7 SMALLINT NOT NULL, OBSERVATION8 SMALLINT NOT NULL, ADDITIONALCOMMENT VARCHAR(2000) "+
					")");		
			sessionTable.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * inserts a person into table PERSON
	 */
	@Override
	public long insertPerson(Person person) {
		long id = -1;
		try {
			// The widths given to chop match the VARCHAR sizes declared in createDatabase.
			insertPerson.setString(1, chop(person.getFirstName(),100));
			insertPerson.setString(2, chop(person.getLastName(),100));
			// The birthday array is ordered year, month, day, matching BIRTHYEAR, BIRTHMONTH,
			// BIRTHDAY.
			insertPerson.setInt(3, person.getBirthDay(0));
			insertPerson.setInt(4, person.getBirthDay(1));
			insertPerson.setInt(5,person.getBirthDay(2));
			insertPerson.setString(6, chop(person.getComment(),2000));
			insertPerson.setInt(7,person.getSex());
			insertPerson.setString(8,chop(person.getParents(),250));
			insertPerson.setInt(9,person.getHandedness());
			// MODIFICATION records the write time in milliseconds since the epoch.
			insertPerson.setLong(10,System.currentTimeMillis());
			insertPerson.execute();
			// The first generated key is the new PERSONID; if any step throws, the method returns
			// -1 instead.
			ResultSet set = insertPerson.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			// Clears the values bound on the shared statement before the next call reuses it.
			insertPerson.clearParameters();			
			return id;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/*
	 * updates a person's personal details
	 */
	@Override
	public String updatePerson(Person person) {
		// An empty string means success; on failure the caller gets a German message naming the
		// person.
		String log = "";
		try {
			updatePerson.setString(1, chop(person.getFirstName(),100));
			updatePerson.setString(2, chop(person.getLastName(),100));
			updatePerson.setInt(3, person.getBirthDay(0));
			updatePerson.setInt(4, person.getBirthDay(1));
			updatePerson.setInt(5,person.getBirthDay(2));
			updatePerson.setString(6, chop(person.getComment(),2000));
			updatePerson.setInt(7,person.getSex());
			updatePerson.setString(8,chop(person.getParents(),250));
			updatePerson.setInt(9,person.getHandedness());
			updatePerson.setLong(10, System.currentTimeMillis());
			// PERSONID selects the row; an id with no row updates nothing and still returns an
			// empty log.
			updatePerson.setLong(11,person.getId());
			updatePerson.execute();
			updatePerson.clearParameters();
		} catch (SQLException e) {
			log = "Die Daten der Person "+person.getName()+" konnten nicht übernommen werden. Fehlercode: "
							+e.getLocalizedMessage();
			e.printStackTrace();
		}
		return log;
	}
	
	/*
	 * returns a list of all persons in the data base
	 */
	@Override
	public ArrayList<PersonLabel> getPersonLabels() {
		ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
		// try-with-resources closes the statement, and with it the result set, after the loop.
		try (Statement getPersons = con.createStatement()) {
			ResultSet rs =  getPersons.executeQuery(
					"select * from person"
					);
			while (rs.next()) {
				// The label gets id, first and last name, and a birth date built from columns 6,
				// 5, 4, i.e. day, month and year joined by dots in that order.
				personList.add(new PersonLabel(
						rs.getInt(1), rs.getString(2), rs.getString(3), 
						rs.getString(6)+"."+rs.getString(5)+"."+rs.getString(4)));
			}
			return personList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return personList;
	}
	
	/*
	 * returns a list of all test sessions of a person in the data base. 
	 */
	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid) {
		ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
		try (Statement getSessions = con.createStatement()) {
			// Columns 1–5 are session id, person id and the test year, month and day, which become
			// the label's fields in that order.
			ResultSet rs =  getSessions.executeQuery("select * from testsession where personid = "+personid);
			while (rs.next()) {
				sessionList.add(new SessionLabel(rs.getLong(1),rs.getLong(2),rs.getInt(3),rs.getInt(4),rs.getInt(5)));
			}
			return sessionList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sessionList;
	}
	
	@Override
	public Person getPerson(long id) {
		// Returns null if the query or any column read throws.
		Person person = new Person();
		try {
			loadPerson.setLong(1, id);
			ResultSet rs = loadPerson.executeQuery();
			// The result of next() is not checked: if no row matches the id, the getters below
			// throw SQLException and null is returned.
			rs.next();
			person.setId(rs.getLong(1));
			person.setFirstName(rs.getString(2));
			person.setLastName(rs.getString(3));
			// Columns 4–6 fill the array as year, month, day, the order insertPerson reads it in.
			int[] birthday = new int[3]; birthday[0]=rs.getInt(4); birthday[1]=rs.getInt(5); birthday[2]=rs.getInt(6);
			person.setBirthDay(birthday);
			person.setComment(rs.getString(7));
			person.setSex(rs.getInt(8));
			person.setParents(rs.getString(9));
			person.setHandedness(rs.getInt(10));
			person.setModification(rs.getLong(11));
			return person;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public TestSession getTestSession(long sessionid){
		TestSession session = new TestSession();
		try {
			loadSession.setLong(1, sessionid);
			ResultSet rs = loadSession.executeQuery();
			//TESTSESSION(SESSIONID, PERSONID, TESTYEAR(3), AGEYEAR(6), 
			//SCHOOL(9), SCHOOLYEAR(10), TESTER(11), LOCATION(12), 
			//RAWDATA01-14 (13-26), REASON(27), MODIFICATION(28), CONFIDENCE(29), SIGNIFICANCE(30), COMPARISON(31),
			//COMMENTS 1-9, OBSERVATION 1-8 
			rs.next();
			// An unknown session id leads to the same SQLException and null result as in
			// getPerson.
			session.setTestSessionID(rs.getLong(1));
			session.setPersonID(rs.getLong(2));
			int[] testdate = new int[3]; testdate[0]=rs.getInt(3); testdate[1]=rs.getInt(4); testdate[2]=rs.getInt(5);
			session.setTestDay(testdate);
			int[] age = new int[3]; age[0]=rs.getInt(6); age[1]=rs.getInt(7); age[2]=rs.getInt(8);
			session.setAge(age);
			session.setSchool(rs.getString(9));
			session.setSchoolYear(rs.getInt(10));
			session.setTester(rs.getString(11));
			session.setLocation(rs.getString(12));
			// Raw data values 0–13 come from columns 13–26, so i=0 reads column 13.
			int[] data = new int[14]; for (int i =0; i<data.length; i++) data[i]=rs.getInt(i+13);
			session.setRawData(data);
			session.setReason(rs.getString(27));
			session.setModification(rs.getLong(28));
			session.setConfidence(rs.getInt(29));
			session.setSignificance(rs.getInt(30));
			session.setComparison(rs.getInt(31));
			// Comments sit in columns 32–40 and observations in 41–48, each one past its insert
			// parameter because SESSIONID fills column 1.
			session.setComments(new String[]{rs.getString(32), rs.getString(33), rs.getString(34), rs.getString(35), rs.getString(36),
											 rs.getString(37), rs.getString(38), rs.getString(39), rs.getString(40)});
			session.setObservation(new int[]{rs.getInt(41), rs.getInt(42), rs.getInt(43), rs.getInt(44), rs.getInt(45), rs.getInt(46), rs.getInt(47), rs.getInt(48)});
			session.setAdditionalComment(rs.getString(49));
			return session;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * returns an array of test sessions
	 */
	@Override
	public TestSession[] getTestSessions(long personid) {
		// Costs one query for the labels plus one per session; an entry is null wherever
		// getTestSession failed.
		ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
		TestSession[] sessions = new TestSession[labels.size()];
		for (int i = 0; i < sessions.length; i++) {
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		}	
		return sessions;
	}
	
	@Override
	public long[] getTestSessionIndexes(long personid) {
		ArrayList<Long> indexes = new ArrayList<Long>();
		// Any exception is swallowed and the ids read so far are returned, so a failure looks like
		// fewer or no sessions.
		try {
			loadSessionsOfPerson.setLong(1, personid);
			ResultSet rs = loadSessionsOfPerson.executeQuery();
			while (rs.next())
				indexes.add(rs.getLong(1));			
		} catch (Exception e) {
		}
		// Unboxes the collected Long ids into a primitive array of the same order.
		long[] ind = new long[indexes.size()];
		for(int i=0; i<ind.length; i++)
			ind[i] = indexes.get(i);
		return ind;
	}
	
	@Override
	public long[] getTestSessionIndexes() {
		ArrayList<Long> indexes = new ArrayList<Long>();
		try (Statement statement = con.createStatement()) {
			ResultSet rs = statement.executeQuery("SELECT * FROM TESTSESSION");
			while (rs.next())
				indexes.add(rs.getLong(1));			
		} catch (Exception e) {
		}
		long[] ind = new long[indexes.size()];
		for(int i=0; i<ind.length; i++)
			ind[i] = indexes.get(i);
		return ind;
	}

	/*
	 * removes person including his test sessions
	 */
	@Override
	public String removePerson(long id) {
		// Collects each removeTestSession message; an empty result means every step succeeded.
		String log = "";
		try {		
			long[] indexes = getTestSessionIndexes(id);
			for (int i =0; i<indexes.length; i++) 
				log += removeTestSession(indexes[i]);
	
			// Deletes the person row, then any session rows still keyed to the id after the loop
			// above.
			Statement deletePerson = con.createStatement();
			deletePerson.execute("delete from person where (personid = "+id+")");
			deletePerson.execute("delete from testsession where(personid = "+id+")");
			deletePerson.close();
			return log;
		} catch (SQLException e) {
			// A failure here replaces the messages already collected from removeTestSession.
			log = "Der Datensatz konnte nicht gelöscht werden. Fehlercode: "+e.getLocalizedMessage();
			e.printStackTrace();
		} 
		return log;
	}
	
	@Override
	public long insertTestSession(long personid, TestSession testsession) {
		// The personid argument is stored instead of the person id held by the session object.
		long id = -1;
		try {		
			insertSession.setLong(1,personid);
		    insertSession.setInt(2,testsession.getTestDay(0));
			insertSession.setInt(3,testsession.getTestDay(1));
			insertSession.setInt(4,testsession.getTestDay(2));
			insertSession.setInt(5,testsession.getAge(0));
		    insertSession.setInt(6,testsession.getAge(1));
			insertSession.setInt(7,testsession.getAge(2));
			insertSession.setString(8,chop(testsession.getSchool(),50));
			insertSession.setInt(9,testsession.getSchoolYear());
			insertSession.setString(10,chop(testsession.getTester(),50));
			insertSession.setString(11,chop(testsession.getLocation(),50));
			// Raw data values 0–13 go to parameters 12–25.
			for (int i=0; i<14; i++)
				insertSession.setInt(12+i, testsession.getRawData(i));
			insertSession.setString(26, chop(testsession.getReason(),2000));
			insertSession.setLong(27, System.currentTimeMillis());
			insertSession.setInt(28, testsession.getConfidence());
			insertSession.setInt(29, testsession.getSignificance());
			insertSession.setInt(30, testsession.getComparison());
			String[] comments = testsession.getComments();
			// Nine comments fill 31–39 and eight observations fill 40–47; each loop binds as many
			// values as its array holds.
			for (int i =0; i<comments.length; i++)
				insertSession.setString(31+i, chop(comments[i],200));
			int[] observations = testsession.getObservation();
			for (int i=0; i<observations.length; i++)
				insertSession.setInt(40+i, observations[i]);
			insertSession.setString(48, chop(testsession.getAdditionalComment(), 2000));
			
			insertSession.execute();
			// Returns the generated SESSIONID, or -1 if any step threw.
			ResultSet set = insertSession.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertSession.clearParameters();
		} catch (SQLException e) {
			id = -1;
			e.printStackTrace();
		}	
        return id;
	}

	@Override
	public long insertTestSession(TestSession testsession) {
		// Binds exactly like the overload above but takes the person id from the session itself.
		long id = -1;
		try {		
			insertSession.setLong(1,testsession.getPersonID());
		    insertSession.setInt(2,testsession.getTestDay(0));
			insertSession.setInt(3,testsession.getTestDay(1));
			insertSession.setInt(4,testsession.getTestDay(2));
			insertSession.setInt(5,testsession.getAge(0));
		    insertSession.setInt(6,testsession.getAge(1));
			insertSession.setInt(7,testsession.getAge(2));
			insertSession.setString(8,chop(testsession.getSchool(),50));
			insertSession.setInt(9,testsession.getSchoolYear());
			insertSession.setString(10,chop(testsession.getTester(),50));
			insertSession.setString(11,chop(testsession.getLocation(),50));
			for (int i=0; i<14; i++)
				insertSession.setInt(12+i,testsession.getRawData(i));
			insertSession.setString(26, chop(testsession.getReason(),2000));
			insertSession.setLong(27, System.currentTimeMillis());
			insertSession.setInt(28, testsession.getConfidence());
			insertSession.setInt(29, testsession.getSignificance());
			insertSession.setInt(30, testsession.getComparison());
			String[] comments = testsession.getComments();
			for (int i =0; i<comments.length; i++)
				insertSession.setString(31+i, chop(comments[i],200));
			int[] observations = testsession.getObservation();
			for (int i=0; i<observations.length; i++)
				insertSession.setInt(40+i, observations[i]);
			
			insertSession.setString(48, chop(testsession.getAdditionalComment(),2000));
			
			insertSession.execute();
			ResultSet set = insertSession.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertSession.clearParameters();
		} catch (SQLException e) {
			id = -1;
			e.printStackTrace();
		}	
        return id;
	}
	
	/*
	 * updates the data of a test-session
	 */
	@Override
	public String updateTestSession(TestSession session) {
		// An empty string means success; otherwise a German message with the driver's error text
		// is returned.
		String log = "";
		try {			
			updateSession.setInt(1, session.getTestDay(0));
			updateSession.setInt(2, session.getTestDay(1));
			updateSession.setInt(3, session.getTestDay(2));
			updateSession.setInt(4, session.getAge(0));
			updateSession.setInt(5, session.getAge(1));
			updateSession.setInt(6, session.getAge(2));
			updateSession.setString(7, chop(session.getSchool(),50));
			updateSession.setInt(8,session.getSchoolYear());
			updateSession.setString(9,chop(session.getTester(),50));
			updateSession.setString(10,chop(session.getLocation(),50));
			// Indices are one lower than in insertSession: raw data 11–24, comments 30–38,
			// observations 39–46.
			int[] data = session.getRawData();
			for (int i =0; i<data.length; i++)
				updateSession.setInt(11+i, data[i]);
			updateSession.setString(25, chop(session.getReason(),2000));
			updateSession.setLong(26, System.currentTimeMillis());
			updateSession.setInt(27, session.getConfidence());
			updateSession.setInt(28, session.getSignificance());
			updateSession.setInt(29, session.getComparison());
			String[] comments = session.getComments();
			for (int i =0; i<comments.length; i++)
				updateSession.setString(30+i, chop(comments[i],200));
			int[] observations = session.getObservation();
			for (int i=0; i<observations.length; i++)
				updateSession.setInt(39+i, observations[i]);
			updateSession.setString(47,chop(session.getAdditionalComment(),2000));
			// SESSIONID selects the row; PERSONID is not in the SET list, so an update never moves
			// a session to another person.
			updateSession.setLong(48,session.getTestSessionID());
			updateSession.executeUpdate();
		} catch (SQLException e) {
			log = "Die Daten konnten nicht übernommen werden. Fehlercode: "+e.getLocalizedMessage();
			e.printStackTrace();
		}
		return log;
	}
	
	@Override
	public String removeTestSession(long sessionid) {
		// Returns an empty log on success, including when no row has the given id.
		String log = "";
		try {
			removeSession.setLong(1, sessionid);			
			removeSession.execute();
			removeSession.clearParameters();
		} catch (SQLException e){
			log = "Der Datensatz konnte nicht gelöscht werden. Fehlercode: "+e.getLocalizedMessage();
			e.printStackTrace();
		} 
		return log;
	}
	
	/*
	 * deletes all data from database
	 */
	public String dropDatabase() {
		// Each drop has its own try, so a failure on TESTSESSION still lets PERSON be dropped;
		// messages are appended and an empty result means both drops succeeded.
		String message = "";
		try {
			PreparedStatement dropTable = con.prepareStatement("drop table testsession");
			dropTable.execute();			
			dropTable.close();
		} catch (SQLException e) {
			message =  "Datenbank (Testergebnisse) konnte nicht gelöscht werden.";
			e.printStackTrace();
		}
		try {
			PreparedStatement dropTable = con.prepareStatement("drop table person");
			dropTable.execute();			
			dropTable.close();
		} catch (SQLException e) {
			message = message + "Datenbank (Personen) konnte nicht gelöscht werden.";
			e.printStackTrace();
		}
		// Printed to standard error even when empty.
		System.err.println(message);
		return message; 
	}
	
	/*
	 * shortens a string that is longer than length to its first length-1 chars.
	 */
	private String chop(String string, int length) {
		// With length 100, a 120-character string yields its first 99 characters, while exactly
		// 100 characters come back unchanged. A null string makes length() throw
		// NullPointerException, which the SQLException handlers in the callers do not catch.
		if (string.length()>length)
			return string.substring(0,length-1);
		else return string;
	}
	
	/*
	 * close the database, i.e. close the statements and the data base connection
	 */
	@Override
	public void disconnect() {
		// Closes the prepared statements before the connection; an SQLException from any close
		// skips the remaining closes, con.close() included.
		try {
			insertPerson.close();
			updatePerson.close();
			loadPerson.close();
			loadSession.close();
			loadSessionsOfPerson.close();
			insertSession.close();
			updateSession.close();
			con.close();			
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}
	
	/*
	 * checks whether the connection to the database is closed or not
	 */
	@Override
	public boolean isConnected() {
		try {
			// Also reports false when the check itself throws.
			return !con.isClosed();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}

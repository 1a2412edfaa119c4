package de.valmevel.test.data;

/**
 * Title: PersonLabel
 * Description: The short form of a person, as listed in selections and tables
 * 
 */

public class PersonLabel {

    private final long id;
    private final String firstname;
    private final String lastname;
    private final String birthday;

    /**
     * @param birthday the birthday as text, e.g. 7.3.2015
     */
    public PersonLabel(long id, String firstname, String lastname, String birthday) {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        this.birthday = birthday;
    }

    public long getId() { return id; }
    public String getFirstname() { return firstname; }
    public String getLastname() { return lastname; }
    public String getBirthday() { return birthday; }

    /**
     * @return last name, first name and birthday, e.g. "Muster, Max (7.3.2015)"
     */
    public String getLabel() {
        return lastname + ", " + firstname + " (" + birthday + ")";
    }
}

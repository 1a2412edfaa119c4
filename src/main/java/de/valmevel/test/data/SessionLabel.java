package de.valmevel.test.data;

/**
 * Title: SessionLabel
 * Description: The short form of a test session, labelled by its test date
 * 
 */

public class SessionLabel {

    private final long sessionId;
    private final int year;
    private final int month;
    private final int day;

    public SessionLabel(long sessionId, long personId, int year, int month, int day) {
        this.sessionId = sessionId;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public long getSessionID() { return sessionId; }

    /**
     * @return the test date as day.month.year, e.g. 7.3.2015
     */
    public String getLabel() {
        return day + "." + month + "." + year;
    }
}

/*
 * Builds a plain-text German results report for one stored test session. It loads the session and
 * its person from the DatabaseConnector singleton and normalizes the session. It then appends a
 * header, a tab-separated subtest table, one paragraph per index scale and, if the last index
 * scale has a value, a summary. An age-dependent row selects the TestLabel label arrays, so their
 * lengths, not the data arrays, set how many subtests and scales are listed.
 */
package de.valmevel.wppsi3.gui.report;

import de.valmevel.test.data.IndexValue;
import de.valmevel.wppsi3.computation.DatabaseConnector;
import de.valmevel.wppsi3.computation.NormCalculator;
import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

import java.text.DecimalFormat;

public class DraftGenerator {
	private static final DecimalFormat df1 = new DecimalFormat("0.0");
	public static String generateDraft(long sessionid) {
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
		
		// Normalization runs before any index or percent value is read below, so the report shows
		// the values it computes.
		NormCalculator.normalize(session);
		
		int small = 1;
		// Row index into every TestLabel table: 0 when the age in whole years is exactly 3, and 1
		// for any other age.
		if(session.getAge(0) == 3) small = 0;
		
		StringBuilder draft = new StringBuilder(5000);
		draft.append("Ergebnisse\n\n");
		// Dates print as day.month.year by reading components 2, 1 and 0 in that order, with no
		// zero padding.
		draft.append(person.getFirstName()+" "+(person.getLastName())+", geboren am "+person.getBirthDay(2)+"."+person.getBirthDay(1)+"."+person.getBirthDay(0)+", wurde am "+session.getTestDay(2)+"."+session.getTestDay(1)+"."+session.getTestDay(0)+" mit dem Intelligenzdiagnostikum Wechsler Preschool and Primary Scale of Intelligence - Third Edition (WPPSI-III) getestet. ");
		draft.append("Das Testalter betrug zum Testzeitpunkt "+ session.getAge(0) +" Jahre und "+ session.getAge(1)+" Monat(e).\n\n");
		draft.append("Dabei wurden die folgenden Ergebnisse erzielt:\n");
		draft.append("Untertests:\n");
		draft.append("Untertest\tRohwert\tIndex-Wert\n");
			
		for(int i = 0; i < TestLabel.SUBTEST[small].length; i++) {
			String raw = "";
			// A negative raw or index value means no entry, so the cell stays empty while the tabs
			// keep the columns aligned.
			if(session.getRawData(i) > -1)
				raw = ""+session.getRawData(i);
			String index = "";
			if(session.getIndexData(i) > -1)
				index = ""+session.getIndexData(i);
			draft.append(TestLabel.SUBTEST[small][i]+"\t"+raw+"\t"+index+"\n");
		}
		draft.append("\n\nIndex-Skalen:\n");
		
		IndexValue[] iv = session.getIndexScale();
		for(int i = 0; i < TestLabel.SCALE_LONG[small].length; i++) {
			int index = -1;
			// If the index array is missing or shorter than the label row, the lookup throws and
			// index stays -1, which prints the no-results line.
			try {
				index = iv[i].getIndex();
			} catch (Exception e) {}
			
			if(index < 0) {
				// Removing every hyphen-plus-newline pair rejoins labels split over two lines, so
				// "ab-\ncd" becomes "abcd".
				draft.append(TestLabel.SCALE_LONG[small][i].replaceAll("-\n", "")+": Keine Ergebnisse vorhanden.\n");
			} else {
				String pr = "";
				
				// Percent ranks below 0.1 or above 99.9 become fixed text. Other values get one
				// decimal in the default locale, so 84.13 becomes "84.1" or "84,1".
				if(iv[i].getPercentValue() < 0.1) pr = "< 0,1 %";
				else if(iv[i].getPercentValue() > 99.9) pr = "> 99,9 %";
				else pr = df1.format(iv[i].getPercentValue());
				int confidence = session.getConfidence();
				// A stored setting of 0 is reported as 90 % and any other value as 95 %, while the
				// raw setting still goes to getConfidenceMin and getConfidenceMax.
				if(confidence == 0)
					confidence = 90;
				else
					confidence = 95;
				String itemText = TestLabel.SCALE_LONG[small][i].replaceAll("-\n", "")+" ("+TestLabel.SCALE[small][i]+"): ";
				
				if(TestLabel.SHORT_SCALE_EXPLANATION[small][i].length() > 0)
					itemText = itemText + TestLabel.SHORT_SCALE_EXPLANATION[small][i]+ " ";
				
				itemText = itemText + person.getFirstName() + " erzielte in diesem Index einen IQ-Wert von " + iv[i].getIndex() + " ( "+confidence+"% Vertrauensintervall: "+ iv[i].getConfidenceMin(session.getConfidence())+" - "+iv[i].getConfidenceMax(session.getConfidence())+"). Dieses Ergebnis entspricht einem Prozentrang von "+ pr + ". Dabei handelt es sich um ein "+TestLabel.getFlectedInterpretation2(iv[i].getIndex()) + " Ergebnis." +
				
				"\n\n";
				
				
				
				draft.append(itemText);
				
				
			}
		}
		
		// The summary depends only on the last index scale entry and is skipped when that index is
		// negative.
		if(iv[iv.length-1].getIndex() > -1) {
			draft.append("\n\nZusammenfassung des Gesamtergebnisses\n");
			draft.append(person.getFirstName() +" verfügt über eine "+ TestLabel.getInterpretation(iv[iv.length-1].getIndex()) + " ausgeprägte Gesamtintelligenz.");
			if(session.isHighlyDiscrepant())
				draft.append(" Aufgrund hoher Diskrepanzen zwischen den Skalen sollte der Gesamt-IQ nur eingeschränkt interpretiert werden.");
		}
		
		
		return draft.toString();
	}
}

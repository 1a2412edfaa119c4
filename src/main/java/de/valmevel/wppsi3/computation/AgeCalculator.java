package de.valmevel.wppsi3.computation;

import de.valmevel.tools.math.DateException;

/**
 * Title: AgeCalculator
 * Description: A class that computes age from birthday and testday.
 *
 */

public class AgeCalculator {

  /**
   * Computes an age array from birth and test day. The age arrays contains the following groups:
   * <table><tr><td>Element</td><td>Group</td></tr><tr><td>0</td><td>years</td></tr><tr><td>1</td><td>months</td></tr>
   * <tr><td>2</td><td>days</td></tr></table>
   * Months and days are computed in the usual way: If the day or month of the birthday is above test day, the months/days are
   * counted from birthday to test day in a normal clock manner (i.e., one month if the months differ by one).
   * Every month is counted with 30 days; the 31st is treated as the 30th.
   *
   * @param birth An array containing the birthday as yyyy, MM, dd. Will be modified.
   * @param test An array containing the test day as yyyy, MM, dd. Will be modified.
   * @return the age array.
   * @throws DateException if the computed age is below 3 years, or above 7 years and 2 months.
   */
  public static int[] computeAge(int[] birth, int[] test) throws DateException {

    // Compute age when possible
    int[] age = new int[3];
    for (int i=0; i<3; i++) {
      age[i] = 0;
    }

    /* Allow the 31th as birthday or test day, but treat it as the 30th. */
    if (birth[2]==31) {
      // Treating the 31st as the 30th keeps every month at 30 days. This changes the caller's
      // array.
      birth[2] = 30;
    }
    if (test[2]==31) {
      test[2] = 30;
    }

    // Years - NOTE: This is independent of the WPPSI version.
    age[0] = (test[0]-birth[0]);


    // Month
    if (birth[1] > test[1]) {
      // Borrows a year when the birth month is later. Birth 09, test 03: 3+12-9 = 6 months, one
      // year less.
      age[1] = (test[1]+12-birth[1]);
      age[0]--;
    } else {
      age[1] = (test[1]-birth[1]);
    }

    // Add day
    if (birth[2] > (test[2])) {
      // Borrows a 30-day month. Birth day 25, test day 10: 10+30-25 = 15 days. If the month count
      // drops below 0 it wraps to 11 and a year is taken.
      age[2] = test[2]+30-birth[2];
      age[1]--;
      if (age[1]<0) {
        age[1] = age[1]+12;
        age[0]--;
      }
    } else {
      age[2] = test[2]-birth[2];
    }

    // Any result under 3 full years is rejected.
    if (age[0]<3) {
      throw new DateException("Das Alter des Kindes liegt unter 3 Jahren. Für diesen Bereich ist der WPPSI-III nicht normiert.\n" +
                              "Das berechnete Alter zum Testzeitpunkt beträgt " + age[0] + " Jahre, " + age[1]+" Monate " +
                              "und " + age[2] + " Tage. Bitte überprüfen Sie die Datumsangaben.");
    }

    // 7 years 2 months passes with any day count; 7 years 3 months is rejected.
    if (age[0]>7 || (age[0]==7 && age[1]>2)) {
      throw new DateException("Das Alter des/der Jugendlichen liegt oberhalb des Bereichs, für den der WPSSI-III normiert ist.\n" +
                              "Das berechnete Alter zum Testzeitpunkt beträgt " + age[0] + " Jahre, " + age[1]+" Monate " +
                              "und " + age[2] + " Tage. Bitte überprüfen Sie die Datumsangaben.");
    }

    return age;
  }





}

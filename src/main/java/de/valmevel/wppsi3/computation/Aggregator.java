package de.valmevel.wppsi3.computation;

import de.valmevel.wppsi3.data.Person;
import de.valmevel.wppsi3.data.TestLabel;
import de.valmevel.wppsi3.data.TestSession;

/**
 * Title: Aggregator
 * Description: A class that aggregates a set of test sessions into one string based on the session indices. The data is returned in a tabulator separated form for
 * spreadsheets.
 *
 */

public class Aggregator {


  /**
   * Builds one tab-separated table: a header row, then one row per non-null session of each index.
   * Indexes without a person are skipped, and an empty array gives only the header. Every field
   * ends in a tab, so rows carry a trailing tab.
   */
  public static String aggregate(long[] index) {

    StringBuilder sb = new StringBuilder();

    // First: Headers
    sb.append("Name\t");
    sb.append("Geburtsdatum\t");
    sb.append("Testdatum\t");
    sb.append("Jahre\t");
    sb.append("Monate\t");
    sb.append("Tage\t");

    // Raw values
    for (int i=0; i<TestLabel.SUBTEST_SHORT[1].length; i++) {
      sb.append("Rohwert_"+TestLabel.SUBTEST_SHORT[1][i]+"\t");
    }
    // Index values
    for (int i=0; i<TestLabel.SUBTEST_SHORT[1].length; i++) {
      sb.append("Indexwert_"+TestLabel.SUBTEST_SHORT[1][i]+"\t");
    }
    // Scale values
    for (int i=0; i<TestLabel.SCALE[1].length; i++) {
      sb.append(TestLabel.SCALE[1][i]+"-IQ\t");
    }
    sb.append("\n");


    // Each session
    for (int i=0; i<index.length; i++) {
      Person person = DatabaseConnector.getInstance().getPerson(index[i]);
      if (person == null) {
        continue;
      } else {
        TestSession[] session = DatabaseConnector.getInstance().getTestSessions(index[i]);
        for (int j=0; j<session.length; j++) {
          if (session[j] == null) {
            continue;
          } else {
            // Norming runs before the session's index data and scales are read below.
            NormCalculator.normalize(session[j]);
            // Label
            sb.append(person.getName()+"\t");
            sb.append(person.getBirthDayString()+"\t");
            sb.append(session[j].getTestDayLabel()+"\t");
            sb.append(session[j].getAge(0)+"\t");
            sb.append(session[j].getAge(1)+"\t");
            sb.append(session[j].getAge(2)+"\t");

            int[] rawData = session[j].getRawData();
            int[] indexData = session[j].getIndexData();
            // Five slots start at -1, so there can be at most five index scales. Unfilled slots
            // become empty cells.
            int[] scales = new int[] {-1, -1, -1, -1, -1};

            for (int scaleNo=0; scaleNo < session[j].getIndexScale().length; scaleNo++) {
              scales[scaleNo] = session[j].getIndexScale(scaleNo).getIndex();
            }

            // Three-year-olds have a different layout, so it is remapped onto the 14 subtest and 5
            // scale columns to keep rows aligned.
            if (session[j].getAge(0) == 3) {
              rawData = convertSubtests(rawData);
              indexData = convertSubtests(indexData);
              scales = convertScale(scales);
            }

            // Raw values
            for (int k=0; k<TestLabel.SUBTEST_SHORT[1].length; k++) {
              // -1 marks a missing value and is written as an empty cell.
              if (rawData[k] > -1) {
                sb.append(rawData[k]);
              }
              sb.append("\t");
            }
            // Index values
            for (int k=0; k<TestLabel.SUBTEST_SHORT[1].length; k++) {
              if (indexData[k] > -1) {
                sb.append(indexData[k]);
              }
              sb.append("\t");
            }
            // Scale values
            for (int k=0; k<TestLabel.SCALE[1].length; k++) {
              if (scales[k] > -1) {
                sb.append(scales[k]);
              }
              sb.append("\t");
            }
            sb.append("\n");
          }
        }
      }

    }

    return sb.toString();
  }

    /**
   * If the test is WPPSI-III for 3-year-olds, the results have to be reorganized in order to be comparable.
   *
   * @param scale int[]
   * @return int[]
   */
  private static int[] convertScale(int[] scale) {
    // Example: {a, b, c, d, x} becomes {a, b, -1, c, d}. Column 2 stays empty and the fifth input
    // is dropped.
    int[] conversion = {-1, -1, -1, -1, -1};
    conversion[0] = scale[0];
    conversion[1] = scale[1];
    conversion[3] = scale[2];
    conversion[4] = scale[3];
    return conversion;
  }


    /**
   * Returns a reorganized representation of the subtests. The 5 subtests of the WPPSI-III for 3-year-olds are transferred
   * onto 14 subtest positions.
   * @param subtest int[]
   * @return int[]
   */
  private static int[] convertSubtests(int[] subtest) {
    // Maps subtests 0→11, 1→0, 2→1, 3→12 and 4→13. The other nine positions stay -1.
    int[] conversion = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
    conversion[11] = subtest[0];
    conversion[0] = subtest[1];
    conversion[1] = subtest[2];
    conversion[12] = subtest[3];
    conversion[13] = subtest[4];
    return conversion;
  }




}

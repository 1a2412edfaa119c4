/*
 * Looks up a critical difference value for a pair of index scales from the table file
 * norms/b1.dat. The table is read once into a static 6×6 array on first use and reused after that.
 * A read failure shows an error dialog and leaves the array null, so the next call reads the file
 * again.
 */
package de.valmevel.wppsi3.data.differences;

import de.valmevel.tools.file.FileUtil;

import java.io.File;

import javax.swing.JOptionPane;

public class AbsoluteIndexDifference {
 private static float[][] differences = null;

 private static void init()
 {
  differences = new float[6][6];

  try
  {
   String input = FileUtil.readText(new File("norms/b1.dat")).trim();
   // Only the first five lines are parsed, six tab-separated fields each; blank fields and the
   // sixth row stay 0.
   String[] lines = input.split("\r\n");

   // Man beachte, dass die 6te Zeile mit Nullen besetzt ist
   for (int line = 0; line < 5; line++)
   {
    String[] data = lines[line].split("\t");
    for (int field = 0; field < 6; field++)
    {
     if (data[field].trim().length() > 0)
     {
      differences[line][field] = Float.valueOf(data[field].trim()).floatValue();
     }
    }
   }
  }
  catch(Exception e)
  {
   JOptionPane.showMessageDialog(null,
			"Beim Einlesen der Daten aus Tabelle B-1 (Datei 'norms/b1.dat') ist " +
			"ein Fehler aufgetreten.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
			"Fehler beim Einlesen der Normdaten",
			JOptionPane.ERROR_MESSAGE);
   e.printStackTrace();
   differences = null;
  }
 }

 public static float getCriticalValue(String test1, String test2, int year, int significance){
  if(differences == null) init();

  // Year 7 shares row 3 with year 6, and years outside 3 to 7 fall to row 4, e.g. year 3 gives row
  // 0 and year 9 gives row 4.
  if(year == 7) year = 6;else if(year < 3 || year > 7) year = 7;

  int line = year - 3; int column = -1;
  // Each scale pair has two adjacent columns: significance 1 uses the even one and 0 the odd one.
  // An unknown pair or any other significance value leaves column at -1, and the lookup throws.
  if(test1.equals("VT") && test2.equals("HT") && significance == 1) column = 0;
  else
  if(test1.equals("VT") && test2.equals("HT") && significance == 0) column = 1;
  else
  if(test1.equals("VT") && test2.equals("VG") && significance == 1) column = 2;
  else
  if(test1.equals("VT") && test2.equals("VG") && significance == 0) column = 3;
  else
  if(test1.equals("HT") && test2.equals("VG") && significance == 1) column = 4;
  else
  if(test1.equals("HT") && test2.equals("VG") && significance == 0) column = 5;

  return differences[line][column];
 }
}

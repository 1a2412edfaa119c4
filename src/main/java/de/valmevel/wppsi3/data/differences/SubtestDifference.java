/*
 * Looks up critical differences between two subtests, indexed 0 to 13, from the 14×14 table in
 * norms/b6.dat. The table is loaded once into a static array, with one triangle serving
 * significance 1 and the other significance 0; the diagonal stays 0. A failed read shows an error
 * dialog and leaves the array null, so the next call tries again.
 */
package de.valmevel.wppsi3.data.differences;

import de.valmevel.tools.file.FileUtil;

import java.io.File;

import javax.swing.JOptionPane;

public class SubtestDifference {
 private static float[][] differences = null;

 private static void init()
 {
  differences = new float[14][14];

  int line = 0, field = 0;
  try
  {
   String input = FileUtil.readText(new File("norms/b6.dat")).trim();
   String[] lines = input.split("\r\n");

   // Die Diagonale bleibt unbesetzt
   for (line = 0; line < lines.length; line++)
   {
    String[] data = lines[line].split("\t");
    for (field = 0; field < data.length; field++)
    {
     if (line != field && data[field].trim().length() > 0)
     {
      differences[line][field] = Float.valueOf(data[field].trim()).floatValue();
     }
    }
   }
  }
  catch(Exception e)
  {
   e.printStackTrace();
   JOptionPane.showMessageDialog(null,
			"Beim Einlesen der Daten aus Tabelle B-6 (Datei 'norms/b6.dat') ist " +
			"ein Fehler aufgetreten.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(),
			"Fehler beim Einlesen der Normdaten",
			JOptionPane.ERROR_MESSAGE);
   differences = null;
  }
 }

 public static float getCriticalValue(int test1, int test2, int significance){
  if(differences == null) init();

  int line = -1;
  int column = -1;

  // Significance 1 reads the row of the smaller index and 0 the row of the larger, e.g. tests 5
  // and 2 give [2][5] for 1 and [5][2] for 0. Any other significance value leaves both indexes at
  // -1, and the lookup throws.
  if(significance == 1 && test1 < test2) {line = test1; column = test2; }
  else
  if(significance == 1 && test1 >= test2) {line = test2; column = test1; }
  else
  if(significance == 0 && test1 < test2) {line = test2; column = test1; }
  else
  if(significance == 0 && test1 >= test2) {line = test1; column = test2; }

  return differences[line][column];
 }
}

/*
 * Returns the cumulative percentage for a difference between two index scales, taken from one of
 * four tables chosen by IQ band. The loaded table sits in a static map keyed by difference, and
 * the static iq field records which band it belongs to. The file is read again only when a call
 * needs a different band, so alternating bands reloads it every time. Both overloads share this
 * cache, and the one without IQ uses band 0.
 */
package de.valmevel.wppsi3.data.differences;

import de.valmevel.tools.file.FileUtil;

import java.io.File;
import java.util.HashMap;

public class CummulatedPercentageIndex {
 /**
  * -2 matches no band, so the first call always loads a table.
  */
 private static int iq = -2;
 private static HashMap<Integer, Float[]> percentage = null;

 private static void init() {
  percentage = new HashMap<Integer, Float[]>();
  String file = "";

  // Bands -1 and 0 both read b2.dat.
  if(iq == 84) file = "norms/b3.dat";
  else
  if(iq == 85) file = "norms/b4.dat";
  else
  if(iq == 115) file = "norms/b5.dat";
  else file = "norms/b2.dat";

  try
  {
   String input = FileUtil.readText(new File(file)).trim();
   String[] lines = input.split("\r\n");

   // In each line, the first field is the difference used as the key and the rest become values;
   // blank fields stay null.
   for (int line = 0; line < lines.length; line++)
   {
    String[] data = lines[line].split("\t");
    Float[] values = new Float[data.length-1];

    for (int field = 1; field < data.length; field++)
    {
     if (data[field].trim().length() > 0) values[field-1] = Float.valueOf(data[field].trim()).floatValue();
    }
    percentage.put(Integer.valueOf(data[0]).intValue(), values);
   }
  }
  catch(Exception e)
  {
    System.err.println("Error in file " + file);
    e.printStackTrace();
    // After a failure the map is empty and iq is -1, so lookups throw until a call with another
    // band reloads the table.
    percentage = new HashMap<Integer, Float[]>();
    iq = -1;
  }
 }

 public static float getCumulatedPercentage(String test1, String test2, int difference, int IQ) {
  // E.g. IQ 100 gives band 85, IQ 84 gives 84 and IQ 130 gives 115.
  if(IQ < 0) IQ = -1;
  else
  if(IQ <= 84) IQ = 84;
  else
  if(IQ >= 85 && IQ <= 114) IQ = 85;
  else
  if(IQ >= 115) IQ = 115;

  if(IQ != iq) {
    iq = IQ;
    init();
  }

  int column = -1;
  if(test1.equals("VT") && test2.equals("HT")) column = 0;
  else
  if(test1.equals("VT") && test2.equals("VG")) column = 2;
  else
  if(test1.equals("HT") && test2.equals("VG")) column = 4;

  // Differences of zero or below use the odd column next to the pair's even one, with their
  // absolute value, e.g. VT/VG with -12 reads column 3 at key 12. Values above 40 are capped at
  // 40, and 0 returns -1.
  if(difference < 1){
   column++;
   difference = Math.abs(difference);
  }
  if(difference > 40) difference = 40;
  else
  if(difference <= 0) return -1;

  Float[] values = percentage.get(difference);
  return values[column];
 }

 public static float getCumulatedPercentage(String test1, String test2, int difference){
  if(iq != 0){
    iq = 0;
    init();
  }

  int column = -1;
  if(test1.equals("VT") && test2.equals("HT")) column = 0;
  else
  if(test1.equals("VT") && test2.equals("VG")) column = 2;
  else
  if(test1.equals("HT") && test2.equals("VG")) column = 4;

  if(difference < 1){
   column++;
   difference = Math.abs(difference);
  }
  if(difference > 40) difference = 40;
  else
  if(difference <= 0) return -1;

  Float[] values = percentage.get(difference);
  return values[column];
 }
}

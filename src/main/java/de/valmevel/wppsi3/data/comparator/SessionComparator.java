/*
 * Orders test sessions by age, youngest first, by turning the three age slots into one float.
 */
package de.valmevel.wppsi3.data.comparator;

import de.valmevel.wppsi3.data.TestSession;

import java.util.Comparator;

public class SessionComparator implements Comparator {

 
 @Override
	public int compare(Object session1, Object session2) {
  try {
   int[] age1 = ((TestSession)session1).getAge();
   int[] age2 = ((TestSession)session2).getAge();
   
   // Index 1 is divided by 12 and index 2 by 365, e.g. {4, 6, 0} gives 4.5.
   float a1 = age1[0] + (float) age1[1] / 12 + (float) age1[2] / 365; 
   float a2 = age2[0] + (float) age2[1] / 12 + (float) age2[2] / 365;
   
   if(a1 < a2) return -1;
   // A gap below 1e-7 counts as equal, and any exception also returns 0.
   if(Math.abs(a1 - a2) < 0.0000001) return 0;
  
   return 1;
 
  } catch(Exception e) {
   return 0;
  }
  
 }
	
}

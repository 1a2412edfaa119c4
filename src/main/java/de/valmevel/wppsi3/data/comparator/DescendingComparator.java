/*
 * Uses the same case-insensitive name comparison with its sign flipped, giving reverse
 * alphabetical order; failures compare as equal.
 */
package de.valmevel.wppsi3.data.comparator;

import de.valmevel.wppsi3.data.Person;

import java.util.Comparator;

public class DescendingComparator implements Comparator {


 @Override
	public int compare(Object person1, Object person2) {
  try {
   String name1 = ((Person)person1).getName();
   String name2 = ((Person)person2).getName();
   return name1.compareToIgnoreCase(name2)*(-1);
  }
  catch(Exception e) {
   return 0;
  }
 }
}

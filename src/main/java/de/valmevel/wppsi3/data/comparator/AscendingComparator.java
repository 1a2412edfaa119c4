/*
 * Orders Person objects by name alphabetically, ignoring case; any failure, such as a non-Person
 * or a null name, compares as equal.
 */
package de.valmevel.wppsi3.data.comparator;

import de.valmevel.wppsi3.data.Person;

import java.util.Comparator;

public class AscendingComparator implements Comparator {

    
      @Override
      public int compare(Object person1, Object person2) {
       try {
        String name1 = ((Person) person1).getName();
        String name2 = ((Person) person2).getName();
        return name1.compareToIgnoreCase(name2);
       }
       catch(Exception err) {
        return 0;
       }
      }
}

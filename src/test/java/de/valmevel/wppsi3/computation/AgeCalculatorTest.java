package de.valmevel.wppsi3.computation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import de.valmevel.tools.math.DateException;

import org.junit.Test;

/**
 * The age at the test day and the age range the norms cover (3;0 to 7;2).
 */
public class AgeCalculatorTest {

	private static void rejected(int[] birth, int[] test) {
		try {
			AgeCalculator.computeAge(birth, test);
			fail("Alter außerhalb des Normbereichs angenommen");
		} catch (DateException e) {
		}
	}

	@Test
	public void ageAndBounds() throws DateException {
		assertArrayEquals(new int[] { 3, 0, 0 }, AgeCalculator.computeAge(new int[] { 2017, 5, 10 }, new int[] { 2020, 5, 10 }));
		// borrowing a month of 30 days and a year
		assertArrayEquals(new int[] { 4, 11, 15 }, AgeCalculator.computeAge(new int[] { 2015, 6, 25 }, new int[] { 2020, 6, 10 }));
		// the 31st counts as the 30th
		assertArrayEquals(new int[] { 5, 0, 0 }, AgeCalculator.computeAge(new int[] { 2015, 1, 30 }, new int[] { 2020, 1, 31 }));
		assertArrayEquals(new int[] { 7, 2, 29 }, AgeCalculator.computeAge(new int[] { 2013, 1, 1 }, new int[] { 2020, 3, 30 }));
		rejected(new int[] { 2017, 5, 11 }, new int[] { 2020, 5, 10 });
		rejected(new int[] { 2013, 1, 1 }, new int[] { 2020, 4, 1 });
	}
}

/*
 * Sorts string rows with IBString2DComparator and checks one column's order: ascending or
 * descending, letters compared without case, and a null cell ranking lowest.
 */
package com.torrazo.ibolt.commons.lang;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class IBString2DComparatorTest {

	private static String[] column(String[][] rows, int ix) {
		return Arrays.stream(rows).map(r -> r[ix]).toArray(String[]::new);
	}

	@Test
	public void sortsRowsByColumnIgnoringCase() {
		String[][] rows = { { "b", "2" }, { null, "3" }, { "A", "1" }, { "c", null } };

		Arrays.sort(rows, new IBString2DComparator(true));
		assertArrayEquals(new String[] { null, "A", "b", "c" }, column(rows, 0));

		// Each sort starts from the previous order; descending puts the null row last.
		Arrays.sort(rows, new IBString2DComparator(false));
		assertArrayEquals(new String[] { "c", "b", "A", null }, column(rows, 0));

		// any index other than 0 selects the second column
		Arrays.sort(rows, new IBString2DComparator(5, false));
		assertArrayEquals(new String[] { "3", "2", "1", null }, column(rows, 1));
	}
}

/*
 * Orders String[] rows case-insensitively by column 0 or 1, with null cells first when ascending
 * and last when descending.
 */
package com.torrazo.ibolt.commons.lang;

import java.util.Comparator;

public class IBString2DComparator implements Comparator
{
	private int     ix;
	private boolean asc;	

	public IBString2DComparator(boolean sortAsc)
	{
		ix = 0;
		this.asc = sortAsc;
	}

	public IBString2DComparator(int colIx) 
	{
		// Any non-zero index selects column 1, so colIx 5 sorts on the second cell.
		this.ix  = (colIx == 0) ? 0 : 1;
		this.asc = true;		
	}
	
	public IBString2DComparator(int colIx, boolean sortAsc) 
	{
		this.ix  = (colIx == 0) ? 0 : 1;
		this.asc = sortAsc;		
	}

	public int compare(Object o1, Object o2)
	{	
		String[] s1 = (String[]) o1;
		String[] s2 = (String[]) o2;

		// Rows shorter than ix + 1 throw ArrayIndexOutOfBoundsException, and descending order
		// swaps the operands instead of negating the result.
		if ((s1[ix] == null) && (s2[ix] == null))
			return 0;
		else if (s1[ix] == null)
			return asc ? -1 : 1;
		else if (s2[ix] == null)
			return asc ? 1 : -1;
		else
			if (asc)
				return s1[ix].compareToIgnoreCase(s2[ix]); 
			else
				return s2[ix].compareToIgnoreCase(s1[ix]); 	
	}

}//IBString2DComparator

package com.telmevel.frameworks.util.integer;

import java.util.List;

public class IntegerUtilities {

	/**
	 * Return an int[] given an Integer List
	 * @param integers   The Integer List to convert
	 * @return           The values as an int[]
	 */
	public static int[] convertIntegerArrayToIntArray(List<Integer> integers) {
		// A null element in the list throws NullPointerException on unboxing.
		int[] rhett = new int[integers.size()];
		for (int i=0; i < rhett.length; i++) {
			rhett[i] = integers.get(i).intValue();
		}
		return rhett;
	}

}

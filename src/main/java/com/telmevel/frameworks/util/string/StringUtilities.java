package com.telmevel.frameworks.util.string;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtilities {

	/**
	 * Seeding from the clock means two instances created in the same millisecond produce the same
	 * sequence; the output is not suitable for secrets.
	 */
	private static Random RANDOM = new Random(new Date().getTime());
	private static final char[] ALPHA_LC = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};

	/**
	 * Simple join method, to join a String aray using a particular seperator
	 * @param array    Array to join
	 * @param sep      String to use for the separator value
	 * @return         Joined String
	 */
	public static String joinStringArray(String[] array, String sep) {

		String rhett = "";

		if(array != null) {

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < array.length; i++) {
				// This checks the output length, not the index, so a leading empty element causes
				// the separator before the next element to be dropped, for example {"", "a"} with
				// "," gives "a".
				if (sb.length() > 0) {
					sb.append(sep);
				}
				sb.append(array[i]);
			}

			rhett = sb.toString();
		}

		return rhett;
	}

	/**
	 * Simple join method, to join a String Set, using a particular separator
	 * @param set   The Set to combine
	 * @param sep   The separator to use in the joining of values
	 * @return      The joined String as one
	 */
	public static String joinSet(Set<String> set, String sep) {

		String rhett = "";

		if(set != null) {

			StringBuilder sb = new StringBuilder();

			Iterator<String> iter = set.iterator();
			if (iter.hasNext()) {
				sb.append(iter.next());
			}

			while (iter.hasNext()) {
				sb.append(sep).append(iter.next());
			}

			rhett = sb.toString();
		}

		return rhett;

	}

	/**
	 * Simple join method, to join a String arraylist, using a particular separator
	 * @param arrayList     The ArrayList to combine
	 * @param sep           The separator to use in the joining of values
	 * @return              The joined String as one
	 */
	public static String joinArrayList(ArrayList<String> arrayList, String sep) {

		String rhett = "";

		if(arrayList != null) {

			StringBuilder sb = new StringBuilder();

			Iterator<String> iter = arrayList.iterator();
			if (iter.hasNext()) {
				sb.append(iter.next());
			}

			while (iter.hasNext()) {
				sb.append(sep).append(iter.next());
			}

			rhett = sb.toString();
		}

		return rhett;

	}

	/**
	 * Simple join method, to join a String arraylist, using a particular separator.  This method also
	 * supports replacing potential apostrophe values.
	 * @param arrayList     The ArrayList to combine
	 * @param sep           The separator to use in the joining of values
	 * @return              The joined String as one
	 */
	public static String joinArrayListForSQL(ArrayList<String> arrayList, String sep) {

		String rhett = "";

		if(arrayList != null) {

			StringBuilder sb = new StringBuilder();

			Iterator<String> iter = arrayList.iterator();
			if (iter.hasNext()) {
				// Doubling single quotes turns O'Neil into O''Neil, the SQL string-literal escape;
				// the strings still have to be wrapped in quotes by the caller.
				String s = iter.next().replaceAll("'", "''");
				sb.append(s);
			}

			while (iter.hasNext()) {
				String s = iter.next().replaceAll("'", "''");
				sb.append(sep).append(s);
			}

			rhett = sb.toString();
		}

		return rhett;

	}

	/**
	 * Return a randomly generated String of length 'length'
	 * @param length   The number of lowercase letters to generate
	 * @return         The generated String
	 */
	public static String generateRandomString(int length) {
		String rhett = "";
		for (int i=0; i < length; i++) {
			int idx = RANDOM.nextInt(ALPHA_LC.length);
			// Repeated String concatenation is quadratic in length; a length of zero or less
			// returns an empty string.
			rhett += ALPHA_LC[idx];
		}
		return rhett;
	}

	public static String cleanLatLonValue(String latOrLon)
	{
		// Only commas are removed, for example "-80,123" becomes "-80123"; a null input throws.
		return latOrLon.replace(",", "");
	}

	/**
	 * Convert an InputStream to a String.
	 * @param is InputStream to convert to a String
	 * @return The resulting String
	 */
	public static String convertInputStreamToString(InputStream is)
	{
		// The \A delimiter matches only the start of input, so the single token is the whole
		// stream; an empty stream returns an empty string.
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");

		return s.hasNext() ? s.next() : "";
	}

	public static String convertAlphaPhoneNumber(String phoneNumber)
	{
		String rhett = "";


		// Upper-casing first lets lowercase letters map as well; punctuation and spaces pass
		// through the default branch.
		for (char c: phoneNumber.toUpperCase().toCharArray())
		{
			// Digits are kept as they are; letters map to their keypad digit
			Character newC = c;
			if (!Character.isDigit(c))
			{
				switch (c)
				{
					case 'A':
					case 'B':
					case 'C':
						newC = '2';
						break;

					case 'D':
					case 'E':
					case 'F':
						newC = '3';
						break;

					case 'G':
					case 'H':
					case 'I':
						newC = '4';
						break;

					case 'J':
					case 'K':
					case 'L':
						newC = '5';
						break;

					case 'M':
					case 'N':
					case 'O':
						newC = '6';
						break;

					// P through S and W through Z have four letters each, following the standard
					// phone keypad layout.
					case 'P':
					case 'Q':
					case 'R':
					case 'S':
						newC = '7';
						break;

					case 'T':
					case 'U':
					case 'V':
						newC = '8';
						break;

					case 'W':
					case 'X':
					case 'Y':
					case 'Z':
						newC = '9';
						break;

					default:
						break;
				}
			}

			rhett += newC;

		}

		return rhett;

	}

	/**
	 * Given a HashMap of values, build up an address string from certain specified values.
	 * @param addressKeys       The keys of the values to use, in order
	 * @param valueSeparators   The separator appended after each value, per key
	 * @param item              The values to read from
	 * @return                  The built address String
	 */
	public static String buildAddressFromHashMap(String[] addressKeys, String[] valueSeparators, HashMap<String, String> item) {

		String rhett = "";

		for(int i = 0; i < addressKeys.length; i++) {

			// valueSeparators must be at least as long as addressKeys, or indexing it throws.
			String val = item.get(addressKeys[i]);

			// Make sure there is a value for the value key, otherwise don't add the value, or the separator
			if(!TextUtils.isEmpty(val)) {
				rhett = rhett.concat(val).concat(valueSeparators[i]);
			}

		}

		return rhett;

	}

	/**
	 * Given a JSONObject of values, build up an address string from certain specified values.
	 * @param addressKeys       The keys of the values to use, in order
	 * @param valueSeparators   The separator appended after each value, per key
	 * @param item              The values to read from
	 * @return                  The built address String (partial if a key is missing)
	 */
	public static String buildAddressFromJSONObject(String[] addressKeys, String[] valueSeparators, JSONObject item) {

		String rhett = "";

		try {
			for (int i = 0; i < addressKeys.length; i++) {

				// getString throws on a missing key, ending the loop, so keys after it are skipped
				// and the text built so far is returned.
				String val = item.getString(addressKeys[i]);

				// Make sure there is a value for the value key, otherwise don't add the value, or the separator
				if (!TextUtils.isEmpty(val)) {
					rhett = rhett.concat(val).concat(valueSeparators[i]);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rhett;

	}

}

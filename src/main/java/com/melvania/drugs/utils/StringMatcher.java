/*
 * Compares a keyword with a value character by character, case-sensitively. Null input, or a
 * keyword longer than the value, gives false.
 */
package com.melvania.drugs.utils;

public class StringMatcher {

	
	public static  boolean match( String value, String keyword ) {
		if ( value==null || keyword==null ) {
			return false;
		}
		if ( keyword.length() > value.length() ) {
			return false;
		}
		int i = 0, j = 0;
		// Matching starts at the first character equal to the keyword's first and must then
		// continue unbroken, and a mismatch ends the search, so ("aab", "ab") returns false.
		do {
			if ( keyword.charAt(j) == value.charAt(i) ) {
				i++;
				j++;
			}
			else if ( j > 0 ) {
				break;
			}
			else {
				i++;
			}
		} 
		while ( i < value.length() && j < keyword.length() );
		return ( j == keyword.length() ) ? true : false;
	}
	
	
}

/*
 * Case-sensitive substring test that commits to the first text character equal to the pattern's
 * first character.
 */
package com.selterel.utils;

public class StringMatcher {

	public static boolean match(String text, String pattern) {
		boolean flag = false;
		if (text == null || pattern == null) {
			return flag;
		}
		int p = 0;
		int s = 0;
		if (pattern.length() > text.length()) {
			return flag;
		}

		while (s < text.length() && p < pattern.length()) {
			if (pattern.charAt(p) == text.charAt(s)) {
				p++;
				s++;
			} else if (p > 0) {
				break;
			} else {
				s++;
			}
		}

		if (p == (pattern.length())) {
			flag = true;
		}

		return flag;
	}

}

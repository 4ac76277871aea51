/*
 * Static text helpers: one removes bracketed segments and the other recapitalises runs of letters.
 */
package com.melvania.drugs.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrugUtility {
	
	public static String replaceSquareBracket(String string) {
		// The pattern is non-greedy, so "a [x] b [y]" becomes "a  b " instead of losing everything
		// from the first [ to the last ].
		String Exp = "\\[.*?\\]";
	    return string.replaceAll(Exp,"");
	}
	
	public static String camelCase(String s){
		// Each run of letters becomes capital-then-lowercase and other characters pass through,
		// e.g. "ASPIRIN 500mg" gives "Aspirin 500Mg".
		Matcher m = Pattern.compile("([a-zA-Z])([a-zA-Z]*)", Pattern.CASE_INSENSITIVE).matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()){
		    m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2).toLowerCase());
		}

	m.appendTail(sb);
	return sb.toString();
	}	
}

/*
 * Null-tolerant string checks: blank detection, equality and a case-insensitive prefix test.
 */
package callenia.core;

public class StringUtils {
	
	public static boolean isNullOrBlank(String str) {
		return str == null || isAllWhitespace(str);
	}
	
	public static boolean equalsNullSafe(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		} else {
			return s1.equals(s2);
		}
	}
	
	/**
	 * Matches ignoring case. Two nulls match, one null does not, and a pattern longer than str
	 * never matches. For example, ("Rock", "ro", 0) is true.
	 */
	private static boolean regionMatchesAt(String str, String pattern, int at) {
		if (str != null && pattern != null) {
			if (pattern.length() > str.length()) {
				return false;
			}
			return str.regionMatches(true, at, pattern, 0, pattern.length());
		} else {	
			return str == null && pattern == null;
		}
	}
	
	/**
	 * An empty string counts as all whitespace, so isNullOrBlank("") is true.
	 */
	private static boolean isAllWhitespace(String str) {
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean startsWithIgnoreCase(String name, String prefix) {
		return regionMatchesAt(name, prefix, 0);
	}
}

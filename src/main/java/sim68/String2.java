/*
 * Converts between ints and decimal or hex strings, and tests whether a string holds only decimal
 * digits or uppercase hex digits.
 */
package sim68;

public class String2 {
	static int cvStringInt(String s) {
		int i;
		int r = 0;
		int l = s.length();
		for (i = 0; i < l; i++) {
			// Digits are accumulated with no format check, so "42" gives 4*10+2 = 42.
			r = r * 10 + (s.charAt(i) - '0');
		}
		return r;
	}

	static int cvStringHex(String s) {
		String s1 = s.toUpperCase();
		int i;
		int r = 0;
		int l = s1.length();
		for (i = 0; i < l; i++) {
			char c = s1.charAt(i);
			if (c >= '0' && c <= '9') {
				// Each hex digit shifts the result left four bits, so "1F" gives 1*16+15 = 31;
				// characters outside 0-9 and A-Z are skipped.
				r = (r << 4) | (c - '0');
				continue;
			}
			if (c >= 'A' && c <= 'Z') {
				r = (r << 4) | (c-'A'+10);
				continue;
			}
		}
		return r;
	}

	static String cvIntString(int i) {
		return Integer.toString(i);
	}

	static String cvHexString(int i) {
		return Integer.toHexString(i);
	}

	/**
	 * Left-pads with zeros up to width l, so (255, 4) gives "00ff"; longer results are returned
	 * unchanged.
	 */
	static String cvHexString(int i, int l) {
		String s = Integer.toHexString(i);
		l -= s.length();
		if (l > 0) {
			for (int j = 0; j < l; j++) {
				s = "0" + s;
			}
		}
		return s;
	}

	static boolean isHex(String s) {
		int i;
		int l = s.length();
		for (i = 0; i < l; i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				continue;
			} else if (c >= 'A' && c <= 'F') {
				continue;
			}
			return false;
		}
		return true;
	}

	static boolean isInt(String s) {
		int i;
		int l = s.length();
		for (i = 0; i < l; i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}

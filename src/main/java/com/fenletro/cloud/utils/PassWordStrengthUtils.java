package com.fenletro.cloud.utils;

/**
 * Rates a password for the strength bar: 0 empty, 25 weak, 50 middle, 75 and 100 strong.
 */
public class PassWordStrengthUtils {

	/**
	 * A password shorter than minLength is weak; otherwise each kind of character it mixes
	 * (digits, lower case, upper case, others) adds 25.
	 */
	public static int checkPassword(String password, int minLength) {
		if (password == null || password.length() == 0) {
			return 0;
		}
		if (password.length() < minLength) {
			return 25;
		}
		boolean digit = false, lower = false, upper = false, other = false;
		for (char c : password.toCharArray()) {
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else {
				other = true;
			}
		}
		return 25 * ((digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0));
	}
}

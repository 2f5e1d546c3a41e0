/*
 * Stand-in for the Umeng SDK's string helper, which no registry serves: only the empty check that
 * the feedback resend scan calls.
 */
package com.umeng.common.b;

public class g {

	/** True for a null or empty string. */
	public static boolean c(String s) {
		return s == null || s.length() == 0;
	}
}

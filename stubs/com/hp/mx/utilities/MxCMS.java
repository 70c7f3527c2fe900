/*
 * Stand-in for the CMS's platform facts, read from this JVM.
 */
package com.hp.mx.utilities;

import java.util.Locale;

public class MxCMS {
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	public static boolean isHPUX() {
		return System.getProperty("os.name").toLowerCase().startsWith("hp-ux");
	}

	public static Locale getCMSLocale() {
		return Locale.getDefault();
	}
}

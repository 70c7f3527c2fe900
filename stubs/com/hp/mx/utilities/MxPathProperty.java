/*
 * Stand-in for the CMS's install paths: MX_BASE_DIR is a system property, BIN,
 * LBIN and CERTSTOR are folders under it, TEMP is the system temp folder.
 */
package com.hp.mx.utilities;

import java.io.File;

public class MxPathProperty {
	public static File getExpandedPath(String key) {
		if (key.equals("TEMP"))
			return new File(System.getProperty("java.io.tmpdir"));
		File base = new File(System.getProperty("MX_BASE_DIR"));
		if (key.equals("MX_BASE_DIR"))
			return base;
		return new File(base, key.toLowerCase());
	}

	public static File getExpandedFilePath(String key, String name) {
		return new File(getExpandedPath(key), name);
	}
}

/*
 * Stand-in for the CMS's global settings table: nothing is set, so the default
 * is returned.
 */
package com.hp.mx.database;

public class GlobalSettings {
	public static String getProperty(String name, String defaultValue) {
		return defaultValue;
	}
}

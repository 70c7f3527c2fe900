/*
 * Stand-in for the CMS's OS type names.
 */
package com.hp.mx.core.nodemanager;

public class MxOsNames_t {
	public static final String HT_OS_NAME_STRING_UNKNOWN = "Unknown";
}

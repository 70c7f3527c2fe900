/*
 * Stand-in for the CMS's server settings: MX_SSH_PORT and MX_SSH_TIMEOUT come
 * from system properties, 22 and 60 where they are not set.
 */
package com.hp.mx.utilities;

public class MxServerProperty {
	public int getIntProperty(String name) {
		int fallback = name.equals("MX_SSH_PORT") ? 22 : 60;
		return Integer.getInteger(name, fallback);
	}
}

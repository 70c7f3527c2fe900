/*
 * Stand-in for the CMS's own host name and address: those of this machine.
 */
package com.hp.mx.utilities;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MxGetHostName {
	public static String getHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public static String getIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}

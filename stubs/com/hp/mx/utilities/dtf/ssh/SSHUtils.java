/*
 * Stand-in for the CMS's SSH sessions to targets: only a target that is this
 * machine can be reached, and its session runs here (LocalManagementSession).
 * The user name and password are not checked.
 */
package com.hp.mx.utilities.dtf.ssh;

import com.hp.mx.utilities.dtf.LoggedManagementSessionIfc;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;

public class SSHUtils {
	public static LoggedManagementSessionIfc getManagementSession(String username,
			String password, String target, PrintStream log) {
		try {
			InetAddress address = InetAddress.getByName(target);
			if (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null)
				return new LocalManagementSession();
			log.println(target + " is not this machine: no session to it can be had here");
		} catch (IOException e) {
			log.println("no session to " + target + ": " + e);
		}
		return null;
	}
}

/*
 * Stand-in for the CMS's SSH failure texts.
 */
package com.hp.mx.dtf.sshClient;

import com.maverick.ssh.SshException;

public class MxSshFailureReasons_t {
	public static String getSshExpString(SshException e) {
		return e.getMessage();
	}
}

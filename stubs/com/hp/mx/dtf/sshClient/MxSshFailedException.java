/*
 * Stand-in for the CMS's SSH connection failure.
 */
package com.hp.mx.dtf.sshClient;

public class MxSshFailedException extends Exception {
	public MxSshFailedException(String node, Throwable cause) {
		this(0, node, cause);
	}

	public MxSshFailedException(int reason, String node, Throwable cause) {
		super("SSH to " + node + " failed: " + cause, cause);
	}
}

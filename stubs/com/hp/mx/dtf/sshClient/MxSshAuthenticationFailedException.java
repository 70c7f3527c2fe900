/*
 * Stand-in for the CMS's SSH authentication failure.
 */
package com.hp.mx.dtf.sshClient;

public class MxSshAuthenticationFailedException extends Exception {
	public static final int PASSWORD_FAILED = 1;

	public MxSshAuthenticationFailedException(int method, String node, int result) {
		super("SSH authentication to " + node + " failed, result " + result);
	}
}

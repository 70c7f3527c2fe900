/*
 * Stand-in for the commercial SSH library's exception; it wraps the failure
 * reported by j2ssh-maverick or the JDK.
 */
package com.maverick.ssh;

public class SshException extends Exception {
	public SshException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}

/*
 * Stand-in for the commercial SSH library's session channel; it hands on to
 * j2ssh-maverick's com.sshtools.ssh.SshSession.
 */
package com.maverick.ssh;

import java.io.IOException;
import java.io.InputStream;

public class SshSession {
	private final com.sshtools.ssh.SshSession session;

	SshSession(com.sshtools.ssh.SshSession session) {
		this.session = session;
	}

	public boolean executeCommand(String command) throws SshException {
		try {
			return session.executeCommand(command);
		} catch (com.sshtools.ssh.SshException e) {
			throw new SshException(e);
		}
	}

	public InputStream getInputStream() throws IOException {
		return session.getInputStream();
	}

	public int exitCode() {
		return session.exitCode();
	}

	public boolean isClosed() {
		return session.isClosed();
	}

	public void close() {
		session.close();
	}
}

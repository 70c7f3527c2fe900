/*
 * Stand-in for the commercial SSH library's connector; it hands on to
 * j2ssh-maverick's com.sshtools.ssh.SshConnector.
 */
package com.maverick.ssh;

import com.sshtools.net.SocketTransport;
import com.sshtools.ssh.HostKeyVerification;

public class SshConnector {
	private final com.sshtools.ssh.SshConnector connector;

	private SshConnector(com.sshtools.ssh.SshConnector connector) {
		this.connector = connector;
	}

	public static SshConnector getInstance() throws SshException {
		try {
			return new SshConnector(com.sshtools.ssh.SshConnector.createInstance());
		} catch (com.sshtools.ssh.SshException e) {
			throw new SshException(e);
		}
	}

	public void setSoftwareVersionComments(String comments) {
		connector.setSoftwareVersionComments(comments);
	}

	public void setKnownHosts(HostKeyVerification verification) throws SshException {
		try {
			connector.getContext().setHostKeyVerification(verification);
		} catch (com.sshtools.ssh.SshException e) {
			throw new SshException(e);
		}
	}

	public SshClient connect(SocketTransport transport, String username) throws SshException {
		try {
			return new SshClient(connector.connect(transport, username));
		} catch (com.sshtools.ssh.SshException e) {
			throw new SshException(e);
		}
	}
}

/*
 * Stand-in for the commercial SSH library's client; it hands on to
 * j2ssh-maverick's com.sshtools.ssh.SshClient.
 */
package com.maverick.ssh;

public class SshClient {
	private final com.sshtools.ssh.SshClient client;

	SshClient(com.sshtools.ssh.SshClient client) {
		this.client = client;
	}

	/**
	 * @return 1 when the authentication is complete
	 */
	public int authenticate(PasswordAuthentication authentication) throws SshException {
		try {
			return client.authenticate(authentication);
		} catch (com.sshtools.ssh.SshException e) {
			throw new SshException(e);
		}
	}

	public SshSession openSessionChannel() throws SshException {
		try {
			return new SshSession(client.openSessionChannel());
		} catch (com.sshtools.ssh.SshException | com.sshtools.ssh.ChannelOpenException e) {
			throw new SshException(e);
		}
	}

	public void disconnect() {
		client.disconnect();
	}
}

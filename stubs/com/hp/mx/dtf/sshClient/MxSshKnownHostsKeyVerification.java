/*
 * Stand-in for the CMS's SSH known-hosts check: plain, it accepts every host key.
 */
package com.hp.mx.dtf.sshClient;

import com.sshtools.ssh.HostKeyVerification;
import com.sshtools.ssh.components.SshPublicKey;

public class MxSshKnownHostsKeyVerification implements HostKeyVerification {
	private static final MxSshKnownHostsKeyVerification INSTANCE = new MxSshKnownHostsKeyVerification();

	public static MxSshKnownHostsKeyVerification getInstance() {
		return INSTANCE;
	}

	public boolean verifyHost(String host, SshPublicKey key) {
		return true;
	}
}

/*
 * Stand-in for the commercial SSH library's password authentication; it is
 * j2ssh-maverick's own.
 */
package com.maverick.ssh;

public class PasswordAuthentication extends com.sshtools.ssh.PasswordAuthentication {
}

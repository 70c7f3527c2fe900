/*
 * Stand-in for the CMS's marker type of SSH clients.
 */
package com.hp.mx.dtf.sshClient;

public interface MxSshClient_t {
}

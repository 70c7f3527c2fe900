/*
 * Stand-in for the CMS's SSH library licence set-up: j2ssh-maverick needs no
 * licence, so nothing is added.
 */
package com.hp.mx.dtf.sshClient;

public class MxSshLicenseMgr {
	public static void addSshLicense() {
	}
}

/*
 * Stand-in for the CMS's default credential, one entry of a protocol's
 * default list.
 */
package com.hp.mx.nodesecurity;

public class MxDefaultCredential extends MxCredential {
	public MxDefaultCredential(String id, String protocol, String username, String password) {
		super(null, protocol, username, password);
	}
}

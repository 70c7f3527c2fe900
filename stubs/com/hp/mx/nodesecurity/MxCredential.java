/*
 * Stand-in for the CMS's credential of a target node for one protocol.
 */
package com.hp.mx.nodesecurity;

public class MxCredential {
	private String targetNode;
	private String protocol;
	private String username;
	private String password;

	public MxCredential() {
	}

	public MxCredential(String targetNode, String protocol, String username, String password) {
		this.targetNode = targetNode;
		this.protocol = protocol;
		this.username = username;
		this.password = password;
	}

	public String getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(String targetNode) {
		this.targetNode = targetNode;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

/*
 * Stand-in for the CMS's credential store, in memory: default credential
 * lists per protocol, and node credentials by target and protocol.
 */
package com.hp.mx.nodesecurity;

import com.hp.mx.exceptions.MxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MxNodeAccessController {
	private final Map<String, List> defaultLists = new HashMap<String, List>();
	private final Map<String, MxCredential> nodeCredentials = new HashMap<String, MxCredential>();

	/**
	 * @return a copy of the protocol's default credentials, which the caller may change and set back
	 */
	public synchronized List getDefaultNodeCredentialList(String protocol) throws MxProtocolException {
		List list = defaultLists.get(protocol);
		return list == null ? new ArrayList() : new ArrayList(list);
	}

	public synchronized void setDefaultNodeCredentialList(List credentials, String protocol) {
		defaultLists.put(protocol, new ArrayList(credentials));
	}

	/**
	 * @return the credential stored for the target and protocol, or null where none is
	 */
	public synchronized MxCredential getNodeCredential(String targetNode, String protocol) throws MxException {
		return nodeCredentials.get(key(targetNode, protocol));
	}

	public synchronized void setNodeCredential(MxCredential credential) throws MxException {
		nodeCredentials.put(key(credential.getTargetNode(), credential.getProtocol()), credential);
	}

	public synchronized void deleteNodeCredential(MxCredential credential) throws MxException {
		nodeCredentials.remove(key(credential.getTargetNode(), credential.getProtocol()));
	}

	private static String key(String targetNode, String protocol) {
		return targetNode + "\n" + protocol;
	}
}

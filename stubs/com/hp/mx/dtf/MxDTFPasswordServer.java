/*
 * Stand-in for the CMS's password server, in memory: a clear password is kept
 * under a new random token, which goes on command lines in its place.
 */
package com.hp.mx.dtf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MxDTFPasswordServer implements MxDTFIfc {
	private static final MxDTFPasswordServer INSTANCE = new MxDTFPasswordServer();
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

	public static MxDTFPasswordServer getInstance() {
		return INSTANCE;
	}

	public String encodePW(String clearText) {
		String token = "PW" + UUID.randomUUID().toString().replace("-", "");
		passwords.put(token, clearText);
		return token;
	}

	public void removePW(String encodedText) {
		passwords.remove(encodedText);
	}

	/**
	 * The CMS's part: the clear password kept under the token, null where none is.
	 */
	public String decodePW(String encodedText) {
		return passwords.get(encodedText);
	}

	/**
	 * Registering the CMS's SSH key on a target is the CMS's work: nothing is registered.
	 */
	public boolean serverRegister(String target, String username, String password, boolean host) {
		return false;
	}
}

/*
 * Stand-in for the commercial SSH library's message digest class; the JDK's
 * java.security.MessageDigest does the work.
 */
package com.maverick.crypto.digests;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {
	private final MessageDigest digest;

	public Hash(String algorithm) {
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void reset() {
		digest.reset();
	}

	public void putBytes(byte[] bytes) {
		digest.update(bytes);
	}

	public byte[] doFinal() {
		return digest.digest();
	}
}

/*
 * Checks ElmPassword against MD5 computed here: password_hash hashes administrator: plus the
 * password, and password_vhash hashes administrator:administrator:: plus that hash.
 */
package com.hp.mx.core.tools.configrepairagents;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class ElmPasswordTest {

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// %032X keeps leading zeros; signum 1 keeps the value positive.
		return String.format("%032X", new BigInteger(1, digest));
	}

	@Test
	public void hashesArePerAdministratorGroupMd5InUppercaseHex() throws Exception {
		ElmPassword elm = new ElmPassword();
		String hash = elm.password_hash("pässwörd");
		assertEquals(md5("administrator:pässwörd"), hash);
		assertEquals(md5("administrator:administrator::" + hash), elm.password_vhash(hash));
	}
}

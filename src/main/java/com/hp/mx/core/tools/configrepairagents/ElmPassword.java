package com.hp.mx.core.tools.configrepairagents;

import com.maverick.crypto.digests.Hash;

/**
 * @fn Hashes the administrator password for ELM and the response for verifying the authentication.
 */
public class ElmPassword {
	
	/**
	 * Fixed group name that salts both hashes; the same literal is used as the stored legacy
	 * username elsewhere.
	 */
	private static final String elm_admin_group_name = "administrator";
		
	ElmPassword() {}
	/**
	 * @fn Hashes the ELM administrator password
     * @brief The administrator password is salted with the name "administrator".
     *        
     * GROUP_NAME = "administrator"
     * PASSWORD = password
     *   RESULT = MD5( GROUP_NAME + ":" + PASSWORD ), encoded as uppercase hex
	 */
	public String password_hash(String password) {
	    
		String md5str = elm_admin_group_name + ":" + password;
	    byte b[] = getMd5(md5str);
	
	    return byteToHexString(b);
	}
	
	/**
	 * @fn Hashes the expected authentication response from an existing password hash
     *
     * We only know what the hash result is, we don't know the password, so the
     * verify hash is built from the given hash value.
     *        
     * RESULT = MD5( GROUP_NAME + ":" + GROUP_NAME + "::" + HASH_OF_PASSWORD ), encoded as uppercase hex
	*/
	public String password_vhash(String vhash) {
		String md5str = elm_admin_group_name + ":" + elm_admin_group_name + "::" + vhash;
	    byte b[] = getMd5(md5str);
	
	    return byteToHexString(b);
	}

    /**
     * Returns the 16-byte MD5 digest of the UTF-8 bytes of the string.
     */
    private byte[] getMd5(String md5str) {
		Hash md5hash = new Hash("MD5");

		// If UTF-8 encoding throws, the digest is taken over zero bytes.
		byte tmpBA[] = new byte[0];
		try {
			tmpBA = md5str.getBytes("UTF-8");
		} catch (Exception e) {
		}

        // Reset before feeding input so only this string contributes to the digest.
        md5hash.reset();
		md5hash.putBytes(tmpBA);

		return md5hash.doFinal();
	}

     /**
      * @fn Function to convert single bytes to a HEX string.
      */
	private String byteToHexString(byte in[]){
		String result = "";
		String tmpStr = "";
		for (int i = 0; i < in.length ; i++) {
			// toHexString sign-extends negative bytes, so byte -1 gives "FFFFFFFF" and only its
			// last two digits are kept; byte 10 gives "A" and is padded to "0A". Every byte yields
			// exactly two uppercase digits.
			tmpStr = Integer.toHexString( in[i] ).toUpperCase();
				if (tmpStr == null || ( tmpStr.length() == 0)) {
					result += "00";
				}
				else if ((tmpStr.length() == 1)) {
					result+= "0";
					result += tmpStr;
				}
				else {
					result += tmpStr.substring( tmpStr.length() - 2 );
				}
		}
		return result;
	}
}

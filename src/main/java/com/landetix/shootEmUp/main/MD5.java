/*
 * Hashes bytes with MD5 into a 32-character lower-case hex string, or null where no MD5 provider
 * exists.
 */
package com.landetix.shootEmUp.main;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	//the MD5 digest as lower-case hex
	public static String getMessageDigest(byte[] buffer) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
				// %02x reads a byte as unsigned: -1 gives ff.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}

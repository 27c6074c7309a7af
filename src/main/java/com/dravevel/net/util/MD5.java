/*
 * Hex MD5 digest of a string's UTF-8 bytes, 32 lowercase characters.
 */
package com.dravevel.net.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 32 位小写 MD5
	 */
	public static String string2MD5(String inStr) {
		try {
			byte[] md5Bytes = MessageDigest.getInstance("MD5").digest(inStr.getBytes(StandardCharsets.UTF_8));
			StringBuilder hexValue = new StringBuilder();
			for (byte b : md5Bytes) {
				// Masking stops negative bytes from sign-extending, so 0x9c prints as 9c rather
				// than ffffff9c, and each byte gives exactly two digits.
				hexValue.append(String.format("%02x", b & 0xff));
			}
			return hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

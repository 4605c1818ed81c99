/*
 * Computes MD5 digests as lowercase hex and builds request signatures from them.
 */
package com.brarofen.mariosdk.plugin.api.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
	public static final String md5(String string) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(string.getBytes());
			byte[] byteArray = messageDigest.digest();
			for (int i = 0; i < byteArray.length; i++) {
				// Masking with 0xFF maps a negative byte to 0–255, and the loop pads it to two
				// digits: byte -1 gives "ff", 5 gives "05".
				String hex = Integer.toHexString(0xFF & byteArray[i]);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				sb.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// If MD5 is unavailable, the result is an empty string.
		return sb.toString();
	}
	
	public static final String sign(String content, String securityKey) {
		// The key is appended to the content with no separator.
		return md5(content + securityKey);
	}
	
}

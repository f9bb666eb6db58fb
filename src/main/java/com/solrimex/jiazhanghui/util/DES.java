/*
 * Encrypts text for the server and returns it as Base64, using the UTF-8 bytes of both the text
 * and the key.
 */
package com.solrimex.jiazhanghui.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding. The key is the first 8 bytes of the key text's UTF-8 bytes; the
 * ciphertext is returned as Base64.
 */
public class DES {

	public static String encryptDES(String plain, String key) throws Exception{
		// Only the first 8 key bytes count, so a longer key text loses its tail and a key shorter
		// than 8 UTF-8 bytes makes this throw.
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), 0, 8, "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(encrypted);
	}
}

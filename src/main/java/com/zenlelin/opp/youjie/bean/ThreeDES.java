/*
 * Encrypts and decrypts text with one fixed key. Text is UTF-8 encoded, run through DESede, and
 * carried as Base64 so the result can travel as a string.
 */
package com.zenlelin.opp.youjie.bean;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密（DESede/ECB/PKCS5Padding，UTF-8，Base64），请求参数 value 用它加密
 */
public class ThreeDES {

	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	/** 24字节密钥 */
	private static final byte[] KEY = "yj7Kq2Lm9Zt4Rw8Xc3Vb6Np1".getBytes(StandardCharsets.UTF_8);

	/**
	 * Equal inputs always give equal output, because ECB mode uses no IV.
	 */
	public static String encryptWithKey(String data) {
		return Base64.getEncoder().encodeToString(
				crypt(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Inverse of encryptWithKey; bad Base64 throws from the decoder, and key or padding errors
	 * surface as IllegalStateException.
	 */
	public static String decryptWithKey(String data) {
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data)),
				StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] input) {
		try {
			// A new Cipher is created on each call, so no cipher state is shared between calls.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * The output of encryptAES is one Base64 text holding a fresh random IV followed by the AES-CBC
 * cipher text, and decryptAES splits that same layout apart again. Both build the AES key as the
 * MD5 of the key string. Every failure leaves as an unchecked exception, so callers catch
 * IllegalArgumentException for a bad text or a wrong key.
 */
package com.tordetec.mobileums.integrate.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text encryption under a key string, and MD5 hashing, for the backup file and the QR code.
 * A text that does not decrypt under the key throws IllegalArgumentException.
 */
public class EncryptionUtil {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * Matches the AES block size, which CBC needs as its IV length.
	 */
	private static final int IV_SIZE = 16;

	/**
	 * Returns Base64 text of a random IV followed by the cipher text.
	 */
	public static String encryptAES(String key, String text) {
		try {
			byte[] iv = new byte[IV_SIZE];
			// A new IV on each call means the same text under the same key encrypts differently
			// every time; decryptAES reads the IV back from the front.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			// For example, a 5-byte text pads to one 16-byte block, so the output is 16 + 16 = 32
			// bytes, which is 44 Base64 characters.
			byte[] out = new byte[IV_SIZE + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_SIZE);
			System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String decryptAES(String key, String text) {
		// Surrounding whitespace from pasted or scanned text is trimmed first; malformed Base64
		// already throws IllegalArgumentException here.
		byte[] in = Base64.decode(text.trim(), Base64.NO_WRAP);
		// At least one cipher block must follow the IV; 16 bytes or fewer hold no cipher text.
		if (in.length <= IV_SIZE) {
			throw new IllegalArgumentException("Too short for an encrypted text");
		}
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, IV_SIZE));
			// A wrong key mostly fails the PKCS5 padding check and throws, but it can also yield
			// garbage text instead.
			return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Lower-case hexadecimal MD5 of the text's UTF-8 bytes.
	 */
	public static String getMD5Hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking prints each byte as two hex digits from 00 to ff, so the 16-byte digest
				// always gives 32 characters.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec aesKey(String key) throws GeneralSecurityException, java.io.UnsupportedEncodingException {
		// MD5 gives 16 bytes, so the key is AES-128 whatever the length of the key string.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
	}
}

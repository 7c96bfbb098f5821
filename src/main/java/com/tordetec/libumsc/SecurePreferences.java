package com.tordetec.libumsc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A string map kept in the SharedPreferences of the given name and mode. Values, and keys when
 * asked, are stored AES encrypted under a key derived from the given secret. A missing key reads
 * as "".
 */
public class SecurePreferences extends AbstractMap<String, String>
{
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	private final SharedPreferences mPreferences;
	private final boolean mEncryptKeys;
	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	public SecurePreferences(Context context, String name, int mode, String secureKey, boolean encryptKeys)
	{
		mPreferences = context.getSharedPreferences(name, mode);
		mEncryptKeys = encryptKeys;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes("UTF-8"));
			mKey = new SecretKeySpec(hash, 0, 16, "AES");
			mIv = new IvParameterSpec(hash, 16, 16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String get(Object key)
	{
		String stored = mPreferences.getString(storedKey((String) key), null);
		return (stored == null) ? "" : crypt(Cipher.DECRYPT_MODE, stored);
	}

	@Override
	public String put(String key, String value)
	{
		String old = get(key);
		mPreferences.edit().putString(storedKey(key), crypt(Cipher.ENCRYPT_MODE, value)).commit();
		return old;
	}

	@Override
	public Set<Map.Entry<String, String>> entrySet()
	{
		Set<Map.Entry<String, String>> entries = new HashSet<Map.Entry<String, String>>();
		for (Map.Entry<String, ?> e : mPreferences.getAll().entrySet()) {
			String key = mEncryptKeys ? crypt(Cipher.DECRYPT_MODE, e.getKey()) : e.getKey();
			entries.add(new SimpleEntry<String, String>(key, crypt(Cipher.DECRYPT_MODE, (String) e.getValue())));
		}
		return entries;
	}

	private String storedKey(String key)
	{
		return mEncryptKeys ? crypt(Cipher.ENCRYPT_MODE, key) : key;
	}

	/**
	 * Encrypts to Base64 text, or decrypts Base64 text. The same text always gives the same
	 * result, so encrypted keys can be looked up.
	 */
	private String crypt(int mode, String text)
	{
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(mode, mKey, mIv);
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
			}
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

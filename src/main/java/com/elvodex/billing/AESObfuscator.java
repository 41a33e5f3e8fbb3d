package com.elvodex.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the in-app purchase records with AES. The key is derived from the package
 * name and the device id, so a record made on one device (or by another app) does not verify on
 * another. The key is built once and kept statically: later instances, e.g.
 * new AESObfuscator("", ""), reuse it until reset() is called.
 */
public class AESObfuscator {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final byte[] SALT = new byte[] { 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74 };
	private static final int ITERATIONS = 1024;
	private static final int KEY_BITS = 256;
	private static final int IV_LENGTH = 16;
	/**
	 * Encrypted along with every text, so text this class did not make fails to verify.
	 */
	private static final String HEADER = "com.elvodex.billing.AESObfuscator-1|";

	// ===========================================================
	// Fields
	// ===========================================================

	private static SecretKey sKey = null;
	/**
	 * One generator for all IVs, created once with the class.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	// ===========================================================
	// Constructors
	// ===========================================================

	public AESObfuscator(String packageName, String deviceId) {
		// Uses the same lock as the static synchronized methods, so two first constructions cannot
		// both derive the key and reset() cannot interleave with the derivation.
		synchronized (AESObfuscator.class) {
			if (sKey == null) {
				try {
					SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
					PBEKeySpec keySpec = new PBEKeySpec((packageName + deviceId).toCharArray(), SALT, ITERATIONS, KEY_BITS);
					sKey = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
				} catch (GeneralSecurityException e) {
					throw new RuntimeException("Invalid environment", e);
				}
			}
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public static synchronized boolean isReady() {
		return sKey != null;
	}

	/**
	 * Drops the kept key; the next instance builds a new one from its arguments.
	 */
	public static synchronized void reset() {
		sKey = null;
	}

	private static synchronized SecretKey getKey() {
		if (sKey == null) {
			throw new IllegalStateException("AESObfuscator was reset");
		}
		return sKey;
	}

	/**
	 * Returns Base64 text holding a random IV and the encrypted header and original.
	 */
	public String obfuscate(String original) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			// The output is the 16 IV bytes followed by the ciphertext. For example, original
			// "abc" gives 36 header bytes plus 3, padded to 48, so 64 bytes in all and 88 Base64
			// characters.
			byte[] encrypted = cipher.doFinal((HEADER + original).getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * Gives back the original text, or throws ValidationException when the text was not made by
	 * obfuscate with the current key.
	 */
	public String unobfuscate(String obfuscated) throws ValidationException {
		byte[] in;
		try {
			in = Base64.decode(obfuscated, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new ValidationException("Invalid Base64: " + e.getMessage());
		}
		// The IV and at least one cipher block
		if (in.length < IV_LENGTH * 2) {
			throw new ValidationException("Text too short");
		}
		String result;
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			// getKey() throws IllegalStateException, not ValidationException, after reset().
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, IV_LENGTH));
			// A wrong key usually fails the padding check here and becomes a ValidationException;
			// when garbage happens to pad correctly, the header check below catches it. Malformed
			// UTF-8 is replaced, not thrown.
			result = new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage());
		}
		if (!result.startsWith(HEADER)) {
			throw new ValidationException("Header not found");
		}
		return result.substring(HEADER.length());
	}
}

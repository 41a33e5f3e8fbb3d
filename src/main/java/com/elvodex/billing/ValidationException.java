package com.elvodex.billing;

/**
 * Thrown by AESObfuscator.unobfuscate for text it did not make with its current key.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (no app store runs here). It answers as
 * the store does for a user who has not paid; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/**
 * Position in the user's purchase history, kept as text between runs.
 */
public final class Offset {

	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String mValue;

	private Offset(String value) {
		mValue = value;
	}

	public static Offset fromString(String value) {
		return BEGINNING.mValue.equals(value) ? BEGINNING : new Offset(value);
	}

	@Override
	public String toString() {
		return mValue;
	}
}

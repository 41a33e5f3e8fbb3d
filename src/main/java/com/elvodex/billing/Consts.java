/*
 * Enumerations for an item's state and a request's result, passed from the billing side to
 * observers.
 */
package com.elvodex.billing;

/**
 * Values shared by the in-app billing classes.
 */
public class Consts {

	/**
	 * The state of an item as the store reports it.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	/**
	 * The store's answer to a request.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE
	}
}

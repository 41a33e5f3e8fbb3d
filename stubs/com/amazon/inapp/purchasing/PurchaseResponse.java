/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (no app store runs here). It answers as
 * the store does for a user who has not paid; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
		mStatus = status;
		mReceipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return mStatus;
	}

	/**
	 * Null unless the purchase succeeded.
	 */
	public Receipt getReceipt() {
		return mReceipt;
	}
}

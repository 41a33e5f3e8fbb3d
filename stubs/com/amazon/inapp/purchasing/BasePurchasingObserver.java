/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (no app store runs here). It answers as
 * the store does for a user who has not paid; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {

	/**
	 * The context is the SDK's way back to the app; the stand-in needs none.
	 */
	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}
}

/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (no app store runs here). It answers as
 * the store does for a user who has not paid; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Answers later on the main looper to the observer registered last: the SDK is available, a
 * purchase FAILED, and purchase updates are SUCCESSFUL with no receipts, nothing revoked and no
 * more to come.
 */
public final class PurchasingManager {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static BasePurchasingObserver sObserver;

	private PurchasingManager() {
	}

	public static void registerObserver(final BasePurchasingObserver observer) {
		sObserver = observer;
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// no live store is reached, as in the SDK's sandbox
				observer.onSdkAvailable(true);
			}
		});
	}

	public static void initiatePurchaseRequest(String sku) {
		// Every request is answered FAILED with no receipt, whatever the SKU; the Appstore's
		// answer depends on the item and the user.
		final PurchaseResponse response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (sObserver != null) {
					sObserver.onPurchaseResponse(response);
				}
			}
		});
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset) {
		// nothing was bought, so the offset stays where it was
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false);
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (sObserver != null) {
					sObserver.onPurchaseUpdatesResponse(response);
				}
			}
		});
	}
}

/*
 * Holds one static PurchaseObserver slot behind the class lock. The billing side calls the static
 * methods, and each one forwards to the observer's matching post method, so every callback reaches
 * the observer's handler thread.
 */
package com.elvodex.billing;

import android.content.Context;

/**
 * Passes billing answers to the one registered PurchaseObserver. InAppBillingService calls the
 * static entry points below; answers arriving while no observer is registered are dropped,
 * except that a purchase state change is always recorded first.
 */
public class ResponseHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private static PurchaseObserver sPurchaseObserver;

	// ===========================================================
	// Methods
	// ===========================================================

	public static synchronized void register(PurchaseObserver observer) {
		// Replaces any observer already registered.
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears the slot only if it still holds this observer, so an old screen that unregisters
		// after a new one has registered leaves the new one in place.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	/**
	 * Records the item's new state with InAppUtils, then tells the observer.
	 */
	public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
			String itemId, String orderId, long purchaseTime, String developerPayload) {
		// Runs outside the lock, so the record is written whether or not an observer is
		// registered.
		InAppUtils.updateInAppPrefs(context, purchaseState, itemId, orderId, purchaseTime, developerPayload);
		int quantity = (purchaseState == Consts.PurchaseState.PURCHASED) ? 1 : 0;
		// The check and the call happen under the lock, so unregister() cannot clear the slot
		// between the null check and the post.
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		}
	}

	public static synchronized void responseCodeReceived(Context context,
			InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void responseCodeReceived(Context context,
			InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}

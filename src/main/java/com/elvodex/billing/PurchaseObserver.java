/*
 * Splits each billing answer into two parts: a package-private post method and an abstract
 * callback that a subclass implements. ResponseHandler calls the post method on whatever thread
 * the answer arrived on. Each post method wraps its arguments in a Runnable and hands it to
 * mHandler, so the caller returns at once and the callback runs later on the handler's thread, in
 * posting order.
 */
package com.elvodex.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing answers for one activity. Register it with ResponseHandler; every
 * callback runs on the Handler given here, so a subclass may touch its activity's views.
 */
public abstract class PurchaseObserver {

	// ===========================================================
	// Fields
	// ===========================================================

	private final Handler mHandler;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PurchaseObserver(Activity activity, Handler handler) {
		// Only the handler is kept; it decides the thread all four callbacks run on.
		mHandler = handler;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * The answer to InAppBillingService.checkBillingSupported().
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * An item's state changed; the change is already recorded by InAppUtils.
	 */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	/**
	 * The answer to InAppBillingService.requestPurchase().
	 */
	public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	/**
	 * The answer to InAppBillingService.restoreTransactions().
	 */
	public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		// post() returns before onBillingSupported runs; the Runnable captures the final
		// parameter.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	/**
	 * ResponseHandler passes quantity as 1 for PURCHASED and 0 for any other state.
	 */
	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	/**
	 * The request object is passed through unchanged, so the subclass can match it to the call it
	 * made.
	 */
	void postRequestPurchaseResponse(final InAppBillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	/**
	 * Works like the purchase response, for a restore request.
	 */
	void postRestoreTransactionsResponse(final InAppBillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}

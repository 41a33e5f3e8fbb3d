/*
 * Stand-in for the Play Store's in-app billing service. No store runs here, so this class answers
 * as the store does for a user who has not paid: billing is supported, a purchase request ends
 * RESULT_USER_CANCELED, a restore is RESULT_OK and finds nothing. It never reports a purchase.
 * Answers reach ResponseHandler later on the main looper, never inside the call.
 */
package com.elvodex.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InAppBillingService {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Always sent; the answer (supported) comes later.
	 */
	public boolean checkBillingSupported() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.checkBillingSupportedResponse(true);
			}
		});
		return true;
	}

	/**
	 * Sent; the user never pays here, so the request ends RESULT_USER_CANCELED.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		final RequestPurchase request = new RequestPurchase(productId);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.responseCodeReceived(mContext, request, Consts.ResponseCode.RESULT_USER_CANCELED);
			}
		});
		return true;
	}

	/**
	 * Sent; the restore succeeds and, with nothing bought, reports no purchase state change.
	 */
	public boolean restoreTransactions() {
		final RestoreTransactions request = new RestoreTransactions();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.responseCodeReceived(mContext, request, Consts.ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	/**
	 * Drops the answers not yet delivered, as an unbound service sends none.
	 */
	public void unbind() {
		mMainHandler.removeCallbacksAndMessages(null);
		mContext = null;
	}

	public static class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}
}

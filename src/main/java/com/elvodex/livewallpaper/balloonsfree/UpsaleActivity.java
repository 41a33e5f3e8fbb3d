/*
 * Shows a seasonal upgrade offer and completes the purchase through one of two billing paths.
 * Prefs picks the path: an InAppBillingService whose observer is registered with ResponseHandler,
 * or the Amazon PurchasingManager, whose observer is registered in onStart. Both paths end in
 * handleInAppItemPurchase, which unlocks the theme and closes the screen only when the purchased
 * item matches the theme passed in the intent extra. On the service path, an accepted purchase
 * request starts a 10-second timeout on mHandler that forces restoreTransactions, and later
 * responses cancel it. onDestroy releases the service, the observer and any pending timeout.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows a popup offering the in-app upgrade for the current upsale theme.
 * 
 * Logs a Flurry entry if the user presses any button.
 */
public class UpsaleActivity extends Activity {

	private static final String LOGTAG = "UpsaleActivity";
	/**
	 * Gates the toast in restoreInAppPrefs; while it is false, only the log line is written.
	 */
	private static final boolean SHOW_CHECKING_FOR_PREVIOUS_PURCHASED_TOAST = false;
	
	/**
	 * Lets the inner classes and listeners pass the activity, since inside them `this` refers to
	 * the inner object.
	 */
	Activity thisActivity = this;
	
	// For in App Billing
	private Handler mHandler = null;
	/**
	 * Created only in initInAppBilling when Prefs.isMkSku is true and stays null otherwise, so
	 * onDestroy repeats that same check before using it.
	 */
	private InAppPurchaseObserver mInAppPurchaseObserver = null;
	private InAppBillingService mBillingService = null;
	/**
	 * Starts false, so the buy button does nothing on the service path until
	 * onBillingSupported(true) arrives from the observer.
	 */
	private boolean isBillingSupported = false;
	/**
	 * 10 * 1000 = 10,000 ms between an accepted purchase request and the forced restore.
	 */
	private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10 * 1000;
	
	private String skuMarketPrefix;
	
	// 0 = none, 1 = Christmas, 2 = Valentines, 3 = Easter
    private int currentUpsaleTheme = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// In-app billing isn't supported for this build
		if (!Prefs.skuSupportsIAB()) {
			finish();
		}

		// The layout must be set before initUpsaleBackground and initButtons, because both look up
		// views by id.
		setContentView(R.layout.upsale_layout);
		
		initUpsaleBackground();
		initButtons();
		initInAppBilling();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryUtils.onStartSession(this);
		
		// A new observer is registered on every start, and its onSdkAvailable callback begins
		// restoring past purchases.
		if (Prefs.isAzSku(this)) {
			PurchasingManager.registerObserver(new AmazonPurchaseObserver());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryUtils.onEndSession(this);
	}
	
    private class InAppPurchaseObserver extends PurchaseObserver {
		
        public InAppPurchaseObserver(Handler handler) {
            super(UpsaleActivity.this, handler);
        }
        
		@Override
		public void onBillingSupported(boolean supported) {
			if (supported) {
				// Restoring here replays earlier purchases through onPurchaseStateChange, so an
				// already bought pack is unlocked before the user presses buy.
				restoreInAppPrefs();
				isBillingSupported = true;
			}
			else {
				isBillingSupported = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // Remove the timeout runnable
            mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			
			// Only PURCHASED leads to an unlock; other states just cancel the pending timeout.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				handleInAppItemPurchase(itemId);
			}
		}

		@Override
		public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // Wait for the onPurchaseStateChange callback to be called.
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                // Removing the callback first keeps at most one timeout pending. For example, two
                // OK responses 3 s apart give a single forced check 10 s after the second one.
                mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable, PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
			}
			else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				// Nothing to do when the user cancels
			}
			else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
                Log.i(LOGTAG, "IAB RESULT_SERVICE_UNAVAILABLE");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // The restore request went through, so the timeout isn't needed anymore.
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			}
			else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
				Log.i(LOGTAG, "IAB RESULT_SERVICE_UNAVAILABLE");
			}
		}
    }
    
    /**
     * If the in-app purchase state has not changed when this time has elapsed,
     * forces a check for purchased content.
     */
    private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(LOGTAG, "timeout waiting for purchase state change");
            
            Log.i(LOGTAG, "Forcing a check for purchased content...");
			// The restored purchase states arrive through onPurchaseStateChange, which unlocks any
			// purchase that matches the current theme.
			mBillingService.restoreTransactions();
        }
        
    };

	private void initUpsaleBackground() {
		// Read current type from extras
		Bundle extras = getIntent().getExtras();
		// If the extra is missing, the value 0 falls to the default branch below and the activity
		// finishes.
		currentUpsaleTheme = extras.getInt(getString(R.string.upsale_type_extra), 0);

		// Set the background based on the extras passed in
		ImageView upsaleBg = (ImageView) findViewById(R.id.upsale_background);
		
		Log.i(LOGTAG, "upsaleTheme = " + currentUpsaleTheme);
		
		switch (currentUpsaleTheme) {
		// handleInAppItemPurchase and handleButtonFullVersionClick use the literals 1, 2 and 3 for
		// these same themes, so these constants and those literals must agree.
		case Balloon.THEME_CHRISTMAS:
			upsaleBg.setImageResource(R.drawable.christmas_upsale_bg);
			break;
		case Balloon.THEME_VALENTINES:
			upsaleBg.setImageResource(R.drawable.valentines_upsale_bg);
			break;
        case Balloon.THEME_EASTER:
            upsaleBg.setImageResource(R.drawable.easter_upsale_bg);
            break;
		default:
			finish();
			break;
		}
	}

	private void initButtons() {
		
		findViewById(R.id.button_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleButtonFullVersionClick();
			}
		});
		
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Map<String, String> map = new HashMap<String, String>();
				// The theme name is attached so that cancel events can be grouped by offer.
				map.put("upsale_type", Balloon.getThemeString(currentUpsaleTheme));
				FlurryUtils.logEvent("upsale_popup_cancel_pressed", map);
				
				finish();
			}
		});
		
		
	}
	
	private void initInAppBilling() {
        if(Prefs.isMkSku(this)) {
            mHandler = new Handler();
            // mHandler must exist before the observer is built and before any timeout can be
            // posted on it.
            mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
            
            createService();
            
            // Be sure to call the register method after the service has been created
            ResponseHandler.register(mInAppPurchaseObserver);

            // A false result means the check could not be sent, so the flag stays false. A true
            // result arrives later through onBillingSupported.
            if (!mBillingService.checkBillingSupported()) {
                isBillingSupported = false;
            }
        }
	}
	
	/*
	 * Unlocks the theme if the purchased item is the upgrade
	 * for the current upsale theme
	 */
	private void handleInAppItemPurchase(String itemId) {
	    
		// Both the theme and the item id must match. For example, theme 2 with
		// "christmas_2011_upgrade" does nothing and the screen stays open, which is why restores
		// that replay every past purchase unlock only the offered pack.
		if (currentUpsaleTheme == 1
                && itemId.equals("christmas_2011_upgrade")) {
			Toast.makeText(this, "App has been upgraded with the Christmas Pack!", Toast.LENGTH_LONG).show();
			// Records the unlocked theme through Prefs before the activity closes.
			Prefs.setTheme(this, 1);
			finish();
		}
		else if (currentUpsaleTheme == 2
				&& itemId.equals("valentines_2012_upgrade")) {
			Toast.makeText(this, "App has been upgraded with the Valentines Day Pack!", Toast.LENGTH_LONG).show();
			Prefs.setTheme(this, 2);
			finish();
		}
        else if (currentUpsaleTheme == 3
                && itemId.equals("easter_2012_upgrade")) {
            Toast.makeText(this, "App has been upgraded with the Easter Pack!", Toast.LENGTH_LONG).show();
            Prefs.setTheme(this, 3);
            finish();
        }
	}
	
	private void handleButtonFullVersionClick() {
		String itemId = "";
		
		// These ids must equal the strings checked in handleInAppItemPurchase, or a completed
		// purchase would never unlock anything.
		switch (currentUpsaleTheme) {
		case 1: // Christmas
			itemId = "christmas_2011_upgrade";
			break;
		case 2: // Valentines
			itemId = "valentines_2012_upgrade";
			break;
        case 3: // Easter
            itemId = "easter_2012_upgrade";
            break;
		default:
			break;
		}
		
		
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("upsale_type", Balloon.getThemeString(currentUpsaleTheme));
		// The event is logged before the billing branch, so it is recorded even when no purchase
		// request is made.
		FlurryUtils.logEvent("upsale_popup_buy_pressed", map);
		
		// If the service path applies but billing support is unconfirmed, the isAzSku check runs
		// next, and if it also fails only the event above is recorded.
		if (Prefs.isMkSku(this) && isBillingSupported) {
		    // A true result only means the request was sent; its outcome comes back through
		    // onRequestPurchaseResponse.
		    if (!mBillingService.requestPurchase(itemId, null)) {
                Toast.makeText(thisActivity, "Unable to make purchase. In-app billing not supported", Toast.LENGTH_SHORT).show();
            }
		}
		else if (Prefs.isAzSku(this)) {
		    // The outcome of this request arrives in AmazonPurchaseObserver.onPurchaseResponse.
		    PurchasingManager.initiatePurchaseRequest(itemId);
		}
	}
	
    private void testInAppPurchase() {
    }
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();

		// Uses the same check as initInAppBilling, because the billing fields are only non-null on
		// this path.
		if(Prefs.isMkSku(this)) {
	        // removeService sets mBillingService to null, so the timeout removed below must not
	        // run afterwards, or restoreTransactions would be called on null.
	        removeService();
	        ResponseHandler.unregister(mInAppPurchaseObserver);
	        mInAppPurchaseObserver = null;

	        // Need to remove any delayed restore posts here
	        mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
	        mHandler = null;
		}
	}

    private void createService() {
        // The null check makes repeated calls reuse one instance.
        if(mBillingService == null) {
            mBillingService = new InAppBillingService();
            mBillingService.setContext(this);
        }
    }
    
    private void removeService() {
        if(mBillingService != null) {
            // The service is unbound and then set to null, so a later createService builds a new
            // one.
            mBillingService.unbind();
            mBillingService = null;
        }
    }
    
    /**
     * Calls mBillingService.restoreTransactions() to check for
     * previously purchased content.
     */
    private void restoreInAppPrefs() {
        // NOTE: calling restoreTransactions causes the in-app billing
        // call onPurchaseStateChange() to be called, which, if the 
        // purchase went through, will unlock the theme.
        mBillingService.restoreTransactions();
        if (SHOW_CHECKING_FOR_PREVIOUS_PURCHASED_TOAST) {
        	Toast.makeText(this, "Checking for previously purchased content...", Toast.LENGTH_SHORT).show();
        }
        Log.i(LOGTAG, "Checking for previously purchased content...");
    }
    
    private void printReceipt(Receipt receipt) {
    }
    
    private class AmazonPurchaseObserver extends BasePurchasingObserver {
        /**
         * Key in the in-app prefs that stores the purchase-updates offset between sessions.
         */
        private static final String OFFSET = "offset";
        public AmazonPurchaseObserver() {
            super(thisActivity);
        }

        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
            // On the first run the stored offset defaults to BEGINNING, so the full purchase
            // history is requested. Later runs ask only for updates after the saved offset.
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(InAppUtils.getInAppPrefs(CustomApplication.getContext()).getString(OFFSET
                   , Offset.BEGINNING.toString())));
        }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        }
        
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            PurchaseResponse.PurchaseRequestStatus purchaseStatus = purchaseResponse.getPurchaseRequestStatus();
            switch (purchaseStatus) {
            // The sku is saved to the in-app prefs before the unlock, so the purchase is recorded
            // even when it does not match the current theme.
            case SUCCESSFUL:
                Receipt receipt = purchaseResponse.getReceipt();

                // retrieve the sku
                String sku = receipt.getSku();

                InAppUtils.updateAzInAppPrefs(thisActivity, sku);
                
                handleInAppItemPurchase(sku);

                break;
            // Already owned, invalid and failed results change nothing here.
            case ALREADY_ENTITLED:
                break;
            case INVALID_SKU: 
                // not a valid sku for your application
                break;
            case FAILED:
                break;
            default:
                break;
            }
        }
        
        /**
         * Writes prefs off the UI thread and collects entitled skus. onPostExecute applies them on
         * the UI thread because handleInAppItemPurchase shows toasts and finishes the activity.
         */
        private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
            private List<String> skuList = new ArrayList<String>();
            @Override
            protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
                
                PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
                boolean success = false;
                SharedPreferences.Editor editor = InAppUtils.getInAppPrefs(CustomApplication.getContext()).edit();
                // get any revoked SKUS, then disable their content here.
                
                Set<String> revokedSKUs = purchaseUpdatesResponse.getRevokedSkus();
                // Revoked skus are removed before the status is checked, so they are cleared even
                // when the request failed.
                for(String s : revokedSKUs) {
                    InAppUtils.removeAzInAppPrefs(thisActivity, s);
                }
                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                case SUCCESSFUL:
                    for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        // retrieve the sku and type
                        String sku = receipt.getSku();
                        // Only ENTITLED receipts are recorded and queued for unlocking; other item
                        // types are skipped.
                        switch (receipt.getItemType()) {
                        case ENTITLED:
                            InAppUtils.updateAzInAppPrefs(thisActivity, sku);
                            
                            // handled on the UI thread in onPostExecute
                            skuList.add(sku);
                            break;
                        default:
                            break;
                        }
                        printReceipt(receipt);
                    }

                    // The offset is saved only after all receipts are processed, so the next
                    // restore continues from the end of this batch.
                    Offset newOffset = purchaseUpdatesResponse.getOffset();

                    // store the offset for the next restore.
                    editor.putString(OFFSET, newOffset.toString());
                    editor.commit();

                    // When more updates remain, a new request starts from the saved offset, and
                    // its response runs in a separate task with its own skuList.
                    if (purchaseUpdatesResponse.isMore()) {
                        PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    }
                    success = true;
                    break;
                case FAILED:
                    success = false;
                    break;
                default:
                    success = false;
                    break;
                }
                return success;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On failure the collected skus are not applied, but the revocations done in the
                // background already took effect.
                if(result) {
                    for(String sku : skuList) {
                        handleInAppItemPurchase(sku);
                    }
                }
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            // A new task is created for each response because an AsyncTask instance can be
            // executed only once.
            new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
            
        }
    }
}

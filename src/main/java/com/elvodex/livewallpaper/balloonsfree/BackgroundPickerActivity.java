/*
 * Lets the user browse theme previews in a gallery and either apply a theme or buy a paid theme
 * pack. onCreate picks the image, name and position arrays from the SKU checks in Prefs and starts
 * billing only while some pack is still locked. Purchases go through InAppBillingService on the
 * MkSku path or PurchasingManager on the AzSku path. Both paths end in handleInAppItemPurchase,
 * which refreshes the names and, if the bought pack is on screen, stores it with Prefs.setTheme
 * and closes. The mHandler timeout runnable ties a purchase request to a later
 * restoreTransactions.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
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

/**
 * The selected theme is saved only through Prefs.setTheme followed by finish(), so the screen's
 * result is always a stored theme id rather than a returned Intent.
 */
public class BackgroundPickerActivity extends Activity
{
	private static final String LOGTAG = "SettingsActivity";
	private static final boolean SHOW_CHECKING_FOR_PREVIOUS_PURCHASED_TOAST = false;
	
	
	
	Gallery mGallery;
	ImageView mImageView;
	Button mButton;
	TextView mTextViewTheme;
	
	/**
	 * Lets the inner listener and observer classes reach the activity as a plain Activity or
	 * Context without writing BackgroundPickerActivity.this.
	 */
	Activity thisActivity = this;
	
	 // Application theme resources
	static final Integer[] mImageIdsIABSkus = {
			R.drawable.default_theme_preview,
			R.drawable.christmas_theme_preview,
			R.drawable.valentines_theme_preview,
			R.drawable.easter_theme_preview,
	 };
	/**
	 * Indexed by gallery position, parallel to mImageIdsIABSkus: index 0 is the free theme and
	 * indexes 1 to 3 are the paid packs.
	 */
	static final String[] mThemeNamesUpgradesNotPurchased = {
			"Blue Skies (Free)",
			"Christmas Pack ($0.99)",
			"Valentines Pack ($0.99)",
			"Easter Pack ($0.99)",
	};
	/**
	 * Only indexes 1 to 3 are read from this array; initThemeNames copies them one at a time for
	 * each unlocked pack.
	 */
	static final String[] mThemeNamesUpgradesPartiallyPurchased = {
			"Blue Skies (Free)",
			"Christmas Pack (Bought)",
			"Valentines Pack (Bought)",
			"Easter Pack (Bought)",
	};
	static final String[] mThemeNamesAllUpgradesPurchased = {
			"Blue Skies",
			"Christmas Pack",
			"Valentines Pack",
			"Easter Pack",
	};
	/**
	 * Used when Prefs.skuSupportsIAB() is false, so the gallery then shows just one item, the free
	 * theme.
	 */
	static final Integer[] mImageIdsOtherSku = {
			R.drawable.default_theme_preview,
	 };
	static final String[] mThemeNamesOtherSku = {
			"Blue Skies",
	};
	// Local app resources
	Integer[] mImageIds;
	// TODO: wrap all theme data together in custom class
	String[] mThemeNames;
	
	/**
	 * Theme id of the current gallery selection, taken from mThemePositions; 0 is free and 1 to 3
	 * are the paid packs the purchase code checks for.
	 */
	int mCurrentBg = 0;
	int mScreenWidth = 0;
	int mScreenHeight = 0;
	
	
	
	// purchase workflow
	private String skuMarketPrefix; // used to open the SkuMarket for Pro upgrade
	
	/**
	 * Identity map from gallery position to theme id, so with IAB position 2 selects theme 2.
	 */
	static final Integer[] mThemePositionsIABSkus = {
		0,1,2,3
	};
	static final Integer[] mThemePositionsOtherSku = {
		0
	};
	Integer[] mThemePositions;
	
	
	// Used by In-App Billing (IAB)
	private Handler mHandler = null;
	private InAppPurchaseObserver mInAppPurchaseObserver = null;
	private InAppBillingService mBillingService = null;
	/**
	 * Set true only in InAppPurchaseObserver.onBillingSupported(true), so MkSku purchases stay
	 * blocked until that callback arrives.
	 */
	private boolean isBillingSupported = false;
	// The Activity manages the purchase state changed timeout
	private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10 * 1000; // 10 seconds
	
	/**
	 * Posted on mHandler for 10 seconds after a purchase request is accepted. If no purchase state
	 * change or successful restore removes it first, it asks the service to replay past
	 * transactions so a missed notification still unlocks the pack.
	 */
	private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(LOGTAG, "timeout waiting for purchase state change");
			Log.i(LOGTAG, "Forcing a check for purchased content...");
			mBillingService.restoreTransactions();
		}
	};
	/**
	 * Called from both billing paths with the store's item id. The toast and the name refresh only
	 * happen when upgradeKnownAsPurchased still says false, so restored items already recorded at
	 * startup stay silent. The screen closes whenever the bought pack is the current selection.
	 * For example, "easter_2012_upgrade" arriving while mCurrentBg is 3 stores theme 3 and
	 * finishes. Unknown ids do nothing.
	 */
	private void handleInAppItemPurchase(String itemId) {
		if (itemId.equals("christmas_2011_upgrade")) {
			// if first time received for item
			if (!upgradeKnownAsPurchased.get(1)) {
				Toast.makeText(this, "App has been upgraded with the Christmas Pack!", Toast.LENGTH_LONG).show();
				initThemeNames();
			}
			// if user is currently on item, close, so user can 'use' purchase
			if (mCurrentBg == 1) {
				Prefs.setTheme(this, 1);
				finish();
			}
		} else if (itemId.equals("valentines_2012_upgrade")) {
			// if first time received for item
			if (!upgradeKnownAsPurchased.get(2)) {
				Toast.makeText(this, "App has been upgraded with the Valentines Day Pack!", Toast.LENGTH_LONG).show();
				initThemeNames();
			}
			// if user is currently on item, close, so user can 'use' purchase
			if (mCurrentBg == 2) {
				Prefs.setTheme(this, 2);
				finish();
			}
		} else if (itemId.equals("easter_2012_upgrade")) {
			// if first time received for item
			if (!upgradeKnownAsPurchased.get(3)) {
				Toast.makeText(this, "App has been upgraded with the Easter Pack!", Toast.LENGTH_LONG).show();
				initThemeNames();
			}
			// if user is currently on item, close, so user can 'use' purchase
			if (mCurrentBg == 3) {
				Prefs.setTheme(this, 3);
				finish();
			}
		}
	}
	
	/**
	 * Keys 1 to 3 are theme ids, filled once in onCreate from Prefs, so "first time received"
	 * means not unlocked when the screen opened.
	 */
	HashMap<Integer, Boolean> upgradeKnownAsPurchased = new HashMap<Integer, Boolean>(); // locally kept list of present purchases
	
	
	/**
	 * The image, name and position arrays must be set before the adapter is attached, because
	 * getCount and getView read mImageIds.
	 */
	@Override public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.gallery_layout);
		initScreenDimensions();
		initThemeThumbnails();
		initThemeNames();
		initThemePositions();
		
		upgradeKnownAsPurchased.put(1, Prefs.isChristmasPackUnlocked(this));
		upgradeKnownAsPurchased.put(2, Prefs.isValentinesPackUnlocked(this));
		upgradeKnownAsPurchased.put(3, Prefs.isEasterPackUnlocked(this));
		
		
		// Billing is not started at all once every pack is unlocked, so mBillingService and
		// mHandler then stay null.
		if (!Prefs.areAllUpgradesUnlocked(this)) {
			initInAppBilling();
		}
		
		//-------------------------------------------------------------------//
		
		mGallery = (Gallery) findViewById(R.id.gallery);
	    mGallery.setAdapter(new AddImgAdp(this));
	    
	    // Selection and click run the same steps: show the large preview and name for the
	    // position, record its theme id, then relabel the button.
	    mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	    		mImageView.setImageResource(mImageIds[position]);
	    		mTextViewTheme.setText(mThemeNames[position]);
	    		// gallery position maps to a theme id
	    		mCurrentBg = mThemePositions[position];
	    		handleButtonText(position);
	    	}
	    	public void onNothingSelected(AdapterView<?> parent) {
	    	}
	    });
	 
	    mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    		mImageView.setImageResource(mImageIds[position]);
	    		mTextViewTheme.setText(mThemeNames[position]);
	    		// gallery position maps to a theme id
	    		mCurrentBg = mThemePositions[position];
	    		handleButtonText(position);
	    	}
	    });
		
	    mImageView = (ImageView) findViewById(R.id.image_view);
	    // Shows the first theme's preview before any gallery selection event arrives.
	    mImageView.setImageResource(mImageIds[0]);
	
	    mButton = (Button) findViewById(R.id.button_select);
	    mButton.setOnClickListener(new View.OnClickListener() {
			@Override
	    	public void onClick(View v) {
	    		handleButtonFullVersionClick();
	    	}
	    });
	    mTextViewTheme = (TextView) findViewById(R.id.tv_theme_description);
	}
	 
	
	/**
	 * Free themes and unlocked packs are saved at once and close the screen. A locked pack is
	 * mapped to its store item id and sent to whichever store this build's SKU uses. For example,
	 * with mCurrentBg 2 and Valentines locked on an AzSku build, this calls
	 * initiatePurchaseRequest("valentines_2012_upgrade"). The result comes back later through the
	 * observers.
	 */
	private void handleButtonFullVersionClick() {
		boolean isPaidTheme = mCurrentBg == 1 || mCurrentBg == 2 || mCurrentBg == 3;
		
		if (!isPaidTheme) {
			Prefs.setTheme(this, mCurrentBg);
			finish();
		} else if (mCurrentBg == 1 && Prefs.isChristmasPackUnlocked(this)) {
			Prefs.setTheme(this, mCurrentBg);
			finish();
		} else if (mCurrentBg == 2 && Prefs.isValentinesPackUnlocked(this)) {
			Prefs.setTheme(this, mCurrentBg);
			finish();
		} else if (mCurrentBg == 3 && Prefs.isEasterPackUnlocked(this)) {
			Prefs.setTheme(this, mCurrentBg);
			finish();
		} else { // needs purchase
			String itemId = "";
			switch (mCurrentBg) {
			case 1:
				itemId = "christmas_2011_upgrade";
				break;
			case 2:
				itemId = "valentines_2012_upgrade";
				break;
			case 3:
				itemId = "easter_2012_upgrade";
				break;
			}
			
			// The MkSku path is used only after billing support was confirmed; a false return from
			// requestPurchase means the request was not sent, and the user sees a toast.
			if (Prefs.isMkSku(this) && isBillingSupported) {
    			if (!mBillingService.requestPurchase(itemId, /*developerPayload*/null)) {
    				Toast.makeText(thisActivity, "Unable to make purchase. In-app billing not supported", Toast.LENGTH_SHORT).show();
    			}
    		} else if (Prefs.isAzSku(this)) {
    			// Nothing waits here; the outcome comes back in
    			// AmazonPurchaseObserver.onPurchaseResponse.
    			PurchasingManager.initiatePurchaseRequest(itemId);
    		}
		}
	}
	private void testInAppPurchase() {
	}
	private void initScreenDimensions() {
		// TODO: handle screen orientation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The measured width and height are stored in fields and not read elsewhere in this class.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}
	/**
	 * The choice must match initThemePositions and initThemeNames so all three arrays have the
	 * same length for the gallery.
	 */
	private void initThemeThumbnails() {
		       if (Prefs.skuSupportsIAB()) {
			mImageIds = mImageIdsIABSkus;
		} else {
			mImageIds = mImageIdsOtherSku;
		}
	}
	private void initThemePositions() {
		       if (Prefs.skuSupportsIAB()) {
			mThemePositions  = mThemePositionsIABSkus;
		} else {
			mThemePositions = mThemePositionsOtherSku;
		}
	}
	/**
	 * Called again after each new purchase, so the labels follow the current Prefs state. With the
	 * Christmas and Easter packs unlocked and Valentines locked, the names read "Blue Skies
	 * (Free)", "Christmas Pack (Bought)", "Valentines Pack ($0.99)", "Easter Pack (Bought)".
	 */
	private void initThemeNames() {
		if (!Prefs.skuSupportsIAB()) {
			mThemeNames = mThemeNamesOtherSku;
		} else if (Prefs.skuSupportsIAB() && Prefs.areAllUpgradesUnlocked(this)) {
			mThemeNames = mThemeNamesAllUpgradesPurchased;
		} else {
			mThemeNames = mThemeNamesUpgradesNotPurchased;
			// The partial labels are written over the not-purchased array at the matching index,
			// one pack at a time.
			if (Prefs.isChristmasPackUnlocked(this)) {
				mThemeNames[1] = mThemeNamesUpgradesPartiallyPurchased[1];
			}
			if (Prefs.isValentinesPackUnlocked(this)) {
				mThemeNames[2] = mThemeNamesUpgradesPartiallyPurchased[2];
			}
			if (Prefs.isEasterPackUnlocked(this)) {
				mThemeNames[3] = mThemeNamesUpgradesPartiallyPurchased[3];
			}
		}
	}
	
	/**
	 * Only the MkSku path uses the bound service; the Handler is created here so the observer
	 * callbacks and the timeout runnable run on the UI thread.
	 */
	private void initInAppBilling() {
    	if (Prefs.isMkSku(this)) {
    		// Create the Handler used to communicate between the InAppBillingService and the user interface
			mHandler = new Handler();
			mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
			
			this.createService();
			// The observer is registered before the support check so the onBillingSupported answer
			// has a receiver.
			ResponseHandler.register(mInAppPurchaseObserver);
			
			// Call isBillingSupported to initialize in-app billing
			// in the bg at startup
			if(!mBillingService.checkBillingSupported()) {
				isBillingSupported = false;
			}
    	}
	}
	
	/**
	 * The argument is a gallery position, which equals the theme id under mThemePositionsIABSkus.
	 * A locked paid pack reads "Get Theme" and everything else reads "Set Theme".
	 */
	private void handleButtonText(int selectedBackground) {
			
			if (!Prefs.skuSupportsIAB()) {
				mButton.setText("Set Theme");
			} else {
				if (selectedBackground == 1 && !Prefs.isChristmasPackUnlocked(this)) {
					mButton.setText("Get Theme");
				} else if (selectedBackground == 2 && !Prefs.isValentinesPackUnlocked(this)) {
					mButton.setText("Get Theme");
				} else if (selectedBackground == 3 && !Prefs.isEasterPackUnlocked(this)) {
					mButton.setText("Get Theme");
				} else {
					mButton.setText("Set Theme");
				}
			}
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Builds a store link for the other package, opens it with ACTION_VIEW and closes this screen.
	 * The VzSku case uses a fixed redirect link, and other SKUs append the package name to
	 * skuMarketPrefix.
	 */
	private void openSkuMarketToPro()
	{
		String skuMarketUrl;
		if (Prefs.isVzSku(this)) {
			skuMarketUrl = "http://redirect.example/tools/vz_id_map.php?rd=true&package_name=com.elvodex.livewallpaper.balloons";
		} else {
			skuMarketUrl = skuMarketPrefix + "com.elvodex.livewallpaper.balloons";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(skuMarketUrl));
		thisActivity.startActivity(intent);
		thisActivity.finish();
	}
	
	// Application lifecycle methods
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryUtils.onStartSession(this);
		
		if (Prefs.isAzSku(this)) {
			PurchasingManager.registerObserver(new AmazonPurchaseObserver());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(this);
	}
	/**
	 * Cleanup runs only for MkSku, the only path that creates the service, the observer and the
	 * Handler. The pending timeout is removed so it cannot call restoreTransactions on a service
	 * that has already been unbound.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// In-App Billing: Destroy / Unbind the service if it's not null, so we
		// cleanup resources
		if (Prefs.isMkSku(this)) {
			removeService();
			if(mInAppPurchaseObserver != null){
				ResponseHandler.unregister(mInAppPurchaseObserver);
				mInAppPurchaseObserver = null;
			}
			if(mHandler != null) {
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
				mHandler = null;
			}
		}
	}
	// /Application lifecycle methods
	
	private void createService() {
		// Creating the service only once keeps a single bound instance for the whole activity, and
		// removeService later unbinds that one.
		if (mBillingService == null) {
			// NOTE: We call this in onCreate method so, we have the reference
			// for the whole lifecycle of the activity.
			mBillingService = new InAppBillingService();
			mBillingService.setContext(this);
		}
	}
	/**
	 * Nulling the field after unbind lets createService build a fresh service if it is called
	 * again.
	 */
	private void removeService() {
		if(mBillingService != null) {
			mBillingService.unbind();
			mBillingService = null;
		}
	}
	
	/**
	 * Replayed purchases arrive through onPurchaseStateChange and end in handleInAppItemPurchase.
	 */
	private void restoreInAppPrefs() {
		mBillingService.restoreTransactions();
		Log.i(LOGTAG, "Checking for previously purchased content...");
	}
	
	private void printReceipt(Receipt receipt) {
	}
	
	
	
	// Member Class
	
	public class AddImgAdp extends BaseAdapter {
	    /**
	     * Resource id read from the GalleryTheme styleable, used as the background frame behind
	     * every thumbnail.
	     */
	    int GalItemBg;
	    private Context cont;
	 
	    public AddImgAdp(Context c) {
	        cont = c;
	        // Index 0 is the first attribute in R.styleable.GalleryTheme; the default 0 means no
	        // background if it is unset. The TypedArray is recycled right after reading.
	        TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
	        GalItemBg = typArray.getResourceId(0, 0);
	        typArray.recycle();
	    }
	 
	    public int getCount() {
	        return mImageIds.length;
	    }
	 
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    /**
	     * A new ImageView is built on every call, so convertView is never reused. Each thumbnail
	     * is a square of 260 times ResourceManager.scaleDownTo pixels; for example, a factor of
	     * 0.5 gives 130 by 130.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imgView = new ImageView(cont);
	        imgView.setImageResource(mImageIds[position]);
	        imgView.setLayoutParams(new Gallery.LayoutParams((int)(260f * ResourceManager.scaleDownTo), (int)(260f * ResourceManager.scaleDownTo)));
	 
	        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	        imgView.setBackgroundResource(GalItemBg);
	        return imgView;
	    }
	
	}
	// /Member Class
	
	// member class for In-App Billing
	private class InAppPurchaseObserver extends PurchaseObserver {
		/**
		 * The handler passed here is mHandler, so callbacks are delivered on the UI thread.
		 */
		public InAppPurchaseObserver(Handler handler) {
            super(BackgroundPickerActivity.this, handler);
        }

        /**
         * On support, stored purchases are restored first, then MkSku purchases are allowed.
         */
        @Override
        public void onBillingSupported(boolean supported) {
            if(supported) {
            	restoreInAppPrefs();
            	isBillingSupported = true;
            } else {
            	isBillingSupported = false;
            }
        }
        
        /**
         * Any state change cancels the pending timeout. Only PURCHASED unlocks the screen's state,
         * and other states are ignored.
         */
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
            // Purchased state change received, so we don't need the timeout
        	mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
        	
        	
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            	handleInAppItemPurchase(itemId);
            }
        }

        /**
         * Only RESULT_OK arms the timeout, since only then is a state change expected. Re-posting
         * after removal keeps a single 10 second timer even when the user makes several requests.
         */
        @Override
        public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        	if (responseCode == Consts.ResponseCode.RESULT_OK) {
        		// RequestPurchase is asynchronous; wait for onPurchaseStateChange.
        		// Remove the timer callbacks and schedule a new timeout because more than one request could be made
        		mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
				mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable, PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
        	} else if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
        		// nothing to do
        	} else if(responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
        		Log.i(LOGTAG, "IAB RESULT_SERVICE_UNAVAILABLE");
            }
        }

        /**
         * A successful restore means replayed states are coming anyway, so the timeout is no
         * longer needed.
         */
        @Override
        public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        	if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// restore was successful, remove any timeouts for checking on it
        		mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
        	} else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
	        	Log.i(LOGTAG, "IAB RESULT_SERVICE_UNAVAILABLE");
	        }
        }
    }
	// /in-app billing class
	
	// Purchase observer for SkuMarket
	private class AmazonPurchaseObserver extends BasePurchasingObserver {
		
		/**
		 * Key in the in-app prefs for the last purchase-updates offset, so later requests continue
		 * from there instead of from the beginning.
		 */
		private static final String OFFSET = "offset";
		
		public AmazonPurchaseObserver() {
			super(thisActivity);
		}	
		
		
		@Override
		public void onSdkAvailable(boolean isSandboxMode) {	
			// With no saved offset this starts from Offset.BEGINNING, which replays the whole
			// purchase history.
			Offset offset = Offset.fromString(InAppUtils.getInAppPrefs(CustomApplication.getContext()).getString(OFFSET, Offset.BEGINNING.toString()));
			PurchasingManager.initiatePurchaseUpdatesRequest(offset);
		}
		 /**
	     * This is where you retrieve information about the items you have for sale.
	     *
	     * @param itemDataResponse The response.
	     */ 
		@Override
		public void onItemDataResponse(ItemDataResponse itemDataResponse) {
			
		}
		
		/**
	     * This is where you handle the response to a purchase request.
	     * 
	     * @param purchaseResponse The response.
	     */ 
		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			
            // Only SUCCESSFUL is handled: the SKU is written to the in-app prefs before the screen
            // reacts, and every other status is ignored.
            PurchaseResponse.PurchaseRequestStatus purchaseStatus = purchaseResponse.getPurchaseRequestStatus();
            switch (purchaseStatus) {
                case SUCCESSFUL:
                    // unlock the purchased SKU for the user
                	Receipt receipt = purchaseResponse.getReceipt();
                    String sku = receipt.getSku();
                    
                    InAppUtils.updateAzInAppPrefs(thisActivity, sku);
                    handleInAppItemPurchase(sku);
                    break;
                default:
                	break;
            }
		}
		
		/**
	     * This is where you handle the response to your request to get information about what the user
	     * has purchased.
	     *
	     * @param purchaseUpdatesResponse The response.
	     */ 
		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
			// Reading and writing preferences happens off the UI thread. onPostExecute then
			// returns to the UI thread for the screen updates.
			new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);		
		}
		
		/**
		 * doInBackground records the entitled SKUs in skuList, and onPostExecute hands them to
		 * handleInAppItemPurchase. skuList is only read after doInBackground returns.
		 */
		private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
			private List<String> skuList = new ArrayList<String>(); // hold list of all restored skus
			
			@Override
			protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
				boolean success;
				PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
				// One editor is used for the offset; entitlement changes go through InAppUtils
				// separately.
				SharedPreferences.Editor editor = InAppUtils.getInAppPrefs(CustomApplication.getContext()).edit();
				
				// Remove items on the "revoked" list
                for (String revokedSku : purchaseUpdatesResponse.getRevokedSkus()) {
                	// Revoked SKUs are removed from the prefs whatever the request status, even on
                	// FAILED.
                	InAppUtils.removeAzInAppPrefs(thisActivity, revokedSku);
                }
                
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus purchaseUpdatesRequestStatus = purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus();
                switch (purchaseUpdatesRequestStatus) {
                	case SUCCESSFUL:
                		for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                			String sku = receipt.getSku();
                			
                			// Only ENTITLED receipts unlock anything; other item types are
                			// skipped.
                			switch (receipt.getItemType()) {
                				case ENTITLED:
                					InAppUtils.updateAzInAppPrefs(thisActivity, sku);
                					skuList.add(sku);
                					break;
                				default:
                					break;
                			}
                			printReceipt(receipt);
                		}

			            // Save offset
			            Offset newOffset = purchaseUpdatesResponse.getOffset();
			            // The offset is committed before any follow-up request, so an interrupted
			            // run resumes from the last processed page.
			            editor.putString(OFFSET, newOffset.toString());
			            editor.commit();

			            // When more pages remain, the next page is requested. Its response arrives
			            // in onPurchaseUpdatesResponse again and runs a new task.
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
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);

				// On FAILED or any other status nothing is handed on, even if some receipts were
				// seen.
				if (success) {
					for(String sku : skuList) {
						handleInAppItemPurchase(sku);
					}
				}
			}
			
		} // end member class PurchaseUpdatesAsyncTask
	} // end class AmazonPurchaseObserver
	
}

package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {

	private static final String LOGTAG = "InAppUtils";

	/**
	 * Applies one purchase-state change for productId to the stored pair; only the state and
	 * productId decide what is written.
	 */
	static void updateInAppPrefs(Context context, Consts.PurchaseState state, String productId, String orderId,
            long purchaseTime, String developerPayload) {
		SharedPreferences prefs = getInAppPrefs(context);
		Editor edit = prefs.edit();
		// A refund or cancel deletes both entries, so verifyPref then finds an empty key and
		// reports false. States other than REFUNDED, CANCELED and PURCHASED leave the preferences
		// untouched.
		if ((state == Consts.PurchaseState.REFUNDED) || (state == Consts.PurchaseState.CANCELED))
		{
			edit.remove("key_com.elvodex.livewallpaper.balloons." + productId);
			edit.remove("check_com.elvodex.livewallpaper.balloons." + productId);
			edit.commit();
		}
		else
		{
			if (state == Consts.PurchaseState.PURCHASED)
			{
				AESObfuscator obfuscator = getObfuscator(context);
				// A fresh UUID is made on every purchase, so a repeated purchase replaces the old
				// pair. Verification only needs the two entries to match each other, not any
				// particular value.
				String uid = UUID.randomUUID().toString();
		    	edit.putString("key_com.elvodex.livewallpaper.balloons." + productId, uid);
		    	String obfu = obfuscator.obfuscate(uid);
		    	edit.putString("check_com.elvodex.livewallpaper.balloons." + productId, obfu);
			    edit.commit();
			}
		}
    }
	
	/**
	 * Maps numeric ids 1 to 3 to their item names; any other id returns null. "app_upgrade" has no
	 * numeric id here.
	 */
	public static String getItemId(int iapId)
	{
		String itemId = null;
		switch (iapId)
		{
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
		return itemId;
	}
	
	public static void saveTestPurchase(Context context, String item)
	{
	}
	
	public static SharedPreferences getInAppPrefs(Context context)
	{
		return context.getSharedPreferences("in_app_purchases", Context.MODE_PRIVATE);
	}
	
	public static boolean verifiedAppUpgrade(Context context)
	{
		return verifyPref(context, "app_upgrade");
	}

	public static boolean verifiedChristmasPack(Context context)
	{
		return verifyPref(context, "christmas_2011_upgrade");
	}
	
	public static boolean verifiedValentinesPack(Context context)
	{
		return verifyPref(context, "valentines_2012_upgrade");
	}
	
	public static boolean verifiedEasterPack(Context context)
	{
		return verifyPref(context, "easter_2012_upgrade");
	}
	
	private static boolean verifyPref(Context context, String item)
	{
		boolean verified = false;
		SharedPreferences prefs = getInAppPrefs(context);
		String key = prefs.getString("key_com.elvodex.livewallpaper.balloons." + item, "");
		String toVerify = prefs.getString("check_com.elvodex.livewallpaper.balloons." + item, "");
		if ((!key.equals("")) && (!toVerify.equals("")))
		{
			try
			{
				AESObfuscator o = getObfuscator(context);
				verified = (key.equals(o.unobfuscate(toVerify)));
			}
			catch (ValidationException v)
			{
				// reset the obfuscator and retry once with a freshly built one
				try
				{
					AESObfuscator.reset();
					AESObfuscator o = getObfuscator(context);
					verified = (key.equals(o.unobfuscate(toVerify)));

				}
				catch (Exception ee)
				{

				}
			}
			catch (Exception ex)
			{

			}
		}
		return verified;
	}
	
	/**
	 * Writes the same key/check pair as the PURCHASED branch of updateInAppPrefs, but
	 * unconditionally and keyed by sku.
	 */
	public static void updateAzInAppPrefs(Context context, String sku) {
		SharedPreferences prefs = getInAppPrefs(context);
		Editor edit = prefs.edit();
		AESObfuscator obfuscator = getObfuscator(context);
		String uid = UUID.randomUUID().toString();
    	edit.putString("key_com.elvodex.livewallpaper.balloons." + sku, uid);
    	String obfu = obfuscator.obfuscate(uid);
    	edit.putString("check_com.elvodex.livewallpaper.balloons." + sku, obfu);
	    edit.commit();

    }
	
	public static void removeAzInAppPrefs(Context context, String sku)
	{
		SharedPreferences prefs = getInAppPrefs(context);
		Editor edit = prefs.edit();
		edit.remove("key_com.elvodex.livewallpaper.balloons." + sku);
    	edit.remove("check_com.elvodex.livewallpaper.balloons." + sku);
		edit.commit();
	}
	
	private static AESObfuscator getObfuscator(Context context) {
    	AESObfuscator obfuscator = null;
    	if (AESObfuscator.isReady())
    	{
    		obfuscator = new AESObfuscator("", "");
    	}
    	else
    	{
    		// build the obfuscator from device identifiers, with fallbacks when they are unavailable
    		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        	// A missing TelephonyManager or a null device id falls back to a fixed string, so
        	// construction still gets a non-null value; ANDROID_ID below gets the same treatment.
        	String tmDevice = ((telephonyManager == null) || (telephonyManager.getDeviceId() == null)) ? "nodeviceid758gab70as14h8sd8f9sf" : telephonyManager.getDeviceId();
        	String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = (androidId == null) ? "noandroidid0239547sbqeif12357a" : androidId;
            // The package name and both identifiers go into the constructor, so a change in either
            // identifier changes the arguments used when stored check values are verified later.
            String deviceId = tmDevice + androidId;
            obfuscator = new AESObfuscator(context.getPackageName(), deviceId);
    	}
    	return obfuscator;
    }
}

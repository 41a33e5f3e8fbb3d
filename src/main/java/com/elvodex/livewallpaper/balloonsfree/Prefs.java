/*
 * Serves both as the wallpaper's settings screen and as a static lookup hub that the rest of the
 * app calls for build flavor, SKU, unlock state and stored preference values. The activity
 * inflates R.xml.settings, removes categories by SKU, and listens to the default shared
 * preferences, so the weather sub-options follow the weather checkbox and changed values are
 * reported through FlurryUtils. The static getters read the default preferences through a passed
 * Context or CustomApplication.getContext(), and several return fixed values when isLite reports a
 * free install with no verified upgrade. Theme state flows through setTheme, which only stores ids
 * that isThemeUnlocked accepts, and getTheme, which reads the package name on SKUs without in-app
 * billing and the stored "theme" int otherwise.
 */
package com.elvodex.livewallpaper.balloonsfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.balloonsfree.weathertools.WeatherUtils;
import com.elvodex.livewallpaper.tools.FlurryUtils;

import java.util.HashMap;
import java.util.Map;

//Settings screen plus helper methods for project related scenarios, such as
//theme, SKU and preference lookups.

public class Prefs extends PreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener{

	public static final String EASTER_PACKAGE_NAME = "com.elvodex.livewallpaper.balloonseaster";
	public static final String CHRISTMAS_PACKAGE_NAME = "com.elvodex.livewallpaper.balloonschristmas";
	public static final String VALENTINES_PACKAGE_NAME = "com.elvodex.livewallpaper.balloonsvalentines";
	public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.balloonsfree";
	public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.balloons";
	
	/**
	 * Taken from the runtime package of this class, unlike the literal package constants above.
	 */
	public static final String PACKAGE_NAME = Prefs.class.getPackage().getName();
	public static final boolean IS_SS = PRO_PACKAGE_NAME.contains(".screensaver.");
	public static final boolean IS_LW = PRO_PACKAGE_NAME.contains(".livewallpaper.");

	public static final boolean ENABLE_TESTING_FEATURES = false; //keep false for production builds
	
	public static final boolean MASTER_DEBUG = false;//make this false when building releases

	public static final boolean SHOW_DRAW_CALLS = false;

	//this logtag scheme allows for easy log filtering (ie: just all balloon apps, 
	//	a specific one (pro/lite), all debug logtags, etc) and being under 23 chars
	public static final String PROJECT_LOGCAT_PREFIX = "Balloons";
	private static final String LOGTAG = createLogtag("Prefs");
	
	public static String createLogtag(String logtagClassName) {
		return createLogtag(logtagClassName, false);
	}

	/**
	 * Joins the prefix and class name with a dash and cuts the result to Android's 23-character
	 * tag limit. "Balloons-" uses 9 characters, so class names longer than 14 are cut:
	 * "BackgroundPickerActivity" becomes "Balloons-BackgroundPick". The boolean parameter does not
	 * change the result.
	 */
	public static String createLogtag(String logtagClassName, boolean considerDebugPrefs) {
		String logtag = String.format("%s-%s", PROJECT_LOGCAT_PREFIX, logtagClassName);
		if (logtag.length() > 23) {
			logtag = logtag.substring(0, 23);
		}
		return logtag;
	}

	/**
	 * The SKU ids are compared by exact string match against R.string.sku_name in the isXxSku
	 * checks below.
	 */
	public static final String SKU_MK = "mk";
	public static final String SKU_VZ = "vz";
	public static final String SKU_SE = "se";
	public static final String SKU_AZ = "az";
	public static final String SKU_BN = "bn";

	/**
	 * Set in onCreate from the inflated settings XML. handleEnableWeather dereferences all of
	 * them, so they must be assigned before it runs.
	 */
	CheckBoxPreference enableWeather;
	CheckBoxPreference enableDoubleTap;
	CheckBoxPreference enableCelcius;
	CheckBoxPreference enableMyLocation;
	EditTextPreference zipOnly;
	ListPreference refreshInterval;
	ListPreference viewLocation;
	Preference chooseTheme;
	Preference getMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		
		// A lite install without a verified upgrade is sent to SettingsActivity, and this activity
		// is finished.
		if(isLite(this)) {
			Intent toSettingsActivity = new Intent(this, SettingsActivity.class);
			startActivity(toSettingsActivity);
			this.finish();
		}
		
		// Runs before any resource or preference lookups below.
		CustomApplication.initializeStaticAppWideData();

		setTitle(String.format(this.getString(R.string.settings_title), this.getString(R.string.app_name)));

		//initialize ui
		addPreferencesFromResource(R.xml.settings);
		// Paired with the unregister call in onDestroy. Every change to the default preferences,
		// including the checkbox clicks on this screen, arrives in onSharedPreferenceChanged.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		enableWeather = (CheckBoxPreference) findPreference("enable_weather");
		enableDoubleTap = (CheckBoxPreference) findPreference("tap_to_show_text");
		enableCelcius = (CheckBoxPreference) findPreference("use_celsius");
		enableMyLocation = (CheckBoxPreference) findPreference("use_location");		
		zipOnly = (EditTextPreference) findPreference("zip_only");
		// The ZIP field accepts only digits. The length filter drops any character typed past the
		// fifth, and select-all-on-focus lets a new code replace the old one in one go.
		final EditText myEditText = zipOnly.getEditText();
		myEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		myEditText.setSelectAllOnFocus(true);
		myEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) } );
		refreshInterval = (ListPreference) findPreference("refresh_interval");
		viewLocation = (ListPreference) findPreference("widget_location");
		getMore = findPreference("get_more");
		chooseTheme = findPreference("choose_theme");

		// Only the mk and az SKUs keep the theme picker entry. It is removed from the "balloons"
		// category inside the "settings" screen, so those keys must match the XML.
		if (!skuSupportsIAB()) {
			PreferenceScreen prefSideload = (PreferenceScreen) findPreference("settings");
			PreferenceCategory prefCategorySideload = (PreferenceCategory) prefSideload.findPreference("balloons");
			prefCategorySideload.removePreference(chooseTheme);//the choose theme screen is only for IAB based skus
		}
		
		// Sets the initial enabled state of the weather sub-options from the saved checkbox value.
		// Later changes are applied from onSharedPreferenceChanged.
		handleEnableWeather();
		
		// On se and bn SKUs the whole "other" category is removed from the top-level screen.
		if (isSeSku(this) || isBnSku(this)) {
			PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings");
			prefScreen.removePreference(findPreference("other"));
		}
	}

	//Weather sub-settings are only editable while weather is enabled
	private void handleEnableWeather() {
		if (enableWeather.isChecked()) {
			enableDoubleTap.setEnabled(true);
			enableCelcius.setEnabled(true);
			enableMyLocation.setEnabled(true);
			zipOnly.setEnabled(true);
			refreshInterval.setEnabled(true);
			viewLocation.setEnabled(true);		
		}
		else {
			enableDoubleTap.setEnabled(false);
			enableCelcius.setEnabled(false);
			enableMyLocation.setEnabled(false);
			zipOnly.setEnabled(false);
			refreshInterval.setEnabled(false);
			viewLocation.setEnabled(false);		
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The analytics session opened here is closed in onStop, so each visible period of the
		// screen counts as one session.
		FlurryUtils.onStartSession(this);
	}	

	@Override
	protected void onStop() {
		super.onStop();

		FlurryUtils.onEndSession(this);
	}	

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops preference callbacks from reaching an
		// activity that has been torn down.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	//This method is fired when any element in the preferences screen is clicked. When the 
	//key matches one of the names below, a Flurry event is sent. Value changes of lists and
	//edit text prefs are tracked in onSharedPreferenceChanged instead.
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {

		boolean returnStatus = false;

		final String key = preference.getKey();

		String eventName = null;	
		boolean isChecked = false;
		if (key.equals("choose_theme")) {
			eventName = "btn_choose_theme_pressed";
			FlurryUtils.logEvent(eventName);

			Intent toBackgroundPickerPreferences = new Intent(getApplicationContext(), BackgroundPickerActivity.class);
			startActivity(toBackgroundPickerPreferences);
			eventName = null;
		} else if(key.equals("get_more")) {
			eventName = "btn_get_more_live_wallpapers_pressed";
			FlurryUtils.logEvent(eventName);

			// The store URL comes from a string resource and is opened with ACTION_VIEW, so
			// whatever app handles that URI receives it.
			String getMoreUrl = getResources().getString(R.string.get_more_live_wallpapers_url);
			Intent viewMarketIntent = new Intent(Intent.ACTION_VIEW);
			viewMarketIntent.setData(Uri.parse(getMoreUrl));
			startActivity(viewMarketIntent);
			eventName = null;
		} else if(key.equals("night_mode")) {
			eventName = key;
			// In a lite install getNightModeEnabledPref returns false, so the event reports
			// "disabled" whatever the checkbox shows.
			isChecked = getNightModeEnabledPref(CustomApplication.getContext());
		} else if(key.equals("sound_enabled")) {
			eventName = "sound";
			isChecked = getSoundEnabled();
		} else if(key.equals("enable_weather")) {
			eventName = "weather";
			isChecked = getEnableWeather(CustomApplication.getContext());
		} else if(key.equals("tap_to_show_text")) {
			eventName = String.format("weather_%s", key);
			isChecked = WeatherUtils.getTapToShowPrefValue();
		} else if(key.equals("use_celsius")) {
			eventName = String.format("weather_%s", key);
			isChecked = WeatherUtils.getUseCelsiusPrefValue();
		} else if(key.equals("use_location")) {
			eventName = String.format("weather_%s", key);
			isChecked = WeatherUtils.getUseLocationPrefValue();
		}

		if (eventName != null) {
			returnStatus = true;
			Map<String, String> mixpanelInfo = new HashMap<String, String>();
			mixpanelInfo.put("value", isChecked ? "enabled" : "disabled");
			FlurryUtils.logEvent(eventName, mixpanelInfo);
		}
		else {
			//if no matches to our special preferences, let the superclass handle it
			returnStatus = super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		return returnStatus;
	}

	//This method is called after any shared preference changes. We hook into
	//it to log the new value of certain preferences via Flurry
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String key) {
			if(key.equals("cloud_speed")) {
				Map<String, String> mixpanelInfo = new HashMap<String, String>();
				mixpanelInfo.put("value", getCloudSpeedName());				
				FlurryUtils.logEvent(key, mixpanelInfo);
			} else if(key.equals("cloud_count")) {
				Map<String, String> mixpanelInfo = new HashMap<String, String>();
				mixpanelInfo.put("value", getCloudCountName());				
				FlurryUtils.logEvent(key, mixpanelInfo);
			}  else if(key.equals("balloon_speed")) {
				Map<String, String> mixpanelInfo = new HashMap<String, String>();
				mixpanelInfo.put("value", getBalloonSpeedName());				
				FlurryUtils.logEvent(key, mixpanelInfo);
			} else if(key.equals("balloon_count")) {
				Map<String, String> mixpanelInfo = new HashMap<String, String>();
				mixpanelInfo.put("value", getBalloonCountName());				
				FlurryUtils.logEvent(key, mixpanelInfo);
			} else if(key.equals("widget_location")) {
				String eventName = String.format("weather_%s", key);
				Map<String, String> mixpanelInfo = new HashMap<String, String>();
				mixpanelInfo.put("value", WeatherUtils.getWidgetLocationPrefValue());
				FlurryUtils.logEvent(eventName, mixpanelInfo);
			} else if(key.equals("refresh_interval")) {
				String eventName = String.format("weather_%s", key);
				Map<String, String> mixpanelInfo = new HashMap<String, String>();
				mixpanelInfo.put("value", WeatherUtils.getWeatherRefreshInterval());
				FlurryUtils.logEvent(eventName, mixpanelInfo);
			} else if(key.equals("zip_only")) {
				String eventName = String.format("weather_%s", key);
				Map<String, String> mixpanelInfo = new HashMap<String, String>();
				mixpanelInfo.put("value", WeatherUtils.getZipOnlyPrefValue());
				FlurryUtils.logEvent(eventName, mixpanelInfo);
			}
		
		// Runs for every changed key, so it is the path by which ticking or clearing
		// "enable_weather" enables or greys out the weather sub-options.
		handleEnableWeather();
	}

	//	A convenience method for checking whether a package name is the lite version of the app
	public static boolean isLitePackagename() {
		// Matches against the fully qualified class name, which carries the package. For
		// "com.elvodex.livewallpaper.balloonsfree.Prefs" the "free" check is true, and the three
		// holiday checks below are false.
		boolean status = Prefs.class.getName().indexOf("free") >= 0;
		return status;
	}

	//	A convenience method for checking whether a package name is the christmas version
	public static boolean isChristmasPackageName() {
		boolean status = Prefs.class.getName().indexOf("christmas") >= 0;
		return status;
	}

	//	A convenience method for checking whether a package name is the valentines version
	public static boolean isValentinesPackageName() {
		boolean status = Prefs.class.getName().indexOf("valentines") >= 0;
		return status;
	}

	//	A convenience method for checking whether a package name is the easter version
	public static boolean isEasterPackageName() {
		boolean status = Prefs.class.getName().indexOf("easter") >= 0;
		return status;
	}

	//Returns the SKU name defined in the string resources
	public static String getSkuName(Context context) {
		return context.getString(R.string.sku_name);
	}

	public static boolean isMkSku(Context context) {
		boolean status = getSkuName(context).equals(SKU_MK);
		return status;
	}

	public static boolean isVzSku(Context context) {
		boolean status = getSkuName(context).equals(SKU_VZ);
		return status;
	}

	public static boolean isSeSku(Context context) {
		boolean status = getSkuName(context).equals(SKU_SE);
		return status;
	}

	public static boolean isAzSku(Context context) {
		boolean status = getSkuName(context).equals(SKU_AZ);
		return status;
	}

	public static boolean isBnSku(Context context) {
		boolean status = getSkuName(context).equals(SKU_BN);
		return status;
	}

	/**
	 * Only the mk and az SKUs count as supporting in-app billing. Both checks use the application
	 * context, not the caller's.
	 */
	public static boolean skuSupportsIAB() {
		boolean status = isMkSku(CustomApplication.getContext()) || isAzSku(CustomApplication.getContext());
		return status;
	}

	public static boolean isLite(Context context) {
		// Lite means the free package and no verified upgrade purchase. Buying the upgrade turns
		// the lite package into a full install for every getter that checks this.
		boolean status = isLitePackagename() && !InAppUtils.verifiedAppUpgrade(context);
		return status;
	}

	public static boolean isChristmasVersion(Context context) {
		boolean status = isChristmasPackageName();
		return status;
	}

	public static boolean isValentinesVersion(Context context) {
		boolean status = isValentinesPackageName();
		return status;
	}

	public static boolean isEasterVersion(Context context) {
		boolean status = isEasterPackageName();
		return status;
	}

	public static void openSettingsActivity(Context context) {
		Intent toSettingsActivity = new Intent(context, SettingsActivity.class);
		// NEW_TASK is added because the caller's Context may not be an Activity.
		toSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(toSettingsActivity);
	}

	/**
	 * Pairs the two arrays by index into a value-to-name map and returns the name for the searched
	 * value. The values array must be at least as long as the names array. A duplicate value keeps
	 * the last name. A value not found returns "" rather than null. Example: a stored speed of 1
	 * is looked up as "1" in the values array.
	 */
	public static String getNameFromArrayValues(int ivNamesArrayId, int ivValuesArrayId, String searchedForValue) {
		String[] namesArray = CustomApplication.getContext().getResources().getStringArray(ivNamesArrayId);
		String[] valuesArray = CustomApplication.getContext().getResources().getStringArray(ivValuesArrayId);
		Map<String, String> hashMappedEntries = new HashMap<String, String>();
		for(int i = 0; i < namesArray.length; i++) {
			hashMappedEntries.put(valuesArray[i], namesArray[i]);
		}

		String foundName = hashMappedEntries.get(searchedForValue);
		if (foundName == null) {
			foundName = "";
		}

		return foundName;
	}

	public static void setSoundEnabled(boolean enabled) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());
		SharedPreferences.Editor editor = prefs.edit();//User Preferences
		editor.putBoolean("sound_enabled", enabled);
		// commit writes synchronously, so a getSoundEnabled call right after sees the new value.
		editor.commit();
	}

	public static boolean getSoundEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext());
		// Sound defaults to on when the key has never been stored.
		boolean savedPrefValue = prefs.getBoolean("sound_enabled", true);
		return savedPrefValue;
	}

	public static boolean getEnableWeather(Context context) {
		boolean toReturn;
		
		// Weather is always off for lite installs. Otherwise it defaults to on when never stored.
		if (isLite(context)) {
			toReturn = false;
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			toReturn = prefs.getBoolean("enable_weather", true);
		}
		
		return toReturn;
	}
	
	public static boolean getNightModeEnabledPref(Context context){

		boolean nightModePrefValue;
		
		if(! isLite(context)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Night mode defaults to off, and a lite install always gets off.
			nightModePrefValue = prefs.getBoolean("night_mode", false);
		}
		else {
			nightModePrefValue = false;
		}
		
		return nightModePrefValue;
	}

	public static int getCloudCount(Context context) {
		
		int returnCount;
		
		// Lite installs always get 2 clouds. Otherwise the stored string is parsed, with a default
		// of "2", and a non-numeric string makes Integer.valueOf throw NumberFormatException.
		if (isLite(context)) {//fixed value for free version
			returnCount = 2;
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String countPrefValue = prefs.getString("cloud_count", "2");
			returnCount = Integer.valueOf(countPrefValue);
		}
		
		return returnCount;
	}
	
	public static String getCloudCountName() {
		return getNameFromArrayValues(R.array.count_entries, R.array.cloud_count_values, String.valueOf(Prefs.getCloudCount(CustomApplication.getContext())));
	}

	public static int getCloudSpeed(Context context) {
		
		int returnSpeed;
		
		// Lite always gets speed 1. Otherwise the stored string is parsed with a default of "1",
		// and it throws on non-numeric text as in getCloudCount.
		if (isLite(context)) {//just set to low for free version
			returnSpeed = 1;
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String speedPrefValue = prefs.getString("cloud_speed", "1");
			returnSpeed = Integer.valueOf(speedPrefValue);
		}
		
		return returnSpeed;
	}

	public static String getCloudSpeedName() {
		return getNameFromArrayValues(R.array.speed_entries, R.array.cloud_speed_values, String.valueOf(Prefs.getCloudSpeed(CustomApplication.getContext())));
	}

	/**
	 * There is no lite branch here, unlike the other getters. With nothing stored the default
	 * "Low" gives 10. "0" or "None" gives 0, "Medium" or "15" gives 15, and any other string, such
	 * as "High", gives 25.
	 */
	public static int getBalloonCount(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String savedPreferenceValue = prefs.getString("balloon_count", "Low");
		int value = 25;//value used for any other saved value

		//both numeric and named values are accepted
		if ((savedPreferenceValue.equals("0")) || (savedPreferenceValue.equals("None"))) {
			value = 0;
		}
		else if ((savedPreferenceValue.equals("10")) || (savedPreferenceValue.equals("Low"))) {
			value = 10;
		}
		else if ((savedPreferenceValue.equals("15")) || (savedPreferenceValue.equals("Medium"))) {
			value = 15;
		}
		//else defaults to value:25

		return value;
	}

	public static String getBalloonCountName() {
		// The count is turned back into a string before lookup, so the result depends on
		// balloon_count_values holding numeric strings such as "10". A name like "Low" would not
		// match, and the lookup would return "".
		return getNameFromArrayValues(R.array.count_entries, R.array.balloon_count_values, String.valueOf(Prefs.getBalloonCount(CustomApplication.getContext())));
	}

	public static int getBalloonSpeed(Context context) {
		
		int returnSpeed;
		
		if (isLite(context)) {//just set to low for free version
			returnSpeed = 1;
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String speedPrefValue = prefs.getString("balloon_speed", "1");
			returnSpeed = Integer.valueOf(speedPrefValue);
		}
		
		return returnSpeed;
	}
	
	public static String getBalloonSpeedName() {
		return getNameFromArrayValues(R.array.speed_entries, R.array.balloon_speed_values, String.valueOf(Prefs.getBalloonSpeed(CustomApplication.getContext())));
	}

	public static void setTheme(Context context, int themeId) {
		// A locked theme id is silently ignored: nothing is logged or written, and the previous
		// theme stays.
		if (isThemeUnlocked(context, themeId)) {
			FlurryUtils.logEvent(String.format("%s_applied", Balloon.getThemeString(themeId)));

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			sharedPreferencesEditor.putInt("theme", themeId);
			sharedPreferencesEditor.commit();
		}
	}

	//Theme ids: 0 standard, 1 christmas, 2 valentines, 3 easter
	public static int getTheme(Context context) {
		int theme = 0;//default

		// SKUs without in-app billing take the theme from the package name, checked in the order
		// christmas, valentines, easter. Only IAB SKUs read the stored "theme" value, which
		// defaults to 0. For this package on a non-IAB SKU, none of the names match and 0 is
		// returned.
		if (!Prefs.skuSupportsIAB() && Prefs.isChristmasVersion(context)) {
			theme = 1;
		}
		else if (!Prefs.skuSupportsIAB() && Prefs.isValentinesVersion(context)) {
			theme = 2;
		}
		else if (!Prefs.skuSupportsIAB() && Prefs.isEasterVersion(context)) {
			theme = 3;
		}
		else if (Prefs.skuSupportsIAB()) {
			theme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0));
		}

		return theme;
	}

	public static boolean isChristmasPackUnlocked(Context context) {
		// A pack counts as unlocked if this is its dedicated holiday package or if InAppUtils
		// verifies its purchase.
		boolean unlocked = isChristmasVersion(context) || InAppUtils.verifiedChristmasPack(context);
		return unlocked;
	}

	public static boolean isValentinesPackUnlocked(Context context) {
		boolean unlocked = isValentinesVersion(context) || InAppUtils.verifiedValentinesPack(context);
		return unlocked;
	}

	public static boolean isEasterPackUnlocked(Context context) {
		boolean unlocked = isEasterVersion(context) || InAppUtils.verifiedEasterPack(context);
		return unlocked;
	}

	public static boolean areAllUpgradesUnlocked(Context context) {
		boolean unlocked = isChristmasPackUnlocked(context) && isValentinesPackUnlocked(context) && isEasterPackUnlocked(context);
		return unlocked;
	}

	public static boolean areAnyUpgradesUnlocked(Context context) {
		// True for any non-lite install, since an upgraded or pro build counts as unlocked. A lite
		// install needs at least one holiday pack.
		boolean unlocked = !isLite(context) ||
				(isChristmasPackUnlocked(context) || isValentinesPackUnlocked(context) || isEasterPackUnlocked(context));
		return unlocked;
	}

	/**
	 * Ids outside 0 to 3, such as 4 or -1, fall through every branch and stay locked, so setTheme
	 * never stores them.
	 */
	public static boolean isThemeUnlocked(Context context, int theme) {
		boolean unlocked = false;

		if (theme == 0) {
			unlocked = true;//base theme is always unlocked
		}
		else if (theme == 1) {
			unlocked = isChristmasPackUnlocked(context);
		}
		else if (theme == 2) {
			unlocked = isValentinesPackUnlocked(context);
		}
		else if (theme == 3) {
			unlocked = isEasterPackUnlocked(context);
		}

		return unlocked;
	}

}

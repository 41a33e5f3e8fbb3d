package com.elvodex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordTest {

	private static final String ITEM = "christmas_2011_upgrade";
	/**
	 * Preference names under which the record's check and key entries are expected.
	 */
	private static final String CHECK = "check_com.elvodex.livewallpaper.balloons." + ITEM;
	private static final String KEY = "key_com.elvodex.livewallpaper.balloons." + ITEM;

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = InAppUtils.getInAppPrefs(context);

	/** Records are made with the device's key, so no test leaves another key behind. */
	@After
	public void dropKey() {
		AESObfuscator.reset();
	}

	private void report(Consts.PurchaseState state) {
		ResponseHandler.purchaseResponse(context, state, ITEM, "order-1", 0, "");
	}

	private static void assertInvalid(AESObfuscator obfuscator, String text) {
		try {
			obfuscator.unobfuscate(text);
			fail("verified: " + text);
		} catch (ValidationException expected) {
		}
	}

	@Test
	public void obfuscatorKeepsItsKeyAndRejectsForeignText() throws Exception {
		AESObfuscator.reset();
		AESObfuscator device = new AESObfuscator("com.example.one", "device-1");
		String made = device.obfuscate("uid-1");
		assertNotEquals(made, device.obfuscate("uid-1")); // random IV
		assertEquals("uid-1", new AESObfuscator("", "").unobfuscate(made));
		// Each of these must throw: text that is not base64, only the first 20 characters, and a
		// copy with its first character changed.
		assertInvalid(device, "not base64 !");
		assertInvalid(device, made.substring(0, 20));
		assertInvalid(device, (made.charAt(0) == 'A' ? "B" : "A") + made.substring(1)); // altered IV

		// After reset the next constructor sets the key from its own arguments, so a different
		// device id gives a key that rejects the earlier text.
		AESObfuscator.reset();
		assertInvalid(new AESObfuscator("com.example.one", "device-2"), made);
	}

	@Test
	public void purchaseIsRecordedVerifiedAndRemovedOnRefundOrCancel() {
		report(Consts.PurchaseState.PURCHASED);
		assertTrue(InAppUtils.verifiedChristmasPack(context));
		assertFalse(InAppUtils.verifiedEasterPack(context));
		// The two entries must differ, so the check is not a plain copy of the key.
		assertNotEquals(prefs.getString(KEY, ""), prefs.getString(CHECK, ""));

		report(Consts.PurchaseState.REFUNDED);
		assertFalse(InAppUtils.verifiedChristmasPack(context));
		// A refund removes both entries instead of only failing verification, and a cancel after a
		// new purchase also stops verification.
		assertFalse(prefs.contains(KEY) || prefs.contains(CHECK));

		report(Consts.PurchaseState.PURCHASED);
		report(Consts.PurchaseState.CANCELED);
		assertFalse(InAppUtils.verifiedChristmasPack(context));
	}

	@Test
	public void tamperedRecordCountsAsNotBought() {
		report(Consts.PurchaseState.PURCHASED);
		String key = prefs.getString(KEY, "");
		String check = prefs.getString(CHECK, "");

		// A stale key kept in memory is rebuilt from this device once, and the record verifies.
		AESObfuscator.reset();
		new AESObfuscator("com.example.other", "device-2");
		assertTrue(InAppUtils.verifiedChristmasPack(context));

		// Changing only the stored key while the check stays makes verification fail, so the check
		// is bound to the key's value.
		prefs.edit().putString(KEY, "another-uid").commit();
		assertFalse(InAppUtils.verifiedChristmasPack(context));

		// A check made on another device does not verify here.
		AESObfuscator.reset();
		// The check is made under another device's key, then reset again so the verification below
		// uses this device's key.
		String foreign = new AESObfuscator("com.example.other", "device-2").obfuscate(key);
		AESObfuscator.reset();
		prefs.edit().putString(KEY, key).putString(CHECK, foreign).commit();
		assertFalse(InAppUtils.verifiedChristmasPack(context));

		// Restoring the original check verifies again, so the earlier failure came from the check
		// alone. With no check at all the record does not verify.
		prefs.edit().putString(CHECK, check).commit();
		assertTrue(InAppUtils.verifiedChristmasPack(context));
		prefs.edit().remove(CHECK).commit();
		assertFalse(InAppUtils.verifiedChristmasPack(context));
	}
}

/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (no app store runs here). It answers as
 * the store does for a user who has not paid; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/**
 * Proof of one bought item. The stand-in's store sells nothing here, so none is ever made.
 */
public class Receipt {

	public enum ItemType {
		/**
		 * Only ENTITLED here; the SDK also has CONSUMABLE and SUBSCRIPTION.
		 */
		ENTITLED
	}

	private final String mSku;
	private final ItemType mItemType;

	Receipt(String sku, ItemType itemType) {
		mSku = sku;
		mItemType = itemType;
	}

	public String getSku() {
		return mSku;
	}

	public ItemType getItemType() {
		return mItemType;
	}
}

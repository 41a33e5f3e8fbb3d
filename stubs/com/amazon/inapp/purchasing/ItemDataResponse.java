/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK (no app store runs here). It answers as
 * the store does for a user who has not paid; see PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/**
 * The code asks for no item data, so no answer of this kind is ever made.
 */
public class ItemDataResponse {
}

/*
 * Reads every key with optInt or optString, so a missing key never throws and leaves -1 for ids
 * and null for text, the same defaults Gift starts with.
 */
package com.taldetor.android.api.factory;

import com.taldetor.android.api.model.Gift;

import org.json.JSONObject;

/**
 * Builds Gift objects from the gallery's JSON.
 */
public class GiftFactory {

	public static Gift createGift(JSONObject json) {
		Gift gift = new Gift();
		gift.setId(json.optInt("id", -1));
		gift.setFromProfileId(json.optInt("fromProfileId", -1));
		gift.setToProfileId(json.optInt("toProfileId", -1));
		gift.setFromProfileName(json.optString("fromProfileName", null));
		gift.setToProfileName(json.optString("toProfileName", null));
		gift.setFbProfileUrl(json.optString("fbProfileUrl", null));
		gift.setCategory(json.optString("giftCategory", null));
		gift.setDescription(json.optString("giftDesctiption", null));
		gift.setImage(json.optString("giftImage", null));
		// Only the integer 1 marks the gift public; a missing key, 0 or any other number gives
		// false.
		gift.setPublic(json.optInt("isPublic", 0) == 1);
		return gift;
	}
}

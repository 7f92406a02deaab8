/*
 * A thin layer that owns one GiftService and passes each call straight through to it. It returns
 * the service's results unchanged: gift lists keyed by string, a paged gallery map, and whether
 * adding a gift succeeded.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.api.model.Gift;
import com.taldetor.android.api.service.GiftService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class GiftController {

	private static final String TAG = "GiftController - ";
	/**
	 * Created along with the controller, so each GiftController has its own service instance.
	 */
	private GiftService giftService = new GiftService();

	public HashMap<String, ArrayList<Gift>> loadGifts(int profileId, String giftCategory) {
		return giftService.loadGifts(profileId, giftCategory);
	}
	public HashMap<String, Object> loadGallery(int page, int limit, String category) {
		return giftService.loadGallery(page, limit, category);
	}
	public boolean addGift(int fromProfileId, int toProfileId,
			String fromProfileName, String toProfileName,
			String fbProfileUrl,
			String category, String description, InputStream iStream, boolean isChecked) {
		return giftService.addGift(fromProfileId, toProfileId,
				 fromProfileName,  toProfileName,
				 fbProfileUrl,
				 category,  description, iStream, isChecked);

	}
}

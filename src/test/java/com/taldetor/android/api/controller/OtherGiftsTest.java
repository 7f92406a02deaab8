/*
 * Uploads gifts through GiftController and reads them back as per-profile lists and as a paged
 * public gallery from the test gallery server. Each instance draws its category from the clock,
 * and filtering by that category keeps tests apart even though the server keeps every gift for the
 * whole run. loadGifts gives a map with "uploadedGifts" and "receivedGifts". loadGallery gives
 * "page", "total" and "gallery". When the gallery URL can't be reached, the expected result of
 * either method is an empty map.
 */
package com.taldetor.android.api.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldetor.android.api.Constants;
import com.taldetor.android.api.model.Gift;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Gifts and the gallery through GiftController against the gallery stand-in. Each test uses its
 * own category, as the stand-in keeps its gifts for the whole run.
 */
@RunWith(host.HostRunner.class)
public class OtherGiftsTest {
	private final GiftController gifts = new GiftController();
	private final String category = "c" + System.nanoTime();

	/**
	 * Uploads a three-byte image from profile from to profile to, with fixed names and link, in
	 * this test's category. Returns addGift's success flag.
	 */
	private boolean upload(int from, int to, String description, boolean isPublic) {
		return gifts.addGift(from, to, "Ann", "Bob", "http://fb.example/ann", category, description,
				new ByteArrayInputStream(new byte[] {1, 2, 3}), isPublic);
	}

	@Test
	public void anUploadedGiftShowsInTheGiftsOfBothProfilesAndInTheGallery() {
		assertTrue(upload(7, 8, "roses", true));

		// The sender sees its one upload and no received gifts.
		HashMap<String, ArrayList<Gift>> ofSender = gifts.loadGifts(7, category);
		assertEquals(1, ofSender.get("uploadedGifts").size());
		assertEquals(0, ofSender.get("receivedGifts").size());
		Gift received = gifts.loadGifts(8, category).get("receivedGifts").get(0);
		assertEquals("roses", received.getDescription());
		assertEquals("Ann", received.getFromProfileName());
		assertEquals(8, received.getToProfileId());
		assertTrue(received.isPublic());

		// Asks for page 1 with 10 per page. page and total come back as boxed Integers, which
		// equal the int literals here.
		HashMap<String, Object> gallery = gifts.loadGallery(1, 10, category);
		assertEquals(1, gallery.get("page"));
		assertEquals(1, gallery.get("total"));
		assertEquals("roses", ((ArrayList<Gift>) gallery.get("gallery")).get(0).getDescription());
	}

	@Test
	public void valuesWithSpacesComeBackWhole() {
		// Spaces, '&' and '=' in the category, names and descriptions check that values are
		// encoded on the way up and decoded whole on the way back.
		String spaced = category + " sea shells";
		assertTrue(gifts.addGift(7, 8, "Coral", "Marin Jo", "u", spaced, "two red roses",
				new ByteArrayInputStream(new byte[] {1}), true));
		assertTrue(gifts.addGift(7, 8, "Coral", "Marin Jo", "u", spaced, "a & b = c",
				new ByteArrayInputStream(new byte[] {1}), true));

		Gift received = gifts.loadGifts(8, spaced).get("receivedGifts").get(0);
		assertEquals("two red roses", received.getDescription());
		assertEquals(spaced, received.getCategory());
		assertEquals("Coral", received.getFromProfileName());
		assertEquals("Marin Jo", received.getToProfileName());
		assertTrue(received.isPublic());
		ArrayList<Gift> gallery = (ArrayList<Gift>) gifts.loadGallery(1, 10, spaced).get("gallery");
		assertEquals(2, gallery.size());
		// The gallery lists gifts in upload order, so index 1 is the second upload.
		assertEquals("a & b = c", gallery.get(1).getDescription());
	}

	@Test
	public void anUnreachableGalleryGivesEmptyResults() {
		// Constants.galleryUrl is static and shared by all tests, so it is put back in finally.
		String gallery = Constants.galleryUrl;
		// the stand-in answers 404 here
		Constants.galleryUrl = gallery.replace("index.php", "galleryUploaded/none.png");
		try {
			assertTrue(gifts.loadGifts(7, category).isEmpty());
			assertTrue(gifts.loadGallery(1, 10, category).isEmpty());
		} finally {
			Constants.galleryUrl = gallery;
		}
	}

	@Test
	public void anUploadWithoutImageIsRefused() {
		// An empty image stream must be refused, and nothing is stored for the sender.
		assertFalse(gifts.addGift(7, 8, "Ann", "Bob", "u", category, "empty",
				new ByteArrayInputStream(new byte[0]), true));
		assertEquals(0, gifts.loadGifts(7, category).get("uploadedGifts").size());
	}

	@Test
	public void galleryPagesThePublicGiftsOnly() {
		// Five public gifts and one private one. Only the public ones count for the gallery.
		for (int i = 1; i <= 5; i++) {
			assertTrue(upload(1, 2, "g" + i, true));
		}
		assertTrue(upload(1, 2, "private", false));

		// Page 2 at 2 per page holds items 3 and 4 of the 5 public gifts, so it starts with "g3".
		// Page 3 holds g5 alone and page 4 is empty. The receiver's own list still has all 6
		// gifts.
		HashMap<String, Object> second = gifts.loadGallery(2, 2, category);
		assertEquals(2, second.get("page"));
		assertEquals(5, second.get("total"));
		ArrayList<Gift> page = (ArrayList<Gift>) second.get("gallery");
		assertEquals(2, page.size());
		assertEquals("g3", page.get(0).getDescription());
		assertEquals(1, ((ArrayList<Gift>) gifts.loadGallery(3, 2, category).get("gallery")).size());
		assertEquals(0, ((ArrayList<Gift>) gifts.loadGallery(4, 2, category).get("gallery")).size());
		assertEquals(6, gifts.loadGifts(2, category).get("receivedGifts").size());
	}
}

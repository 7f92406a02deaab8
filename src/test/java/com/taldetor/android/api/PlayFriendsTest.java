/*
 * Registers users from other devices, finds one by login, makes them a friend and lists the
 * friends. Logins carry nanoTime so matches from earlier runs don't mix in. Each lookup and change
 * goes through a controller reporting to the shared Outcome and is awaited before its result is
 * read.
 */
package com.taldetor.android.api;

import static com.taldetor.android.api.PlaySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldetor.android.api.controller.Outcome;
import com.taldetor.android.api.controller.AddFriendRequestController;
import com.taldetor.android.api.controller.FetchFriendsRequestController;
import com.taldetor.android.api.controller.FindUserRequestController;
import com.taldetor.android.api.model.User;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Finding users registered on other devices and making one a friend.
 */
@RunWith(host.HostRunner.class)
public class PlayFriendsTest {
	private final Outcome outcome = new Outcome();

	@Test
	public void foundUserIsAddedAndListedAsFriend() throws Exception {
		String name = "pal" + System.nanoTime();
		registered(name + "-device", name);
		FindUserRequestController find = new FindUserRequestController(session(), outcome);
		// The search term is upper-cased, yet it finds the lower-case login.
		find.fetchUser(name.toUpperCase());
		outcome.awaitSuccess();
		assertTrue(find.isFindUserSuccess());
		assertEquals(1, find.getUsers().size());
		User pal = find.getUsers().get(0);
		assertEquals(name, pal.getLogin());

		new AddFriendRequestController(session(), outcome).addFriend(pal);
		outcome.awaitSuccess();
		FetchFriendsRequestController friends = new FetchFriendsRequestController(session(), outcome);
		friends.fetchFriends();
		outcome.awaitSuccess();
		// The session is a new device's user, so the pal just added is its only friend.
		assertEquals(1, friends.getFriends().size());
		assertEquals(pal, friends.getFriends().get(0));
		// a user known by login alone is the same user, also in a hash set
		User byLogin = new User();
		byLogin.setLogin(name.toUpperCase());
		// User's equals and hashCode must agree for the set to find it.
		assertTrue(new HashSet<User>(friends.getFriends()).contains(byLogin));
	}

	@Test
	public void searchTermsKeepTheirSlashes() throws Exception {
		long id = System.nanoTime();
		String name = "sea/" + id;
		registered("sea" + id + "-device", name);
		FindUserRequestController find = new FindUserRequestController(session(), outcome);
		find.fetchUser(name);
		outcome.awaitSuccess();
		assertEquals(name, find.getUsers().get(0).getLogin());
	}

	@Test
	public void tooManyMatchesAreReportedAsSuch() throws Exception {
		String name = "crowd" + System.nanoTime();
		// Eleven users, suffixes x0 to x10, all sharing the prefix.
		for (int i = 0; i < 11; i++) {
			registered(name + "-device" + i, name + "x" + i);
		}
		FindUserRequestController find = new FindUserRequestController(session(), outcome);
		find.fetchUser(name + "x1");
		outcome.awaitSuccess();
		// x1 and x10
		assertEquals(2, find.getUsers().size());
		// The bare prefix matches all eleven; the answer still counts as success for Outcome, but
		// it is flagged as too many results and the list is left empty.
		find.fetchUser(name);
		outcome.awaitSuccess();
		assertFalse(find.isFindUserSuccess());
		assertTrue(find.isFindUserFailTooManyResults());
		assertTrue(find.getUsers().isEmpty());
	}
}

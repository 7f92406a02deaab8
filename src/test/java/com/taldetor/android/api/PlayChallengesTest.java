/*
 * Tests challenges between the app's session user and a fresh user of a second device, whose
 * actions are posted straight to the server. Each request goes through a controller that reports
 * to the shared Outcome, and the test waits for its success before reading results or starting the
 * next request. load reads the open or history list, and find picks from it the challenge of a
 * given contender. The states asserted are "assigned" for a named contestant, "open" with none,
 * then "accepted", then complete or rejected in history; the controller throws on a bad stake,
 * opponent or state.
 */
package com.taldetor.android.api;

import static com.taldetor.android.api.PlaySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.taldetor.android.api.controller.Outcome;
import com.taldetor.android.api.controller.ChallengeRequestController;
import com.taldetor.android.api.controller.ChallengesRequestController;
import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.model.Challenge;
import com.taldetor.android.api.model.Money;
import com.taldetor.android.api.model.User;
import com.taldetor.android.util.Formats;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Challenges between the app's user and a second device's user, kept by the stand-in.
 */
@RunWith(host.HostRunner.class)
public class PlayChallengesTest {
	/**
	 * One Outcome per test instance serves as observer for every controller, so each request is
	 * awaited before the next one starts.
	 */
	private final Outcome outcome = new Outcome();
	/**
	 * A zero stake passes the balance check, since a new user's balance is zero.
	 */
	private static final Money NOTHING = new Money(BigDecimal.ZERO);

	/**
	 * Asks for the open list or the history, blocks until the answer succeeds, and returns the
	 * controller's list.
	 */
	private List<Challenge> load(boolean open) {
		ChallengesRequestController controller = new ChallengesRequestController(session(), outcome);
		if (open) {
			controller.loadOpenChallenges();
		} else {
			controller.loadHistoryChallenges();
		}
		outcome.awaitSuccess();
		return controller.getChallenges();
	}

	/**
	 * Returns the first challenge whose contender has this id, or null; tests use null to show
	 * that a challenge has left a list.
	 */
	private Challenge find(List<Challenge> challenges, int contenderId) {
		for (Challenge challenge : challenges) {
			if (challenge.getContender().getId() == contenderId) {
				return challenge;
			}
		}
		return null;
	}

	@Test
	public void createdChallengeIsSubmittedAndListedOpen() throws Exception {
		Taldetor session = session();
		// nanoTime makes a fresh device, and so a fresh rival, for each run, as the server keeps
		// its data between tests.
		User rival = new User(otherUser("play-rival-" + System.nanoTime()));
		ChallengeRequestController controller = new ChallengeRequestController(session, outcome);
		controller.createChallenge(NOTHING, rival);
		// With a named contestant, the contender's score makes the challenge "assigned"; with none
		// it becomes "open".
		controller.getChallenge().setContenderScore(score(1, 1, 120, 0));
		assertEquals("assigned", controller.getChallenge().getState());
		controller.submitChallenge();
		outcome.awaitSuccess();

		// The session user created the challenge, so it is found by the session user's id as
		// contender.
		Challenge listed = find(load(true), session.getUser().getId());
		assertEquals(rival, listed.getContestant());
		assertEquals("assigned", listed.getState());
		assertEquals(120, listed.getContenderScore().getResult());
		// Amounts are compared with compareTo, where 0 means equal.
		assertEquals(0, listed.getStake().compareTo(NOTHING));
		// a creation date in the answer is kept as given
		listed.init(new JSONObject().put("created_at", "2024-05-01 10:20:30"));
		assertEquals("2024-05-01 10:20:30", Formats.longDateFormat.format(listed.getCreatedAt()));
	}

	@Test
	public void acceptedChallengeIsCompletedWithTheContestantsScore() throws Exception {
		Taldetor session = session();
		String rivalDevice = "play-rival-" + System.nanoTime();
		JSONObject rival = otherUser(rivalDevice);
		// the rival's open challenge, as its own SDK would submit it
		post(rivalDevice, "/service/challenge/" + APP + "/submit", new JSONObject().put("challenge", new JSONObject()
				.put("state", "open").put("mode", 1).put("level", 1).put("contender", rival)
				.put("contender_score", new JSONObject().put("result", 300).put("date", "2024-05-01"))
				.put("stake", new JSONObject().put("amount", "0"))));

		// The rival's challenge names no contestant, so it shows in the session user's open list.
		Challenge open = find(load(true), rival.getInt("id"));
		ChallengeRequestController controller = new ChallengeRequestController(session, outcome);
		// The controller takes over the loaded challenge, so accept and the later submit act on
		// this object.
		controller.setChallenge(open);
		controller.acceptChallenge();
		outcome.awaitSuccess();
		assertEquals("accepted", find(load(true), rival.getInt("id")).getState());

		// The score is set on the same object the controller holds, before it is submitted.
		open.setContestantScore(score(1, 1, 450, 0));
		controller.submitChallenge();
		outcome.awaitSuccess();
		// 450 beats the rival's 300: the finished challenge leaves the open list, and in history
		// the session user is winner and the rival getLooser.
		assertNull(find(load(true), rival.getInt("id")));
		Challenge done = find(load(false), rival.getInt("id"));
		assertTrue(done.isComplete());
		assertEquals(session.getUser(), done.getWinner());
		// getId is boxed, so intValue compares it with the JSON id as int.
		assertEquals(rival.getInt("id"), done.getLooser().getId().intValue());
	}

	@Test
	public void rejectedChallengeGoesToHistory() throws Exception {
		String rivalDevice = "play-rival-" + System.nanoTime();
		JSONObject rival = otherUser(rivalDevice);
		// The rival names the session user as contestant from the start, so the challenge arrives
		// already "assigned".
		post(rivalDevice, "/service/challenge/" + APP + "/submit", new JSONObject().put("challenge", new JSONObject()
				.put("state", "assigned").put("contender", rival).put("contestant", session().getUser().toJson())
				.put("contender_score", new JSONObject().put("result", 10).put("date", "2024-05-01"))));

		ChallengeRequestController controller = new ChallengeRequestController(session(), outcome);
		controller.setChallenge(find(load(true), rival.getInt("id")));
		controller.rejectChallenge();
		outcome.awaitSuccess();
		assertTrue(find(load(false), rival.getInt("id")).isRejected());
		// once rejected it can't be accepted
		assertThrows(IllegalStateException.class, controller::acceptChallenge);
	}

	@Test
	public void controllerChecksStakeBalanceOpponentAndState() throws Exception {
		Taldetor session = session();
		User rival = new User(otherUser("play-rival-" + System.nanoTime()));
		ChallengeRequestController controller = new ChallengeRequestController(session, outcome);
		// A null stake is an argument error; a stake above the balance, or a challenge to oneself,
		// is a state error.
		assertThrows(IllegalArgumentException.class, () -> controller.createChallenge(null, rival));
		// a new user's balance is zero
		assertThrows(IllegalStateException.class, () -> controller.createChallenge(new Money(BigDecimal.ONE), rival));
		assertThrows(IllegalStateException.class, () -> controller.createChallenge(NOTHING, session.getUser()));

		// A null opponent is allowed and makes a challenge open to anyone.
		controller.createChallenge(NOTHING, null);
		// no contender score yet: still "created"
		assertThrows(IllegalStateException.class, controller::submitChallenge);
		controller.getChallenge().setContenderScore(score(1, 1, 5, 0));
		assertEquals("open", controller.getChallenge().getState());
		// Once open, the contender score can't be set again.
		assertThrows(IllegalStateException.class, () -> controller.getChallenge().setContenderScore(score(1, 1, 6, 0)));
	}
}

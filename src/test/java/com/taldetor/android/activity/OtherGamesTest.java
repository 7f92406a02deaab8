/*
 * Drives the other-games screens under Robolectric as a player would: the menu opens the catalogue
 * list, a catalogue opens its app list, and tapping an app opens its market page and reports a
 * referrer. Catalogues, apps and icons come over the network, so each step waits with idleUntil on
 * a condition before asserting. The tests share the app's Taldetor session and two static address
 * fields, serverUrl and referrerUrl; one test points these at addresses that give no answer, and
 * the @After method puts them back. The last test parses market JSON directly and asks for a
 * catalogue that doesn't exist.
 */
package com.taldetor.android.activity;

import static com.taldetor.android.api.controller.Outcome.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldetor.android.R;
import com.taldetor.android.api.controller.AppMarketCatalogRequestController;
import com.taldetor.android.api.controller.RequestController;
import com.taldetor.android.api.controller.RequestControllerObserver;
import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.model.AppCatalog;
import com.taldetor.android.api.model.AppMarket;
import com.taldetor.android.util.NetUtils;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import tdh.ui.Starter;

/**
 * The other-games screens as a player uses them, against the stand-in's market (appdata.json:
 * catalogues "strategy" with Hex Towers and Castle Siege, "puzzle" with Block Drop).
 */
@RunWith(host.HostRunner.class)
public class OtherGamesTest {
	/**
	 * JUnit builds a new instance for each test, so these fields capture the addresses before that
	 * test can change them; iconUrl also serves as the base of a missing-image URL.
	 */
	private final String iconUrl = OtherGamesActivity.serverUrl;
	private final String referrerUrl = OtherGamesListActivity.referrerUrl;

	/**
	 * Runs after every test, whatever the order, so the unreachable addresses set in one test
	 * never reach a later one.
	 */
	@After
	public void restoreAddresses() {
		OtherGamesActivity.serverUrl = iconUrl;
		OtherGamesListActivity.referrerUrl = referrerUrl;
	}

	/**
	 * Reads the text of the TextView with this id inside a row or the window's decor view; a view
	 * of another type fails with a ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Starts the app list with the catalogue key and display name as extras, the same two extras
	 * the catalogue screen puts in its intent. It returns only once the adapter has at least one
	 * row, so callers see the catalogue's apps already loaded.
	 */
	private static OtherGamesListActivity openCatalog(String catalog, String name) {
		Intent intent = new Intent().putExtra("catalog", catalog).putExtra("catalogName", name);
		OtherGamesListActivity activity = Robolectric.buildActivity(OtherGamesListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.other_games_list);
		idleUntil(() -> list.getAdapter().getCount() > 0);
		return activity;
	}

	@Test
	public void menuOpensOtherGamesWhichListsCataloguesAndOpensOne() throws Exception {
		Starter menu = Robolectric.buildActivity(Starter.class).setup().get();
		// Robolectric only records the intent of a started activity, so the test builds
		// OtherGamesActivity itself from that intent.
		menu.findViewById(R.id.starter_other_games).performClick();
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(OtherGamesActivity.class.getName(), opened.getComponent().getClassName());

		OtherGamesActivity activity = Robolectric.buildActivity(OtherGamesActivity.class, opened).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.si_app_category_list_view);
		// The adapter is set only when the catalogue answer arrives, so null means it is still
		// loading.
		idleUntil(() -> list.getAdapter() != null);
		assertEquals("Other Games", text(activity.getWindow().getDecorView(), R.id.header_left_title));
		assertEquals(2, Taldetor.getSession().getAppMarket().getAppCatalogs().size());

		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		// A null convertView makes the adapter build a fresh row for each call.
		View strategy = adapter.getView(0, null, list);
		View puzzle = adapter.getView(1, null, list);
		assertEquals("Strategy", text(strategy, R.id.si_app_category_text_id));
		assertEquals("Puzzle", text(puzzle, R.id.si_app_category_text_id));
		// the icon is downloaded off the UI thread and shown once the UI thread runs again
		ImageView icon = (ImageView) puzzle.findViewById(R.id.si_app_category_icon_id);
		assertNull(icon.getDrawable());
		idleUntil(() -> icon.getDrawable() != null);

		// The click goes to the row's own listener; the next intent must carry both the catalogue
		// key and its display name.
		puzzle.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OtherGamesListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("puzzle", next.getStringExtra("catalog"));
		assertEquals("Puzzle", next.getStringExtra("catalogName"));
	}

	@Test
	public void catalogueListsItsAppsWithIcons() throws Exception {
		OtherGamesListActivity activity = openCatalog("strategy", "Strategy");
		// The catalogue's answer is kept in the session map under its key as a JSONArray, here of
		// two apps.
		assertEquals(2, ((JSONArray) Taldetor.getSession().getSessionMap().get("strategy")).length());
		// The header joins "Other Games - " with the catalogue name given as an extra.
		assertEquals("Other Games - Strategy", text(activity.getWindow().getDecorView(), R.id.header_left_title));

		ListView list = (ListView) activity.findViewById(R.id.other_games_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hex Towers", text(row, R.id.list_item_text));
		ImageView icon = (ImageView) row.findViewById(R.id.list_item_image);
		idleUntil(() -> icon.getDrawable() != null);
	}

	@Test
	public void tappingAnAppSendsTheReferrerAndOpensItsMarketPage() throws Exception {
		OtherGamesListActivity activity = openCatalog("puzzle", "Puzzle");
		ListView list = (ListView) activity.findViewById(R.id.other_games_list);
		// The server's list of referrers grows across tests, so the count before the tap marks
		// where this tap's entry will land.
		int sent = server.MarketActions.referrers.size();

		// The tap goes through the list's item-click handling, with position 0 and id 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The referrer names the source game, the target app, the catalogue and an action; the
		// market URL carries it form-encoded after the package id.
		String referrer = "from=game_coastdefense&to=blockdrop&campaign=puzzle&action=1";
		assertEquals("market://details?id=com.taldetor.android.game.blockdrop&referrer="
				+ java.net.URLEncoder.encode(referrer), market.getDataString());
		// The referrer is sent off the UI thread; once the list grows, the entry at the old count
		// is this tap's, stored encoded and decoded here.
		idleUntil(() -> server.MarketActions.referrers.size() > sent);
		assertEquals(referrer, URLDecoder.decode(server.MarketActions.referrers.get(sent)));
	}

	@Test
	public void backReturnsToTheScreenNamedByFrom() throws Exception {
		Intent intent = new Intent().putExtra("from", "tdh.ui.Starter");
		// The "from" extra names the class that back returns to.
		OtherGamesActivity activity = Robolectric.buildActivity(OtherGamesActivity.class, intent).setup().get();
		// its catalogue request is answered here, not in a later test's session
		ListView list = (ListView) activity.findViewById(R.id.si_app_category_list_view);
		idleUntil(() -> list.getAdapter() != null);

		// Calls onKeyDown directly instead of dispatching the event through the window.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(Starter.class.getName(), back.getComponent().getClassName());
		// Masks out every flag but CLEAR_TOP, so other flags on the intent don't matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unansweredIconAndReferrerLeaveRowsBareAndMarketStillOpens() throws Exception {
		// Before the addresses change, an image the server lacks must give null rather than an
		// exception.
		assertNull(NetUtils.downloadImage(iconUrl + "images/nothere.png", true));
		// From here on, icons and referrers go to addresses where nothing answers.
		OtherGamesActivity.serverUrl = "http://127.0.0.1:1/apps/";
		OtherGamesListActivity.referrerUrl = "http://127.0.0.1:1/apps/referrer.php";

		OtherGamesListActivity activity = openCatalog("strategy", "Strategy");
		ListView list = (ListView) activity.findViewById(R.id.other_games_list);
		// Position 1 of "strategy" is its second app.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Castle Siege", text(row, R.id.list_item_text));
		// A fixed pause gives the failing download time to finish; idling the main looper then
		// runs whatever it posted, and the icon must still be empty.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ImageView) row.findViewById(R.id.list_item_image)).getDrawable());

		// The market page still opens, although the referrer report can't be delivered.
		list.performItemClick(row, 1, 1);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertTrue(market.getDataString().startsWith("market://details?id=com.taldetor.android.game.castlesiege&"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// After the failed report has had time to finish, the screen is still open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cataloguesParseInOrderAndAnUnknownOneIsNotStored() throws Exception {
		// Catalogues keep the order of the JSON array, so index 1 is "b".
		AppMarket market = new AppMarket(new JSONArray(
				"[{\"category\":\"a\",\"name\":\"Arcade\"},{\"category\":\"b\",\"name\":\"Board\"}]"));
		AppCatalog second = market.getAppCatalogs().get(1);
		assertEquals("b", second.getCategory());
		assertEquals("Board", second.getName());
		try {
			// init adds to the existing list: "c" is added, then the entry without "category"
			// throws, so the size goes from 2 to 3.
			market.init(new JSONArray("[{\"category\":\"c\",\"name\":\"Cards\"},{\"name\":\"no category\"}]"));
			assertTrue("a catalogue without category must not parse", false);
		} catch (org.json.JSONException expected) {
			assertEquals(3, market.getAppCatalogs().size());
		}

		// The observer can't assign a local variable, so it writes into this one-element array;
		// null means no answer yet, true or false tells which callback ran.
		final Boolean[] answered = {null};
		new AppMarketCatalogRequestController(Taldetor.getSession(), new RequestControllerObserver() {
			@Override
			public void requestControllerDidReceiveResponse(RequestController requestController) {
				answered[0] = true;
			}

			@Override
			public void requestControllerDidFail(RequestController requestController, Exception e) {
				answered[0] = false;
			}
		}).fetchAppMarketCatalog("nosuchcatalogue");
		// Either callback ends the wait; in both cases nothing may be stored under the unknown
		// key.
		idleUntil(() -> answered[0] != null);
		assertFalse(Taldetor.getSession().getSessionMap().containsKey("nosuchcatalogue"));
	}
}

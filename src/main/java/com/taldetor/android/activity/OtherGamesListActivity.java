package com.taldetor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldetor.android.R;
import com.taldetor.android.api.controller.AppMarketCatalogRequestController;
import com.taldetor.android.api.controller.RequestController;
import com.taldetor.android.api.controller.RequestControllerObserver;
import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.net.RequestObserver;
import com.taldetor.android.util.NetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherGamesListActivity extends BaseActivity implements
		OtherGamesListImageReceivedCallback {

	/**
	 * Endpoint for tap reports; the referrer query string is appended after "?" on each click.
	 */
	public static String referrerUrl = "http://referrer.example/apps/referrer.php";
	/**
	 * Passed to the adapter in onCreate; the click handler looks up rows by position in this list.
	 */
	ArrayList<JSONObject> jsons = new ArrayList<JSONObject>();

	private ListView listView;
	private OtherGamesListJsonListAdapter listAdapter;
	/**
	 * Default used when the extra is absent. The same value is the session-map key read in the
	 * response and the "campaign" value in the referrer.
	 */
	private String catalog = "justin";
	private String catalogName = "Just In";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.si_common_othergames_list_layout);

		Intent intent = getIntent();
		if (intent.hasExtra("catalog")) {
			catalog = intent.getStringExtra("catalog");
		}
		if (getIntent().hasExtra("catalogName")) {
			catalogName = intent.getStringExtra("catalogName");
		}

		TextView lefttitle = (TextView) findViewById(R.id.header_left_title);
		lefttitle.setText(getString(R.string.si_common_othergames_title)
				+ " - " + catalogName);

		// jsons holds the rows, and this activity is passed as the image-received callback.
		listAdapter = new OtherGamesListJsonListAdapter(this, 0, jsons, this);

		listView = (ListView) findViewById(R.id.other_games_list);
		listView.setAdapter(listAdapter);

		AppMarketCatalogRequestController requestController = new AppMarketCatalogRequestController(
				Taldetor.getSession(), new RequestControllerObserver() {

					@Override
					public void requestControllerDidReceiveResponse(
							RequestController requestController) {

						// The callback gets no data itself. The array is read from the session map
						// under the catalog key, where the fetch is expected to have stored it.
						JSONArray appMarketCatalog = (JSONArray) Taldetor
								.getSession().getSessionMap().get(catalog);
						try {
							// Clearing first keeps a repeated response from duplicating rows.
							listAdapter.clear();
							for (int i = 0; i < appMarketCatalog.length(); i++) {
								listAdapter.add(appMarketCatalog
										.getJSONObject(i));
							}

							listAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// A JSONException stops the loop part way through, leaving the rows
							// added so far. The dialog is still removed below because removeDialog
							// runs after the catch.
							e.printStackTrace();
						}
						removeDialog(DIALOG_LOADING);
					}

					@Override
					public void requestControllerDidFail(
							RequestController requestController, Exception e) {
						removeDialog(DIALOG_LOADING);
					}

				});
		showDialog(DIALOG_LOADING);
		requestController.fetchAppMarketCatalog(catalog);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String packName = jsons.get(position).optString("app_package");

				// With catalog "puzzle" and app_short_name "foo" this gives
				// from=<app_type>_<app_name_short>&to=foo&campaign=puzzle&action=1. optString
				// yields "" for a missing key.
				String referrerURI = "from=" + getString(R.string.app_type)
						+ "_" + getString(R.string.app_name_short) + "&to="
						+ jsons.get(position).optString("app_short_name")
						+ "&campaign=" + catalog + "&action=1";

				try {
					System.out.println(jsons.get(position).toString(2));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				System.out.println("referrer:" + referrerURI);
				// Both observer methods are empty, so the report's outcome is ignored and the
				// market intent does not wait for it.
				NetUtils.getToJsonAsync(referrerUrl + "?"
								+ referrerURI, new RequestObserver() {

							@Override
							public void onSuccess(JSONObject json) {
							}

							@Override
							public void onError(JSONObject json, Exception e) {
							}
						});
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The referrer is URL-encoded so its own & and = stay inside the single referrer
				// parameter of the market URI.
				intent.setData(Uri.parse("market://details?id=" + packName
						+ "&referrer=" + URLEncoder.encode(referrerURI)));
				try {

					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		listView.setDivider(getResources().getDrawable(
				R.drawable.si_common_list_button_separator));
		listView.setDividerHeight(2);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onImageReceived(OtherGamesListImageDisplayer displayer) {
		// The displayer is a Runnable. It is posted to the UI thread because the image callback
		// may arrive on the download thread.
		runOnUiThread(displayer);

	}
}

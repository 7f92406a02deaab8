package com.taldetor.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.taldetor.android.FlowObserver;

import java.net.URLEncoder;
import java.util.Observer;

/**
 * The SDK's dialogs: the exit question of the menu and the two update notices.
 */
public class DialogUtils {

	/**
	 * Asks whether to leave. "Exit" finishes the activity, "Stay" only closes the dialog. Each of
	 * the extra labels opens the market search for the value at the same index, with a referrer
	 * naming this app, and the activity stays.
	 */
	public static void showExitDialog(final Activity activity, Handler handler,
			String title, String[] labels, final String[] values,
			final String appUid, final String type) {
		new AlertDialog.Builder(activity)
				.setTitle("Exit " + title + "?")
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMarket(activity, "search?q=" + values[which]
								+ "&referrer=" + URLEncoder.encode("from=" + type + "_" + appUid));
					}
				})
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton("Stay", null)
				.show();
	}

	/**
	 * A forced update: "Update" opens the app's market page, and either button then notifies the
	 * observer. The dialog can't be cancelled with Back.
	 */
	public static void showMustUpdateDialog(final Activity activity, String appName,
			String appUid, String appType, final String marketQuery, String msg,
			final Observer observer) {
		Runnable notify = new Runnable() {
			@Override
			public void run() {
				observer.update(null, null);
			}
		};
		showUpdateDialog(activity, appName, marketQuery, msg, "Close", notify, notify);
	}

	/**
	 * An optional update: "Update" opens the app's market page and calls onContinue2, "Later" calls
	 * onContinue.
	 */
	public static void showUpdateAvailableDialog(final Activity activity, String appName,
			String appUid, String appType, final String marketQuery, String msg,
			final FlowObserver observer) {
		showUpdateDialog(activity, appName, marketQuery, msg, "Later", new Runnable() {
			@Override
			public void run() {
				observer.onContinue2(null);
			}
		}, new Runnable() {
			@Override
			public void run() {
				observer.onContinue(null);
			}
		});
	}

	private static void showUpdateDialog(final Activity activity, String appName,
			final String marketQuery, String msg, String other, final Runnable afterUpdate,
			final Runnable afterOther) {
		new AlertDialog.Builder(activity)
				.setTitle("Update " + appName)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMarket(activity, "details?id=" + marketQuery);
						afterUpdate.run();
					}
				})
				.setNegativeButton(other, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						afterOther.run();
					}
				})
				.show();
	}

	private static void openMarket(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://" + path));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}

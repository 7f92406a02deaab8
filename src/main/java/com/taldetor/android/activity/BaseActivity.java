package com.taldetor.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * Base of the SDK screens. Supplies dialog 1012, the loading dialog the screens show while a
 * request runs and remove when it ends.
 */
public class BaseActivity extends Activity {

	public static final int DIALOG_LOADING = 1012;

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_LOADING) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("Loading...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		return super.onCreateDialog(id);
	}
}

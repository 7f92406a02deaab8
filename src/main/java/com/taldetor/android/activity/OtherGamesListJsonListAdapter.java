/*
 * Each call fills one row, reusing convertView when the list hands one back, so everything a row
 * shows must be reset here. The row's image view is tagged with the icon URL before the download
 * starts. OtherGamesListImageDisplayer later checks that tag, so a late icon never lands on a row
 * that now shows another app.
 */
package com.taldetor.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.android.R;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows of OtherGamesListActivity: each app's name and icon. Icons ("app_icon", resolved against
 * OtherGamesActivity.serverUrl) are downloaded off the UI thread and handed to the callback.
 */
public class OtherGamesListJsonListAdapter extends ArrayAdapter<JSONObject> {

	private LayoutInflater inflater;
	private OtherGamesListImageReceivedCallback callback;

	public OtherGamesListJsonListAdapter(Context context, int resource, List<JSONObject> objects,
			OtherGamesListImageReceivedCallback callback) {
		super(context, resource, objects);
		this.inflater = LayoutInflater.from(context);
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.si_common_othergames_list_item, parent, false);
		}
		JSONObject app = getItem(position);
		TextView text = (TextView) row.findViewById(R.id.list_item_text);
		text.setText(app.optString("app_name"));

		ImageView image = (ImageView) row.findViewById(R.id.list_item_image);
		// Clearing both keeps a reused row from showing the previous app's icon. It also stops a
		// pending download for the old URL from matching the tag.
		image.setImageDrawable(null);
		image.setTag(null);
		// A missing "app_icon" gives null here, so the row keeps an empty image and nothing is
		// downloaded.
		String icon = app.optString("app_icon", null);
		if (icon != null) {
			final String url;
			try {
				url = new URL(new URL(OtherGamesActivity.serverUrl), icon).toString();
			} catch (Exception e) {
				e.printStackTrace();
				// A URL that cannot be built leaves the row without an icon instead of failing the
				// list.
				return row;
			}
			OtherGamesListImageDisplayer.download(image, url, callback);
		}
		return row;
	}
}

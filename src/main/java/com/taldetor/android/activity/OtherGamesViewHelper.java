/*
 * Fills the category list in OtherGamesActivity's layout. The activity's response callback calls
 * applyFonts, which does nothing, and then initView, which sets an AppCategoryAdapter over the
 * AppCatalog list. Each row shows a category name and an icon downloaded from a URL built on
 * OtherGamesActivity.serverUrl. Tapping a row opens OtherGamesListActivity with the category key
 * and name as extras.
 */
package com.taldetor.android.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldetor.android.R;
import com.taldetor.android.api.model.AppCatalog;

import java.util.List;

public class OtherGamesViewHelper {

	/**
	 * Owning activity, used for view lookup, inflation, posting to the UI thread and starting
	 * activities.
	 */
	private OtherGamesActivity context = null;

	public OtherGamesViewHelper(OtherGamesActivity context) {
		this.context = context;
	}

	public void applyFonts() {

	}

	public void initView(List<AppCatalog> appCategories) {

		// Looks up the view in the activity's content view, so it needs setContentView to have run
		// first.
		ListView appCategoryListView = (ListView) context
				.findViewById(R.id.si_app_category_list_view);
		appCategoryListView.setAdapter(new AppCategoryAdapter(appCategories));
		appCategoryListView.setDivider(context.getResources().getDrawable(
				R.drawable.si_common_list_button_separator));
		appCategoryListView.setDividerHeight(2);
	}

	public class AppCategoryAdapter extends BaseAdapter {

		private List<AppCatalog> appCategories = null;
		/**
		 * Field initialiser reads the outer context, which the helper's constructor has already
		 * set by the time an adapter is created.
		 */
		private LayoutInflater viewInflater = LayoutInflater.from(context);

		public AppCategoryAdapter(List<AppCatalog> appCategories) {
			this.appCategories = appCategories;
		}

		@Override
		public int getCount() {
			return appCategories.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position rather than the AppCatalog; code that needs the item must index
			// appCategories.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			
			final AppCatalog appCategory = appCategories.get(pos);
			// A new row is inflated on every call and convertView is not reused, so each call also
			// starts a new icon download.
			View rowView = viewInflater.inflate(
					R.layout.si_common_othergames_row_layout, null);

			ImageView categoryIcon = (ImageView) rowView
					.findViewById(R.id.si_app_category_icon_id);
			// The URL is serverUrl + "images/" + category + ".png". For example, category "puzzle"
			// gives .../apps/images/puzzle.png. It is downloaded off the UI thread.
			OtherGamesListImageDisplayer.download(categoryIcon,
					OtherGamesActivity.serverUrl + "images/"
							+ appCategory.getCategory() + ".png", new OtherGamesListImageReceivedCallback() {
				@Override
				public void onImageReceived(OtherGamesListImageDisplayer displayer) {
					context.runOnUiThread(displayer);
				}
			});

			TextView categoryNameTextView = (TextView) rowView
					.findViewById(R.id.si_app_category_text_id);
			categoryNameTextView.setText(appCategory.getName());

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("ONCLICKcatalog:"
							+ appCategory.getCategory());
					Intent i = new Intent(context,
							OtherGamesListActivity.class);
					// These keys match the extras read in OtherGamesListActivity.onCreate, where
					// the category becomes the session-map key.
					i.putExtra("catalog", appCategory.getCategory());
					i.putExtra("catalogName", appCategory.getName());
					context.startActivity(i);
				}

			});

			return rowView;
		}
	}
}

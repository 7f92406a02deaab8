/*
 * Shows the bundled help page in a WebView, scrolled to the anchor named by the optional link_id
 * extra.
 */
package tdh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.taldetor.android.R;

public class HelpPanel extends Activity {
	WebView helpView;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		helpView=(WebView)findViewById(R.id.help_view);

		String link=(String)(getIntent().getCharSequenceExtra("link_id"));
		if(link!=null){

			// A trimmed id becomes the page fragment, such as "#id"; without the extra the page
			// opens at its top.
			link="#"+link.trim();
		}else link="";
		helpView.loadUrl("file:///android_asset/help.html"+link);
	}
}

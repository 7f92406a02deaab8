/*
 * Shows the top five saved scores for the level named by the level_title extra. The scores.html
 * asset is read once into a static template that later instances reuse. {L} is replaced by the
 * title and numbered placeholders by the scores. The page then loads with the asset folder as its
 * base, so relative links in it resolve.
 */
package tdh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.taldetor.android.R;

import java.io.IOException;
import java.io.InputStream;

import tdh.hex.HexTD;

public class ScorePanel extends Activity{
  WebView helpView;
  private static String html_template;
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help_layout);
    helpView=(WebView)findViewById(R.id.help_view);
    helpView.setInitialScale(100);
    if(html_template==null){
      try {
        InputStream is = getAssets().open("scores.html");
        byte [] bytes=new byte[is.available()];
        is.read(bytes);
        is.close();
        html_template=new String(bytes);
      } catch (IOException ex) {
      }
    }
    String title=(String)(getIntent().getCharSequenceExtra("level_title"));
    String [] scores=HexTD.getScores(title.trim(),5,this.getApplication());
    String raw_html=html_template.replace("{L}", title);
    int i=1;
    // Scores fill placeholders in order: the first replaces {1}, the second {2}, and so on.
    for(String s: scores){
      raw_html=raw_html.replace("{"+i+"}", s);
      i++;
    }
    helpView.loadDataWithBaseURL("file:///android_asset/", raw_html, "text/html", "utf-8", null);
  }
}

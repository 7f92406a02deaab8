/*
 * Lists the level titles from the levels.txt asset and, when one is tapped, starts the game
 * activity with that level's file and optional theme. loadIndex reads the asset as pairs of lines,
 * a title and then a descriptor, adding them to levels and level_f at matching indexes. It then
 * builds the list adapter from the titles. onListItemClick depends on that shared indexing.
 * onCreate loads the index, and setContext loads it again with another context, appending to the
 * same vectors.
 */
package tdh.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import tdh.hex.HexTD;

public class LevelSelector extends ListActivity{
	int sel_pos;
	ListView lv=null;
	Vector<String> levels=new Vector<String>();
	Vector<String> level_f=new Vector<String>();
  @Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  loadIndex(this.getApplicationContext());
  }
  public void setContext(HexTD ctx){
  	loadIndex(ctx);
  }
  public void setListView(ListView lview){
  	lv=lview;
  }
  public void setLastSelection(){
  	if(lv!=null){
  		// Scrolls the list to sel_pos, which stays at its default 0 unless it is set elsewhere.
  		lv.setSelection(sel_pos);
  	}
  }
  public void loadIndex(Context ctx){
  	Resources rsc=ctx.getResources();
  	AssetManager am=rsc.getAssets();
  	BufferedReader bufferedreader;
  	try {
  		InputStream is=am.open("levels.txt");
  		bufferedreader = new BufferedReader(new InputStreamReader(is));
    } catch (Exception e) {
      return;
    }
    try {
      while(true) {
        String sLine1 = bufferedreader.readLine();
        if (sLine1 == null) break;
        // A blank title line is skipped. Otherwise the next line is read as its descriptor, and
        // the pair is kept only if that descriptor is non-blank, so the two vectors stay the same
        // length.
        if(sLine1.trim().length()==0){
        	continue;
        }
        String sLine2 = bufferedreader.readLine();
        if (sLine2 != null && sLine2.trim().length()!=0) {
          levels.add(sLine1);
          level_f.add(sLine2);
        }
      }
      bufferedreader.close();
    } catch(IOException ex) {
    	ex.printStackTrace();
    }
    String []inf=new String[levels.size()];
    levels.toArray(inf);
    	ArrayAdapter<String> adapter =new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, inf);
    	// Takes the activity's own list view, replacing any view passed to setListView.
    	lv=getListView();
    	lv.setAdapter(adapter);
  }
  @Override
  protected void onListItemClick(ListView l, View v, int pos, long id) {
  	Intent intent=new Intent(Intent.ACTION_MAIN);
      intent.setClassName(getPackageName(), "tdh.hex.HexTD");
      // pos indexes level_f directly because both vectors are filled in the same order. Its line
      // holds the level file, then the optional theme, as Starter reads it.
      String [] fn=level_f.elementAt(pos).split(":");
      intent.putExtra("level_name", fn[0].trim());
      // A descriptor such as "a.txt:dark" sends level a.txt and theme dark; with no colon only
      // level_name is sent.
      if(fn.length>=2){
        intent.putExtra("theme_name", fn[1].trim());
      }
      startActivity(intent);
  }
}

/*
 * Runs the main menu: a spinner of levels from levels.txt, buttons that open the game, help,
 * settings, scores and other-games screens, a looping menu tune and an ad banner. loadIndex fills
 * levels with titles and level_f with descriptors at matching indexes, and both onItemSelected and
 * onClick index level_f by the spinner position. A descriptor is colon-separated: the level file,
 * an optional theme and an optional background image. onStart rereads the sound preferences and
 * starts the music, and onStop releases the player. The session listener added in onCreate and
 * removed in onDestroy builds the banner.
 */
package tdh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.taldetor.android.R;
import com.taldetor.android.activity.OtherGamesActivity;
import com.taldetor.android.ads.TaldetorAdManager;
import com.taldetor.android.ads.TaldetorAdView;
import com.taldetor.android.api.controller.SessionListener;
import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.model.AppExt;
import com.taldetor.android.util.ActivityUtil;
import com.taldetor.android.util.DialogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import tdh.hex.HexTD;
import tdh.util.SpinnerAdapter;

public class Starter extends Activity implements AdapterView.OnItemSelectedListener,
	View.OnClickListener, View.OnTouchListener, SessionListener {
  Spinner level_selector;
  Vector<String> levels=new Vector<String>();
  Vector<String> level_f=new Vector<String>();
  Typeface tf;
  int sel_pos=-1;
  /**
   * Bitmap behind the current background; it is recycled before another image is loaded.
   */
  Bitmap bg_bitmap=null;
  /**
   * Asset path of the loaded background; an empty value means none, so the next selection always
   * reloads.
   */
  String img_path="";
  /**
   * One tenth of the measure view's width and height, set on the first click and passed to the
   * game as X and Y.
   */
  float measure_x=0;
  float measure_y=0;
  Rect displayFrame=new Rect();

  Handler handler = new Handler();
  /**
   * Filled by onStart; index 0 is the music switch.
   */
  boolean [] soundPreferenceVals = null;	
  MediaPlayer mplMenu;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  tf=Typeface.createFromAsset(getAssets(),"fonts/TCCEB.TTF");
	  ActivityUtil.noNotificationBar(this);
      ActivityUtil.noTitleBar(this);

    setContentView(R.layout.starter_view);

    level_selector=(Spinner)findViewById(R.id.level_list);
    // Runs after tf is set, because loadIndex applies the font to the spinner adapter only when tf
    // is non-null.
    loadIndex(this.getApplicationContext());

    // Start button

    Button start_play=(Button)findViewById(R.id.Start_play);
    start_play.setOnClickListener(this);
    start_play.setOnTouchListener(this);
    start_play.setTypeface(tf);
    start_play.setTextSize(21.0f);
    start_play.setTextColor(Color.WHITE);

    // Help button

    Button help_play=(Button)findViewById(R.id.Help_play);
    help_play.setOnTouchListener(this);
    help_play.setTypeface(tf);
    help_play.setTextSize(21.0f);
    help_play.setTextColor(Color.WHITE);
    help_play.setOnClickListener(this);
    
    // Settings button
    
    Button setup_play=(Button)findViewById(R.id.settings);
    setup_play.setOnTouchListener(this);
    setup_play.setTypeface(tf);
    setup_play.setTextSize(21.0f);
    setup_play.setTextColor(Color.WHITE);
    setup_play.setOnClickListener(this);
    
    // Score button
    
    Button scores_play=(Button)findViewById(R.id.scores);
    scores_play.setOnTouchListener(this);
    scores_play.setTypeface(tf);
    scores_play.setTextSize(21.0f);
    scores_play.setTextColor(Color.WHITE);
    scores_play.setOnClickListener(this);
    
	  //Other games button
    
	Button otherGamesButton= (Button)findViewById(R.id.starter_other_games);
	otherGamesButton.setOnTouchListener(this);
	otherGamesButton.setTypeface(tf);
	otherGamesButton.setTextSize(21.0f);
	otherGamesButton.setTextColor(Color.WHITE);
	otherGamesButton.setOnClickListener(this);
	
	level_selector.setOnTouchListener(this);
	level_selector.setOnItemSelectedListener(this);
	  
	View container=findViewById(R.id.Start_container);
	 container.getWindowVisibleDisplayFrame(displayFrame);
	 
	 TaldetorAdManager.onCreate(this);
	 
	// Registers for session updates so onSessionUpdated can add the banner; onDestroy removes the
	// listener.
	Taldetor.getSession().addListener(this);	
  }

	  void loadMenuMusic(){
		    	// Creates the player only when none exists; onStop releases it and nulls it, so
		    	// each onStart builds a fresh one.
		    	if (mplMenu==null){
		    		mplMenu = MediaPlayer.create(this, R.raw.menu_theme);
				    mplMenu.setLooping(true);
		    	}
		    }
  @Override
  protected void onDestroy() {
	  Taldetor.getSession().removeListener(this);	
	  TaldetorAdManager.onStop(this);
    super.onDestroy();
  }

    @Override
  protected void onStop() {
    if ((mplMenu!=null)&&(soundPreferenceVals[0])){
    }
    
    mplMenu.release();
    mplMenu=null;
    super.onStop();
  }
    @Override
  protected void onStart() {
    // Preferences are reread on every start, so a change made in PrefPanel applies when the player
    // returns to the menu.
    soundPreferenceVals = PrefPanel.getSoundPrefs(getApplicationContext());
    loadMenuMusic();
    if (soundPreferenceVals[0]){
		mplMenu.start();
    }
    super.onStart();
  }

public void setContext(HexTD ctx){
  	loadIndex(ctx);
  }

  /**
   * Reads levels.txt as title and descriptor pairs, keeps a pair only when both lines are
   * non-blank, and shows the titles in the spinner. The same simple item layout is used for the
   * closed spinner and its drop-down.
   */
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
    SpinnerAdapter<String> adapter =new SpinnerAdapter<String>(ctx, android.R.layout.simple_spinner_item, inf);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
    if(tf!=null){
      adapter.setTypeFace(tf);
    }
    level_selector.setAdapter(adapter);
  }
  /**
   * Switches the view's background to a pressed drawable on ACTION_DOWN and to a normal one for
   * any other action. The spinner uses the spinner pair and every other view the menu pair.
   */
  public boolean onTouch(View v, MotionEvent event) {
  	int id=v.getId();
  	int act=event.getAction();
  	if(id==R.id.level_list){
  		if(act==MotionEvent.ACTION_DOWN)id=R.drawable.spinner_pressed;
  		else id=R.drawable.spinner_normal;
  	}else{
  		if(act==MotionEvent.ACTION_DOWN)id=R.drawable.menu_pressed;
    		else id=R.drawable.menu_normal;
    }
  	v.setBackgroundResource(id);
	// Returning false leaves the event to the view, so clicks and spinner opening still happen.
	return false;
  }
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
  	// A descriptor such as "a.txt:t:images/b.jpg" gives the background images/b.jpg; with fewer
  	// than three parts the default icon image is used. fn[0] is reused to hold that path.
  	String [] fn=level_f.elementAt(position).split(":");
    if(fn.length>=3){
      fn[0]=fn[2].trim();
    }else{
      fn[0]="images/other/icon.png";
    }
    // Reloads only when the path changes, recycling the old bitmap first.
    if(!img_path.equals(fn[0])){
    	Drawable d=null;
	    	if(bg_bitmap!=null){
	    		bg_bitmap.recycle();
	    		bg_bitmap=null;
	    	}
	    	try {
	        InputStream in = getAssets().open(fn[0]);
	        d = Drawable.createFromStream(in, "background.jpg");
	        in.close();
	        bg_bitmap=((BitmapDrawable)d).getBitmap();
	        img_path=fn[0];
	    } catch (IOException e) {
	        img_path="";
	        bg_bitmap=null;
    	    }
    	    View v=findViewById(R.id.Start_container);
    	    v.setBackgroundDrawable(d);
    }
    TextView tv=(TextView)view;
  }

  public void onNothingSelected(AdapterView<?> parent) {
  }
  
	public void onClick(View v) {
		int id=v.getId();
		// measure_x stays 0 until the first click, when the measure view has been laid out. For
		// example, a 200 by 50 pixel view gives X=20 and Y=5.
		if(measure_x==0){
			TextView tv=(TextView)findViewById(R.id.measure);
			measure_x=tv.getWidth()/10.0f;
			measure_y=tv.getHeight()/10.0f;
		}
		Intent intent=new Intent(Intent.ACTION_MAIN);
		// Every screen opened below receives the selected title; ScorePanel uses it to look up
		// scores.
		intent.putExtra("level_title", levels.elementAt(level_selector.getSelectedItemPosition()).trim());
		String activityName = "";
		switch(id){
			case R.id.Start_play:
				activityName = "tdh.hex.HexTD";
				// Same descriptor split as in onItemSelected: part 0 is the level file and part 1
				// the optional theme.
				String [] fn=level_f.elementAt(level_selector.getSelectedItemPosition()).split(":");
				intent.putExtra("level_name", fn[0].trim());
				if(fn.length>=2){
					intent.putExtra("theme_name", fn[1].trim());
				}
				intent.putExtra("X", measure_x);
				intent.putExtra("Y", measure_y);
			break;
			case R.id.Help_play:
				activityName = "tdh.ui.HelpPanel";
			break;
			case R.id.settings:
				activityName = "tdh.ui.PrefPanel";
			break;
			case R.id.scores:
				activityName = "tdh.ui.ScorePanel";
			break;
			case R.id.starter_other_games:
				// Other games opens by class and returns early, skipping the launch by name at the
				// end.
				Intent i = new Intent(this, OtherGamesActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(i);
			return;
			default:return;
		}
		intent.setClassName(this.getPackageName(), activityName);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch(keyCode){
			// Back shows an exit dialog instead of finishing the activity; other keys fall through
			// to the default handling.
			case KeyEvent.KEYCODE_BACK:{
				DialogUtils.showExitDialog(this, handler, 
						this.getString(R.string.app_name),
						new String[]{"More Games", "Other Games"},
						new String[]{"com.taldetor.android.game", "playgamesite"},
						this.getString(R.string.si_app_uid),"game");
				consumed = true;
			}
		}
		if(!consumed){
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onSessionUpdated() {
		// Each session update builds a new banner and appends it to the si_banner container.
		TaldetorAdView taldetorAdView = new TaldetorAdView(this);
    	taldetorAdView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
    	
    	ViewGroup adsView = (ViewGroup) this.findViewById(R.id.si_banner);
    	adsView.addView(taldetorAdView);
    	
    	JSONObject appExtJson = null;
		try {
			AppExt appExt = Taldetor.getSession().getAppExt();
			if(appExt != null){
				appExtJson = appExt.toJson();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Falls back to an empty object when the session has no extension data or it fails to
		// convert to JSON.
		if(appExtJson == null){
			appExtJson = new JSONObject();
		}
		
		TaldetorAdManager.prepare(taldetorAdView, TaldetorAdView.AdProvilderPolicy.TALDETOR, appExtJson, new Handler());
	}
}

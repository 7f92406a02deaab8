/*
 * Lets the player switch music and sound effects on or off, stored as two booleans in the default
 * shared preferences. onCreate shows the current values from getSoundPrefs, where both default to
 * true. onDestroy writes the checkbox states back, so changes are saved only when the screen is
 * destroyed. Other screens read the same keys through the static getSoundPrefs(Context).
 */
package tdh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.taldetor.android.R;

public class PrefPanel extends Activity implements CompoundButton.OnCheckedChangeListener {
	
	private static final String music_key="game_td_music";
	private static final String sound_key="game_td_sounds";

	private CheckBox music;
	private CheckBox sounds;
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_layout);
		sp=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		music=(CheckBox) findViewById(R.id.music);
		sounds=(CheckBox) findViewById(R.id.sound);
		boolean [] vals=getSoundPrefs(sp);
		// The listeners are attached before setChecked, so a checkbox whose state changes gets the
		// matching on or off drawable right away.
		music.setOnCheckedChangeListener(this);
		music.setChecked(vals[0]);
		sounds.setOnCheckedChangeListener(this);
    sounds.setChecked(vals[1]);
	}
	
	public static boolean [] getSoundPrefs(SharedPreferences shp){
		// Index 0 holds the music flag and index 1 the sound flag.
		boolean [] retVal=new boolean[3];
		boolean val=shp.getBoolean(music_key,true);
		retVal[0]=val;
		val=shp.getBoolean(sound_key,true);
    retVal[1]=val;
    return retVal;
  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean(music_key, music.isChecked());
		editor.putBoolean(sound_key, sounds.isChecked());
		// commit writes synchronously, before sp is dropped.
		editor.commit();
		sp=null;
	}

	public static boolean [] getSoundPrefs(Context ctx) {
    	return getSoundPrefs(PreferenceManager.getDefaultSharedPreferences(ctx));
    }
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only the checkbox image changes here; the stored values are updated in onDestroy.
    buttonView.setButtonDrawable(isChecked?R.drawable.button_on:R.drawable.button_off);
  }
}

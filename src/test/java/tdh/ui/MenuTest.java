/*
 * Robolectric tests that start the app through the manifest's launcher activity and then drive its
 * menu, a Starter: the level spinner and the background it sets, the pressed and normal button
 * images, and the screens its buttons and back key open. Robolectric only records the activities
 * an activity starts. So the tests take each recorded intent from the shadow and build the target
 * activity from it by hand. The main looper is idled after setup, selections and key presses, so
 * that work posted by the menu has run before anything is checked.
 */
package tdh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.taldetor.android.R;
import com.taldetor.android.api.controller.Taldetor;

import host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu as the host starts it, and the screens its buttons and keys open.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
  Context app;
  /**
   * Kept so tests can move the menu through its lifecycle, such as pause, stop, restart and
   * resume, while another screen is open.
   */
  ActivityController<Starter> menu;
  Starter starter;

  /** Starts the manifest's launcher activity, as Android does after creating the Application. */
  @Before
  public void startApp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    // A null result, when no launcher activity matches, makes the next line throw.
    ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
    // Makes the intent explicit, naming the resolved class as the intent Android would deliver.
    launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    // The launcher must be the menu: another class fails the cast below.
    @SuppressWarnings("unchecked")
    Class<Starter> launcher = (Class<Starter>) Class.forName(info.activityInfo.name);
    menu = Robolectric.buildActivity(launcher, launch).setup();
    starter = menu.get();
    // Lets posted setup work, such as the first background, finish before a test looks at the
    // screen.
    idle();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Clicks a menu button and returns the screen it asks for. */
  Intent click(int id) {
    starter.findViewById(id).performClick();
    // Removes and returns the recorded intent; null when the click started nothing, which
    // assertNotNull turns into a failure.
    Intent next = shadowOf(starter).getNextStartedActivity();
    assertNotNull(next);
    return next;
  }

  static void touch(View v, int action) {
    long t = SystemClock.uptimeMillis();
    // Down time and event time are both now; the touch lands at (1, 1), inside the view, with no
    // meta state.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
  }

  boolean sameImage(View v, int drawableId) {
    // Drawables loaded from the same resource share one constant state, so this identity check
    // tells whether the background came from that resource.
    return v.getBackground().getConstantState() == app.getResources().getDrawable(drawableId).getConstantState();
  }

  int backgroundPixel() {
    // Samples only the top-left pixel; a background that is not a BitmapDrawable fails with a
    // ClassCastException.
    return ((BitmapDrawable) starter.findViewById(R.id.Start_container).getBackground()).getBitmap().getPixel(0, 0);
  }

  int assetPixel(String path) throws Exception {
    // Decodes the asset independently, so one matching pixel is taken as evidence that the menu
    // shows that background.
    return BitmapFactory.decodeStream(app.getAssets().open(path)).getPixel(0, 0);
  }

  @Test
  public void menuOpensWithItsLevels() throws Exception {
    assertNotNull(Taldetor.getSession());
    Spinner levels = starter.findViewById(R.id.level_list);
    assertEquals(3, levels.getCount());
    assertEquals("Harbour", levels.getItemAtPosition(0));
    assertEquals("Storm Coast", levels.getItemAtPosition(2));
    assertTrue(starter.mplMenu.isPlaying());
    assertEquals(assetPixel("images/backgrounds/harbour.png"), backgroundPixel());
  }

  @Test
  public void pickingAnotherLevelChangesTheBackground() throws Exception {
    Spinner levels = starter.findViewById(R.id.level_list);
    levels.setSelection(2);
    // The spinner reports the new selection through a posted callback, so the background changes
    // only after idling.
    idle();
    assertEquals(assetPixel("images/backgrounds/storm.png"), backgroundPixel());
    levels.setSelection(1);
    idle();
    assertEquals(assetPixel("images/backgrounds/reef.png"), backgroundPixel());
  }

  @Test
  public void controlsSwapPressedAndNormalImages() {
    View start = starter.findViewById(R.id.Start_play);
    touch(start, MotionEvent.ACTION_DOWN);
    assertTrue(sameImage(start, R.drawable.menu_pressed));
    touch(start, MotionEvent.ACTION_UP);
    assertTrue(sameImage(start, R.drawable.menu_normal));
    View levels = starter.findViewById(R.id.level_list);
    touch(levels, MotionEvent.ACTION_DOWN);
    assertTrue(sameImage(levels, R.drawable.spinner_pressed));
    touch(levels, MotionEvent.ACTION_CANCEL);
    assertTrue(sameImage(levels, R.drawable.spinner_normal));
  }

  @Test
  public void helpShowsTheHelpPage() throws Exception {
    Intent intent = click(R.id.Help_play);
    HelpPanel help = Robolectric.buildActivity(HelpPanel.class, intent).setup().get();
    WebView page = help.findViewById(R.id.help_view);
    assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
    String html = new String(app.getAssets().open("help.html").readAllBytes());
    for (String anchor : new String[] {"controls", "towers", "enemies"}) {
      assertTrue(anchor, html.contains("id=\"" + anchor + "\""));
    }
  }

  @Test
  public void settingsAreSavedOnCloseAndTheMenuMusicFollows() {
    Intent intent = click(R.id.settings);
    // The menu is stopped as if covered by the settings screen, so that restart and resume later
    // rerun its start logic.
    menu.pause().stop();
    ActivityController<PrefPanel> prefs = Robolectric.buildActivity(PrefPanel.class, intent).setup();
    CheckBox music = prefs.get().findViewById(R.id.music);
    assertTrue(music.isChecked());
    music.performClick();
    // The click alone has not saved anything yet: the stored music setting is still on.
    assertTrue(PrefPanel.getSoundPrefs(app)[0]);
    prefs.pause().stop().destroy();
    assertFalse(PrefPanel.getSoundPrefs(app)[0]);
    // Only the first setting changed; the second keeps its stored value.
    assertTrue(PrefPanel.getSoundPrefs(app)[1]);
    menu.restart().resume();
    // Resuming reads the saved settings again, so the menu music stays off.
    assertFalse(starter.mplMenu.isPlaying());
  }

  @Test
  public void scoresOfANeverPlayedLevelShowFiveEmptyPlaces() throws Exception {
    ((Spinner) starter.findViewById(R.id.level_list)).setSelection(1);
    idle();
    Intent intent = click(R.id.scores);
    ScorePanel scores = Robolectric.buildActivity(ScorePanel.class, intent).setup().get();
    String html = shadowOf((WebView) scores.findViewById(R.id.help_view)).getLastLoadDataWithBaseURL().data;
    assertTrue(html.contains("Best scores: Reef"));
    for (int i = 1; i <= 5; i++) {
      // Each numbered placeholder must have been replaced, even for a level with no scores.
      assertFalse(html.contains("{" + i + "}"));
    }
    assertFalse(html.contains("null"));
  }

  @Test
  public void levelListStartsTheGameInThisApp() {
    LevelSelector list = Robolectric.buildActivity(LevelSelector.class).setup().get();
    ListView rows = list.getListView();
    assertEquals(3, rows.getCount());
    // Row 2 corresponds to the storm level, which the extras below confirm.
    shadowOf(rows).performItemClick(2);
    Intent game = shadowOf(list).getNextStartedActivity();
    assertEquals(app.getPackageName(), game.getComponent().getPackageName());
    assertEquals("tdh.hex.HexTD", game.getComponent().getClassName());
    assertEquals("levels/storm.txt", game.getStringExtra("level_name"));
    assertEquals("storm", game.getStringExtra("theme_name"));
  }

  AlertDialog pressBack() {
    starter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    return dialog;
  }

  @Test
  public void backAsksBeforeLeaving() {
    AlertDialog dialog = pressBack();
    // Item 1 opens a market search and leaves the menu running; the dialog's buttons decide
    // whether it closes.
    assertEquals(2, shadowOf(dialog).getItems().length);
    shadowOf(dialog).clickOnItem(1);
    Intent market = shadowOf(starter).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertTrue(market.getDataString().startsWith("market://search?q=playgamesite"));
    assertFalse(starter.isFinishing());

    dialog = pressBack();
    // The negative button only dismisses the dialog.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    assertFalse(starter.isFinishing());

    // Only the positive button finishes the menu.
    pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(starter.isFinishing());
  }
}

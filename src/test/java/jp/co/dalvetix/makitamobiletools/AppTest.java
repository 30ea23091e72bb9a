/*
 * Robolectric tests that drive the app from its launcher entry. On first start, main sends the
 * user to the disclaimer for a result, and the agreement flag in default shared preferences
 * decides whether main stays. The helpers build each activity through setup() from the intent an
 * earlier screen started, so each step follows the path a device would take. shown() and name()
 * compare the drawables an ImageView shows by their resource ids, and other test classes use them
 * too.
 */
package jp.co.dalvetix.makitamobiletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** Start, disclaimer, website, menu with clock, opening the tools. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

  /**
   * Resolves the launcher activity through the package manager and checks that it is MainActivity,
   * so a manifest change that moves the launcher entry fails here first.
   */
  private MainActivity launch() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(BuildConfig.APPLICATION_ID);
    String name = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(main, 0).get(0).activityInfo.name;
    assertEquals(MainActivity.class.getName(), name);
    return Robolectric.buildActivity(MainActivity.class, main).setup().get();
  }

  /**
   * Starts an activity the way the system would from a recorded intent, after checking that the
   * intent names that class.
   */
  private <T extends Activity> T open(Class<T> type, Intent intent) {
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /**
   * Writes the agreement flag directly, so main starts without opening the disclaimer; commit()
   * writes at once, before launch() reads the flag.
   */
  private void agree() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean(SoftwareDisclaimerActivity.PREF_KEY_IS_USER_AGREED_USER_AGREEMENT, true).commit();
  }

  @Test
  public void firstLaunchOpensTheDisclaimerForAResult() {
    // Only a request started for a result counts here; a plain start would leave this null and
    // fail the next line.
    IntentForResult request = shadowOf(launch()).getNextStartedActivityForResult();
    assertEquals(SoftwareDisclaimerActivity.class.getName(), request.intent.getComponent().getClassName());
    assertEquals(0, request.requestCode);
  }

  @Test
  public void agreeingStoresTheFlagAndMainStays() {
    MainActivity main = launch();
    IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    SoftwareDisclaimerActivity disclaimer = open(SoftwareDisclaimerActivity.class, request.intent);
    disclaimer.findViewById(R.id.useragreement_agreeButton).performClick();
    assertTrue(disclaimer.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(disclaimer).getResultCode());
    assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
        .getBoolean(SoftwareDisclaimerActivity.PREF_KEY_IS_USER_AGREED_USER_AGREEMENT, false));
    // The disclaimer's result code is handed to main by hand, standing in for the system
    // delivering the result.
    shadowOf(main).receiveResult(request.intent, shadowOf(disclaimer).getResultCode(), null);
    assertFalse(main.isFinishing());

    // Reopened from main, only Close shows, and closing it leaves main as it is.
    main.findViewById(R.id.main_softwareDisclaimer).performClick();
    SoftwareDisclaimerActivity again = open(SoftwareDisclaimerActivity.class, shadowOf(main).getNextStartedActivity());
    assertEquals(View.GONE, again.findViewById(R.id.useragreement_agreeButton).getVisibility());
    assertEquals(View.VISIBLE, again.findViewById(R.id.useragreement_closeButton).getVisibility());
    again.findViewById(R.id.useragreement_closeButton).performClick();
    assertTrue(again.isFinishing());
  }

  @Test
  public void backingOutOrClosingWithoutAgreeingClosesMain() {
    MainActivity main = launch();
    IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    SoftwareDisclaimerActivity disclaimer = open(SoftwareDisclaimerActivity.class, request.intent);
    // Backing out without agreeing must still give main a result that makes it finish.
    disclaimer.onBackPressed();
    shadowOf(main).receiveResult(request.intent, shadowOf(disclaimer).getResultCode(), null);
    assertTrue(main.isFinishing());

    // A second launch in the same test opens the disclaimer again, because nothing stored the
    // flag.
    main = launch();
    request = shadowOf(main).getNextStartedActivityForResult();
    disclaimer = open(SoftwareDisclaimerActivity.class, request.intent);
    disclaimer.findViewById(R.id.useragreement_closeButton).performClick();
    shadowOf(main).receiveResult(request.intent, shadowOf(disclaimer).getResultCode(), null);
    assertTrue(main.isFinishing());
  }

  @Test
  public void websiteButtonViewsTheSite() {
    agree();
    MainActivity main = launch();
    // With the flag stored, launching starts nothing, so the next started activity can only come
    // from the button.
    assertNull(shadowOf(main).getNextStartedActivity());
    main.findViewById(R.id.main_websiteButton).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.parse("http://www.powertools.example"), intent.getData());
  }

  @Test
  public void mobileToolsOpensTheMenuWhoseClockShowsTheTime() throws Exception {
    agree();
    MainActivity main = launch();
    main.findViewById(R.id.main_mobileToolsButton).performClick();
    MenuActivity menu = open(MenuActivity.class, shadowOf(main).getNextStartedActivity());

    int[] ids = {R.id.clockview_yearImageView_1, R.id.clockview_yearImageView_4, R.id.clockview_monthImageView,
        R.id.clockview_dateImageView_1, R.id.clockview_hourImageView_1, R.id.clockview_minuteImageView_1,
        R.id.clockview_secondImageView_1};
    // The clock fills its images some time after the menu starts. This loop waits up to about 2
    // seconds of real time (100 tries of 20 ms), draining the main looper on each try, until the
    // first year image has a drawable.
    for (int tries = 0; tries < 100 && shown(menu, ids[0]) == 0; tries++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The first year image shows the ones digit of the year and the second shows the thousands
    // digit of a four-digit year. The month indexes the 0-based Calendar month, and the hour uses
    // Calendar.HOUR, the 12-hour field from 0 to 11.
    Calendar now = Calendar.getInstance();
    String[] months = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
    assertEquals(name("clockview_no_small_" + now.get(Calendar.YEAR) % 10), shown(menu, ids[0]));
    assertEquals(name("clockview_no_small_" + now.get(Calendar.YEAR) / 1000), shown(menu, ids[1]));
    assertEquals(name("clockview_month_" + months[now.get(Calendar.MONTH)]), shown(menu, ids[2]));
    assertEquals(name("clockview_no_small_" + now.get(Calendar.DATE) % 10), shown(menu, ids[3]));
    assertEquals(name("clockview_no_" + now.get(Calendar.HOUR) % 10), shown(menu, ids[4]));
    assertEquals(name("clockview_no_" + now.get(Calendar.MINUTE) % 10), shown(menu, ids[5]));

    // Each second the seconds digit moves on.
    int second = shown(menu, ids[6]);
    // Real time must pass for the clock's next tick; idling then runs whatever the tick posted to
    // the main looper.
    Thread.sleep(1100);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(second != shown(menu, ids[6]));

    // A tick that comes as the clock leaves the window waits for its next showing.
    View clock = menu.findViewById(R.id.menu_clockView);
    ((ViewGroup) clock.getParent()).removeView(clock);
    // The private refresh is called on the detached clock, and the test passes if the call returns
    // without throwing.
    ReflectionHelpers.callInstanceMethod(clock, "refresh");
  }

  static int shown(Activity activity, int id) {
    ImageView view = activity.findViewById(id);
    // Returns the resource id the shown drawable was made from, or 0 when the view shows none.
    return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  private static int name(String drawable) {
    // getIdentifier returns 0 for an unknown name, and that 0 is then compared against the shown
    // id.
    return RuntimeEnvironment.getApplication().getResources()
        .getIdentifier(drawable, "drawable", BuildConfig.APPLICATION_ID);
  }

  @Test
  public void menuOpensEachToolAskingForItsPermissionFirst() {
    MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    int[] buttons = {R.id.menu_spiritLevel, R.id.menu_levellingInstrument, R.id.menu_soundLevel,
        R.id.menu_battery, R.id.menu_flashLight, R.id.menu_distanceMeasure};
    Class<?>[] screens = {SpiritLevelActivity.class, LevelingInstrumentActivity.class, SoundLevelActivity.class,
        BatteryActivity.class, FlashLightActivity.class, DistanceMeasureActivity.class};
    // The three arrays run in parallel; null marks a tool that needs no runtime permission and
    // opens at once.
    String[] permissions = {null, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, null,
        Manifest.permission.CAMERA, Manifest.permission.CAMERA};

    for (int i = 0; i < buttons.length; i++) {
      menu.findViewById(buttons[i]).performClick();
      Intent started = shadowOf(menu).getNextStartedActivity();
      // Before any grant, a tool that needs a permission must not open its screen, and the first
      // permission of the last request must be the one it needs. The null check also accepts a
      // started intent that has no component.
      if (permissions[i] == null) {
        assertEquals(screens[i].getName(), started.getComponent().getClassName());
      } else {
        // No screen opens; the permission request goes out instead.
        assertNull(started == null ? null : started.getComponent());
        assertEquals(permissions[i], shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
      }
    }

    // Once both permissions are granted, every button opens its screen directly.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    for (int i = 0; i < buttons.length; i++) {
      menu.findViewById(buttons[i]).performClick();
      assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    menu.findViewById(R.id.menu_makita_logo_bottom).performClick();
    assertTrue(menu.isFinishing());
  }
}

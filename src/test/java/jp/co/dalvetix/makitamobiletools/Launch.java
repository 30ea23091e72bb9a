/*
 * Resolves the launcher intent through the package manager and builds that activity with setup().
 * If that activity started another one, it builds that one from its intent, following at most one
 * such start. The screen then in front is drawn from its window's decor view into a bitmap and
 * written out as PNG.
 */
package jp.co.dalvetix.makitamobiletools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would and saves a picture of the screen in front to
 * target/launch.png. Not a test: run it with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test
  public void start() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(BuildConfig.APPLICATION_ID);
    // Takes the first matching activity, as launch() in AppTest does; with no launcher entry,
    // get(0) throws on the empty list.
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
    Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    // The class name is set on the intent so the built activity receives the same component a
    // launcher would send.
    Activity front = Robolectric.buildActivity(launcher, main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
    System.out.println("launcher: " + launcher.getName());
    Intent started = shadowOf(front).getNextStartedActivity();
    if (started != null) {
      System.out.println("started: " + started.getComponent().getClassName());
      front = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }
    System.out.println("shows: " + front.getClass().getName());
    View root = front.getWindow().getDecorView();
    // Native graphics mode makes the draw produce real pixels; the decor view's size comes from
    // the layout done during setup.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("picture: target/launch.png");
  }
}

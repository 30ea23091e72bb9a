// Stand-in for androidx.core's ActivityCompat (no registry here serves androidx.core):
// only the member this app calls, handed on to the platform.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}

/*
 * Checks whether every permission in an array is granted, stopping at the first denial; an empty
 * array counts as granted. Requests go through ActivityCompat.
 */
package jp.co.dalvetix.makitamobiletools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
  public static boolean isGranted(Context context, String[] permissions) {
    for(String permission : permissions) {
      int result = ContextCompat.checkSelfPermission(context, permission);
      if(result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    // The result arrives in the activity's onRequestPermissionsResult with this requestCode.
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  public static boolean isSystemGranted(Context context, String[] permissions) {
    for(String permission : permissions) {
      // Unlike isGranted, this checks the calling process during an incoming IPC, and otherwise
      // this app itself.
      int result = context.checkCallingOrSelfPermission(permission);
      if(result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}

/*
 * Gives the default display's size in pixels, filled by the window manager into a new Point on
 * each call.
 */
package jp.co.dalvetix.makitamobiletools.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class SizeUtils {
  /**
   * Returns the display size in pixels.
   */
  public static Point getDisplaySize(Context context) {
    Point size = new Point();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
    return size;
  }
}

package jp.co.dalvetix.makitamobiletools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MeterView extends ImageView {
  public MeterView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Turns the shown image about the view's centre, in degrees clockwise.
   */
  public void setRotate(float degrees) {
    setRotation(degrees);
  }
}

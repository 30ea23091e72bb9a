/*
 * Keeps a checked flag that each click flips before the normal click handling runs, and reports
 * each real change of the flag to one optional listener.
 */
package jp.co.dalvetix.makitamobiletools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that a tap checks and unchecks. The listener hears every change of state.
 */
public class ImageToggleButton extends ImageButton {
  public interface OnImageToggleButtonEventListener {
    void onCheckedChanged(ImageToggleButton imageToggleButton, boolean isChecked);
  }

  private OnImageToggleButtonEventListener listener;
  private boolean checked = false;

  public ImageToggleButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnImageToggleButtonEventListener(OnImageToggleButtonEventListener listener) {
    this.listener = listener;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    // Setting the value it already holds returns early, so the listener never hears a repeat.
    if(this.checked == checked) {
      return;
    }
    this.checked = checked;
    if(listener != null) {
      listener.onCheckedChanged(this, checked);
    }
  }

  @Override
  public boolean performClick() {
    // The flag flips first, so click listeners already see the new state.
    setChecked(!checked);
    return super.performClick();
  }
}

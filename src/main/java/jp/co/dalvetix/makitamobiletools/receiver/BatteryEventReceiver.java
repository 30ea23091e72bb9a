/*
 * Reports battery broadcasts as a percentage and a BatteryManager status code to one optional
 * listener; broadcasts that arrive while no listener is set are dropped.
 */
package jp.co.dalvetix.makitamobiletools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryEventReceiver extends BroadcastReceiver {

  public interface BatteryEventListener {
    void onBatteryEvent(int percent, int status);
  }

  private BatteryEventListener batteryEventListener;

  public BatteryEventListener getBatteryEventListener() {
    return batteryEventListener;
  }

  public void setBatteryEventListener(BatteryEventListener batteryEventListener) {
    this.batteryEventListener = batteryEventListener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if(batteryEventListener != null) {
      // The percentage uses integer division: level 37 on scale 50 gives 74. A missing scale
      // counts as 1, and a missing level or status counts as 0.
      batteryEventListener.onBatteryEvent(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1), intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
    }
  }
}

/*
 * Smooths in place: each rawdata element moves a fraction filter toward the matching fdata value.
 */
package jp.co.dalvetix.makitamobiletools.hardware;

public final class LowPassFilter {
  public static void filter(float[] rawdata, float[] fdata, float filter) {
    for (int i = 0; i < rawdata.length; i++) {
      rawdata[i] = fdata[i] * filter + (rawdata[i] * (1 - filter));
    }
  }
}

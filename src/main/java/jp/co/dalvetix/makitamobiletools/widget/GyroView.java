/*
 * Draws a pointer bitmap over the view's image at a position given as a fraction of the view size,
 * measured from its centre.
 */
package jp.co.dalvetix.makitamobiletools.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GyroView extends ImageView {
  private Bitmap pointerBitmap;
  private int pointerBitmapHalfWidth = 0;
  private int pointerBitmapHalfHeight = 0;
  private float pointerX = 0f;
  private float pointerY = 0f;

  public GyroView(Context context) {
    super(context);
  }

  public GyroView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GyroView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public Bitmap getPointerBitmap() {
    return pointerBitmap;
  }

  public void setPointerBitmap(Bitmap pointerBitmap) {
    this.pointerBitmap = pointerBitmap;
    // The bitmap must not be null; its half size is used to centre it on the pointer position.
    pointerBitmapHalfWidth = this.pointerBitmap.getWidth() / 2;
    pointerBitmapHalfHeight = this.pointerBitmap.getHeight() / 2;
  }

  public float getPointerX() {
    return pointerX;
  }

  public float getPointerY() {
    return pointerY;
  }

  public void setPointerPosition(float pointerX, float pointerY) {
    this.pointerX = pointerX;
    this.pointerY = pointerY;
    // invalidate schedules onDraw, so the pointer moves on the next frame.
    this.invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(pointerBitmap != null) {
      // x = pointerX * width + width/2 - half the bitmap width. For width 200, pointerX 0.25 and a
      // 40-pixel bitmap, this gives 50 + 100 - 20 = 130; a pointerX of 0 centres the pointer.
      canvas.drawBitmap(pointerBitmap, pointerX * this.getWidth() + getWidth() / 2 - pointerBitmapHalfWidth, pointerY * this.getHeight() + this.getHeight() / 2 - pointerBitmapHalfHeight, null);
    }
  }
}

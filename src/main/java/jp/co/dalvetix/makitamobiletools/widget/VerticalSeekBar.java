package jp.co.dalvetix.makitamobiletools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar measured and drawn upright: progress 0 is at the bottom.
 */
public class VerticalSeekBar extends SeekBar {
  public VerticalSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    canvas.rotate(-90);
    canvas.translate(-getHeight(), 0);
    super.onDraw(canvas);
  }

  @Override
  public synchronized void setProgress(int progress) {
    super.setProgress(progress);
    // The thumb is placed along the width; it is placed again along the upright length.
    onSizeChanged(getWidth(), getHeight(), 0, 0);
  }
}

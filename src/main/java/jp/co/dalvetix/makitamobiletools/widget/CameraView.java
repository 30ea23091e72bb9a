package jp.co.dalvetix.makitamobiletools.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the back camera's preview. The camera is open while the surface exists and is released
 * when it goes, so other screens and the torch can have it.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
  private Camera camera;

  public CameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);
  }

  public Camera getCamera() {
    return camera;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    camera = Camera.open();
    try {
      camera.setPreviewDisplay(holder);
    } catch(IOException e) {
      e.printStackTrace();
    }
    camera.startPreview();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    camera.stopPreview();
    camera.release();
    camera = null;
  }
}

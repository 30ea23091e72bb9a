/*
 * Runs one shared flashlight controller that switches the torch through the camera2 CameraManager
 * on API 23 (M) and newer, and through an opened legacy Camera below that. All state lives in
 * static fields that the private constructor fills once, when getInstance first runs. The on/off
 * flag is the only record of the light: it changes only after a successful switch, and listeners
 * hear only real transitions. toggleFlashlight reads that flag rather than the hardware.
 */
package jp.co.dalvetix.makitamobiletools.flashlight;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class FlashlightManager {
    private static CameraManager cameraManager;
    private static Camera camera;
    /**
     * Stays false until a torch call succeeds; the notify guards compare against it.
     */
    private static boolean isFlashlightOn = false;
    private static String cameraId;
    /**
     * Only the application context is kept, so the singleton does not hold the Activity that first
     * asked for it.
     */
    private static Context applicationContext;

    private static FlashlightManager instance;
    private List<OnFlashlightStatusChangeListener> listeners = new ArrayList<>();
    private FlashlightManager(Context context) {
        applicationContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) applicationContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraIds = cameraManager.getCameraIdList();
                if (cameraIds.length > 0) {
                    // Every torch call uses this first listed id; with no cameras it stays null
                    // and the newer-API branches do nothing.
                    cameraId = cameraIds[0];
                } else {
                    System.err.println("No camera found on this device.");
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so two threads cannot build two instances; the context is read only on the
     * first call.
     */
    public static synchronized FlashlightManager getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightManager(context);
        }
        return instance;
    }

    public interface OnFlashlightStatusChangeListener {
        void onFlashlightStatusChanged(boolean isOn);
    }

    public void addOnFlashlightStatusChangeListener(OnFlashlightStatusChangeListener listener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnFlashlightStatusChangeListener(OnFlashlightStatusChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyFlashlightStatusChange() {
        // Listeners run in registration order on the calling thread and receive the new flag
        // value.
        for (OnFlashlightStatusChangeListener listener : listeners) {
            listener.onFlashlightStatusChanged(isFlashlightOn);
        }
    }

    public void turnOnFlashlight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraManager != null && cameraId != null) {
                try {
                    // If this throws, the flag stays as it was and no listener is called.
                    cameraManager.setTorchMode(cameraId, true);
                    // A repeated turn-on leaves the flag true and notifies nobody.
                    if (!isFlashlightOn) {
                        isFlashlightOn = true;
                        notifyFlashlightStatusChange();
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A non-null camera means this class already lit the torch, so the call does nothing.
            if (camera == null) {
                try {
                    camera = Camera.open();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    if (!isFlashlightOn) {
                        isFlashlightOn = true;
                        notifyFlashlightStatusChange();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    // Releases a half-opened camera and clears the field so the next call starts
                    // over.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                }
            }
        }
    }

    public void turnOffFlashlight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraManager != null && cameraId != null) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                    if (isFlashlightOn) {
                        isFlashlightOn = false;
                        notifyFlashlightStatusChange();
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (camera != null) {
                // The camera is released on each turn-off, so the next turn-on opens it again.
                camera.stopPreview();
                camera.release();
                camera = null;
                if (isFlashlightOn) {
                    isFlashlightOn = false;
                    notifyFlashlightStatusChange();
                }
            }
        }
    }

    public void toggleFlashlight() {
        if (isFlashlightOn) {
            turnOffFlashlight();
        } else {
            turnOnFlashlight();
        }
    }

    public boolean isFlashlightOn() {
        return isFlashlightOn;
    }
}

/*
 * Drives a legacy Camera's flash like the default class, but with FLASH_MODE_ON instead of torch
 * mode, and disableFlash restarts the preview rather than stopping it. Listeners are told before
 * each parameter change; any exception is printed and swallowed, and isEnabled reports false on
 * failure. finalize does nothing, so releasing the camera stays with whoever supplied it.
 */
package jp.co.dalvetix.makitamobiletools.flashlight;

import android.hardware.Camera;

public class SharpFlashLight extends FlashLight {

    private Camera camera;
    public Camera getCamera() {
        return this.camera;
    }

    public SharpFlashLight(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void enableFlash() {
        try {

            if(this.listener != null) {
                this.listener.onFlashEnable();
            }

            Camera.Parameters params = this.getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            this.getCamera().setParameters(params);
            this.getCamera().startPreview();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disableFlash() {
        try {

            if (this.listener != null) {
                this.listener.onFlashDisable();
            }

            Camera.Parameters params = this.getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            this.getCamera().setParameters(params);
            this.getCamera().startPreview();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEnabled() {

        try {
            // Counts as on only when the reported mode equals FLASH_MODE_ON; a null mode throws
            // inside the try and counts as off.
            return this.camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void finalize() {

    }
}

/*
 * Drives the flash of a legacy Camera supplied by the caller, with torch mode for on and the
 * camera preview started while lit. enableFlash and disableFlash tell the listener first and only
 * then rewrite the camera parameters, so the listener hears the event even when a later camera
 * call throws; any such exception is only printed. finalize switches the flash off and then
 * releases the camera, so the object cannot be used afterwards.
 */
package jp.co.dalvetix.makitamobiletools.flashlight;

import android.hardware.Camera;

public class DefaultFlashLight extends FlashLight {

    private Camera camera;

    public Camera getCamera() {
        return this.camera;
    }

    public DefaultFlashLight(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void enableFlash() {

        try {
            if (this.listener != null) {
                this.listener.onFlashEnable();
            }

            Camera.Parameters params = this.getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            this.getCamera().setParameters(params);
            this.getCamera().startPreview();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disableFlash() {

        try {

            if(this.listener != null) {
                this.listener.onFlashDisable();
            }

            Camera.Parameters params = this.getCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            this.getCamera().setParameters(params);
            this.getCamera().stopPreview();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEnabled() {

        try {
            // Any failure, including a flash mode the camera reports as null, yields false, so an
            // inherited toggle then tries to enable.
            return this.camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public void finalize() {
        this.disableFlash();
        this.camera.release();
    }
}

/*
 * Callbacks that FlashLight subclasses fire just before changing the flash mode.
 */
package jp.co.dalvetix.makitamobiletools.flashlight;

public interface FlashLightListener {

    void onFlashEnable();
    void onFlashDisable();
}

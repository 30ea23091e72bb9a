/*
 * Base for flash controls: subclasses supply enable, disable, state query and cleanup, and inherit
 * one listener slot plus a toggle that picks its action from isEnabled alone.
 */
package jp.co.dalvetix.makitamobiletools.flashlight;

public abstract class FlashLight {

    protected FlashLightListener listener;
    public void setFlashLightListener(FlashLightListener listener) {
        this.listener = listener;
    }

    public abstract void enableFlash();
    public abstract void disableFlash();

    public abstract boolean isEnabled();

    public void toggle() {
        if(this.isEnabled()) {
            this.disableFlash();
        } else {
            this.enableFlash();
        }
    }

    @Override
    public abstract void finalize();
}

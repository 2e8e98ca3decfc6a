/*
 * Holds a boolean flag fixed at construction, read back through isEnable.
 */
package tw.norratec.gulu.event;

public class GPSEnableEvent {

    private boolean isEnable;

    public GPSEnableEvent(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isEnable() {
        return isEnable;
    }
}

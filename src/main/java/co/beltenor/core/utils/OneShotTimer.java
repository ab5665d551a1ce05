/*
 * Runs onDone once after the period; returning false stops the restart.
 */
package co.beltenor.core.utils;

public abstract class OneShotTimer extends IntervalTimer {

    public OneShotTimer(long period) {
        super(period);
    }

    public boolean onTick() {
        onDone();
        return false;
    }

    public abstract void onDone();
}

/*
 * Repeating timer on CountDownTimer: with interval equal to period, each period ends in onFinish,
 * which restarts the timer while onTick() returns true.
 */
package co.beltenor.core.utils;

import android.os.CountDownTimer;

public abstract class IntervalTimer extends CountDownTimer {

    private boolean restart;

    public IntervalTimer(long period) {
        super(period, period);
    }

    public abstract boolean onTick();

    public final void onTick(long millisUntilFinished) {}

    public final void onFinish() {
        if (onTick()) {
            this.start();
        }
    }
}

/*
 * Runnable that calls runThis only while the fragment is attached, visible, not being removed and
 * has an activity; run is final so the guard always applies.
 */
package co.beltenor.core.utils;

import androidx.fragment.app.Fragment;

public class DetachableRunnable implements Runnable {

    private Fragment fragment;

    public DetachableRunnable(Fragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (fragment.isDetached() || fragment.isHidden() ||
                fragment.isRemoving() || fragment.getActivity() == null) {
            return;
        }
        runThis();
    }

    public void runThis() {

    }

}

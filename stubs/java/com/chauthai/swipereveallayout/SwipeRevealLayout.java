// Stand-in for SwipeRevealLayout (not served here): a FrameLayout whose top (last) child covers the
// secondary one; open/close moves the top child aside. Dragging is not simulated.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    private boolean lockDrag;
    private int minFlingVelocity = 300;
    private boolean opened;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public boolean isDragLocked() {
        return lockDrag;
    }

    public void setMinFlingVelocity(int velocity) {
        minFlingVelocity = velocity;
    }

    public int getMinFlingVelocity() {
        return minFlingVelocity;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * The animation flag is ignored, and the top child jumps left by the first child's width,
     * unlike the library, which slides it open.
     */
    public void open(boolean animation) {
        opened = true;
        View main = mainView();
        View secondary = getChildCount() > 1 ? getChildAt(0) : null;
        if (main != null) main.setTranslationX(secondary != null ? -secondary.getWidth() : 0);
    }

    public void close(boolean animation) {
        opened = false;
        View main = mainView();
        if (main != null) main.setTranslationX(0);
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }
}

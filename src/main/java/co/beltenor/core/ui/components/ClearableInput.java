/*
 * A text field that shows a tinted clear icon at its right edge while it has focus and holds text,
 * and empties itself when the icon is tapped. The view registers itself as its own touch, focus
 * and text listener and keeps any external touch or focus listener in a field, passing on events
 * the icon does not claim. Focus changes, text changes and clears are also reported through an
 * optional ClearableInputEvents callback, which receives the view id or the current text.
 */
package co.beltenor.core.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ClearableInput extends AppCompatEditText implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcher {

    public static final String TAG = "co.beltenor.core.ui.components.ClearableInput";

    /**
     * Tinted with the hint colour; its visibility flag is what onTouch checks to decide whether a
     * touch hits the icon.
     */
    private Drawable mClearTextIcon;
    private ClearableInputEvents eventsListener;

    /**
     * External listeners kept aside so the view can stay registered as its own listener.
     */
    private View.OnTouchListener mOnTouchListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;


    /**
     * Callback for users of the view; focus and clear events carry the view id, so one listener
     * can serve several inputs.
     */
    public interface ClearableInputEvents {
        void onFocusChanged(int viewId, boolean value);
        void afterTextChanged(String value);
        void onClear(int viewId);
    }

    public ClearableInput(Context context) {
        super(context);
        init(context);
    }

    public ClearableInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        // Wrapped so setTint applies on older API levels too.
        mClearTextIcon = ContextCompat.getDrawable(context,
                android.R.drawable.ic_menu_close_clear_cancel);
        mClearTextIcon = DrawableCompat.wrap(mClearTextIcon);
        DrawableCompat.setTint(mClearTextIcon, getCurrentHintTextColor());
        // Bounds must be set by hand because setCompoundDrawables uses the drawable's existing
        // bounds; this makes a square sized by the intrinsic height.
        mClearTextIcon.setBounds(0, 0, mClearTextIcon.getIntrinsicHeight(),
                mClearTextIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // Calls super because the overridden setters below only store an external listener and
        // would not register this view.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        // The watcher is registered here already. Another listenForTextChanges call does not add
        // it a second time.
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The icon shows only when the field is focused and not empty.
        setClearIconVisible(hasFocus && !String.valueOf(getText()).isEmpty());
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }

        if (eventsListener != null) {
            eventsListener.onFocusChanged(v.getId(), hasFocus);
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int x = (int) event.getX();
        // The hit zone is the strip right of width minus right padding minus icon width; with
        // width 600, padding 20 and icon 48, any x above 532 counts.
        if (mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight()
                - mClearTextIcon.getIntrinsicWidth()) {
            // Every event in the zone is consumed, but the text is cleared only on ACTION_UP, so a
            // press that starts on the icon cannot fall through to the external listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // setText runs the text watcher synchronously, so the icon is hidden and
                // afterTextChanged reports an empty string before onClear is called.
                setText("");

                if (eventsListener != null)
                    eventsListener.onClear(view.getId());

            }
            return true;
        }

        // Returning false when there is no external listener lets normal EditText touch handling
        // continue.
        return mOnTouchListener != null && mOnTouchListener.onTouch(view, event);
    }


    private void setClearIconVisible(boolean visible) {
        // Keeps the left, top and bottom drawables and replaces only the right slot, index 2.
        mClearTextIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(
                compoundDrawables[0],
                compoundDrawables[1],
                visible ? mClearTextIcon : null,
                compoundDrawables[3]
        );
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while unfocused, for example in code, does not bring up the icon.
        if (isFocused()) {
            setClearIconVisible((s.length() > 0));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (eventsListener != null) {
            eventsListener.afterTextChanged(String.valueOf(s));
        }
    }

    // The view stays its own focus listener and forwards to the external one.
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        this.mOnFocusChangeListener = l;
    }

    // The view stays its own touch listener and forwards to the external one.
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.mOnTouchListener = l;
    }


    public void setEventsListener(ClearableInputEvents eventsListener) {
        this.eventsListener = eventsListener;
    }

    /**
     * Removing first keeps the watcher registered at most once.
     */
    public void listenForTextChanges() {
        removeTextChangedListener(this);
        addTextChangedListener(this);
    }

    /**
     * After this, typing no longer toggles the icon or calls afterTextChanged.
     */
    public void removeTextWatcher() {
        removeTextChangedListener(this);
    }

    /**
     * Goes through the text watcher like any edit, but unlike a tap on the icon it does not call
     * onClear.
     */
    public void clear() {
        this.setText("");
    }

}

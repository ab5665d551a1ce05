/*
 * Text view that acts as a status badge: each method swaps the background drawable and the text
 * together, so the success and error looks always pair with matching wording. The completed and
 * cancelled variants reuse the success and error styles with fixed labels, and asStatus accepts
 * any text and drawable.
 */
package co.beltenor.core.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import co.beltenor.gleek.core.R;

public class StatusView extends AppCompatTextView {

    /**
     * The three constructors mirror the standard view constructors so the badge can be built in
     * code or inflated from layout XML.
     */
    public StatusView(Context context) {
        super(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void asSuccess() {
        setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_success));
        setText(R.string.label_success);
    }

    public void asSuccess(String message) {
        setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_success));
        setText(message);
    }

    public void asFailure() {
        setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_error));
        setText(R.string.label_failure);
    }

    public void asFailure(String message) {
        setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_status_error));
        setText(message);
    }

    public void asCompleted() {
        asSuccess(getContext().getString(R.string.label_completed));
    }

    public void asCancelled() {
        asFailure(getContext().getString(R.string.label_cancelled));
    }

    /**
     * drawableResId must name an existing drawable resource.
     */
    public void asStatus(String title, int drawableResId) {
        setBackgroundDrawable(ContextCompat.getDrawable(getContext(), drawableResId));
        setText(title);
    }
}

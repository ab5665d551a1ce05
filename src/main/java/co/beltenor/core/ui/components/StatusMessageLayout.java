package co.beltenor.core.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the status messages Notif shows (R.id.status_message), one under another. A message Notif
 * hides leaves at once: Crouton removes it while its slide animation may still run, and a view
 * removed mid-animation would go on being drawn under the next message.
 */
public class StatusMessageLayout extends LinearLayout {

    public StatusMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void removeView(View view) {
        view.clearAnimation();
        super.removeView(view);
    }
}

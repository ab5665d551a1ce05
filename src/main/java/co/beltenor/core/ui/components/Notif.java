/*
 * Shows in-app messages as Crouton banners inside a container view of the activity given to
 * initialize, falling back to a long Toast when that container is not in the current layout.
 * Banners shown with showForever stay up and block later messages until hideMessage clears them.
 * initialize must come first: the resource-id overloads do nothing while no activity is set.
 */
package co.beltenor.core.ui.components;

import android.graphics.Color;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.beltenor.core.di.scope.ApplicationScope;

import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import javax.inject.Inject;

@ApplicationScope
public class Notif {

    /**
     * A duration of -1 keeps the banner on screen until it is hidden.
     */
    private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder().setDuration(-1).build();

    @Nullable
    private AppCompatActivity activity;
    private int viewGroupResId;

    private Crouton crouton;
    /**
     * Set only by a showForever banner; while true, showMessage returns without showing anything.
     */
    private boolean showing;

    private NiftyNotificationView notificationView;

    private Configuration cfg;

    @Inject
    public Notif() {

    }

    public void initialize(AppCompatActivity activity, @IdRes int viewGroupResId) {
        this.activity = activity;
        this.viewGroupResId = viewGroupResId;
    }

    public void showMessage(int resMsg) {
        showMessage(resMsg, false);
    }

    public void showMessage(int resMsg, boolean showForever) {
        if(activity != null)
            showMessage(activity.getString(resMsg), showForever);
    }

    public void showMessage(String message, boolean showForever) {
        if (activity != null && activity.findViewById(viewGroupResId) == null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (showing) return;

        // A timed banner leaves the latch false, so the next message can replace it at once.
        showing = showForever;

        // The background is chosen by substring: text containing Connecting gets one color, text
        // containing invalid in any letter case gets another, and everything else keeps the
        // default.
        String color = "#48A3FF";
        if (message.contains("Connecting")) color = "#FF8D03";
        else if (message.contains("Establishing Connection")) color = "#48A3FF";
        else if (message.toLowerCase().contains("invalid"))  color = "#FF1231";

        if (showForever) {

            Style style = new Style.Builder().setConfiguration(CONFIGURATION_INFINITE)
                    .setBackgroundColorValue(Color.parseColor(color)).build();
            crouton = Crouton.makeText(activity,message, style, viewGroupResId);
        } else {
            try {
                Style style = new Style.Builder()
                        .setBackgroundColorValue(Color.parseColor(color))
                        .build();
            crouton = Crouton.makeText(activity,message, style, viewGroupResId);
            }catch (NullPointerException e)  {e.printStackTrace();}

        }

    try {
       crouton.show();
    } catch (NullPointerException e){
        e.printStackTrace();
    }


    }
    /**
     * Clears the latch first, then hides the tracked banner and cancels any queued or showing
     * croutons so a following showMessage starts clean.
     */
    public void hideMessage() {
        showing = false;
        if (crouton != null) crouton.hide();
        Crouton.clearCroutonsForActivity(activity);
        Crouton.cancelAllCroutons();

    }

    public void showMessage(String message, boolean showForever, String color) {

    }
}

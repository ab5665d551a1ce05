/*
 * Builds and shows AlertDialogs from layouts inflated through the owning activity, none of which
 * can be cancelled with the back button or an outside tap. Callers first pass the layout and view
 * ids to initialize; the showDialog overloads then fill the title and message views, make both
 * buttons dismiss the dialog and report which one was pressed, and set the button labels by
 * DialogType. The int overloads resolve string resources and delegate to the String versions.
 * showCustomDialog hands a freshly inflated layout to a callback for setup, and showFareDialog
 * fills a fare breakdown whose view ids are looked up by string keys.
 */
package co.beltenor.core.ui.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.beltenor.gleek.core.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class DialogBox {

    /**
     * Resource ids stored by initialize and read by every showDialog call; they stay 0 until
     * initialize runs.
     */
    private int dialogId;
    private int dialogPosBtnId;
    private int dialogNegBtnId;
    private int dialogTitleId;
    private int dialogMsgId;

    private AppCompatActivity activity;

    /**
     * Lets the caller find views and attach handlers in a custom layout before the dialog is
     * shown.
     */
    public interface CustomDialogEvents {
        void onDialogInflate(View v, AlertDialog dialog);
    }

    public DialogBox(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before any showDialog overload, because those inflate dialogId and look up
     * the title, message and button views by these ids.
     */
    public void initialize(int dialogId, int dialogTitleId, int dialogMsgId,
                           int dialogPosBtnId, int dialogNegBtnId) {

        this.dialogId = dialogId;
        this.dialogTitleId = dialogTitleId;
        this.dialogMsgId = dialogMsgId;
        this.dialogPosBtnId = dialogPosBtnId;
        this.dialogNegBtnId = dialogNegBtnId;
    }

    public AlertDialog showDialog(DialogType type, int dialogTitle,
                                  int dialogMessage) {

        // Passes a null listener, so the buttons only dismiss the dialog.
        return showDialog(type, activity.getResources().getString(dialogTitle),
                activity.getResources().getString(dialogMessage), null);

    }

    public AlertDialog showDialog(DialogType type, int dialogTitle,
                                  int dialogMessage, DialogInterface.OnClickListener buttonListener) {

        return showDialog(type, activity.getResources().getString(dialogTitle),
                activity.getResources().getString(dialogMessage), buttonListener);

    }


    public AlertDialog showDialog(DialogType type, int dialogTitle, int dialogMessage,
                                  DialogInterface.OnClickListener onPositiveClick, Double value) {

        return showDialog(type, activity.getResources().getString(dialogTitle),
                activity.getResources().getString(dialogMessage), onPositiveClick, value);

    }

    public AlertDialog showDialog(DialogType type, final String dialogTitle,
                                  final String dialogMessage, final DialogInterface.OnClickListener buttonListener) {

        // Each call inflates a fresh layout, so listeners and texts from earlier dialogs do not
        // carry over.
        View layout = inflateLayout(dialogId);

        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false).create();

        TextView txtTitle = layout.findViewById(dialogTitleId);
        TextView txtMessage = layout.findViewById(dialogMsgId);
        Button posBtn = layout.findViewById(dialogPosBtnId);
        Button negBtn = layout.findViewById(dialogNegBtnId);

        txtTitle.setText(dialogTitle);
        txtMessage.setText(dialogMessage);

        // The dialog is dismissed before the listener runs; one listener tells the buttons apart
        // by the BUTTON_POSITIVE or BUTTON_NEGATIVE argument.
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });


        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        switch (type) {

            case YES_OR_NO:
                negBtn.setVisibility(View.VISIBLE);
                negBtn.setText(R.string.no);
                posBtn.setText(R.string.yes);
                break;
            // With a single OK button, the positive button gets full width and weight 1 so it
            // fills the row; these params are built for a LinearLayout parent.
            case OK:
                negBtn.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                posBtn.setLayoutParams(params);
                posBtn.setText(R.string.ok);
                break;
        }

        // The window background is made transparent so only the inflated layout's own drawing
        // shows around the content.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // When the activity is finishing, the dialog is built but not shown, and is still returned
        // to the caller.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }


        return alertDialog;
    }

    /**
     * Same as the String overload above, except that the message can act as a format string filled
     * with value.
     */
    public AlertDialog showDialog(DialogType type, final String dialogTitle,
                                  final String dialogMessage, final DialogInterface.OnClickListener buttonListener,
                                  Double value) {

        View layout = inflateLayout(dialogId);

        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false).create();

        TextView txtTitle = layout.findViewById(dialogTitleId);
        TextView txtMessage = layout.findViewById(dialogMsgId);
        Button posBtn = layout.findViewById(dialogPosBtnId);
        Button negBtn = layout.findViewById(dialogNegBtnId);


        txtTitle.setText(dialogTitle);

        // For a positive value, a message "Total %.2f" with value 12.5 becomes "Total 12.50" in
        // the default locale; for zero or below, the message is shown as given.
        if (value > 0 && value != 0) {
            txtMessage.setText(String.format(Locale.getDefault(), dialogMessage, value));
        } else {
            txtMessage.setText(dialogMessage);
        }

        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });


        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        switch (type) {

            case YES_OR_NO:
                negBtn.setVisibility(View.VISIBLE);
                negBtn.setText(R.string.no);
                posBtn.setText(R.string.yes);
                break;
            case OK:
                negBtn.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                posBtn.setLayoutParams(params);
                posBtn.setText(R.string.ok);
                break;
        }

        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        if (!activity.isFinishing()) {
            alertDialog.show();
        }


        return alertDialog;
    }

    /**
     * The callback runs before show, so views can be filled and handlers attached first; this
     * method has no isFinishing check and always calls show.
     */
    public AlertDialog showCustomDialog(int layoutRes, CustomDialogEvents events) {

        View layout = inflateLayout(layoutRes);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false).create();


        events.onDialogInflate(layout, dialog);

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        return dialog;
    }

    /**
     * The resources map must hold the view-id keys meteredFare, bookingFee, totalfare,
     * meteredFare2 and btn.
     */
    public void showFareDialog(int dialogId, float initialFare, float discountedFare,
                               HashMap<String, Integer> resources, float secondFare,
                               DialogInterface.OnCancelListener listener, double fee) {

        View layout = inflateLayout(dialogId);

        final TextView txtInitialFare = layout.findViewById(resources.get("meteredFare"));
        final TextView bookingFee = layout.findViewById(resources.get("bookingFee"));
        final TextView totalFare = layout.findViewById(resources.get("totalfare"));
        final TextView secondFareTxt = layout.findViewById(resources.get("meteredFare2"));

        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false).create();


        Button positiveButton = layout.findViewById(resources.get("btn"));


        // secondFare only chooses between the two layouts. With discountedFare 120, initialFare
        // 150, fee 40 and secondFare above 0, the first line shows ₱120 struck through, the fee
        // shows (+)₱40, the total shows ₱190 and the second line shows ₱150. With secondFare at 0
        // or below, the total is ₱160, from discountedFare plus fee.
        if (secondFare > 0) {
            // %.0f rounds to whole units, so 99.6 prints as ₱100.
            txtInitialFare.setText(String.format(Locale.getDefault(), "₱%.0f", discountedFare));
            txtInitialFare.setPaintFlags(txtInitialFare.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            bookingFee.setText("(+)".concat(String.format(Locale.getDefault(), "₱%.0f", fee)));
            totalFare.setText(String.format(Locale.getDefault(), "\t\t₱%.0f", initialFare + fee));
            secondFareTxt.setText(String.format(Locale.getDefault(), String.format(Locale.getDefault(), "₱%.0f", initialFare)));
            secondFareTxt.setVisibility(View.VISIBLE);
        } else {
            txtInitialFare.setText(String.format(Locale.getDefault(), "₱%.0f", discountedFare));
            bookingFee.setText("(+)".concat(String.format(Locale.getDefault(), "₱%.0f", fee)));
            totalFare.setText(String.format(Locale.getDefault(), "₱%.0f", discountedFare + fee));
        }

        // Only the button closes this dialog, because it is not cancelable.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    private View inflateLayout(int id) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating with a null root leaves the layout unattached; the AlertDialog hosts it
        // through setView.
        return inflater.inflate(id, null);
    }
}

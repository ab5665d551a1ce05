/*
 * A dialog button listener that just dismisses its dialog; the stored LocationFragment is not used
 * by onClick.
 */
package co.beltenor.gleek.passenger.fragments;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final LocationFragment fragment;

    DismissListener(LocationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
    }
}

// Stand-in for PickImage (not served here): a DialogFragment offering the gallery (ACTION_GET_CONTENT);
// the picked Uri goes to the IPickResult. deliver(PickResult) hands a result over directly (how a test
// answers the dialog, found by TAG in the activity's fragment manager).
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

public class PickImageDialog extends DialogFragment {

    public static final String TAG = PickImageDialog.class.getSimpleName();
    private static final String SETUP_TAG = "SETUP_TAG";
    private static final int REQUEST_GALLERY = 0x0101;

    private IPickResult onPickResult;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        Bundle args = new Bundle();
        args.putSerializable(SETUP_TAG, setup);
        dialog.setArguments(args);
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PickSetup setup = (PickSetup) requireArguments().getSerializable(SETUP_TAG);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(setup != null ? setup.getTitle() : null)
                .setPositiveButton("Gallery", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The dialog stays open (and this fragment added) until the gallery answers.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> openGallery()));
        return dialog;
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            deliver(new PickResult().setError(e));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            deliver(new PickResult().setUri(data.getData()));
        }
    }

    /** Closes the dialog and hands the result to the listener. */
    public void deliver(PickResult result) {
        if (isAdded()) dismissAllowingStateLoss();
        if (onPickResult != null) onPickResult.onPickResult(result);
    }
}

/*
 * Shows a modal alert whose only way out is its Close button, which finishes the activity that
 * hosted the dialog when it was created.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.androidannotations.annotations.EFragment;

/**
 * Shown when the first initialization fails: without it there is no content, so the app closes.
 */
@EFragment
public class InitializationErrorFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without this, back or a tap outside would dismiss the dialog and leave the activity open
        // with no content behind it.
        setCancelable(false);
        // Captured once, so the click listener finishes this same activity.
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setTitle("Unable to Connect")
                .setMessage("The news could not be downloaded. Please check your connection and try again later.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
    }
}

package com.mivolia.sbg.morningnews.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Tells that there is no connection and that the content already downloaded is shown.
 */
@EFragment
public class OfflineModeDialogFragment extends DialogFragment {

    /**
     * When set, the hosting activity finishes once the dialog is dismissed.
     */
    @FragmentArg
    boolean finishWhenDismissed;

    public static Dialog createDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle("Offline Mode")
                .setMessage("No network connection is available. Previously downloaded content will be shown.")
                .setPositiveButton("OK", null)
                .create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (finishWhenDismissed && getActivity() != null) {
            getActivity().finish();
        }
    }
}

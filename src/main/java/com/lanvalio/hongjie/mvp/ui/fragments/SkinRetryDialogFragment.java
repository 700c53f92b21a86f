/*
 * Shows an untitled blocking alert: show keeps the message, the positive text and both listeners
 * in fields and adds the fragment under a fixed tag, and onCreateDialog reads them back.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.lanvalio.hongjie.R;

/**
 * A modal prompt after a failed skin test: the message, a button with the given text (retry) and
 * a cancel button.
 */
public class SkinRetryDialogFragment extends DialogFragment {

    private String mMessage;
    /**
     * The positive button's text comes from the caller, while the negative one is always the
     * cancel string.
     */
    private String mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    public void show(String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                     DialogInterface.OnClickListener negativeListener, FragmentManager manager) {
        mMessage = message;
        mPositiveText = positiveText;
        mPositiveListener = positiveListener;
        mNegativeListener = negativeListener;
        // Makes the buttons the only way out; back and outside taps are ignored.
        setCancelable(false);
        show(manager, "SkinRetryDialogFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs after show has filled the fields; a null listener leaves its button closing the
        // dialog only.
        return new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)
                .setPositiveButton(mPositiveText, mPositiveListener)
                .setNegativeButton(R.string.cancel, mNegativeListener)
                .create();
    }
}

/*
 * Shows a blocking alert: show stores title, message and both listeners in fields and adds the
 * fragment, and onCreateDialog builds the AlertDialog from those fields.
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
 * A modal prompt with a title, a message, a retry button and a cancel button.
 */
public class HotCompressDialogFragment extends DialogFragment {

    /**
     * Set only by the show overload here before the fragment is added, so that overload is the way
     * to open the dialog with its texts.
     */
    private String mTitle;
    private String mMessage;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    public void show(String title, String message, DialogInterface.OnClickListener positiveListener,
                     DialogInterface.OnClickListener negativeListener, FragmentManager manager) {
        mTitle = title;
        mMessage = message;
        mPositiveListener = positiveListener;
        mNegativeListener = negativeListener;
        // Back and outside taps cannot close it; only the two buttons can.
        setCancelable(false);
        show(manager, "HotCompressDialogFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still shows its button, which then only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(R.string.hot_compress_retry, mPositiveListener)
                .setNegativeButton(R.string.cancel, mNegativeListener)
                .create();
    }
}

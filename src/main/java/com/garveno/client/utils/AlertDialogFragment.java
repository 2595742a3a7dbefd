/*
 * Builds a cancelable alert dialog from up to five optional strings: a title, a message, and
 * positive, negative and neutral button labels. newInstance stores the strings in fields.
 * onSaveInstanceState writes them to the bundle under fixed keys, and onCreate reads them back, so
 * a recreated fragment shows the same dialog. onCreateDialog then adds only the parts whose string
 * is non-null. A positive click reports the fragment's tag to the hosting activity.
 */
package com.garveno.client.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog.Builder;

public final class AlertDialogFragment extends DialogFragment {

    /**
     * The host activity implements this to hear positive-button clicks. The tag passed is the one
     * the fragment was shown with, so one activity can serve several dialogs.
     */
    public interface OnAlertButtonListener {
        public void onAlertButtonClicked(String tag);
    }

    /**
     * Any of these five may be null, which leaves that part out of the dialog.
     */
    private String alertTitle;
    private String alertMessage;
    private String positiveLabel;
    private String negativeLabel;
    private String neutralLabel;

    /**
     * Sets the fields directly rather than through an arguments bundle. They survive recreation
     * only through the save in onSaveInstanceState and the restore in onCreate.
     */
    public static AlertDialogFragment newInstance(final String alertTitle, final String alertMessage,
            final String positiveLabel, final String negativeLabel, final String neutralLabel) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.initFields(alertTitle, alertMessage, positiveLabel, negativeLabel, neutralLabel);
        return alertDialogFragment;
    }

    private void initFields(final String alertTitle, final String alertMessage, final String positiveLabel,
            final String negativeLabel, final String neutralLabel) {
        this.alertTitle = alertTitle;
        this.alertMessage = alertMessage;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null on first creation, and the fields from newInstance are kept. On recreation,
        // the keys written in onSaveInstanceState restore them, so these key strings must match
        // the ones below.
        if (savedInstanceState != null) {
            alertTitle = savedInstanceState.getString("alert_title_bundle");
            alertMessage = savedInstanceState.getString("alert_message_bundle");
            positiveLabel = savedInstanceState.getString("alert_positive_bundle");
            negativeLabel = savedInstanceState.getString("alert_negative_bundle");
            neutralLabel = savedInstanceState.getString("alert_neutral_bundle");
            savedInstanceState.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads. A null field is stored as null and
        // restored as null.
        outState.putString("alert_title_bundle", alertTitle);
        outState.putString("alert_message_bundle", alertMessage);
        outState.putString("alert_positive_bundle", positiveLabel);
        outState.putString("alert_negative_bundle", negativeLabel);
        outState.putString("alert_neutral_bundle", neutralLabel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Builder builder = new Builder(getActivity());
        // With all three labels null, the dialog has no buttons and can only be closed by
        // cancelling it.
        if (alertTitle != null) {
            builder.setTitle(alertTitle);
        }
        if (alertMessage != null) {
            builder.setMessage(alertMessage);
        }
        // Back or a touch outside closes the dialog without pressing any button, and no listener
        // is then called.
        builder.setCancelable(true);
        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // The object getActivity() returns must implement OnAlertButtonListener, or this cast
                    // throws ClassCastException on click. The tag lets the receiver tell dialogs
                    // apart.
                    OnAlertButtonListener listener = (OnAlertButtonListener) getActivity();
                    listener.onAlertButtonClicked(getTag());
                }
            });
        }

        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    getActivity();
                    getTag();

                }
            });
        }

        if (neutralLabel != null) {
            builder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    getActivity();
                    getTag();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}

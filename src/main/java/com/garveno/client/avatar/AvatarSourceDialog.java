/*
 * Dialog that lists avatar sources from the alert_avatar_source array and reports the choice to an
 * AvatarSourceListener. newInstance stores the listener on the instance. The click handler maps
 * the tapped row index to a source code and passes it on, and does nothing if no listener is set.
 * Cancel and dismiss keep the default behavior.
 */
package com.garveno.client.avatar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garveno.client.R;

public final class AvatarSourceDialog extends DialogFragment {

    private AvatarSourceListener listener;

    public static AvatarSourceDialog newInstance(AvatarSourceListener listener)
    {
        AvatarSourceDialog dialog = new AvatarSourceDialog();
        // The listener is kept in a field, not in the fragment arguments.
        dialog.listener = listener;
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_avatar));
        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // List entries map to the source codes 1, 2 and 3
                switch (which)
                {
                    // Index 0 reports 1 and index 2 reports 3; any row past the third matches no
                    // case and sends nothing.
                    case 0:
                        if (listener != null) {
                            listener.onSourceChosen(1);
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onSourceChosen(2);
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onSourceChosen(3);
                        }
                        break;
                }
            }
        };
        builder.setItems(getResources().getStringArray(R.array.alert_avatar_source), handler);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }
}

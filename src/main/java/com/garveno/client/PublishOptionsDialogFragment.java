/*
 * Dialog offering edit and unpublish for a published photo. Edit opens the photo editor screen.
 * Unpublish asks for confirmation in a second dialog and, on yes, hands the photo's content id to
 * the listener given to newInstance.
 */
package com.garveno.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garveno.client.global.Photo;

import navigation.CommentListIntents;

public final class PublishOptionsDialogFragment extends DialogFragment
{
    Context context;
    OnUnpublishListener unpublishListener;
    public Photo photo;

    public PublishOptionsDialogFragment()
    {

    }

    /**
     * The context, photo and listener are held only in fields, not in the fragment arguments.
     */
    public static PublishOptionsDialogFragment newInstance(Context context, Photo photo, OnUnpublishListener unpublishListener)
    {
        PublishOptionsDialogFragment fragment = new PublishOptionsDialogFragment();
        fragment.context = context;
        fragment.photo = photo;
        fragment.unpublishListener = unpublishListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // This order sets the which values handled below: 0 is edit and 1 is unpublish.
        String[] options = new String[] {
                getString(R.string.edit), getString(R.string.unpublish)};
        // Picking either item closes this first dialog, as AlertDialog does for list items.
        builder.setItems(options, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                // Started from the hosting activity, using the intent built for
                                // this photo.
                                getActivity().startActivity(CommentListIntents.editPhotoIntent(getActivity(), photo));
                                break;
                            case 1:
                                // Unpublishing needs a second confirmation; that dialog is built
                                // and shown from inside the first dialog's click handler.
                                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getActivity());
                                confirmBuilder.setMessage(getString(R.string.unpublish_confirm_message))
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The listener may be null, in which case confirming
                                                // does nothing.
                                                if(unpublishListener != null)
                                                    unpublishListener.onUnpublish(photo.contentId);
                                            }

                                        })
                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // User canceled the dialog
                                            }
                                        });

                                // The negative button leaves everything unchanged, and either
                                // button closes the confirmation dialog.
                                AlertDialog confirmDialog = confirmBuilder.create();

                                confirmDialog.show();
                                break;
                        }
                    }
                });

        return builder.create();
    }
}

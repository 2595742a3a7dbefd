/*
 * Shows a single-option dialog that toggles whether a photo is flagged. newInstance puts the photo
 * in the fragment arguments, and onCreateDialog reads it back and labels the option as remove or
 * add from its current flagged value. Choosing that option sends a ContentFlag with the opposite
 * value to the social service.
 */
package com.garveno.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garveno.client.global.Photo;

import app.photos.list.PhotoListAdapter;
import app.model.ContentFlag;
import app.social.PhotoSocialService;

public final class FlagDialogFragment extends DialogFragment
{
    Context context;
    PhotoListAdapter adapter;
    public Photo photo;

    public FlagDialogFragment()
    {

    }

    /**
     * context and adapter are plain fields; photo, which must be non-null, is kept in the
     * arguments, so a dialog the system recreates has it too.
     */
    public static FlagDialogFragment newInstance(Context context, Photo photo, PhotoListAdapter adapter)
    {
        FlagDialogFragment fragment = new FlagDialogFragment();
        fragment.context = context;
        fragment.adapter = adapter;
        Bundle args = new Bundle();
        args.putParcelable("flag_photo", photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Read back each time the dialog is created, so the dialog still works after the system
        // recreates the fragment; setting the public field also gives the click listener its
        // photo.
        photo = getArguments().getParcelable("flag_photo");

        String[] options = new String[1];
        if(this.photo.flagged)
            options[0] = getString(R.string.flag_remove);
        else
            options[0] = getString(R.string.flag_add);

        builder.setItems(options, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                // Example: a photo with flagged true yields ContentFlag(contentId,
                                // false), which matches the remove label chosen above.
                                boolean newState = !photo.flagged;
                                ContentFlag contentFlag = new ContentFlag(photo.contentId, newState);
                                PhotoSocialService.INSTANCE.flagContent(contentFlag);
                                break;
                        }
                    }
                });

        return builder.create();
    }
}

/*
 * Lets the user change one photo's caption and save it. The host activity must implement
 * PhotoEditListener, since onAttach casts it, and the photo comes from the fragment arguments.
 * Saving validates the caption, sets saveInProgress, swaps the save row for the progress row and
 * sends the edit through PhotoSocialService. The outcome arrives as EventBus events, matched by
 * content id. On success, control passes to listener.onEditSaved; on failure, the save row comes
 * back.
 */
package com.garveno.client;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garveno.client.global.Photo;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.MentionHighlighter;
import com.garveno.client.utils.ToastUtil;

import app.model.ContentDetails;
import app.request.ContentDescriptionQuery;
import app.request.ContentEditCommand;
import app.social.PhotoSocialService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PhotoEditFragment extends android.support.v4.app.Fragment implements View.OnClickListener {


    /**
     * Set from the host activity in onAttach; a host that does not implement PhotoEditListener
     * throws ClassCastException there.
     */
    PhotoEditListener listener;
    private View saveRow;
    private View progressRow;
    /**
     * Blocks a second edit while one is pending. savePhoto sets it, and either result event clears
     * it.
     */
    private final AtomicBoolean saveInProgress = new AtomicBoolean(false);
    private Photo photo;
    private EditText captionInput;
    private TextView errorText;

    /**
     * photo must be non-null, since onCreateView reads its uri and description. It is kept in the
     * arguments, so a fragment the system recreates has it too.
     */
    public static PhotoEditFragment newInstance(Photo photo) {
        PhotoEditFragment fragment = new PhotoEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("edit_photo", photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = (PhotoEditListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_file_fragment, container, false);
        // The photo is read here, so it is set before any click or event handler below uses it.
        photo = getArguments().getParcelable("edit_photo");

        SimpleDraweeView imageView = (SimpleDraweeView) v.findViewById(R.id.edit_photo_preview);
        captionInput = (EditText) v.findViewById(R.id.upload_caption);
        errorText = (TextView) v.findViewById(R.id.upload_error_text);
        saveRow = v.findViewById(R.id.edit_save_row);

        Button saveButton = (Button) v.findViewById(R.id.save_button);
        Button cancelBtn = (Button) v.findViewById(R.id.cancel_button);
        progressRow = v.findViewById(R.id.edit_save_in_process_row);

        // Each new view starts in the idle state, with the save row shown and the progress row
        // hidden.
        saveRow.setVisibility(View.VISIBLE);
        progressRow.setVisibility(View.GONE);

        imageView.setImageURI(photo.uri);

        captionInput.setText(photo.description);
        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All colour spans are stripped and the text is re-highlighted on every edit, so
                // highlights on text that was changed or deleted neither linger nor stack.
                ForegroundColorSpan[] spans = s.getSpans(0,
                        s.length(), ForegroundColorSpan.class);

                //remove the spans
                for (ForegroundColorSpan span : spans)
                    s.removeSpan(span);

                MentionHighlighter.highlightEditable(getContext(), s);
            }

        });

        saveButton.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        saveButton.setText(getString(R.string.save));
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Returns false and shows the error text when the caption is empty. Otherwise it hides the
     * error with INVISIBLE, which keeps its layout space.
     */
    private boolean validateCaption() {
        boolean error = false;

        String caption = captionInput.getText().toString();

        if (caption.isEmpty()) {
            error = true;
            errorText.setText(getString(R.string.publisher_error_validate_fields));
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.INVISIBLE);
        }

        return !error;


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                savePhoto();
                break;
            case R.id.cancel_button:
                listener.onCancelEdit();
                break;
        }
    }

    private void savePhoto() {
        // Validation runs first, so an empty caption never sets the flag. The compareAndSet then
        // ignores further taps while a save is pending.
        if (validateCaption() && saveInProgress.compareAndSet(false, true)) {
            updateSaveState();
            // The trimmed caption is sent under the photo's content id.
            String caption = captionInput.getText().toString().trim();
            ContentDetails details = new ContentDetails(photo.contentId);
            details.setDescription(caption);

            PhotoSocialService.INSTANCE.editDescription(details);


            AnalyticsTracker.INSTANCE.trackPhotoEdited(photo.contentId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoEditEventSuccess(ContentDescriptionQuery response) {
        // Events for other photos are ignored. On success the flag is cleared but the rows are not
        // switched back; listener.onEditSaved takes over from here.
        if (response.getContentId().equals(photo.contentId)) {
            ToastUtil.showToastResId(getContext(),
                    R.string.publisher_edit_success, Toast.LENGTH_SHORT);
            saveInProgress.set(false);
            listener.onEditSaved();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoEditEventFailure(ContentEditCommand command) {
        // On failure the flag is cleared and updateSaveState shows the save row again, so the user
        // can retry.
        if (command.getContentId().equals(photo.contentId)) {
            ToastUtil.showToastResId(getContext(),
                    R.string.loading_error, Toast.LENGTH_SHORT);
            saveInProgress.set(false);
            updateSaveState();
        }

    }

    /**
     * Shows exactly one of the save row and the progress row, according to saveInProgress.
     */
    private void updateSaveState() {
        if (saveInProgress.get()) {
            saveRow.setVisibility(View.GONE);
            progressRow.setVisibility(View.VISIBLE);
        } else {
            saveRow.setVisibility(View.VISIBLE);
            progressRow.setVisibility(View.GONE);

        }
    }

    /**
     * Implemented by the host activity to learn when editing is cancelled or saved.
     */
    public interface PhotoEditListener {
        void onCancelEdit();

        void onEditSaved();

    }
}

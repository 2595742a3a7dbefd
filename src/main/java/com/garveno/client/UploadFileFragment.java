/*
 * Screen for preparing and publishing one photo with a caption. The image uri and user id come
 * from the arguments. The edit button runs a square crop and then the photo editor, and each
 * successful result replaces the stored uri; the editor result also updates the preview. The
 * publish menu item sends the current uri, trimmed caption and user id to the social service on a
 * background thread, and a PublishStarted event then tells the hosting activity through
 * PublishListener.
 */
package com.garveno.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garveno.client.global.PhotoInput;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.MentionHighlighter;
import com.yalantis.ucrop.UCrop;

import executor.BackgroundExecutor;
import navigation.CommentListIntents;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.request.PublishStarted;
import app.social.PhotoSocialService;

public final class UploadFileFragment extends Fragment {
    private SimpleDraweeView previewImage;
    private EditText captionEdit;
    private String userId;

    private TextView errorText;

    private Uri imageUri;
    private PublishListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement PublishListener; otherwise this cast throws
        // ClassCastException on attach.
        listener = (PublishListener) activity;
    }

    /**
     * imageUri may be replaced later by the crop and editor results; userId goes into the
     * published PhotoInput. Both are kept in the arguments, so a recreated fragment has them.
     */
    public static UploadFileFragment newInstance(Uri imageUri, String userId) {
        UploadFileFragment fragment = new UploadFileFragment();
        Bundle args = new Bundle();
        args.putParcelable("image_uri", imageUri);
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.upload_file_fragment, container, false);
        // Read from the arguments on each view creation, so a uri stored there by onActivityResult
        // survives when the view is rebuilt.
        imageUri = getArguments().getParcelable("image_uri");
        userId = getArguments().getString("user_id");
        View descriptionContainer = rootView.findViewById(R.id.description_container);
        Button editButton = (Button) rootView.findViewById(R.id.edit_button);
        captionEdit = (EditText) rootView.findViewById(R.id.upload_caption);
        errorText = (TextView) rootView.findViewById(R.id.upload_error_text);

        setHasOptionsMenu(true);

        captionEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Clears every foreground color span and then lets MentionHighlighter color the text
            // again, so colors from an earlier state of the text don't linger after an edit.
            @Override
            public void afterTextChanged(Editable s) {
                ForegroundColorSpan[] spanArray = s.getSpans(0, s.length(), ForegroundColorSpan.class);
                for(ForegroundColorSpan fgSpan : spanArray)
                    s.removeSpan(fgSpan);

                MentionHighlighter.highlightEditable(getContext(), s);
            }
        });

        // Tapping anywhere in the caption area focuses the caption field and asks for the soft
        // keyboard.
        descriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(captionEdit);
            }
        });

        previewImage = (SimpleDraweeView) rootView.findViewById(R.id.upload_photo_preview);
        previewImage.setVisibility(View.VISIBLE);

        new StringBuilder("photoUri: ").append(imageUri);
        previewImage.setImageURI(imageUri);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCrop();
            }
        });

        // Registered for the view's lifetime, matching the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void showKeyboard(View view) {
        // The keyboard is requested only if the view actually took focus.
        if(view.requestFocus())
            ((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).
                    showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_publish, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.publish_item) {
            publish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The output goes to a new temp JPEG at full quality, cropped to a 1:1 ratio and at most 512
     * by 512 pixels; the result comes back through onActivityResult with UCrop.REQUEST_CROP.
     */
    private void launchCrop() {
        try {
            File tempFile = File.createTempFile("uploadcroptmp", ".jpg");

            Uri destination = Uri.fromFile(tempFile);
            UCrop.Options options = new UCrop.Options();

            options.setCompressionQuality(100);
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setActiveWidgetColor(getResources().getColor(R.color.blue_primary));
            options.setToolbarWidgetColor(getResources().getColor(R.color.white_full));
            options.setToolbarColor(getResources().getColor(R.color.blue_primary));
            options.setStatusBarColor(getResources().getColor(R.color.blue_primary_statusbar));

            UCrop crop = UCrop.of(imageUri, destination)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(512, 512)
                    .withOptions(options);

            crop.start(getContext(), this);
        } catch (Exception e) {
            String err = e.getMessage();
        }
    }

    private void openEditor(Uri imageUri)
    {
        Intent editorIntent = CommentListIntents.photoEditorIntent(getContext(), imageUri);
        // Request code of the photo editor
        startActivityForResult(editorIntent, 70);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only RESULT_OK changes anything; a canceled crop or edit keeps the previous uri and
        // preview.
        if(requestCode == UCrop.REQUEST_CROP)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                AnalyticsTracker.INSTANCE.trackPhotoCropped();
                imageUri = UCrop.getOutput(data);
                // Writing the uri back into the arguments lets onCreateView pick up the cropped
                // image if the view is rebuilt.
                getArguments().putParcelable("image_uri", imageUri);
                // A successful crop goes straight on to the editor, whose result arrives in the
                // branch below.
                openEditor(imageUri);
            }
        }
        else if(requestCode == 70)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // The editor returns its output under the response_uri extra, so data must be
                // non-null here.
                Uri uri = data.getParcelableExtra("response_uri");
                imageUri = uri;
                getArguments().putParcelable("image_uri", imageUri);
                previewImage.setImageURI(uri);
            }
        }
    }

    /**
     * Always true, so publish sends whatever uri and caption are current.
     */
    private boolean canPublish()
    {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The caption is trimmed, so leading and trailing spaces are not published.
     */
    private void publish() {
        if (canPublish()) {
            String caption = captionEdit.getText().toString().trim();
            uploadPhoto(imageUri, caption);
        }
    }

    private void uploadPhoto(final Uri uri, final String caption) {
        // The publish call runs off the main thread; the fragment learns that publishing started
        // only through the PublishStarted event.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PhotoInput photo = new PhotoInput(uri, caption, userId);
                PhotoSocialService.INSTANCE.publishPhoto(photo, false);
            }
        });
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread, and the listener
     * is called there.
     */
    @Subscribe
    public void onPublishStarted(PublishStarted evt) {
        listener.onPublishRequested();
    }

    public interface PublishListener {
        void onPublishRequested();
    }
}

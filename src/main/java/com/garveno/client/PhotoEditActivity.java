/*
 * Hosts PhotoEditFragment for a Photo passed in the intent extras and reports the outcome back to
 * the caller. handleIntent reads the photo and either closes the activity or shows the fragment,
 * and onNewIntent does the same for a new intent. The fragment calls back through
 * PhotoEditListener: cancel sets RESULT_CANCELED and save sets RESULT_OK, each before finishing.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.garveno.client.global.Photo;

import android.support.v4.graphics.drawable.DrawableCompat;

public class PhotoEditActivity extends BaseActivity
        implements PhotoEditFragment.PhotoEditListener {
    PhotoEditFragment editFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);

        Toolbar editToolbar = (Toolbar) findViewById(R.id.toolbar_title);
        Drawable arrow = DrawableCompat.wrap(
                getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(arrow.mutate(), getResources().getColor(R.color.black_heavy));
        editToolbar.setNavigationIcon(arrow);
        editToolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));
        editToolbar.setTitle(getString(R.string.publisher_edit_photo));
        setSupportActionBar(editToolbar);

        // The intent must carry extras; handleIntent reads them without a null check. A restored
        // activity keeps the edit fragment the system restores.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the shown edit fragment with one for the photo it carries.
        handleIntent(intent);
    }

    private void showEditFragment(Photo photo) {
        // Each call builds a new fragment, and replace takes out whatever fragment the container
        // held.
        editFragment = PhotoEditFragment.newInstance(photo);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, editFragment);
        transaction.commit();
        // Runs the replace at once, so the edit fragment is attached before handleIntent returns.
        fragmentManager.executePendingTransactions();
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        // With the key missing, nothing happens and the current view stays. With the key present
        // but holding null, the activity closes.
        if (bundle.containsKey("bundle_edit_photo_key")) {
            Photo photo = bundle.getParcelable("bundle_edit_photo_key");
            if (photo == null) {
                finish();
            } else {
                showEditFragment(photo);
            }
        }
    }

    @Override
    public void onCancelEdit() {
        // The result is set before finish, so the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onEditSaved() {
        // The caller receives RESULT_OK only through this save callback.
        setResult(RESULT_OK);
        finish();
    }
}

package com.garveno.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.garveno.client.global.UserSession;
import com.garveno.client.signup.SetupActivity;

import app.social.PhotoSocialService;

/**
 * The launcher. Not signed in, it opens sign-up and finishes; signed in, it shows the home feed
 * under a toolbar with the search bar, my profile and the new photo button.
 */
public class GarvenoMainActivity extends PhotoListActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserSession.INSTANCE.isLoggedIn()) {
            startActivity(new Intent(this, SetupActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.main_act);
        findViewById(R.id.main_profile_button).setOnClickListener(this);
        findViewById(R.id.main_new_photo_button).setOnClickListener(this);

        // A recreated activity gets its feed back from the fragment manager.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("home_feed") == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.main_frag_container, new HomeFeedFragment(), "home_feed")
                    .commit();
        }

        // My followees (the feed rows' follow state), my name for others to see, and the daily
        // friend finder.
        UserSession.INSTANCE.loadMyProfile();
        UserSession.INSTANCE.registerDisplayName();
        PhotoSocialService.INSTANCE.startContactSync();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_profile_button:
                startActivity(new Intent(this, MyProfileActivity.class));
                break;
            case R.id.main_new_photo_button:
                openNewPhotoScreen();
                break;
        }
    }

    /** Opens the screen that picks, edits and publishes a new photo. */
    public void openNewPhotoScreen() {
        startActivity(new Intent(this, ComposerActivity.class));
    }
}

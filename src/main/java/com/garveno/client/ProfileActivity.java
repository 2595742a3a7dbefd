package com.garveno.client;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * Another user's profile: hosts ProfileFragment for the user hash in EXTRA_USER_HASH and opens
 * the authors, mentions and hashtags tapped in its photo list.
 */
public class ProfileActivity extends PhotoListActivity {

    /** The hash of the user whose profile is shown. */
    public static final String EXTRA_USER_HASH = "extra_user_hash";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity keeps the profile fragment the system restores.
        if (savedInstanceState == null) {
            ProfileFragment profileFragment = ProfileFragment.newInstance(getIntent().getStringExtra(EXTRA_USER_HASH));
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(android.R.id.content, profileFragment, "profile_them").commit();
            fragmentManager.executePendingTransactions();
        }
    }
}

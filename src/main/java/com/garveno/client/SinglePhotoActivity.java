package com.garveno.client;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

/**
 * Shows one photo, named by the "bundle_single_photo_key" extra, in a SinglePhotoFragment: the
 * screen a like, comment or mention notification opens.
 */
public class SinglePhotoActivity extends PhotoListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_photo_act);

        Toolbar toolbar = (Toolbar) findViewById(R.id.single_photo_toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.single_photo_container) == null) {
            SinglePhotoFragment fragment = new SinglePhotoFragment();
            Bundle args = new Bundle();
            args.putString("bundle_single_photo_key", getIntent().getStringExtra("bundle_single_photo_key"));
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(R.id.single_photo_container, fragment).commit();
        }
    }
}

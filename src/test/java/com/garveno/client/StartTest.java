/*
 * Launches the app through TestSupport.launch, which follows the activities the launcher hands on
 * to, and checks which screen remains. After a plain reset it is the setup screen with its phone
 * field. After signIn, with a followed friend who posted one photo, it is the main feed showing
 * that photo's caption.
 */
package com.garveno.client;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garveno.client.signup.SetupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher shows sign-up on a new install and the home feed once signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void newInstallShowsSignUp() {
        // Resets all StandIns data, so nobody is signed in.
        TestSupport.standIns();
        Activity shown = TestSupport.launch();
        assertEquals(SetupActivity.class, shown.getClass());
        assertTrue(shown.findViewById(R.id.talkray_setup_profile_phone_field).isShown());
    }

    @Test
    public void signedInShowsTheFeed() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        standIns.backend.follow(me, "friend");
        standIns.backend.addPhoto("friend", "sunset at the lake", new byte[] {(byte) 0x89, 'P', 'N', 'G'});

        Activity shown = TestSupport.launch();
        assertEquals(GarvenoMainActivity.class, shown.getClass());
        RecyclerView list = shown.findViewById(R.id.photo_list);
        // The feed loads in the background, so the adapter may still be missing or empty at first.
        TestSupport.await("the feed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The feed has a single photo, so position 0 is it.
        TextView caption = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_info_description);
        assertEquals("sunset at the lake", caption.getText().toString());
    }
}

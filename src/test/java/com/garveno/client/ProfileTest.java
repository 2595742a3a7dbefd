/*
 * Robolectric UI tests for viewing another user's profile, following and unfollowing, and the
 * followers and following lists. Each test seeds users, follows and photos on the backend from
 * `TestSupport.standIns()`, then clicks through real activities. Loading is asynchronous, so
 * assertions wait with `TestSupport.await` or run the main looper until it is idle. The helpers
 * `rows` and `row` only read rows the RecyclerView has laid out. The tall `h2000dp` screen keeps
 * every seeded row on screen so those helpers can find it.
 */
package com.garveno.client;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import navigation.CommentListIntents;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, follow and unfollow, and the followers and following lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileTest {

    @After
    public void tearDown() {
        // Runs after every test so the event bus `TestSupport` uses starts fresh for the next one.
        TestSupport.resetEventBus();
    }

    static String text(Activity a, int id) {
        // The cast throws ClassCastException if the id is not a TextView, and a missing id throws
        // NullPointerException, so a wrong id fails the test loudly.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the given view in the list's laid-out rows, top down. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Walks the attached child views, not the adapter items, so rows scrolled off screen or
        // not yet bound are missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Rows without a view of this id are skipped rather than failing.
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The list's row whose view with the given id shows the text. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                // The first matching row wins, so duplicate texts always resolve to the upper row.
                return list.getChildAt(i);
            }
        }
        // Fails the test instead of returning null, so callers can chain `findViewById` without
        // checks.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void authorNameOpensProfileWithFollowAndLists() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        standIns.backend.addUser("fan", "Fan");
        // Seeded graph: the signed-in user and "fan" both follow "friend", so friend has 2
        // followers; friend follows only "fan", so 1 followee; two photos give a count of 2.
        standIns.backend.follow(me, "friend");
        standIns.backend.follow("fan", "friend");
        standIns.backend.follow("friend", "fan");
        standIns.backend.addPhoto("friend", "one", new byte[] {1});
        standIns.backend.addPhoto("friend", "two", new byte[] {2});

        Activity main = TestSupport.launch();
        RecyclerView feed = main.findViewById(R.id.photo_list);
        // The feed fills asynchronously, so the test waits until a row by the followed author is
        // laid out before clicking it.
        TestSupport.await("the feed", () -> rows(feed, R.id.photo_info_user).contains("Friend"));
        // The click goes to the author name view inside the row, not the whole row, because the
        // name is what opens the profile.
        row(feed, R.id.photo_info_user, "Friend").findViewById(R.id.photo_info_user).performClick();
        Activity profile = TestSupport.startNext(main);
        assertEquals(ProfileActivity.class, profile.getClass());
        TestSupport.await("the counts", () -> text(profile, R.id.num_followers).equals("2"));
        assertEquals("1", text(profile, R.id.num_followees));
        assertEquals("2", text(profile, R.id.num_photos));
        RecyclerView photos = profile.findViewById(R.id.photo_list);
        // "two" is listed before "one" although it was added later, so the profile lists newest
        // first.
        TestSupport.await("the photos", () -> rows(photos, R.id.photo_info_description).equals(List.of("two", "one")));

        TextView followButton = profile.findViewById(R.id.follow_button);
        // The signed-in user already follows friend, so the first click unfollows, taking
        // followers from 2 to 1.
        followButton.performClick();
        TestSupport.await("unfollowed", () -> text(profile, R.id.num_followers).equals("1"));
        // Checks the backend as well as the counter, so a change only in the UI would not pass.
        assertFalse(standIns.backend.user("friend").followers.contains(me));
        followButton.performClick();
        TestSupport.await("followed", () -> text(profile, R.id.num_followers).equals("2"));
        assertTrue(standIns.backend.user("friend").followers.contains(me));

        profile.findViewById(R.id.followers_container).performClick();
        Activity followers = TestSupport.startNext(profile);
        RecyclerView users = followers.findViewById(R.id.user_list);
        // Runs pending main-thread work so the followers list is bound before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Fan", TestSupport.NAME), rows(users, R.id.user_name));
        CheckBox followFan = row(users, R.id.user_name, "Fan").findViewById(R.id.follow_button);
        // Unchecked because the signed-in user follows friend but not fan.
        assertFalse(followFan.isChecked());
        followFan.performClick();
        TestSupport.await("fan followed", () -> standIns.backend.user(me).followees.contains("fan"));
        // A user's own row in a list shows no follow box.
        assertEquals(View.GONE, row(users, R.id.user_name, TestSupport.NAME).findViewById(R.id.follow_button).getVisibility());
        profile.findViewById(R.id.followees_container).performClick();
        Activity following = TestSupport.startNext(profile);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView followees = following.findViewById(R.id.user_list);
        assertEquals(List.of("Fan"), rows(followees, R.id.user_name));
        followees.getChildAt(0).performClick();
        // Only the started intent is inspected; the profile it names is never launched here.
        assertEquals("fan", shadowOf(following).getNextStartedActivity().getStringExtra(ProfileActivity.EXTRA_USER_HASH));
    }

    /** Without photos: my profile as others see it (no follow box) and as I see it show their empty messages. */
    @Test
    public void ownProfilesWithoutPhotos() {
        String me = TestSupport.signIn(TestSupport.standIns());
        // Opens the public profile screen for the signed-in user's own hash, which hides the
        // follow button and uses the search-publisher empty text.
        Activity profile = TestSupport.start(CommentListIntents.createProfileIntent(RuntimeEnvironment.getApplication(), me));
        TestSupport.await("the empty message",
                () -> text(profile, R.id.empty_list_headline).equals(profile.getString(R.string.search_publisher_empty_title)));
        assertEquals(View.GONE, profile.findViewById(R.id.follow_button).getVisibility());
        Activity main = TestSupport.launch();
        // The main screen's profile button opens a different screen for the same user, with its
        // own upload-oriented empty headline.
        main.findViewById(R.id.main_profile_button).performClick();
        Activity mine = TestSupport.startNext(main);
        TestSupport.await("my empty message",
                () -> text(mine, R.id.my_profile_empty_headline).equals(mine.getString(R.string.manage_photos_empty_upload_title)));
    }

    /** A profile the system recreates keeps its author and shows one list of the author's photos. */
    @Test
    public void aRecreatedProfileKeepsItsAuthorAndOneList() {
        StandIns standIns = TestSupport.standIns();
        TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        standIns.backend.addPhoto("friend", "one", new byte[] {1});
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                CommentListIntents.createProfileIntent(RuntimeEnvironment.getApplication(), "friend")).setup();
        controller.recreate();
        ProfileActivity profile = controller.get();
        TestSupport.await("the photos", () -> rows(profile.findViewById(R.id.photo_list), R.id.photo_info_description).equals(List.of("one")));
        List<Fragment> profiles = profile.getSupportFragmentManager().getFragments();
        // Exactly one fragment, holding exactly one child, shows that the rebuilt activity did not
        // add a second profile or list on top of the restored one.
        assertEquals(1, profiles.size());
        assertEquals(1, profiles.get(0).getChildFragmentManager().getFragments().size());
    }
}

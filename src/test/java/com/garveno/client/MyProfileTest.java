/*
 * Tests the signed-in user's own profile through the UI under Robolectric, using a tall h2000dp
 * screen qualifier. The first test seeds two own photos, one followee and one follower, then opens
 * MyProfileActivity from the main screen. It walks through the counts, both user lists, a caption
 * edit with validation, an unpublish with confirmation, and settings. The second test swaps the
 * session token after loading, then checks that a refused edit and a refused unpublish change
 * nothing. The third drives PhotoEditActivity through an ActivityController to cover recreation
 * and a new intent. pickOption and clickPreference wrap the taps on a row's options dialog and on
 * a settings list entry.
 */
package com.garveno.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.garveno.client.global.Photo;
import com.garveno.client.global.PhotoInput;
import com.garveno.client.global.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import navigation.CommentListIntents;
import standin.StandIns;

import static com.garveno.client.ProfileTest.row;
import static com.garveno.client.ProfileTest.rows;
import static com.garveno.client.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile, caption edit, unpublish and settings, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyProfileTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    /** The options of the row with the given caption: edit (0) or unpublish (1). */
    private static void pickOption(RecyclerView list, String caption, int which) {
        // The row is found by its description text, and its action button is tapped. Idling the
        // main looper lets the options dialog show before getLatestDialog reads it.
        row(list, R.id.photo_info_description, caption).findViewById(R.id.photo_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, which, which);
        // Idling again lets the picked option start its activity or show its confirmation dialog
        // before the caller looks for either.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the settings list's item of the preference with the given key. */
    private static void clickPreference(PreferenceFragment prefs, String key) {
        ListView items = prefs.getView().findViewById(android.R.id.list);
        for (int i = 0; i < items.getCount(); i++) {
            // Preferences are matched by identity against the list items, so the key's position
            // need not be known; every position holding that preference is clicked.
            if (prefs.findPreference(key) == items.getItemAtPosition(i)) {
                items.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void myProfileEditUnpublishAndSettings() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        standIns.backend.addUser("fan", "Fan");
        standIns.backend.follow(me, "friend");
        standIns.backend.follow("fan", me);
        String first = standIns.backend.addPhoto(me, "first", new byte[] {1});
        String second = standIns.backend.addPhoto(me, "second", new byte[] {2});

        Activity main = TestSupport.launch();
        main.findViewById(R.id.main_profile_button).performClick();
        Activity mine = TestSupport.startNext(main);
        assertEquals(MyProfileActivity.class, mine.getClass());
        RecyclerView list = mine.findViewById(R.id.photo_list);
        // Rows come newest first, since second was added after first.
        TestSupport.await("my photos", () -> rows(list, R.id.photo_info_description).equals(List.of("second", "first")));
        TestSupport.await("my counts", () -> text(mine, R.id.num_photos).equals("2"));
        assertEquals("1", text(mine, R.id.num_followers));
        assertEquals("1", text(mine, R.id.num_followees));
        mine.findViewById(R.id.followers_container).performClick();
        Activity followers = TestSupport.startNext(mine);
        // Idling lets the followers list load its single row before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Fan"), rows(followers.findViewById(R.id.user_list), R.id.user_name));
        mine.findViewById(R.id.followees_container).performClick();
        Activity following = TestSupport.startNext(mine);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Friend"), rows(following.findViewById(R.id.user_list), R.id.user_name));

        // An empty caption is refused; a new one is saved and shown in the row.
        pickOption(list, "second", 0);
        Activity edit = TestSupport.startNext(mine);
        EditText caption = edit.findViewById(R.id.upload_caption);
        caption.setText("");
        edit.findViewById(R.id.save_button).performClick();
        // The refusal must both set the error text to the validation string and make that view
        // visible.
        assertEquals(edit.getString(R.string.publisher_error_validate_fields), text(edit, R.id.upload_error_text));
        assertTrue(edit.findViewById(R.id.upload_error_text).isShown());
        // The caption is saved trimmed: "  new words " becomes "new words" on the backend and in
        // the existing row, which keeps its place at the top.
        caption.setText("  new words ");
        edit.findViewById(R.id.save_button).performClick();
        TestSupport.await("the edit", edit::isFinishing);
        assertEquals("new words", standIns.backend.photo(second).description);
        assertEquals(List.of("new words", "first"), rows(list, R.id.photo_info_description));

        // Unpublish after the confirmation.
        pickOption(list, "first", 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After confirming, the row leaves the list, the backend no longer returns the photo, and
        // the photo count drops from 2 to 1.
        TestSupport.await("the unpublish", () -> rows(list, R.id.photo_info_description).equals(List.of("new words")));
        assertNull(standIns.backend.photo(first));
        TestSupport.await("the new count", () -> text(mine, R.id.num_photos).equals("1"));

        // Settings from my profile's menu.
        ((Toolbar) mine.findViewById(R.id.profile_toolbar)).getMenu().performIdentifierAction(R.id.settings, 0);
        Activity settings = TestSupport.startNext(mine);
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The version preference's summary carries the app version, expected here as 1.25.
        assertEquals("1.25", prefs.findPreference("about_version_pref").getSummary());
        // Tapping the share-link preference copies a link to the clipboard, which must contain
        // both the app's package id and the user's id.
        clickPreference(prefs, "share_link_pref");
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.contains("id=com.garveno.client") && link.contains(me));
        // Reading with a default of true proves the tap actually stored false for the new-follower
        // preference.
        clickPreference(prefs, "new_follower_pref");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("new_follower_pref", true));
    }

    /** A refused edit keeps the editor open with the save button back; a refused unpublish keeps the photo. */
    @Test
    public void refusedEditAndUnpublishKeepThePhoto() {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        String id = standIns.backend.addPhoto(me, "mine", new byte[] {1});
        Activity main = TestSupport.launch();
        main.findViewById(R.id.main_profile_button).performClick();
        Activity mine = TestSupport.startNext(main);
        RecyclerView list = mine.findViewById(R.id.photo_list);
        TestSupport.await("my photo", () -> rows(list, R.id.photo_info_description).equals(List.of("mine")));
        // The token changes only after the profile has loaded, so the list is filled while the
        // later edit and unpublish requests are refused.
        UserSession.INSTANCE.setAuthToken("expired");

        pickOption(list, "mine", 0);
        Activity edit = TestSupport.startNext(mine);
        ((EditText) edit.findViewById(R.id.upload_caption)).setText("changed");
        edit.findViewById(R.id.save_button).performClick();
        // The refused save is seen through the loading_error toast. The save row is back and the
        // in-progress row hidden, the editor stays open, and the backend keeps the old caption.
        TestSupport.await("the refusal", () -> edit.getString(R.string.loading_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.findViewById(R.id.edit_save_row).isShown());
        assertFalse(edit.findViewById(R.id.edit_save_in_process_row).isShown());
        assertFalse(edit.isFinishing());
        assertEquals("mine", standIns.backend.photo(id).description);

        pickOption(list, "mine", 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The newest dialog after confirming is the progress dialog; once it closes, the refused
        // unpublish must have left the row in place.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.await("the progress gone", () -> !progress.isShowing());
        assertEquals(List.of("mine"), rows(list, R.id.photo_info_description));
    }

    /** The caption editor keeps its photo and typed caption when recreated, and a photo handed to it anew replaces the shown one. */
    @Test
    public void theEditorSurvivesRecreationAndTakesANewPhoto() {
        TestSupport.signIn(TestSupport.standIns());
        Context app = RuntimeEnvironment.getApplication();
        // The editor is built from the same intent factory the profile uses, with a draft photo,
        // and setup runs it through to resumed.
        ActivityController<PhotoEditActivity> editor = Robolectric.buildActivity(PhotoEditActivity.class,
                CommentListIntents.editPhotoIntent(app, draft("first"))).setup();
        ((EditText) editor.get().findViewById(R.id.upload_caption)).setText("typed");
        // recreate destroys and rebuilds the activity with its saved state; the caption must read
        // "typed", not the draft's "first".
        editor.recreate();
        assertEquals("typed", text(editor.get(), R.id.upload_caption));

        // A new intent with another draft replaces the shown caption while the editor still holds
        // exactly one fragment rather than adding a second.
        editor.newIntent(CommentListIntents.editPhotoIntent(app, draft("second")));
        assertEquals(1, editor.get().getSupportFragmentManager().getFragments().size());
        assertEquals("second", text(editor.get(), R.id.upload_caption));
    }

    private static Photo draft(String caption) {
        // Each draft gets a distinct local URI whose path is its caption; the third PhotoInput
        // argument is null.
        return Photo.fromDraft(new PhotoInput(Uri.parse("http://127.0.0.1/" + caption), caption, null));
    }
}

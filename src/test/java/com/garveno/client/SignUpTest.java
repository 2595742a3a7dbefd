/*
 * Drives the profile screen of a fresh install. The first test scans the country picker's adapter
 * for the Germany entry and clicks it. It then checks that the picker closed, that the code field,
 * the button label and PhoneInfo's region were set, and the region becomes "de". The second test
 * runs a table of phone, name and expected message through the done button. Each round asserts and
 * dismisses the error dialog; at the end no code screen appeared and no request reached the auth
 * service.
 */
package com.garveno.client;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import telephony.PhoneInfo;

import static com.garveno.client.TestSupport.NAME;
import static com.garveno.client.TestSupport.NUMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up profile: the country picker, and the checks of number and name. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void pickedCountrySetsTheCallingCode() {
        // Called only for its reset: with nobody signed in, launch stops on the sign-up screen.
        TestSupport.standIns();
        AppCompatActivity setup = (AppCompatActivity) TestSupport.launch();
        setup.findViewById(R.id.talkray_setup_profile_country_button).performClick();
        ListView list = setup.findViewById(R.id.country_picker_list);
        // Finding the entry by its text keeps the test independent of the list's order.
        int germany = 0;
        while (!list.getAdapter().getItem(germany).equals("Germany (+49)")) {
            germany++;
        }
        // The click passes no row view; the adapter position doubles as the item id.
        list.performItemClick(null, germany, germany);
        // Runs the posted work that closes the picker and fills the fields.
        shadowOf(setup.getMainLooper()).idle();

        // The picker's list is gone from the hierarchy once a country is chosen, so the lookup
        // gives null.
        assertNull(setup.findViewById(R.id.country_picker_list));
        assertEquals("49", ((TextView) setup.findViewById(R.id.talkray_setup_profile_country_field)).getText().toString());
        assertEquals("Germany", ((TextView) setup.findViewById(R.id.talkray_setup_profile_country_button)).getText().toString());
        assertEquals("de", PhoneInfo.INSTANCE.getCountryCode());
    }

    @Test
    public void invalidNumberOrEmptyNameShowsTheErrorDialog() {
        StandIns standIns = TestSupport.standIns();
        Activity setup = TestSupport.launch();
        ((EditText) setup.findViewById(R.id.talkray_setup_profile_country_field)).setText("49");
        // First case: a short number with a valid name. Second case: a valid number with a name of
        // spaces only, which must count as empty.
        String[][] cases = {
                {"1512345", NAME, setup.getString(R.string.talkrayalert_setupprofile_invalidphonenumber)},
                {NUMBER, "  ", setup.getString(R.string.talkrayalert_setupprofile_invalidname)},
        };
        for (String[] c : cases) {
            ((EditText) setup.findViewById(R.id.talkray_setup_profile_phone_field)).setText(c[0]);
            ((EditText) setup.findViewById(R.id.talkray_setup_profile_displayname_field)).setText(c[1]);
            setup.findViewById(R.id.talkray_setup_profile_done_button).performClick();
            shadowOf(setup.getMainLooper()).idle();
            // The latest dialog must be a new one each round, since the previous one was dismissed
            // and the next line requires isShowing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(c[2], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
            // Idling after the dismiss lets the screen settle before the next case types into it.
            shadowOf(setup.getMainLooper()).idle();
        }
        // The code screen's field is never inflated, so the flow never moved past the profile.
        assertNull(setup.findViewById(R.id.talkray_setup_verification_code_field));
        assertTrue(standIns.auth.requests().isEmpty());
    }
}

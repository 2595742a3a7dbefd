/*
 * Hosts the signup screens in one container: a profile fragment sits at the bottom, and the
 * awaiting-verification fragment is pushed over it through the back stack. On a fresh start it
 * calls cancelVerification(false), adds the profile fragment if it is missing, and reopens the
 * verification screen when the flow state is waiting for a code or a flash call. Country choices
 * from the picker are forwarded to the profile fragment, and a verification-error alert pops the
 * verification screen. Subclasses can change the theme and the profile fragment.
 */
package com.garveno.client.signup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garveno.client.BaseActivity;
import com.garveno.client.R;
import com.garveno.client.utils.AlertDialogFragment;

import navigation.CommentListIntents;
import prefs.Prefs;

public class SetupActivity extends BaseActivity implements CountryPickerFragment.ProfileFragmentListener, AlertDialogFragment.OnAlertButtonListener {

    private static String TAG = SetupActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setContentView(R.layout.setupprofile);

        // savedInstanceState is null only on first creation; on recreation the fragment manager
        // restores the fragments, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            // make sure we always have the profile fragment on bottom of the stack
            VerificationFlow.INSTANCE.cancelVerification(false);

            if (getSupportFragmentManager().findFragmentByTag("ProfileFrag") == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.talkray_setup_container, createProfileFragment(), "ProfileFrag");
                ft.commit();
                // Runs the add at once, so the profile fragment is in the container before
                // showAwaitingVerification replaces it and pushes the verification screen on top.
                getSupportFragmentManager().executePendingTransactions();
            }

            if (VerificationFlow.INSTANCE.getState() == VerificationFlow.AuthState.WaitingCode ||
                    VerificationFlow.INSTANCE.getState() == VerificationFlow.AuthState.WaitingFlashCall) {
                showAwaitingVerification();
            }
        }
    }

    /**
     * Subclasses override this to pick a different theme; it runs before setContentView.
     */
    protected void applyTheme() {
        setTheme(R.style.Theme_Talkray);
    }

    /**
     * Any override must return a SignupProfileFragment, because onProfileFieldsChanged casts the
     * fragment tagged "ProfileFrag" to that type.
     */
    protected Fragment createProfileFragment() {
        return SignupProfileFragment.newInstance();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProfileFieldsChanged(int callingCode, String region, String countryName) {
        // The update is dropped when no profile fragment is attached.
        SignupProfileFragment signupProfileFragment = (SignupProfileFragment) getSupportFragmentManager().findFragmentByTag("ProfileFrag");
        if (signupProfileFragment != null) {
            signupProfileFragment.setCountry(callingCode, region, countryName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reuses the tagged fragment if one exists; otherwise a new one is created and pushed as a
     * back-stack entry with the same name.
     */
    public void showAwaitingVerification() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AwaitingVerificationFrag");
        if (fragment == null) {
            fragment = SignupVerificationFragment.newInstance();
        }
        this.showFragment(fragment, "AwaitingVerificationFrag");
    }

    public void popAwaitingVerification() {
        // Pops the entry named "AwaitingVerificationFrag" and everything above it, which returns
        // to the profile fragment; when there is no such entry, nothing is popped.
        getSupportFragmentManager().popBackStackImmediate("AwaitingVerificationFrag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The replace is recorded on the back stack under the tag, so Back or popAwaitingVerification
     * restores the fragment that was replaced.
     */
    protected void showFragment(Fragment fragment, String tag) {

        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.replace(R.id.talkray_setup_container, fragment, tag);

        ft.addToBackStack(tag);

        ft.commit();
        this.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * finish() removes setup from the task, so Back from the feed does not return here.
     */
    public void goToMain() {
        startActivity(CommentListIntents.createFeedIntent(this));
        finish();
    }

    /**
     * Registered users go to the feed; everyone else gets the verification screen.
     */
    public void routeAfterSetup() {
        if (Prefs.isRegistered()) {
            goToMain();
        }
        else {
            showAwaitingVerification();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAlertButtonClicked(String fragmentTag) {
        if (fragmentTag != null) {
            switch (fragmentTag) {

                case "connection_error_fragtag":
                    break;
                case "unsupported_country_fragtag":
                    break;
                case "verification_error_fragtag":
                    // remove the awaiting fragment from the stack
                    popAwaitingVerification();
                    break;
                case "auth_resend_sms_fragtag": {
                    break;
                }

                case "auth_resend_phone_fragtag": {
                    break;
                }

                case "auth_resend_phone_delay_fragtag": {
                    break;
                }
            }
        }
    }
}

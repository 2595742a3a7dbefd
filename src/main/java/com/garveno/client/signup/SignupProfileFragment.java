/*
 * Collects the country calling code, phone number and display name for signup, seeds them from
 * device data, and hands the result to the verification flow. onCreate stores the advertising id
 * from a background thread. onCreateView wires the views, caches a parsed guess of the device
 * number in shared preferences, and fills the fields from PhoneInfo. PhoneInfo's country code is
 * the shared state here: the code field watcher, setCountry, onResume and submitProfile all read
 * or write it, and ignoreCountryTextChanges mutes the watcher during programmatic writes. The done
 * button runs submitProfile, which validates, stores the values in PhoneInfo, resumes verification
 * and lets SetupActivity route onward.
 */
package com.garveno.client.signup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garveno.client.R;
import com.garveno.client.ToolbarFragment;
import com.garveno.client.signup.CountryPickerFragment.CountryCode;
import com.garveno.client.utils.AlertDialogFragment;
import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.SdkVersionUtil;
import telephony.AccountUtils;
import telephony.PhoneInfo;
import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils;
import prefs.Prefs;
import executor.BackgroundExecutor;
import navigation.CommentListIntents;
import ads.AdvertisingIdHelper;

import java.util.ArrayList;

public final class SignupProfileFragment extends ToolbarFragment
                                         implements View.OnClickListener {
  private static String TAG = "SetupProfileFragment";

  /** The button clicked to change the country. */
  private TextView countryButton;
  /** The field into which the country calling code was typed. */
  private EditText countryCodeField;
  /** The field into which the phone number (excluding calling code)
      was typed. */
  private EditText phoneField;
  /** The field into which the user has typed their display name. */
  private EditText displayNameField;

  /** Phone number guessed from the device, cached in the preferences. */
  private String  guessedPhoneNumber;
  /**
   * International-format form of the guessed number, cached under its own preference key alongside
   * the other two guesses.
   */
  private String guessedDisplayPhoneNumber;
  private String guessedRegionCode;

  /**
   * Set true while onResume or setCountry write the code field themselves, so the watcher does not
   * re-derive the country from the code they just wrote.
   */
  private boolean ignoreCountryTextChanges = false;

  public static SignupProfileFragment newInstance() {
    return new SignupProfileFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained across configuration changes; onDestroyView drops the view references, and
    // onCreateView rebuilds them.
    setRetainInstance(true);
    // The advertising id lookup runs off the main thread, and a null id leaves any stored value
    // untouched.
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        String adId = AdvertisingIdHelper.INSTANCE.getAdvertisingId();
        if (adId != null) {
          Prefs.putString("signup_ad_id", adId);
        }
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.profile_signup, container, false);
    setupToolbar(view, R.id.signup_toolbar, null, false, R.string.app_name);

    countryButton = (TextView) view.findViewById(
        R.id.talkray_setup_profile_country_button);
    // Opens the country picker over this screen in the host container. The back stack entry lets
    // Back return here, and executing pending transactions shows the picker at once instead of on
    // a later frame.
    countryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CountryPickerFragment fragment = CountryPickerFragment.newInstance(
                getString(R.string.country_picker_header));

        FragmentTransaction ft =
                getHostFragmentManager().beginTransaction();
        ft.add(R.id.talkray_setup_container,
                fragment);
        ft.addToBackStack(null);
        ft.commit();
        getHostFragmentManager().executePendingTransactions();
      }
    });

    view.findViewById(R.id.talkray_setup_profile_done_button)
        .setOnClickListener(this);

    // The editor is only committed when a new guess is computed below.
    SharedPreferences sharedPrefs = Prefs.getPreferences();
    SharedPreferences.Editor editor = sharedPrefs.edit();
    this.guessedPhoneNumber = sharedPrefs.getString("guessed_phone_number", null);
    this.guessedDisplayPhoneNumber = sharedPrefs.getString("guessed_display_phone_number", null);
    this.guessedRegionCode = sharedPrefs.getString("guessed_region_code", null);

    // Parsing runs only when a cached key is missing. A failed parse stores empty strings, which
    // are not null, so the device number is not parsed again on later views.
    if (this.guessedPhoneNumber == null || this.guessedRegionCode == null) {
      // Try to extract it from the raw phone number.
      String rawPhoneNumber = PhoneInfo.INSTANCE.getPhoneNumber();
      String defaultRegion = PhoneInfo.INSTANCE.getCountryCode();
      try {
        // Parses the device number against the device region. The result's nationalNumber and
        // countryCode become the guess, and the display form is formatted from the raw number.
        PhoneNumber phoneNumber = PhoneNumberUtils.parse(defaultRegion, rawPhoneNumber);
        this.guessedPhoneNumber = phoneNumber.nationalNumber;
        this.guessedRegionCode = phoneNumber.countryCode;
        this.guessedDisplayPhoneNumber = PhoneNumberUtils.formatInternational(defaultRegion, rawPhoneNumber);
        editor.putString("guessed_phone_number", this.guessedPhoneNumber);
        editor.putString("guessed_region_code", this.guessedRegionCode);
        editor.putString("guessed_display_phone_number", this.guessedDisplayPhoneNumber);
        editor.commit();
      } catch (PhoneNumberUtils.InvalidPhoneNumberException e) {
        editor.putString("guessed_phone_number", "");
        editor.putString("guessed_display_phone_number", "");
        editor.putString("guessed_region_code", "");
        editor.commit();
      }
    }

    countryCodeField = (EditText) view.findViewById(R.id.talkray_setup_profile_country_field);
    countryCodeField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (!ignoreCountryTextChanges) {
          // An empty field shows the choose-country prompt instead of parsing a number.
          if (editable.length() <= 0) {
                countryButton.setText(getString(R.string.choose_country_code));
              } else {
            int callingCode = Integer.parseInt(editable.toString());
            ArrayList<CountryCode> countries = CountryCode.fromCallingCode(callingCode);

            if (countries != null && countries.size() > 0) {
              // Use the last country that matches the calling code.
              CountryCode country = countries.get(countries.size() - 1);
              // PhoneInfo's country is updated as the user types, so submitProfile later uses the
              // region that the last recognised code resolved to.
              PhoneInfo.INSTANCE.setCountryCode(country.name().toLowerCase());
              String countryCode = PhoneInfo.INSTANCE.getCountryCode();
              countryButton.setText(CountryCode.getLocalizedName(countryCode, getBaseActivity()));
            } else if (PhoneNumber.regionForCallingCode(callingCode) != null) {
              String region = PhoneNumber.regionForCallingCode(callingCode);
              PhoneInfo.INSTANCE.setCountryCode(region);
              countryButton.setText(region);
            } else {
              // For an unknown code, only the label changes, and PhoneInfo keeps its previous
              // country.
              countryButton.setText(getString(R.string.invalid_country_code));
            }
          }
        }
      }
    });

    phoneField = (EditText) view.findViewById(R.id.talkray_setup_profile_phone_field);
    // Prefilled from PhoneInfo's current number, not from the cached guess.
    phoneField.setText(PhoneInfo.INSTANCE.getPhoneNumber());


    // A device account name is used only on Ice Cream Sandwich and later, and only if PhoneInfo
    // has no name yet, so a name set earlier is kept.
    if (SdkVersionUtil.isAtLeastIceCreamSandwich()
        && PhoneInfo.INSTANCE.getDisplayName() == null) {
      String displayName = AccountUtils.getDisplayName();
      if (displayName != null) {
        PhoneInfo.INSTANCE.setDisplayName(displayName);
      }
    }

    displayNameField =
        (EditText) view.findViewById(R.id.talkray_setup_profile_displayname_field);
    displayNameField.setText(PhoneInfo.INSTANCE.getDisplayName());

    view.findViewById(R.id.talkray_setup_welcome_tos_link).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(CommentListIntents.createTermsIntent(getBaseActivity()));
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume rewrites the country label and code from PhoneInfo. The flag keeps the watcher
    // from mapping the written code back to a possibly different country.
    ignoreCountryTextChanges = true;
    String countryCode = PhoneInfo.INSTANCE.getCountryCode();
    countryButton.setText(CountryCode.getLocalizedName(countryCode, getBaseActivity()));
    countryCodeField.setText(String.valueOf(CountryCode.getCodeFromName(countryCode)));
    ignoreCountryTextChanges = false;
  }

  /**
   * Applies a chosen country: stores the region, shows the given name and calling code. The
   * watcher is muted so that the calling code does not replace the region with another country
   * sharing that code.
   */
  public void setCountry(int calling_code, String region, String country) {
    new StringBuilder("Setting CountryCode:").append(calling_code).append(",").append(region).append(",").append(country);
    ignoreCountryTextChanges = true;
    PhoneInfo.INSTANCE.setCountryCode(region);
    countryButton.setText(country);
    countryCodeField.setText(String.valueOf(calling_code));
    ignoreCountryTextChanges = false;
  }

  /**
   * Validates the entries and normalises the number. On success it commits everything to PhoneInfo
   * and continues verification; otherwise it shows one error dialog and stays here.
   */
  private void submitProfile() {
    final SetupActivity activity = (SetupActivity) getBaseActivity();
    String display_name = displayNameField.getText().toString().trim();
    String phoneNumber = phoneField.getText().toString().trim();
    String regionCode = PhoneInfo.INSTANCE.getCountryCode();

    AlertDialogFragment error_dialog = null;
    // Any result other than 1 or 2 leaves error_dialog null, the same as a valid result.
    switch (UsernameChecker.checkUsername(regionCode, phoneNumber, display_name)) {
      case 0: // valid
        break;
      case 1: // invalid phone number
        error_dialog = AlertDialogFragment.newInstance(
            getString(R.string.talkrayalert_setupprofile_invalidfield),
            getString(R.string.talkrayalert_setupprofile_invalidphonenumber),
            getString(R.string.ok), null, null);
        break;
      case 2: // invalid name
        error_dialog = AlertDialogFragment.newInstance(
            getString(R.string.talkrayalert_setupprofile_invalidfield),
            getString(R.string.talkrayalert_setupprofile_invalidname),
            getString(R.string.ok), null, null);
        break;
      default:
        break;
    }

    String displayNumber = null;
    // The number is parsed even after a checkUsername error. A parse failure replaces any earlier
    // dialog with the invalid phone one. On success, the typed text is replaced by its national
    // part.
    try {
      PhoneNumber parsedPhoneNumber = PhoneNumberUtils.parse(regionCode, phoneNumber);
      phoneNumber = parsedPhoneNumber.nationalNumber;
      displayNumber = PhoneNumberUtils.formatInternational(regionCode, phoneNumber);
    } catch (PhoneNumberUtils.InvalidPhoneNumberException e) {
      error_dialog = AlertDialogFragment.newInstance(
          getString(R.string.talkrayalert_setupprofile_invalidfield),
          getString(R.string.talkrayalert_setupprofile_invalidphonenumber),
          getString(R.string.ok), null, null);
    }

    // At most one dialog is shown, under a fixed tag, and nothing is stored in that case.
    if (error_dialog != null) {
      error_dialog.show(activity.getSupportFragmentManager(),
          "invalid_profile_fields_fragtag");
    } else {
      PhoneInfo.INSTANCE.setDisplayName(display_name);

      boolean isSupportedCountry = CountryCode.isSupportedRegion(regionCode);
      AnalyticsTracker.INSTANCE.trackProfileDone(
              0, isSupportedCountry, "v8");

      // Region, national number and display number are stored before verification resumes with the
      // same region and number. The retry state is reset first.
      PhoneInfo.INSTANCE.setCountryCode(regionCode);
      PhoneInfo.INSTANCE.setPhoneNumber(phoneNumber);
      PhoneInfo.INSTANCE.setDisplayPhoneNumber(displayNumber);

      VerificationFlow.INSTANCE.resetRetry();
      VerificationFlow.INSTANCE.resumePending(regionCode, phoneNumber);

      activity.routeAfterSetup();
    }
  }

  @Override
  public void onClick(View view) {
    submitProfile();
  }

  /** The fragment manager of the host activity, whose container shows the signup screens. */
  private FragmentManager getHostFragmentManager() {
    return getBaseActivity().getSupportFragmentManager();
  }

  /**
   * Clears the views and guesses. The fragment is retained, so onCreateView rebuilds the views and
   * rereads the guesses from preferences.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    countryButton = null;
    countryCodeField = null;
    phoneField = null;
    displayNameField = null;
    this.guessedPhoneNumber = null;
    this.guessedDisplayPhoneNumber = null;
    this.guessedRegionCode = null;
  }
}

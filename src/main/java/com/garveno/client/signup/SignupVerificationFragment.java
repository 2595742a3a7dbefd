/*
 * Runs the phone verification screen, switching among loading, code entry, flash call waiting and
 * success panels as the VerificationFlow singleton changes state. newInstance makes the fragment
 * the flow's listener. Each SignupCallbacks method except onCodeDetected posts its view work to
 * the handler. onResume rebuilds the panels from the flow's state and timer flags, and starts
 * verification if it has not begun. The swap methods keep the loading panel up for a minimum time
 * measured from loadingStartTime and slide panels on Honeycomb and later. Buttons call the flow to
 * resend, call or submit, and success leads to the main screen after a delay.
 */
package com.garveno.client.signup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garveno.client.R;
import com.garveno.client.ToolbarFragment;
import com.garveno.client.signup.VerificationFlow.AuthState;
import com.garveno.client.signup.VerificationFlow.SuccessReason;
import com.garveno.client.utils.AlertDialogFragment;
import com.garveno.client.utils.ScreenUtil;
import com.garveno.client.utils.SdkVersionUtil;
import telephony.PhoneInfo;

public final class SignupVerificationFragment extends ToolbarFragment
    implements View.OnClickListener, SignupCallbacks {
  /**
   * One second of slide animation where property animators exist, and zero before Honeycomb. Every
   * delay below is longer by this amount.
   */
  private static final int animationDuration =
      (SdkVersionUtil.isAtLeastHoneycomb()) ? 1000 : 0;

  /* The minimum time that the loading screen stays visible before it is
     swapped out. */
  private static final int minDisplayTime = 1000 + animationDuration;
  /**
   * Minimum time the loading panel is held before the success swap: 3000 ms when animating,
   * counted from loadingStartTime.
   */
  private static final int successMinDisplayTime = 2000 + animationDuration;
  /**
   * Delay after the success panel is shown before goToMain is called, also 3000 ms on Honeycomb
   * and later.
   */
  private static final int successDelay = 2000 + animationDuration;

  /** The field to input the verification code. */
  private EditText codeField;
  /**
   * The button visible after a delay here that is clicked to initiate a phone
   * call to verify.
   */
  private Button callButton;
  /**
   * Text shown in place of callButton until the flow's code timer has fired.
   */
  private TextView callText;
  /**
   * The retry button and flashCallProgressBar take turns: when one is visible, the other is gone.
   */
  private Button flashCallRetryButton;
  private ProgressBar flashCallProgressBar;
  /** The button that submits the verification code. */
  private Button submitButton;
  /**
   * Spinner shown in place of codeField while a code is being validated.
   */
  private View validationProgressBar;
  /** The parent container wrapping the loading spinner. */
  private View loadingContainer;

  /** The parent container wrapping all contents under waiting for code. */
  private View codeContainer;

  /**
   * Panel shown while waiting for a flash call.
   */
  private View flashCallContainer;

  /** The parent container wrapping the success view. */
  private View successContainer;

  /** Time when the loading screen becomes visible. */
  private long loadingStartTime = 0;
  /** Handler for posting messages onto the main thread. */
  private final Handler handler = new Handler();

  /**
   * The flow's listener is set here at creation, not when the fragment attaches.
   */
  public static SignupVerificationFragment newInstance() {
    SignupVerificationFragment fragment = new SignupVerificationFragment();
    VerificationFlow.INSTANCE.setListener(fragment);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained across configuration changes, so the handler and loadingStartTime survive while
    // the views are rebuilt.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.awaitingverification, container, false);
    setupToolbar(view, R.id.verification_toolbar, null, false, R.string.verify_via_sms);

    loadingContainer = view.findViewById(R.id.verification_loading_container);
    codeContainer = view.findViewById(R.id.waiting_code_container);
    flashCallContainer = view.findViewById(R.id.flash_call_waiting_code_container);
    successContainer = view.findViewById(R.id.success_container);

    setupCodeViews();
    setupFlashCallViews();

    return view;
  }

  /**
   * The message's literal %d is replaced by the display number that the profile screen stored. The
   * call button starts hidden, with callText shown in its place.
   */
  private void setupCodeViews() {
    codeField = (EditText) codeContainer.findViewById(R.id.talkray_setup_verification_code_field);

    TextView verificationMessage =
        (TextView) codeContainer.findViewById(R.id.talkray_setup_verification_message_text);
    verificationMessage
        .setText(getBaseActivity().getString(R.string.verify_code)
            .replace("%d", PhoneInfo.INSTANCE.getDisplayPhoneNumber()));

    callButton = (Button) codeContainer.findViewById(R.id.talkray_setup_verification_call_button);
    callButton.setOnClickListener(this);
    callButton.setVisibility(View.GONE);

    validationProgressBar = codeContainer.findViewById(R.id.validation_progress_bar);
    submitButton =
        (Button) codeContainer.findViewById(R.id.talkray_setup_verification_submit_button);
    submitButton.setOnClickListener(this);
    codeContainer.findViewById(R.id.talkray_setup_verification_resend_button).setOnClickListener(this);

    callText = (TextView) codeContainer.findViewById(R.id.talkray_setup_verification_call_text);
    callText.setVisibility(View.VISIBLE);
  }

  /**
   * The flash call panel starts with the spinner visible and retry hidden, which is the same reset
   * that showFlashCallWhenReady applies.
   */
  private void setupFlashCallViews() {
    flashCallRetryButton =
        (Button) flashCallContainer.findViewById(R.id.flash_call_waiting_retry_button);
    flashCallProgressBar =
        (ProgressBar) flashCallContainer.findViewById(R.id.flash_call_waiting_progress_bar);

    flashCallRetryButton.setVisibility(View.GONE);
    flashCallProgressBar.setVisibility(View.VISIBLE);

    flashCallRetryButton.setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Views may be new and queued posts may have been dropped, so the panels are rebuilt from the
    // flow's state. Swaps here pass false, so they skip the delay and the animation.
    final AuthState state = VerificationFlow.INSTANCE.getState();
    new StringBuilder("state: ").append(state.name());
    switch (state) {
      // Only this state starts verification; every other state just shows where the flow already
      // is.
      case NotStarted:
        showLoading();
        VerificationFlow.INSTANCE.startVerification();
        break;
      case Completed:
        showSuccess(false);
        break;
      case WaitingPA:
        showLoading();
        break;
      case WaitingCode: {
        // The call button replaces callText only once codeTimerFired is set; onCallAvailable
        // handles the timer firing later.
        showViewWhenReady(false, loadingContainer);
        validationProgressBar.setVisibility(View.GONE);
        codeField.setVisibility(View.VISIBLE);
        showCodeEntry();
        if (VerificationFlow.INSTANCE.codeTimerFired) {
          callButton.setVisibility(View.VISIBLE);
          callText.setVisibility(View.GONE);
        } else {
          callButton.setVisibility(View.GONE);
          callText.setVisibility(View.VISIBLE);
        }
        break;
      }
      case WaitingFlashCall: {
        showFlashCallWhenReady(false, loadingContainer);
        if (VerificationFlow.INSTANCE.flashCallTimerFired) {
          flashCallRetryButton.setVisibility(View.VISIBLE);
          flashCallProgressBar.setVisibility(View.GONE);
        } else {
          flashCallRetryButton.setVisibility(View.GONE);
          flashCallProgressBar.setVisibility(View.VISIBLE);
        }
        break;
      }
      case WaitingValidation: {
        showViewWhenReady(false, loadingContainer);
        validationProgressBar.setVisibility(View.VISIBLE);
        codeField.setVisibility(View.INVISIBLE);
        showValidating();
        break;
      }
      case Failed: {
        // The tag check avoids a second error dialog when one with that tag is already present.
        if (getBaseActivity().getSupportFragmentManager().findFragmentByTag("verification_error_fragtag") ==
            null) {
          showConnectionError();
        }
        break;
      }
      default:
        break;
    }
  }

  private void showLoading() {
    // Returning early when the panel is already visible keeps loadingStartTime from being reset
    // mid-phase, since every delay is measured from it.
    if (isDetached() || isRemoving() || loadingContainer.getVisibility() == View.VISIBLE) {
      return;
    }

    loadingContainer.setVisibility(View.VISIBLE);
    loadingStartTime = System.currentTimeMillis();

    final SetupActivity activity = (SetupActivity) getBaseActivity();
    try {
      final InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    } catch (NullPointerException ignored) {
      // The current focus could just be null through the view system and it's
      // rare.
    }
  }

  /**
   * Swaps view, the loading panel in every call here, for the code panel. It does nothing once the
   * code panel is visible, so repeated or late posts are harmless.
   */
  private void showViewWhenReady(final boolean animate, final View view) {
    Context context = getBaseActivity();
    if (isDetached() || isRemoving() || context == null ||
        codeContainer.getVisibility() == View.VISIBLE) {
      return;
    }

    final long now = System.currentTimeMillis();
    // Keep the loading screen visible for at least the minimum display time
    // before swapping it out.
    if (view.getVisibility() == View.VISIBLE && (now - loadingStartTime) < (minDisplayTime) &&
        animate) {
      handler.postDelayed(new Runnable() {
        public void run() {
          showViewWhenReady(animate, view);
        }
      }, minDisplayTime - (now - loadingStartTime));
    } else {
      if (SdkVersionUtil.isAtLeastHoneycomb() && animate) {
        animateSwap(view, codeContainer);
      } else {
        view.setVisibility(View.GONE);
        codeContainer.setVisibility(View.VISIBLE);
      }

      // Focus moves to the code field. In portrait the soft keyboard is forced up; in landscape it
      // is left alone.
      codeField.requestFocus(View.FOCUS_DOWN);

      boolean isLandscape =
          context.getResources().getConfiguration().orientation ==
              Configuration.ORIENTATION_LANDSCAPE;
      if (!isLandscape) {
        InputMethodManager imm =
            (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      }
    }
  }

  /**
   * Same timing rule as showViewWhenReady, but targeting the flash call panel. After the swap,
   * retry is reset to hidden and the spinner to visible.
   */
  private void showFlashCallWhenReady(final boolean animate, final View view) {
    FragmentActivity host = getBaseActivity();
    if (isDetached() || isRemoving() || host == null ||
        flashCallContainer.getVisibility() == View.VISIBLE) {
      return;
    }

    final long now = System.currentTimeMillis();
    // Keep the loading screen visible for at least the minimum display time
    // before swapping it out.
    if (view.getVisibility() == View.VISIBLE && (now - loadingStartTime) < (minDisplayTime) &&
        animate) {
      handler.postDelayed(new Runnable() {
        public void run() {
          showFlashCallWhenReady(animate, view);
        }
      }, minDisplayTime - (now - loadingStartTime));
    } else {
      if (SdkVersionUtil.isAtLeastHoneycomb() && animate) {
        animateSwap(view, flashCallContainer);
      } else {
        view.setVisibility(View.GONE);
        flashCallContainer.setVisibility(View.VISIBLE);
      }
      flashCallRetryButton.setVisibility(View.GONE);
      flashCallProgressBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hides the keyboard, holds the loading panel for successMinDisplayTime when animating, swaps
   * the visible panel for success, then schedules goToMain.
   */
  private void showSuccess(final boolean animate) {
    if (isDetached() || isRemoving()) {
      return;
    }

    final SetupActivity activity = (SetupActivity) getBaseActivity();
    try {
      if (activity != null) {
        InputMethodManager imm =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeField.getWindowToken(), 0);
      }
    } catch (NullPointerException ignored) {
      // Failing to hide the keyboard is not fatal.
    }

    if (loadingContainer != null && loadingContainer.getVisibility() == View.VISIBLE) {
      final long now = System.currentTimeMillis();
      // Example: loading since t and an animated success at t+1000. 3000 - 1000 = 2000, so it
      // reposts and returns before doing any swap.
      if (loadingContainer.getVisibility() == View.VISIBLE &&
          (now - loadingStartTime) < (successMinDisplayTime) && animate) {
        handler.postDelayed(new Runnable() {
          public void run() {
            showSuccess(animate);
          }
        }, successMinDisplayTime - (now - loadingStartTime));
        return;
      }
    }

    View current;
    // Replaces whichever of the code and flash call panels is visible, falling back to the loading
    // panel.
    if (codeContainer != null && codeContainer.getVisibility() == View.VISIBLE) {
      current = codeContainer;
    } else if (flashCallContainer != null && flashCallContainer.getVisibility() == View.VISIBLE) {
      current = flashCallContainer;
    } else {
      current = loadingContainer;
    }

    if (current != null && successContainer != null) {
      if (SdkVersionUtil.isAtLeastHoneycomb() && animate) {
        animateSwap(current, successContainer);
      } else {
        current.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
      }
    }

    // Scheduled on every call that reaches this point, including the non-animated one from
    // onResume in Completed. That matters because onDestroyView removes pending posts.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (activity != null) {
          activity.goToMain();
        }
      }
    }, successDelay);
  }

  /**
   * Slides from out to the left and to in from the right over animationDuration. to is made
   * visible and placed off-screen when the set starts, and from is hidden at the end, so both show
   * during the slide.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void animateSwap(final View from, final View to) {
    AnimatorSet transition = new AnimatorSet();
    ObjectAnimator fromAnimator =
        ObjectAnimator.ofFloat(from, "translationX", 0, -ScreenUtil.getScreenWidth());
    ObjectAnimator toAnimator =
        ObjectAnimator.ofFloat(to, "translationX", ScreenUtil.getScreenWidth(), 0);
    transition.playTogether(fromAnimator, toAnimator);
    transition.addListener(new Animator.AnimatorListener() {
      public void onAnimationCancel(Animator animation) {
      }

      public void onAnimationEnd(Animator animation) {
        from.setVisibility(View.GONE);
      }

      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationStart(Animator animation) {
        to.setVisibility(View.VISIBLE);
        to.setTranslationX(ScreenUtil.getScreenWidth());
      }
    });

    transition.setDuration(animationDuration).start();
  }


  @Override
  public void onClick(View v) {
    FragmentActivity host = getBaseActivity();
    // The id checks are independent ifs; each acts only for its own button.
    if (v.getId() == R.id.talkray_setup_verification_call_button) {
      codeField.setText("");
      codeField.setError(null);
      // 0 means the call was placed. A positive value fills the wait_for_seconds format. A
      // negative value shows no dialog.
      int remaining = VerificationFlow.INSTANCE.resendCallOrGetRemaining();
      if (remaining == 0) {
        AlertDialogFragment.newInstance(getString(R.string.call_with_code),
                getString(R.string.now_calling),
                getString(R.string.ok), null, null)
            .show(host.getSupportFragmentManager(), "auth_resend_phone_fragtag");
      } else if (remaining >= 0) {
        String waitForSecondsDialogMessage = getString(R.string.wait_for_seconds);
        AlertDialogFragment.newInstance(
            String.format(waitForSecondsDialogMessage, remaining), getString(R.string.now_calling),
            getString(R.string.ok), null, null)
            .show(host.getSupportFragmentManager(), "auth_resend_phone_delay_fragtag");
      }
    }
    // Clears the field and any error; the dialog appears only when resendSms returns true.
    if (v.getId() == R.id.talkray_setup_verification_resend_button) {
      codeField.setText("");
      codeField.setError(null);
      if (VerificationFlow.INSTANCE.resendSms()) {
        AlertDialogFragment.newInstance(getString(R.string.resend_code),
                getString(R.string.now_texting),
                getString(R.string.ok), null, null)
            .show(getBaseActivity().getSupportFragmentManager(), "auth_resend_sms_fragtag");
      }
    }
    // A null text is not submitted, but an empty one is passed on. The false flag differs from the
    // true passed by onCodeDetected.
    if (v.getId() == R.id.talkray_setup_verification_submit_button) {
      Editable code = codeField.getText();
      if (code != null) {
        VerificationFlow.INSTANCE.submitCode(code.toString(), false);
      }
    }
    // The flash call retry asks the flow for an SMS right away and explains it with the flash call
    // description.
    if (v.getId() == R.id.flash_call_waiting_retry_button) {
      if (VerificationFlow.INSTANCE.resendSmsNow()) {
        AlertDialogFragment.newInstance(getString(R.string.resend_code),
                getString(R.string.verify_flash_call_desc),
                getString(R.string.ok), null, null)
            .show(getBaseActivity().getSupportFragmentManager(), "auth_resend_sms_fragtag");
      }
    }
  }

  // SignupCallbacks

  @Override
  public void onServerResponse() {
    // Each callback posts its work to the handler instead of touching views at once, so it runs on
    // the handler's thread after the current message. onServerResponse posts an empty task.
    handler.post(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  @Override
  public void onVerificationCompleted(SuccessReason reason) {
    // The reason is not used; any completion shows the animated success screen.
    handler.post(new Runnable() {
      @Override
      public void run() {
        showSuccess(true);
      }
    });
  }

  /**
   * Animated swap from loading to code entry, held until minDisplayTime has passed.
   */
  @Override
  public void onAwaitingCode() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        showViewWhenReady(true, loadingContainer);
      }
    });
  }

  @Override
  public void onValidating() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        showValidating();
      }
    });
  }

  @Override
  public void onFlashCallWaiting() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        showFlashCallWhenReady(true, loadingContainer);
      }
    });
  }

  /**
   * Marks the field with the error and returns the panel from validating to editable.
   */
  @Override
  public void onInvalidCode() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        final SpannableStringBuilder err_str =
            new SpannableStringBuilder(getString(R.string.invalid_verification_code));
        codeField.setError(err_str);
        showCodeEntry();
      }
    });
  }

  /**
   * The notice is shown only while an activity exists and the fragment is resumed; otherwise it is
   * dropped.
   */
  @Override
  public void onUnsupportedCountry() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        SetupActivity activity = (SetupActivity) getBaseActivity();
        if (activity != null && isResumed()) {
          AlertDialogFragment.newInstance(
              getString(R.string.talkrayalert_awaitingverification_country_unsupported),
              getString(R.string.talkrayalert_awaitingverification_country_unsupported_detail),
              getString(R.string.ok), null, null).show(getBaseActivity().getSupportFragmentManager(),
              "unsupported_country_fragtag");
        }
      }
    });
  }

  /**
   * State and timer are rechecked when the post runs, so a callback after the flow moves on
   * changes nothing. If the fragment is not visible, onResume applies the same rule later.
   */
  @Override
  public void onCallAvailable() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (isVisible() && isResumed()) {
          final AuthState state = VerificationFlow.INSTANCE.getState();
          if (state.equals(AuthState.WaitingCode) && VerificationFlow.INSTANCE.codeTimerFired) {
            callButton.setVisibility(View.VISIBLE);
            callText.setVisibility(View.GONE);
          }
        }
      }
    });
  }

  @Override
  public void onFlashCallRetryAvailable() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (isVisible() && isResumed()) {
          final AuthState state = VerificationFlow.INSTANCE.getState();
          if (state.equals(AuthState.WaitingFlashCall) &&
              VerificationFlow.INSTANCE.flashCallTimerFired) {
            flashCallRetryButton.setVisibility(View.VISIBLE);
            flashCallProgressBar.setVisibility(View.GONE);
          }
        }
      }
    });
  }

  /**
   * Unlike the other callbacks, this runs at once on the calling thread. The field is filled only
   * while resumed, but any non-null code is shown as validating and submitted with the true flag.
   */
  @Override
  public void onCodeDetected(String code) {
    if (isResumed()) {
      codeField.setText(code);
    }

    if (code != null) {
      showValidating();
      VerificationFlow.INSTANCE.submitCode(code, true);
    }
  }

  /**
   * Acts only if the flow is still WaitingValidation when the post runs. It returns to code entry
   * and shows a dialog.
   */
  @Override
  public void onConnectionFailed() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (VerificationFlow.INSTANCE.getState() == AuthState.WaitingValidation) {
          SetupActivity activity = (SetupActivity) getBaseActivity();
          if (activity != null && isResumed()) {
            showCodeEntry();
            AlertDialogFragment.newInstance(getString(R.string.error_try_again),
                getString(R.string.connection_failure),
                getString(R.string.ok), null, null).show(getBaseActivity().getSupportFragmentManager(),
                "connection_error_fragtag");
          }
        }
      }
    });
  }

  /**
   * Shows the non-cancelable error dialog, then makes code entry editable again.
   */
  @Override
  public void onVerificationFailed() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        SetupActivity activity = (SetupActivity) getBaseActivity();
        if (activity != null && isResumed()) {
          showConnectionError();
          showCodeEntry();
        }
      }
    });
  }

  /**
   * Opposite of showValidating: submit is enabled, and the field replaces the spinner. INVISIBLE
   * keeps the spinner's layout space.
   */
  private void showCodeEntry() {
    submitButton.setEnabled(true);
    validationProgressBar.setVisibility(View.INVISIBLE);
    codeField.setVisibility(View.VISIBLE);
  }

  private void showValidating() {
    submitButton.setEnabled(false);
    validationProgressBar.setVisibility(View.VISIBLE);
    codeField.setVisibility(View.INVISIBLE);
  }

  /**
   * Not cancelable, so only OK closes it. onResume checks its tag before showing another.
   */
  private void showConnectionError() {
    AlertDialogFragment errorDialog = AlertDialogFragment.newInstance(getString(R.string.error_try_again),
        getString(R.string.connection_failure),
        getString(R.string.ok), null, null);
    errorDialog.setCancelable(false);
    errorDialog.show(getBaseActivity().getSupportFragmentManager(), "verification_error_fragtag");
  }

  @Override
  public void onDestroyView() {
    // The fragment is retained, so view references are dropped here and rebuilt in onCreateView.
    // Posts still queued for the old views go too; onResume rebuilds the screen from the flow.
    super.onDestroyView();
    handler.removeCallbacksAndMessages(null);
    codeField = null;
    submitButton = null;
    callButton = null;
    callText = null;
    loadingContainer = null;
    codeContainer = null;
    flashCallContainer = null;
    successContainer = null;
    validationProgressBar = null;
  }

  /**
   * The SMS receiver is released only when the retained fragment is finally destroyed, not when
   * its view is rebuilt.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    VerificationFlow.INSTANCE.unregisterSmsReceiver();
  }
}

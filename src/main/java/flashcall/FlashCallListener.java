package flashcall;

/** Told when an incoming call's number matches the flash-call filter. */
public interface FlashCallListener {
    /** phoneNumber is the caller's number as the call or the call log gave it. */
    void onFlashCallMatched(String phoneNumber, FlashCallDetector.MatchSource source);
}

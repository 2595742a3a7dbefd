/*
 * Keeps the one verification transaction across restarts as four Prefs entries. getTransactionId
 * starts a transaction, hasPending decides whether a stored one still counts, hasAttemptsLeft
 * spends one server answer per call and canStartTransaction caps how many transactions an install
 * may start. Every public method is synchronized on the class, so a read-then-write sequence such
 * as starting a transaction does not interleave with another method here.
 */
package com.garveno.client.signup;

import java.util.UUID;

import prefs.Prefs;

/**
 * The verification transaction kept in Prefs across restarts: its id and start time, the server
 * answers it has used (retries) and how many transactions this install has started (attempts).
 * VerificationFlow reads these keys and removes them once the number is verified.
 */
public final class PendingTransaction {
    private static final String ID = "pending_confirmation_transaction_id";
    private static final String START_TIME = "pending_confirmation_transaction_start_time";
    private static final String RETRIES = "pending_confirmation_retry_count";
    private static final String ATTEMPTS = "signup_transaction_attempts";

    /** Server answers one transaction may use; finishVerification reports 5 minus those used. */
    private static final int MAX_RETRIES = 5;
    /** Transactions one install may start. */
    private static final int MAX_ATTEMPTS = 10;
    /** A transaction older than this has expired. */
    private static final long LIFETIME_MS = 24L * 60 * 60 * 1000;

    private PendingTransaction() {
    }

    /**
     * The pending transaction's id. With create, a new transaction (new id, start time now, no
     * retries used, one more attempt) is started when none is pending or when renew is set;
     * without create, null when none is pending.
     */
    public static synchronized String getTransactionId(boolean create, boolean renew) {
        // An expired transaction reads as none here, so with create a fresh one replaces it.
        String id = hasPending() ? Prefs.getString(ID, null) : null;
        // With renew, even a still-pending transaction is replaced and its retry count goes back
        // to 0.
        if (create && (id == null || renew)) {
            id = UUID.randomUUID().toString();
            Prefs.putString(ID, id);
            Prefs.putLong(START_TIME, System.currentTimeMillis());
            Prefs.putInt(RETRIES, 0);
            // ATTEMPTS is never reset here, so it counts every transaction ever started, renewals
            // included.
            Prefs.incrementInt(ATTEMPTS, 1);
        }
        return id;
    }

    /** Stores the id the server confirmed (or assigned); the start time stays, or is set now. */
    public static synchronized void saveTransactionId(String transactionId) {
        Prefs.putString(ID, transactionId);
        // Zero means no start time is stored, so an id set before any getTransactionId call still
        // gets an expiry clock.
        if (Prefs.getLong(START_TIME, 0) == 0) {
            Prefs.putLong(START_TIME, System.currentTimeMillis());
        }
    }

    /** True while a stored transaction has not expired. */
    public static synchronized boolean hasPending() {
        long start = Prefs.getLong(START_TIME, 0);
        // A missing start time reads as 0, so an id stored without one counts as expired.
        return Prefs.getString(ID, null) != null
                && System.currentTimeMillis() - start < LIFETIME_MS;
    }

    /** Uses up one answer of the transaction; false once more than MAX_RETRIES were used. */
    public static synchronized boolean hasAttemptsLeft() {
        // The count is raised before the comparison: the fifth call returns true with RETRIES at
        // 5, the sixth returns false.
        return Prefs.incrementInt(RETRIES, 1) <= MAX_RETRIES;
    }

    /** False once this install has started more than MAX_ATTEMPTS transactions. */
    public static synchronized boolean canStartTransaction() {
        // Only reads the count: with ATTEMPTS at 10 this is still true, at 11 it is false.
        return Prefs.getInt(ATTEMPTS, 0) <= MAX_ATTEMPTS;
    }
}

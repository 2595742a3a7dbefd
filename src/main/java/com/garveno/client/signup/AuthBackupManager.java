/*
 * Keeps an encrypted JSON record of the registered number's hash, auth token, a stable user ID and
 * install and number-swap counters in a hidden file on external storage, so that a later install
 * can recover the token. writeBackup reads any earlier record, carries its counters forward,
 * reports the reinstall and then rewrites the file. findAuthToken returns the stored token only
 * when the given number hashes to the stored hash. Both go through readBackupFile and
 * writeBackupFile, which rely on BackupCrypto for the byte form; checkReinstall separately uses a
 * marker directory and caches its answer in prefs.
 */
package com.garveno.client.signup;

import android.os.Environment;

import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.StorageChecker;

import hash.HashUtils;
import phonenumber.PhoneNumber;
import phonenumber.PhoneNumberUtils;
import prefs.Prefs;
import telephony.PhoneInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public enum AuthBackupManager {
    INSTANCE;

    private final String TAG = AuthBackupManager.class.getSimpleName();

    /**
     * Writes nothing unless the user is registered, the globalized number parses and an auth token
     * is stored.
     */
    public void writeBackup() {
        if (Prefs.isRegistered()) {
            String gnumHash = null;
            try {
                // The hash is taken over the globalized number's string form, so findAuthToken
                // finds the token only when given a PhoneNumber whose toString gives the same
                // text.
                gnumHash = HashUtils.md5Hex(PhoneInfo.INSTANCE.getGlobalizedNumber().toString());
            }
            catch(PhoneNumberUtils.InvalidPhoneNumberException ex) {
                ex.printStackTrace();
                return;
            }

            String authToken = Prefs.getString("auth_token", null);

            if (authToken != null) {
                int installCount = 0;
                int swapCount = 0;
                String userID = "";

                // With no readable record, the counters stay at 0 and a fresh uppercase UUID
                // becomes the user ID; later installs reuse that ID from the file.
                JSONObject existingBackup = this.readBackupFile();
                if (existingBackup != null) {
                    String existingGnumHash;
                    try {
                        // read these from the backup
                        swapCount = existingBackup.getInt("swapCount");
                        // Every write that finds an earlier record counts one more install: a
                        // stored installCount of 2 is written back as 3.
                        installCount = existingBackup.getInt("installCount") + 1;
                        existingGnumHash = existingBackup.getString("gnumHash");

                        userID = existingBackup.getString("userID");
                        // Both sides are hex hashes, compared without regard to case; a different
                        // number raises the swap count, so a stored swapCount of 0 becomes 1.
                        if (!gnumHash.equalsIgnoreCase(existingGnumHash)) {
                            // swap to a new number
                            ++swapCount;
                        }

                        // Reported only when all four keys were read, because any missing key
                        // throws before this line.
                        AnalyticsTracker.INSTANCE.trackReinstall(userID, installCount, swapCount);
                    }
                    catch (JSONException ex) {
                        // A missing or mistyped key stops the reads at that point: values read
                        // before it are kept, the rest keep their defaults (userID stays empty),
                        // and the file is still rewritten.
                        ex.printStackTrace();
                    }
                }
                else {
                    // make up a new stable one for the next installations
                    userID = UUID.randomUUID().toString().toUpperCase();
                }

                JSONObject backupJson = this.buildBackupJson(gnumHash, authToken, userID, installCount, swapCount);
                StringBuilder sb = new StringBuilder();
                sb.append("writing backupJson: ").append(backupJson.toString());

                // buildBackupJson yields null when a put fails, and in that case the old file is
                // left as it was.
                if (backupJson != null) {
                    this.writeBackupFile(backupJson);
                }
            }
        }
    }

    /**
     * Returns null for a null number, for no external storage, for a missing or unreadable file,
     * for missing keys and for a hash mismatch.
     */
    public String findAuthToken(PhoneNumber phoneNumber) {
        String authToken = null;
        if (phoneNumber != null) {
            String gnumHash = HashUtils.md5Hex(phoneNumber.toString());

            JSONObject backupJson = this.readBackupFile();

            if (backupJson != null) {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("backupJson: ").append(backupJson.toString());

                    String backupNumHash = backupJson.getString("gnumHash");
                    String backupAuthToken = backupJson.getString("authToken");

                    if (gnumHash.equalsIgnoreCase(backupNumHash)) {
                        authToken = backupAuthToken;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return authToken;
    }

    /**
     * Writes all five keys that writeBackup and findAuthToken read back; returns null instead of a
     * partial object if a put fails.
     */
    private JSONObject buildBackupJson(String gnumHash, String authToken, String userID, int installCount, int swapCount) {
        JSONObject rc = new JSONObject();
        try {
            rc.put("gnumHash", gnumHash);
            rc.put("authToken", authToken);
            rc.put("userID", userID);
            rc.put("installCount", installCount);
            rc.put("swapCount", swapCount);
        }
        catch(JSONException ex) {
            ex.printStackTrace();
            rc = null;
        }
        return rc;
    }

    /**
     * Every failure is swallowed, including missing external storage, so the caller gets no
     * signal. If encryption returns null, the newly created file is left empty.
     */
    private void writeBackupFile(JSONObject jsonObject) {
        try {
            if (StorageChecker.hasExternalFiles()) {
                File sdCard = Environment.getExternalStorageDirectory();
                // The same fixed hidden file name is used by readBackupFile.
                File myFile = new File(sdCard, ".pruiop");
                // The file is deleted first because createNewFile returns false when it already
                // exists, and the write would then be skipped.
                if (myFile.exists()) {
                    myFile.delete();
                }
                if (myFile.createNewFile()) {
                    // encrypt jsonString
                    byte[] encrypted = BackupCrypto.encrypt(jsonObject.toString());
                    if (encrypted != null) {
                        BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(myFile));

                        try {
                            buf.write(encrypted);
                            buf.flush();
                        } finally {
                            buf.close();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns null when external storage is missing, when the file is absent, or when any read,
     * decrypt or parse step throws.
     */
    private JSONObject readBackupFile() {
        try {
            if (StorageChecker.hasExternalFiles()) {
                File sdCard = Environment.getExternalStorageDirectory();
                File myFile = new File(sdCard, ".pruiop");
                if (myFile.exists()) {
                    // read in the file
                    int size = (int) myFile.length();
                    byte[] bytes = new byte[size];

                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(myFile));
                    try {
                        buf.read(bytes, 0, bytes.length);
                    } finally {
                        buf.close();
                    }

                    // decrypt jsonString
                    String jsonString = BackupCrypto.decrypt(bytes);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    return jsonObject;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The first call decides the answer and caches it under "reinstall_pref"; every later call
     * returns the cached value. A missing marker directory is created and gives false. A marker
     * that already exists on external storage gives true. No external storage gives false.
     */
    public boolean checkReinstall() {
        boolean rc = false;
        if (Prefs.contains("reinstall_pref")) {
            // value should be saved
            rc = Prefs.getBoolean("reinstall_pref", false);
        }
        else {
            try
            {
                // Any exception here stores false, so an error never marks the device as a
                // reinstall.
                if (StorageChecker.hasExternalFiles())
                {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File myFile = new File(sdCard, ".prinstall");
                    if (!myFile.exists())
                    {
                        myFile.mkdirs();
                        Prefs.putBoolean("reinstall_pref",false);
                        rc = false;
                    }
                    else
                    {
                        myFile.getAbsolutePath();
                        Prefs.putBoolean("reinstall_pref",true);
                        rc = true;
                    }
                }
                else
                {
                    // we have no external directory, so allow it
                    Prefs.putBoolean("reinstall_pref",false);
                }
            }  catch (Exception e) { Prefs.putBoolean("reinstall_pref",false); }
        }


        return rc;
    }
}

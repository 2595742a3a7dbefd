/*
 * Robolectric test of re-verifying after a reinstall. It signs in, writes the auth backup, wipes
 * the app preferences, then runs verification through `VerificationTest` helpers. The auth backend
 * must see one "file" request carrying the old token, and the new token must map to the same user.
 */
package com.garveno.client;

import android.app.Activity;
import android.os.Environment;

import com.garveno.client.signup.AuthBackupManager;
import com.google.gson.JsonObject;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.Security;
import java.util.List;

import prefs.Prefs;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** After a reinstall, the backup a verification left on external storage verifies the number. */
@RunWith(RobolectricTestRunner.class)
public class ReinstallTest {

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void reinstallVerifiesThroughTheBackupToken() {
        StandIns standIns = TestSupport.standIns();
        useBouncyCastle();
        // `mkdirs` returns true only if DCIM did not exist yet, so the assertion also proves
        // storage started empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs());
        String hash = TestSupport.signIn(standIns);
        String oldToken = Prefs.getString("auth_token", null);
        // What finishVerification leaves behind; then the reinstall wipes the app's own data.
        AuthBackupManager.INSTANCE.writeBackup();
        // Only the external backup is left to identify the user.
        assertTrue(Prefs.getPreferences().edit().clear().commit());

        Activity setup = VerificationTest.submitProfile();
        VerificationTest.awaitFlow("the verification", setup::isFinishing);

        List<JsonObject> requests = standIns.auth.requests();
        assertEquals(1, requests.size());
        assertEquals("file", requests.get(0).get("provider").getAsString());
        assertEquals(oldToken, requests.get(0).get("client_auth_code").getAsString());
        assertEquals(hash, standIns.backend.userForToken(Prefs.getString("auth_token", null)));
        assertEquals(GarvenoMainActivity.class, TestSupport.startNext(setup).getClass());
    }

    /** BackupCrypto's cipher with its salt, from the BouncyCastle provider first, as on Android. */
    static void useBouncyCastle() {
        // `insertProviderAt` returns -1 without change when a provider named "BC" is already
        // installed, so any existing one is removed first.
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }
}

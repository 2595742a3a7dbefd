package com.garveno.client;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garveno.client.notifications.TeleportFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import executor.BackgroundExecutor;
import standin.PhoneAuthService;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The friend finder sends the contacts' hashes once a day; found friends show in the feed by their contact names. */
@RunWith(RobolectricTestRunner.class)
public class FriendFinderTest {

    /** The device's contacts: Anna is a Garveno user, Ben is not, Cal has a US number. */
    private static final String[][] CONTACTS = {
            {"Anna Contact", "+49 151 23456780"}, {"Ben Contact", "+49 151 23456781"}, {"Cal Contact", "+1 650-253-0000"}};

    /** Holds back the contacts provider's answer to the query for all phone rows while counting. */
    private static volatile CountDownLatch released = new CountDownLatch(0);
    /** Refuses the next query for all phone rows, as a device does while contacts access is denied. */
    private static volatile boolean denied;

    /** The contacts provider: all phone rows once released, and the phone lookup by number (digit by digit). */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone lookups skip both the denial and the latch; only the listing of all phone rows
            // is refused or held back.
            boolean lookup = uri.getPath().startsWith("/phone_lookup/");
            if (!lookup && denied) {
                // The flag is cleared before throwing, so only one listing is refused, and tests
                // watch it turn false.
                denied = false;
                throw new SecurityException("contacts access denied");
            }
            try {
                // A latch at zero passes at once; the listing waits up to 10 seconds and then
                // answers anyway, even if not released.
                released.await(lookup ? 0 : 10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < CONTACTS.length; i++) {
                String number = CONTACTS[i][1];
                // Only digits are compared, so "+49 151 23456780" matches any number written as
                // 4915123456780.
                if (lookup && !digits(uri.getLastPathSegment()).equals(digits(number))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    // Each requested column is filled: display_name gets the name, contact_id gets
                    // the row index, and any other column gets the number.
                    row[c] = projection[c].equals("display_name") ? CONTACTS[i][0]
                            : projection[c].equals("contact_id") ? (Object) i : number;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private static String digits(String s) {
            return s.replaceAll("[^0-9]", "");
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        // Releases a listing that may still be waiting, so no query stays blocked after the test.
        released.countDown();
        TestSupport.resetEventBus();
    }

    @Test
    public void signedInStartFindsFriendsOnceADay() throws Exception {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        // Built from DE and the first contact's digits after the country code, this hash must
        // equal the one the app derives from that contact.
        String anna = PhoneAuthService.userHash("DE", "15123456780");
        standIns.backend.addUser(anna, "Anna on Garveno");
        standIns.backend.addPhoto(anna, "picnic", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Registered before launch, so the first start already finds contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        // The contacts load slowly, as on a device: the first feed page, empty, comes first.
        released = new CountDownLatch(1);
        GarvenoMainActivity shown = (GarvenoMainActivity) TestSupport.launch();
        HomeFeedFragment feed = (HomeFeedFragment) shown.getSupportFragmentManager().findFragmentByTag("home_feed");
        // Waits for the feed request and for the fragment to stop loading, so the first page is
        // done before the contacts are released.
        TestSupport.await("the first feed page", () -> standIns.backend.requests().contains("pubsubGetFeed") && !feed.isLoading());
        // Anna's hash reaches the friend finder, which makes her a followee; the feed refreshes
        // and shows her photo under her name in the contacts.
        released.countDown();
        RecyclerView list = shown.findViewById(R.id.photo_list);
        TestSupport.await("Anna's photo by her contact name", () -> "Anna Contact".equals(firstName(list)));
        // The first start sends exactly one friend-finder request.
        assertEquals(1, Collections.frequency(standIns.backend.requests(), "findFriends"));
        // The first sync reports the commonest foreign country of the contacts.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), "YOUR_MIXPANEL_TOKEN");
        // The third contact has the only number outside Germany, so "us" is the expected country.
        assertTrue(mixpanel.getTrackedEvents().stream().anyMatch(e -> e.name.equals("TopContactCountry")
                && "us".equals(e.properties.optString("ContactCountry"))));

        // A second start the same day sends nothing.
        int feeds = Collections.frequency(standIns.backend.requests(), "pubsubGetFeed");
        TestSupport.launch();
        CountDownLatch background = new CountDownLatch(1);
        BackgroundExecutor.execute(background::countDown);
        // Queues a task and waits up to 10 seconds for it to run before the second launch.
        assertTrue(background.await(10, TimeUnit.SECONDS));
        // A new feed request shows that the second start ran; the friend-finder count must still
        // be one.
        TestSupport.await("the second feed", () -> Collections.frequency(standIns.backend.requests(), "pubsubGetFeed") > feeds);
        assertEquals(1, Collections.frequency(standIns.backend.requests(), "findFriends"));

        // Ben, a contact, joins and follows me: his follower push sends him to the friend finder.
        String ben = PhoneAuthService.userHash("DE", "15123456781");
        standIns.backend.addUser(ben, "Ben");
        // Delivers a newFollower push straight to the messaging service, with the new follower's
        // hash in the JSON body.
        Robolectric.buildService(TeleportFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("garveno@fcm.googleapis.com").addData("CaltaRenPushType", "newFollower")
                        .addData("CaltaRenPushBody", "{\"followerUserHandle\":\"" + ben + "\"}").build());
        // Finding the second contact makes him a followee of the signed-in user.
        TestSupport.await("Ben found", () -> standIns.backend.user(me).followees.contains(ben));
    }

    @Test
    public void startWithoutContactsSyncsOnceThereAreSome() throws Exception {
        StandIns standIns = TestSupport.standIns();
        TestSupport.signIn(standIns);
        // No contacts provider is registered at this first start, so there are no contacts to
        // sync.
        TestSupport.launch();
        CountDownLatch background = new CountDownLatch(1);
        BackgroundExecutor.execute(background::countDown);
        assertTrue(background.await(10, TimeUnit.SECONDS));
        TestSupport.await("the feed", () -> standIns.backend.requests().contains("pubsubGetFeed"));

        // Registered only now, so the next launch sees contacts and runs the sync.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TestSupport.launch();
        TestSupport.await("the friend finder", () -> standIns.backend.requests().contains("findFriends"));
    }

    @Test
    public void aStartDeniedTheContactsSyncsOnTheNext() throws Exception {
        StandIns standIns = TestSupport.standIns();
        TestSupport.signIn(standIns);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The first start's listing throws SecurityException.
        denied = true;
        TestSupport.launch();
        // The flag turns false once the provider has refused, which shows the sync tried to read
        // the contacts.
        TestSupport.await("the refused contacts", () -> !denied);
        CountDownLatch background = new CountDownLatch(1);
        BackgroundExecutor.execute(background::countDown);
        assertTrue(background.await(10, TimeUnit.SECONDS));

        TestSupport.launch();
        // The next start syncs, as the refusal did not count as the day's sync.
        TestSupport.await("the friend finder", () -> standIns.backend.requests().contains("findFriends"));
    }

    private static String firstName(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Gives null while row 0 is not laid out, so the polling await can keep trying.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.photo_info_user)).getText().toString();
    }
}

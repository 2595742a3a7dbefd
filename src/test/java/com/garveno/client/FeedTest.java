package com.garveno.client;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.garveno.client.global.UserSession;
import com.garveno.client.utils.AnalyticsTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.FollowRequest;
import app.social.PhotoSocialService;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed: pages newest first, the next page on scroll, pull to refresh, empty and error states, the ad slot. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Set in setUp and used by the tests to publish photos and read backend requests.
     */
    private StandIns standIns;

    @Before
    public void setUp() {
        standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        // Following the friend is what lets the friend's photos reach this user's feed.
        standIns.backend.follow(me, "friend");
    }

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    /** The friend publishes "photo 0" to "photo n-1", oldest first. */
    private void publish(int n) {
        for (int i = 0; i < n; i++) {
            // Each photo is added after the previous one, so "photo n-1" is the newest.
            standIns.backend.addPhoto("friend", "photo " + i, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
    }

    /** The row at this position, bound as the list binds it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Uses the position's own view type, so photo and ad rows each get the holder that matches
        // them.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** How many rows of this view type (1 photo, 3 ad) the list has. */
    private static int rows(RecyclerView list, int type) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Counts positions by type only; nothing is bound.
            rows += list.getAdapter().getItemViewType(i) == type ? 1 : 0;
        }
        return rows;
    }

    /** The captions of the list's photo rows, top to bottom. */
    private static List<String> captions(RecyclerView list) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) {
                // Only photo rows are read, so ad rows never shift or break the caption list.
                captions.add(row(list, i).<TextView>findViewById(R.id.photo_info_description).getText().toString());
            }
        }
        return captions;
    }

    private static List<String> photos(int newest, int oldest) {
        List<String> captions = new ArrayList<>();
        // Counts down from newest to oldest, both included: photos(24, 5) gives "photo 24" to
        // "photo 5", twenty captions.
        for (int i = newest; i >= oldest; i--) {
            captions.add("photo " + i);
        }
        return captions;
    }

    /** The events of this name the analytics stand-in recorded, as JSON. */
    static List<String> tracked(String name) throws ReflectiveOperationException {
        // Reads the tracker singleton's private mixpanel field, so the name here must match that
        // field.
        Field field = AnalyticsTracker.class.getDeclaredField("mixpanel");
        field.setAccessible(true);
        List<String> events = new ArrayList<>();
        for (MixpanelAPI.Event event : ((MixpanelAPI) field.get(AnalyticsTracker.INSTANCE)).getTrackedEvents()) {
            if (event.name.equals(name)) {
                // Each matching event's properties are returned as their JSON text, for substring
                // checks.
                events.add(event.properties.toString());
            }
        }
        return events;
    }

    /**
     * A finger pulls the feed down from its top and lets go; the spinner starts, and its listener
     * (the feed) is told as the spinner's animation, which does not run here, would at its end.
     */
    private static void pullToRefresh(GarvenoMainActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.photo_swipe_container);
        long t = SystemClock.uptimeMillis();
        // The pull runs down the horizontal middle of the layout.
        float x = swipe.getWidth() / 2f;
        // Every event shares one timestamp; the touch starts at y 10, near the top.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves in 40-pixel steps down to y 640, a pull long enough to be taken as a refresh.
        for (int y = 40; y <= 640; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 640, 0));
        // Lifting the finger after the long pull must leave the spinner refreshing.
        assertTrue(swipe.isRefreshing());
        ((HomeFeedFragment) main.getSupportFragmentManager().findFragmentByTag("home_feed")).onRefresh();
    }

    private static RecyclerView feed(Activity main) {
        RecyclerView list = main.findViewById(R.id.photo_list);
        // Polls until the first rows arrive, since callers read them right away.
        TestSupport.await("the feed", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void pagesNewestFirstLoadsMoreOnScrollAndRefreshesOnPull() {
        publish(25);
        Activity main = TestSupport.launch();
        RecyclerView list = feed(main);
        // The first page holds 20 photos, "photo 24" down to "photo 5".
        assertEquals(photos(24, 5), captions(list));

        TestSupport.await("the next page", () -> {
            // Each poll scrolls 400 pixels further until all 25 photo rows are present, with the
            // second page bringing the last five.
            list.scrollBy(0, 400);
            return rows(list, 1) == 25;
        });
        assertEquals(photos(24, 0), captions(list));

        // Added after loading, so only a refresh can show it at the top.
        standIns.backend.addPhoto("friend", "photo 25", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        list.scrollToPosition(0);
        // The pull is only taken as a refresh when the list cannot scroll any further up.
        TestSupport.await("the top", () -> !list.canScrollVertically(-1));
        pullToRefresh((GarvenoMainActivity) main);
        TestSupport.await("the refreshed feed", () -> row(list, 0).<TextView>findViewById(R.id.photo_info_description)
                .getText().toString().equals("photo 25"));
        // The refresh replaces the list with a fresh first page of 20, "photo 25" to "photo 6",
        // dropping rows that were paged in earlier.
        assertEquals(photos(25, 6), captions(list));
        TestSupport.await("the next page after the refresh", () -> {
            list.scrollBy(0, 400);
            // Paging continues from the refreshed page until 26 photo rows are present.
            return rows(list, 1) == 26;
        });
    }

    @Test
    public void emptyFeedShowsTheEmptyMessage() {
        Activity main = TestSupport.launch();
        TextView headline = main.findViewById(R.id.empty_list_headline);
        // An empty feed shows the empty-feed title in place of the rows.
        TestSupport.await("the empty message", () -> headline.getText().toString().equals(main.getString(R.string.empty_feed_title)));
        assertTrue(headline.isShown());
        TextView button = main.findViewById(R.id.empty_list_button);
        assertEquals(main.getString(R.string.get_started), button.getText().toString());
        // The get-started button opens the composer.
        button.performClick();
        assertEquals(ComposerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedFeedShowsTheLoadError() {
        publish(1);
        // An unknown token makes the backend refuse the feed request, so the whoops headline shows
        // instead of rows.
        UserSession.INSTANCE.setAuthToken("revoked");
        Activity main = TestSupport.launch();
        TextView headline = main.findViewById(R.id.empty_list_headline);
        TestSupport.await("the error message", () -> headline.getText().toString().equals(main.getString(R.string.whoops)));
        assertTrue(headline.isShown());
    }

    @Test
    public void anAdFillsItsSlotAsTheListScrolls() {
        publish(8);
        RecyclerView list = feed(TestSupport.launch());
        // Scrolls 100 pixels per poll until exactly one ad row is among the eight photos.
        TestSupport.await("an ad", () -> {
            list.scrollBy(0, 100);
            return rows(list, 3) == 1;
        });
        // The ad sits at position 3, and the captions still list all eight photos in order, so the
        // ad is inserted and no photo is replaced.
        assertEquals(3, list.getAdapter().getItemViewType(3));
        assertEquals("Test ad", row(list, 3).<TextView>findViewById(R.id.native_ad_title).getText().toString());
        assertEquals(photos(7, 0), captions(list));

        // A holder rebound while scrolling keeps one ad-choices view.
        RecyclerView.ViewHolder ad = list.getAdapter().createViewHolder(list, 3);
        list.getAdapter().bindViewHolder(ad, 3);
        // The second bind of the same holder must not add another ad-choices view to the
        // container.
        list.getAdapter().bindViewHolder(ad, 3);
        ViewGroup container = ad.itemView.findViewById(R.id.ad_container);
        int choices = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            choices += container.getChildAt(i) instanceof AdChoicesView ? 1 : 0;
        }
        assertEquals(1, choices);
    }

    /** A follow's success updates the feed's rows on the main thread. */
    @Test
    public void aFollowUpdatesTheFeedOnTheMainThread() {
        publish(1);
        RecyclerView list = feed(TestSupport.launch());
        // The observer may run on any thread while the test thread polls, so a thread-safe list is
        // used.
        List<Thread> threads = new CopyOnWriteArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                threads.add(Thread.currentThread());
            }
        });
        // The follow starts from outside the UI, and the check is which thread sends the resulting
        // row change.
        PhotoSocialService.INSTANCE.followUser(new FollowRequest("friend"));
        TestSupport.await("the row update", () -> !threads.isEmpty());
        // Only the first recorded change is checked against the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void adLoadErrorIsTracked() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the ad load fails, and that failure is what gets tracked.
        shadowOf(cm).setActiveNetworkInfo(null);
        publish(8);
        feed(TestSupport.launch());
        TestSupport.await("the ad error", () -> {
            try {
                // await's condition cannot throw checked exceptions, so a reflection failure
                // becomes an AssertionError.
                return tracked("FBAdLoadError").size() == 1;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // The single tracked event's properties must carry AdErrorCode 1000.
        assertTrue(tracked("FBAdLoadError").get(0).contains("\"AdErrorCode\":1000"));
    }
}

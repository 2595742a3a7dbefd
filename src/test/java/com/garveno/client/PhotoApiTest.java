/*
 * Calls PhotoSocialService directly against the backend that StandIns provides, and observes each
 * result as an event on the default EventBus. The test instance subscribes to every Object posted
 * there. next waits for one event and requires it to be the only one, so each call is expected to
 * post exactly one result. Failures are read back from the analytics events recorded by
 * AnalyticsTracker's private Mixpanel instance, formatted as endpoint and result code. setUp signs
 * in, adds Friend and registers before each test; tearDown resets the bus.
 */
package com.garveno.client;

import com.garveno.client.global.UserSession;
import com.garveno.client.utils.AnalyticsTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import app.model.ContentItem;
import app.model.ContentRef;
import app.model.HandleList;
import app.model.TimedPage;
import app.model.FollowRequest;
import app.request.ContentRefCommand;
import app.request.FeedPageQuery;
import app.request.StatusResult;
import app.request.FollowCommand;
import app.request.FollowQuery;
import app.social.PhotoSocialService;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 3, the photo API that the feed, profile, comment, like, follow and upload jobs rest on:
 * ApiCallback's outcomes, loadFeedPage's statuses and the JSON key names. Tests run by name: the
 * last one stops the stand-in that PhotoSocialService (its URL read once per process) is bound to.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoApiTest {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    /** The events posted, in order. */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    private PhotoSocialService api;
    private StandIns standIns;
    private String me;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        standIns = TestSupport.standIns();
        me = TestSupport.signIn(standIns);
        // Built on first use, after the stand-ins set its URL.
        api = PhotoSocialService.INSTANCE;
        standIns.backend.addUser("friend", "Friend");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    @Test
    public void apiCallbackPostsTheQueryOrReportsAndPostsTheCommand() {
        // 2xx: the (package-private) onSuccess hook runs, then the query is posted.
        api.followUser(new FollowRequest("friend"));
        // A success posts a FollowQuery carrying the followed id. The session's followees gain the
        // friend through the onSuccess hook, and the backend records me as a follower.
        assertEquals("friend", next(FollowQuery.class).getUserId());
        assertTrue(UserSession.INSTANCE.followees.containsKey("friend"));
        assertTrue(standIns.backend.user("friend").followers.contains(me));

        // 403 (someone else's photo): reported, the hook does not run, the command is posted.
        String photo = standIns.backend.addPhoto("friend", "not mine", PNG);
        api.unpublishPhoto(new ContentRef(photo));
        next(ContentRefCommand.class);
        // The 403 is tracked as one ApiFailure with endpoint and code, no PhotoUnpublished event
        // is tracked, and the photo remains on the backend.
        assertEquals(List.of("/unpublish 403"), failures());
        assertFalse(tracked().contains("PhotoUnpublished"));
        assertNotNull(standIns.backend.photo(photo));

        // 401 (unknown token) with a null command: reported, nothing posted.
        UserSession.INSTANCE.setAuthToken("unknown");
        HandleList handles = new HandleList();
        handles.addUserHandle("friend");
        api.findFriends(handles);
        // A null command means no event is posted, so the test waits on the second failure report
        // instead of calling next.
        TestSupport.await("the failure report", () -> failures().size() == 2);
        assertEquals("/findFriends 401", failures().get(1));
        // Under the refused token, following posts the FollowCommand rather than a FollowQuery.
        api.followUser(new FollowRequest("friend"));
        next(FollowCommand.class);
    }

    @Test
    public void feedPagePostsTheAnswerEmptyOn404AndServerErrorOtherwise() {
        standIns.backend.follow(me, "friend");
        String photo = standIns.backend.addPhoto("friend", "lake", PNG, "image/png", 1_500_000_000_000L);
        standIns.backend.addComment(photo, "friend", "first", 5);

        // With now as the bound, the friend's earlier photo is returned, and the second argument
        // comes back through isBackground.
        api.loadFeedPage(new TimedPage(api.serializeQuery(new DateTime()), 20), true);
        FeedPageQuery page = next(FeedPageQuery.class);
        assertTrue(page.isBackground());
        // Keys named otherwise than their fields: hit, fields, pubtime, previewurl, authorid, senderDisplayName.
        assertEquals(photo, page.getResponse().hits.hits[0].id);
        ContentItem item = page.getResponse().hits.hits[0].item;
        // pubTime parses back to the same epoch milliseconds the photo was stored with,
        // 1_500_000_000_000.
        assertEquals(1_500_000_000_000L, new DateTime(item.pubTime).getMillis());
        assertEquals(standIns.backend.mediaUrl(photo) + "/preview", item.previewUrl);
        assertEquals("friend", item.authorId);
        assertEquals("Friend", item.commentsPreview[0].displayName);

        // Nothing before the bound: 404, an empty feed.
        api.loadFeedPage(new TimedPage(api.serializeQuery(new DateTime(1_000L)), 20), false);
        // A 404 posts a StatusResult of EMPTY, carrying the false background flag that was passed
        // in.
        StatusResult empty = next(StatusResult.class);
        assertEquals(StatusResult.ErrorKind.EMPTY, empty.getStatus());
        assertFalse(empty.isBackground());

        UserSession.INSTANCE.setAuthToken("unknown");
        api.loadFeedPage(new TimedPage(api.serializeQuery(new DateTime()), 20), true);
        StatusResult refused = next(StatusResult.class);
        // A 401 posts SERVER_ERROR. Both the 404 and the 401 are tracked as failures, in that
        // order.
        assertEquals(StatusResult.ErrorKind.SERVER_ERROR, refused.getStatus());
        assertTrue(refused.isBackground());
        assertEquals(List.of("/pubsubGetFeed 404", "/pubsubGetFeed 401"), failures());
    }

    @Test
    public void networkFailurePostsTheCommandWithMinusOne() {
        // Once the backend is stopped, calls fail without any HTTP status and are tracked with
        // code -1, yet a command or SERVER_ERROR result is still posted.
        standIns.stop();
        api.followUser(new FollowRequest("friend"));
        next(FollowCommand.class);
        api.loadFeedPage(new TimedPage(api.serializeDefaultQuery(), 20), false);
        assertEquals(StatusResult.ErrorKind.SERVER_ERROR, next(StatusResult.class).getStatus());
        assertEquals(List.of("/pubsubFollow -1", "/pubsubGetFeed -1"), failures());
    }

    /** Waits for the next event, which must be the only one posted since the last. */
    private <T> T next(Class<T> type) {
        // Waits for at least one event, then fails if more than one arrived. Removing it leaves
        // the list empty for the next call.
        TestSupport.await(type.getSimpleName(), () -> !events.isEmpty());
        assertEquals(1, events.size());
        return type.cast(events.remove(0));
    }

    /** The names of the analytics events tracked since the application started. */
    private static List<String> tracked() {
        return recorded().stream().map(e -> e.name).collect(Collectors.toList());
    }

    /** "endpoint status" of each ApiFailure tracked. */
    private static List<String> failures() {
        return recorded().stream().filter(e -> e.name.equals("ApiFailure"))
                .map(e -> e.properties.optString("Endpoint") + " " + e.properties.optInt("ResultCode"))
                .collect(Collectors.toList());
    }

    private static List<MixpanelAPI.Event> recorded() {
        try {
            // Reads the private mixpanel field by reflection; any reflective failure is rethrown
            // as an AssertionError so the test fails.
            Field mixpanel = AnalyticsTracker.class.getDeclaredField("mixpanel");
            mixpanel.setAccessible(true);
            return ((MixpanelAPI) mixpanel.get(AnalyticsTracker.INSTANCE)).getTrackedEvents();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

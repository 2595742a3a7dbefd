package com.garveno.client;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garveno.client.global.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PhotoBackend;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments on a photo, and mentions and hashtags in captions and comments as links. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * One minute in milliseconds, the gap between the timestamps of consecutive seeded comments.
     */
    private static final long MINUTE = 60_000;

    /**
     * Set by feed on each call; the backend that tests seed and later inspect.
     */
    private StandIns standIns;
    /**
     * Id returned by addPhoto for the seeded photo, used to read the comments the backend stored
     * for it.
     */
    private String photo;

    @After
    public void tearDown() {
        // Runs after every test, whatever its outcome, so each test starts with the event bus
        // reset.
        TestSupport.resetEventBus();
    }

    /** Signs in, seeds a friend's photo with the caption and comments, and opens the feed. */
    private Activity feed(String caption, String... comments) {
        standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        // The follow is what puts the friend's photo into this user's feed, which the wait below
        // depends on.
        standIns.backend.follow(me, "friend");
        photo = standIns.backend.addPhoto("friend", caption, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        long now = System.currentTimeMillis();
        for (int i = 0; i < comments.length; i++) {
            // Timestamps rise with the index, so the last comment is the newest: with three
            // comments, index 0 is three minutes old and index 2 is one minute old.
            standIns.backend.addComment(photo, "friend", comments[i], now - (comments.length - i) * MINUTE);
        }
        Activity main = TestSupport.launch();
        RecyclerView list = main.findViewById(R.id.photo_list);
        // Waits for both an adapter and a first row, since callers read position 0 right away.
        TestSupport.await("the feed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return main;
    }

    /** Opens the comments screen from the feed row's comment link and waits for the first page. */
    private static PhotoCommentsActivity openComments(Activity main) {
        RecyclerView list = main.findViewById(R.id.photo_list);
        // The comment-count container of the first and only photo row is what opens the comments
        // screen.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_comments_count_container).performClick();
        PhotoCommentsActivity comments = TestSupport.startNext(main);
        TextView headline = comments.findViewById(R.id.empty_list_headline);
        // Done once a page has arrived or the empty headline shows the no-comments text, covering
        // both seeded and empty photos.
        TestSupport.await("the comments", () -> comments.getCommentCount() > 0
                || headline.getText().toString().equals(comments.getString(R.string.no_comments)));
        return comments;
    }

    /** The row of the comment at the adapter position, bound afresh. */
    private static View row(PhotoCommentsActivity comments, int position) {
        RecyclerView list = comments.findViewById(R.id.comments_recycler);
        // A separate holder of view type 0 is created and bound, so a row can be read even when
        // its position is off screen; it shows the adapter's current data rather than what is
        // drawn.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether the row shows a time: neither sending nor failed. */
    private static boolean sent(PhotoCommentsActivity comments, int position) {
        // Any status other than the sending and failed texts counts as sent, so a time or an empty
        // status both pass.
        String status = text(row(comments, position), R.id.comment_status);
        return !status.equals(comments.getString(R.string.comment_sending))
                && !status.equals(comments.getString(R.string.comment_failed_retry));
    }

    private static void send(PhotoCommentsActivity comments, String text) {
        ((TextView) comments.findViewById(R.id.comment_input_edit_text)).setText(text);
        comments.findViewById(R.id.comment_send_button).performClick();
    }

    private static void clickLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        // Checks every clickable span and clicks the first one whose covered characters equal
        // linkText exactly.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(linkText)) {
                span.onClick(view);
                return;
            }
        }
        // No span matched, so the test fails and the message includes the full text.
        throw new AssertionError("no link " + linkText + " in " + text);
    }

    private static void assertOpensProfile(Activity from, String userHash) {
        // Robolectric's queue of started intents is consumed here, so each call checks the next
        // start only once.
        Intent profile = shadowOf(from).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(userHash, profile.getStringExtra(ProfileActivity.EXTRA_USER_HASH));
    }

    @Test
    public void commentsOpenFromTheFeedNewestAtTheBottomAndPageOnScroll() {
        String[] seeded = new String[25];
        for (int i = 0; i < seeded.length; i++) {
            seeded[i] = "comment " + i;
        }
        PhotoCommentsActivity comments = openComments(feed("a photo", seeded));
        // Only a first page of 20 of the 25 seeded comments loads when the screen opens.
        assertEquals(20, comments.getCommentCount());
        RecyclerView list = comments.findViewById(R.id.comments_recycler);
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("comment 24", text(newest, R.id.comment_span_text));
        assertEquals("Friend", text(newest, R.id.comment_name));
        // Position 0 holds the newest comment but lies below position 1, so the list is laid out
        // bottom-up with the newest at the bottom.
        assertTrue(newest.getTop() > list.findViewHolderForAdapterPosition(1).itemView.getTop());

        // Reaching the last loaded row, position 19, is what requests the older page; the count
        // becomes 25 with the remaining five.
        list.scrollToPosition(19);
        TestSupport.await("the older page", () -> comments.getCommentCount() == 25);
        // The rows on screen show the older page where it was inserted.
        list.scrollToPosition(24);
        TestSupport.await("the oldest row", () -> list.findViewHolderForAdapterPosition(24) != null);
        // Position 24, the top of the bottom-up list, now holds the oldest seeded comment.
        assertEquals("comment 0", text(list.findViewHolderForAdapterPosition(24).itemView, R.id.comment_span_text));
    }

    @Test
    public void aPhotoWithoutCommentsSaysSo() {
        PhotoCommentsActivity comments = openComments(feed("a photo"));
        assertEquals(0, comments.getCommentCount());
        View headline = comments.findViewById(R.id.empty_list_headline);
        assertTrue(headline.isShown());

        // The first comment hides the headline and adds a row right away: both are checked below
        // without waiting for the backend.
        send(comments, "first!");
        assertFalse(headline.isShown());
        assertEquals(1, comments.getCommentCount());
    }

    @Test
    public void aPostedCommentIsPendingThenSentAndARefusedOneCanBeRetried() {
        PhotoCommentsActivity comments = openComments(feed("a photo", "first"));
        send(comments, "nice one");
        // The new comment takes position 0, the newest, and keeps the sending status until the
        // backend answers.
        assertEquals(comments.getString(R.string.comment_sending), text(row(comments, 0), R.id.comment_status));
        TestSupport.await("sent", () -> sent(comments, 0));

        // An unknown token makes the server refuse the next comment.
        String token = UserSession.INSTANCE.getAuthToken();
        // The saved token is put back before the retry, so only the second send is refused.
        UserSession.INSTANCE.setAuthToken("expired");
        send(comments, "second try");
        String failed = comments.getString(R.string.comment_failed_retry);
        TestSupport.await("refused", () -> text(row(comments, 0), R.id.comment_status).equals(failed));
        UserSession.INSTANCE.setAuthToken(token);
        RecyclerView list = comments.findViewById(R.id.comments_recycler);
        // Clicking needs a laid-out holder, so this waits for row 0 to be attached after the
        // status change.
        TestSupport.await("the failed row", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Three stored comments are the seeded one, the first send and the resent second try.
        TestSupport.await("resent", () -> standIns.backend.photo(photo).comments.size() == 3);

        List<PhotoBackend.Comment> stored = standIns.backend.photo(photo).comments;
        assertEquals("nice one", stored.get(1).text);
        assertEquals("second try", stored.get(2).text);
        // The order shows the retried comment stored after the first one, and under the signed-in
        // user's hash as its sender.
        assertEquals(UserSession.INSTANCE.getUserHashId(), stored.get(2).sender);
        TestSupport.await("sent again", () -> sent(comments, 0));
    }

    @Test
    public void mentionsAndHashtagsAreLinks() {
        // The mention uses an md5 hash, which is also what the profile intent must carry as the
        // user hash.
        String mentioned = PhotoBackend.md5Hex("mentioned");
        Activity main = feed("Dinner with @" + mentioned, "look at #lake, @" + mentioned);
        RecyclerView list = main.findViewById(R.id.photo_list);
        // The mention in the feed caption is checked first, before the comments screen is opened.
        clickLink(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_info_description),
                "@" + mentioned);
        assertOpensProfile(main, mentioned);

        PhotoCommentsActivity comments = openComments(main);
        RecyclerView commentList = comments.findViewById(R.id.comments_recycler);
        // Position 0 is the only seeded comment, which holds both a hashtag and a mention.
        TextView comment = commentList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_span_text);
        clickLink(comment, "@" + mentioned);
        assertOpensProfile(comments, mentioned);
        // A hashtag opens search, and the query is the tag without its leading hash sign.
        clickLink(comment, "#lake");
        Activity search = TestSupport.startNext(comments);
        assertEquals(SearchResultsActivity.class, search.getClass());
        assertEquals("lake", search.getIntent().getStringExtra(SearchManager.QUERY));
    }
}

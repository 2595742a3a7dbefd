/*
 * Exercises search through the real screens under Robolectric. feedWith seeds a signed-in user who
 * follows one friend with the given captions, then launches the app onto the feed. search types
 * into the main screen's search field and fires the keyboard's search action. It then starts the
 * activity the screen asked for and hands back its result fragment through results. Results come
 * from background work, so every check waits with TestSupport.await on the fragment's photos list.
 * tearDown drops the EventBus subscribers after each test.
 */
package com.garveno.client;

import android.app.Activity;
import android.app.SearchManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search from the main screen's search bar and from a hashtag tapped in a feed caption. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Every seeded photo gets these bytes as its image; the tests here read only captions.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    @After
    public void tearDown() {
        TestSupport.resetEventBus();
    }

    /** Signs in, with a followed friend who published the given captions, and opens the feed. */
    private static Activity feedWith(String... captions) {
        StandIns standIns = TestSupport.standIns();
        String me = TestSupport.signIn(standIns);
        standIns.backend.addUser("friend", "Friend");
        standIns.backend.follow(me, "friend");
        // Photos are added in argument order, and both search and feed list the last one added
        // first, as the assertions below show.
        for (String caption : captions) {
            standIns.backend.addPhoto("friend", caption, PNG);
        }
        return TestSupport.launch();
    }

    /** Types the text in the main screen's search bar and sends it from the keyboard. */
    private static SearchResultFragment search(Activity main, String text) {
        // The editable field is looked up inside the search bar view, so the lookup depends on
        // both ids.
        TextView field = main.findViewById(R.id.main_search_bar).findViewById(R.id.talkray_search_edittext);
        field.setText(text);
        // Robolectric only records the activity the screen asks to start, so startNext below has
        // to start it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return results(TestSupport.startNext(main));
    }

    private static SearchResultFragment results(Activity shown) {
        // Checking the class first turns a wrong screen into a readable assertion failure instead
        // of a ClassCastException.
        assertEquals(SearchResultsActivity.class, shown.getClass());
        // The tag must match the one the activity adds its fragment under, or this gives null.
        return (SearchResultFragment) ((SearchResultsActivity) shown).getSupportFragmentManager()
                .findFragmentByTag("search_results");
    }

    @Test
    public void typedTextListsMatchesPageByPage() {
        // There are 25 matches plus one caption that must never match, so the results need two
        // pages: 20 first, then the remaining 5.
        String[] captions = new String[26];
        for (int i = 0; i < 25; i++) {
            captions[i] = "Sunset number " + i;
        }
        captions[25] = "breakfast";
        Activity main = feedWith(captions);

        // Padded text is used on purpose; the tracked query below is "sunset", so the app trims
        // it, and it still finds captions spelled "Sunset".
        SearchResultFragment found = search(main, " sunset ");
        TestSupport.await("the first page", () -> found.photos.size() == 20);
        // Index 24 was added last, so it comes first.
        assertEquals("Sunset number 24", found.photos.get(0).description);
        List<MixpanelAPI.Event> events = MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(),
                "YOUR_MIXPANEL_TOKEN").getTrackedEvents();
        MixpanelAPI.Event last = events.get(events.size() - 1);
        assertEquals("TypedSearch", last.name);
        assertEquals("sunset", last.properties.optString("SearchQuery"));

        // Scrolling to the last loaded item is what asks for the next page; the count then stops
        // at 25, leaving "breakfast" out.
        found.photoList.scrollToPosition(found.photoAdapter.getItemCount() - 1);
        TestSupport.await("the second page", () -> found.photos.size() == 25);
        assertEquals("Sunset number 0", found.photos.get(24).description);
    }

    @Test
    public void textMatchingNothingShowsTheEmptyMessage() {
        SearchResultFragment found = search(feedWith("Sunset"), "zebra");
        TextView headline = found.getView().findViewById(R.id.empty_list_headline);
        // The headline text is set only once the empty search returns, so the wait is on that
        // text.
        TestSupport.await("the empty message", () -> headline.getText().toString()
                .equals(found.getString(R.string.search_publisher_empty_title)));
        // isShown also requires every parent to be visible, not just the headline.
        assertTrue(headline.isShown());
        assertEquals(0, found.photoAdapter.getItemCount());
    }

    @Test
    public void hashtagInACaptionListsTheTaggedPhotos() {
        // Only two captions carry a tag, and they differ in case; the first contains the word
        // without '#'.
        Activity main = feedWith("a lake without a tag", "Morning at the #lake", "Evening at the #Lake too");
        RecyclerView feed = main.findViewById(R.id.photo_list);
        TestSupport.await("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // Position 0 is the newest photo, "Evening at the #Lake too", whose caption should hold
        // one link, for "#Lake".
        TextView caption = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_info_description);
        Spanned text = (Spanned) caption.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(caption);

        Activity shown = TestSupport.startNext(main);
        // The query is the tag as written in the caption, without its '#'.
        assertEquals("Lake", shown.getIntent().getStringExtra(SearchManager.QUERY));
        SearchResultFragment found = results(shown);
        // Waiting for endReached as well makes sure no third photo arrives later; the untagged
        // caption stays out, and "#lake" matches "Lake" regardless of case.
        TestSupport.await("the tagged photos", () -> found.photos.size() == 2 && found.endReached);
        assertEquals("Evening at the #Lake too", found.photos.get(0).description);
        assertEquals("Morning at the #lake", found.photos.get(1).description);
    }
}

package com.garveno.client;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Lists the photos found for a search: a hashtag tapped in a caption or comment, or text typed in
 * the main screen's search bar. It is opened with ACTION_SEARCH, the text in SearchManager.QUERY
 * and its {@link QueryType} in "extra_query_type".
 */
public class SearchResultsActivity extends PhotoListActivity {

    /** What the query text is: a hashtag (given without its #) or typed text. */
    public enum QueryType {
        HASHTAG,
        TEXT
    }

    /**
     * The intent that opens the results for a query of the given type.
     */
    public static Intent newIntent(Context context, String query, QueryType type) {
        return new Intent(context, SearchResultsActivity.class)
                .setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query)
                .putExtra("extra_query_type", type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results_act);

        Intent intent = getIntent();
        String query = Intent.ACTION_SEARCH.equals(intent.getAction())
                ? intent.getStringExtra(SearchManager.QUERY) : null;
        if (query == null || query.trim().isEmpty()) {
            finish();
            return;
        }
        // A hashtag is searched, and shown, with its #, so only photos tagged with it are found.
        if (intent.getSerializableExtra("extra_query_type") == QueryType.HASHTAG && !query.startsWith("#")) {
            query = "#" + query;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        toolbar.setTitle(query);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));
        Drawable navigationIcon = DrawableCompat.wrap(
                getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(navigationIcon.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            SearchResultFragment fragment = new SearchResultFragment();
            Bundle arguments = new Bundle();
            arguments.putString("query_extra", query);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_frag_container, fragment, "search_results")
                    .commit();
        }
    }
}

/*
 * A search bar made of a PreImeEditText, a search icon and a clear icon, inflated from
 * search_bar_container. Focus tints the icon blue and losing focus turns it grey again. Back
 * clears focus, and the clear icon empties the text. The keyboard's action or Enter runs
 * openSearch unless another action listener replaces the default one. Once setTextChangedListener
 * is called, each text change shows or hides the clear icon and is passed on to the listener.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveno.client.R;
import com.garveno.client.SearchResultsActivity;
import android.support.v4.graphics.drawable.DrawableCompat;

public class ResponsiveInlineSearchBar extends FrameLayout {
    static final String TAG = ResponsiveInlineSearchBar.class.getSimpleName();

    private PreImeEditText searchEditText;
    private ImageView searchIcon;
    private ImageView clearIcon;
    private OnSearchTextChangedListener textChangedListener;

    /**
     * This initializer runs after the FrameLayout constructor and before init(), so getResources()
     * is available here. Wrapping lets DrawableCompat tint the icon on platforms without native
     * tinting.
     */
    Drawable searchDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_search));    
    
    public interface OnSearchTextChangedListener {
        public void onSearchTextChanged(Editable text);
    }

    public ResponsiveInlineSearchBar(Context context) {
        super(context);
        init();
    }

    public ResponsiveInlineSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResponsiveInlineSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Takes a literal string, while setSearchTextHint takes a string resource id. Both need init()
     * to have run, which every constructor does.
     */
    public void setHintText(final String text) {
            searchEditText.setHint(text);
    }

    private void init() {
        inflate(getContext(), R.layout.search_bar_container, this);

        // These ids must exist in search_bar_container, and the edit text there must be a
        // PreImeEditText, or this cast fails.
        searchEditText = (PreImeEditText) findViewById(R.id.talkray_search_edittext);
        searchIcon = (ImageView) findViewById(R.id.talkray_search_icon);
        clearIcon = (ImageView) findViewById(R.id.talkray_search_clear);

        // INVISIBLE keeps the icon's space in the layout, so the bar does not shift when the icon
        // appears.
        clearIcon.setVisibility(View.INVISIBLE);
        
        DrawableCompat.setTint(searchDrawable, getResources().getColor(R.color.black_lightest));

        searchIcon.setImageDrawable(searchDrawable);
    
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    DrawableCompat.setTint(searchDrawable, getResources().getColor(R.color.blue_primary));
                } else {
                    DrawableCompat.setTint(searchDrawable, getResources().getColor(R.color.black_lightest));
                }
                
                // The same wrapped drawable is tinted in place and set again so the icon shows the
                // new tint.
                searchIcon.setImageDrawable(searchDrawable);
                
                invalidate();
                
            }
        });
        
        // Clearing focus fires the focus listener above, which turns the icon grey again.
        // setFilterBackButtonListener replaces this listener, and then Back no longer clears
        // focus.
        searchEditText.setBackButtonListener(new PreImeEditText.OnBackButtonListener() {

            @Override
            public void onBackPressed() {
                searchEditText.clearFocus();
                
            }     
        });

        // By default text sent from the keyboard opens its search results; setEditorActionListener
        // replaces this. A hardware Enter reports its press and its release: only the press counts.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // A hardware Enter release has a non-null event that is not ACTION_DOWN, so this
                // returns true and nothing else happens. A soft-keyboard action usually comes with
                // a null event, so openSearch decides. Blank text then gives false, leaving the
                // action to the default handling.
                return (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                        || openSearch(searchEditText.getText().toString());
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting null empties the text. That fires afterTextChanged of any watcher from
                // setTextChangedListener, which hides this icon again.
                searchEditText.setText(null);
                invalidate();
            }
        });
    }

    public void setSearchTextHint(final int hint) {
        searchEditText.setHint(getContext().getResources().getString(hint));
    }

    /**
     * Replaces the listener set in init, so Back stops clearing focus unless the new listener does
     * that itself.
     */
    public void setFilterBackButtonListener(final PreImeEditText.OnBackButtonListener backButtonListenerInterface) {
        searchEditText.setBackButtonListener(backButtonListenerInterface);
    }

    /**
     * Each call adds another watcher. The clear icon is shown or hidden only by these watchers, so
     * it stays invisible until this method has been called.
     */
    public void setTextChangedListener(final OnSearchTextChangedListener listener) {
        textChangedListener = listener;
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // For example, typing one character shows the clear icon, and deleting it hides
                // the icon again.
                if (searchEditText.getText().toString().length() <= 0) {
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
                if (textChangedListener != null) {
                    textChangedListener.onSearchTextChanged(s);
                }
            }
        });
    }

    /**
     * Reports the typed text to analytics and opens the results for it. Blank text does nothing
     * and gives false.
     */
    public boolean openSearch(String text) {
        if (text.trim().isEmpty()) {
            return false;
        }
        AnalyticsTracker.INSTANCE.trackTypedSearch(text);
        getContext().startActivity(SearchResultsActivity.newIntent(getContext(), text.trim(),
                SearchResultsActivity.QueryType.TEXT));
        return true;
    }

    /**
     * Replaces the default listener from init, so Enter opens no results unless the new listener
     * calls openSearch itself.
     */
    public void setEditorActionListener(final TextView.OnEditorActionListener listener) {
        searchEditText.setOnEditorActionListener(listener);
    }
}

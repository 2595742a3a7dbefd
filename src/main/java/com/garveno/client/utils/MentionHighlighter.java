/*
 * Finds hashtags and @-mentions in text and styles them in the dark blue color with no underline.
 * linkify copies a caption into a new SpannableString with clickable spans that pass the tag or
 * the lowercased name to an ActivityHost. highlightEditable colors matches in place in text being
 * edited, with no click handling. Both scan hashtags first, then mentions, using the same two
 * patterns.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garveno.client.ActivityHost;
import com.garveno.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MentionHighlighter {
    private static final Pattern mentionPattern = Pattern.compile("@([0-9a-zA-Z._]{3,})");
    /**
     * \w here covers ASCII letters, digits and underscore only. Group 1 leaves out the #.
     */
    private static final Pattern hashtagPattern = Pattern.compile("#(\\w+)");

    public static SpannableString linkify(final Context context, String caption, final ActivityHost listener) {
        if (caption == null) {
            return null;
        }

        SpannableString spannableString = new SpannableString(caption);
        Matcher matcherHash = hashtagPattern.matcher(caption);

        Matcher matcherMentions = mentionPattern.matcher(caption);

        while (matcherHash.find()) {
            final String tagText = matcherHash.group(1);
            // Tags made only of digits and underscores are skipped, so "#123" gets no span while
            // "#a1" does.
            if (tagText.matches(".*\\p{L}+.*")) {
                ClickableSpan clickableSpan = new ClickableSpan() {

                    // If listener is null, the span is still styled but a tap does nothing.
                    public void onClick(View tv) {
                        if (listener != null) {
                            listener.onHashtagClick(tagText);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(context.getResources().getColor(R.color.blue_primary_dark));
                    }
                };

                // The span runs from the # to the end of the tag, so the symbol is styled and
                // clickable too.
                spannableString.setSpan(clickableSpan, matcherHash.start(), matcherHash.end(), 0);
            }
        }

        while (matcherMentions.find()) {
            // The name is lowercased before it is reported, so "@Ann" and "@ann" open the same
            // user. The span still covers the original text, including the @.
            final String userId = matcherMentions.group(1).toLowerCase();
            ClickableSpan clickableSpan = new ClickableSpan() {

                public void onClick(View tv) {
                    if (listener != null) {
                        listener.onUserClick(userId);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.blue_primary_dark));
                }
            };

            spannableString.setSpan(clickableSpan, matcherMentions.start(), matcherMentions.end(), 0);

        }
        return spannableString;
    }

    public static void highlightEditable(final Context context, Editable editable) {
        if (editable != null) {
            // The matchers read the Editable itself. setSpan only adds styling and leaves the
            // characters unchanged, so the match positions stay valid while scanning.
            Matcher matcherHash = hashtagPattern.matcher(editable);

            Matcher matcherMentions = mentionPattern.matcher(editable);

            // The color is looked up once, but each match gets its own ForegroundColorSpan object,
            // because one span object can be attached to a text at only one place.
            int highlightColor = context.getResources().getColor(R.color.blue_primary_dark);
            while (matcherHash.find()) {
                final String tagText = matcherHash.group(1);
                if (tagText.matches(".*\\p{L}+.*")) {

                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(highlightColor);

                    editable.setSpan(highlightSpan, matcherHash.start(), matcherHash.end(), 0);
                }
            }

            while (matcherMentions.find()) {

                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(highlightColor);
                editable.setSpan(highlightSpan, matcherMentions.start(), matcherMentions.end(), 0);

            }
        }
    }

}

/*
 * Turns a past epoch-millisecond time into a short localized label chosen by its distance from
 * now. The order is now, then seconds, minutes, hours under twelve, yesterday by calendar day,
 * hours under a day, days under two weeks, and finally an abbreviated date. Each count comes from
 * floor division and fills a plurals resource.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.garveno.client.R;

import org.joda.time.LocalDateTime;

public final class RelativeTimeUtil
{
    public static String getRelativeTimeString(Context context, long timeMillis)
    {
        Long now = System.currentTimeMillis();
        // A future time gives a negative delta and falls into the first branch, so it shows now.
        long deltaMillis = now - timeMillis;
        String returnString = null;
        Resources res = context.getResources();

        // Exactly one second still counts as now; 1,500 ms gives 1 second.
        if (deltaMillis <= DateUtils.SECOND_IN_MILLIS)
        {
            returnString = res.getString(R.string.now);
        }
        else if (deltaMillis < DateUtils.MINUTE_IN_MILLIS)
        {
            // [1-59]s ago
            int seconds = (int) Math.max(1, deltaMillis / DateUtils.SECOND_IN_MILLIS);
            returnString = res.getQuantityString(R.plurals.duration_past_seconds, seconds, seconds);
        }
        else if (deltaMillis < DateUtils.HOUR_IN_MILLIS)
        {
            // [1-59]min ago
            int minutes = (int) Math.max(1, deltaMillis / DateUtils.MINUTE_IN_MILLIS);
            returnString = res.getQuantityString(R.plurals.duration_past_minutes, minutes, minutes);
        }
        else if (deltaMillis < 12 * (DateUtils.HOUR_IN_MILLIS))
        {
            // [1-11]h ago
            int hours = (int) Math.max(1, deltaMillis / DateUtils.HOUR_IN_MILLIS);
            returnString = res.getQuantityString(R.plurals.duration_past_hours, hours, hours);
        }
        else if (isYesterday(new LocalDateTime(timeMillis)))
        {
            // Yesterday
            returnString =  res.getString(R.string.yesterday);
        }
        else
        {
            // 12 hours or more, not yesterday
            if (deltaMillis < DateUtils.DAY_IN_MILLIS)
            {
                // Reached for 12 to 24 hours back when the time is not on yesterday's date. For
                // example, now 20:00 and a time of 07:00 the same day gives 13 hours.
                int hours = (int) Math.max(1, deltaMillis / DateUtils.HOUR_IN_MILLIS);
                returnString = res.getQuantityString(R.plurals.duration_past_hours, hours, hours);
            }
            else if (deltaMillis < DateUtils.WEEK_IN_MILLIS * 2)
            {
                // Floor division: 36 hours gives 1 day, and 13 days 23 hours gives 13 days.
                int days = (int) Math.max(1, deltaMillis / DateUtils.DAY_IN_MILLIS);
                returnString = res.getQuantityString(R.plurals.duration_past_days, days, days);
            }
            else
            {
                returnString = DateUtils.getRelativeTimeSpanString(timeMillis, now, DateUtils.DAY_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR).toString();
            }
        }

        return returnString;
    }

    private static boolean isYesterday(LocalDateTime time)
    {
        // Compares local midnights in the default time zone. At 00:30, a time of 23:59 two days
        // earlier is only 24.5 hours back but is not yesterday, so it shows 1 day.
        LocalDateTime yesterday = (new LocalDateTime()).withTime(0, 0, 0, 0).minusDays(1);
        return time.withTime(0, 0, 0, 0).isEqual(yesterday);
    }
}

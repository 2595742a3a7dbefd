/*
 * A single enum instance wraps one MixpanelAPI client and turns app actions into Mixpanel events
 * and super properties. initialize() must run first: it creates the client and registers
 * device-wide super properties, and every other method that reaches the client relies on it.
 * onStart feeds trackAppOpen, which keeps per-day usage counters in the default SharedPreferences
 * and assigns a usage tier. On the very first open, trackAppOpen also runs the install-time
 * checks. The remaining methods each build a JSONObject and either send it as a named event
 * through track() or register it as super properties that Mixpanel attaches to later events.
 */
package com.garveno.client.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.ads.AdError;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.garveno.client.GarvenoApplication;
import com.garveno.client.ReferralReceiver;
import com.garveno.client.signup.AuthBackupManager;

import prefs.Prefs;
import telephony.SystemInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum AnalyticsTracker {

    /**
     * One enum constant makes INSTANCE the only instance, so its fields are shared by every
     * caller.
     */
    INSTANCE;

    public void initialize() {

        Context ctx = GarvenoApplication.getContext();

        // Until this line runs the client field is null, so any track or register call made before
        // initialize() would throw a NullPointerException.
        mixpanel = MixpanelAPI.getInstance(ctx, mixpanelToken);
        JSONObject triggers = new JSONObject();

        try {

            // If the lookup of the app's own package throws, the outer catch skips everything
            // below and this method registers no super property at all.
            triggers.put("CaltaRenPublisher", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
            triggers.put("TestVersion", getTestVersion());
            // These defaults are kept if the scans below throw; the inner catch lets the remaining
            // properties still be registered.
            String csr = "NotInitalized";
            String testApps = "NotInitialized";
            metalType = null;
            try {
                csr = getInstalledMessengers();
                testApps = getInstalledTestApps();
                // This is the tier that trackAppOpen wrote on an earlier day change; it is null on
                // a first run, and then no Metal property is added here.
                metalType = PreferenceManager.getDefaultSharedPreferences(ctx).getString("mymetaltype", null);
            } catch (Exception e) {
            }
            // This reads the counter that trackAppOpen raises once per new day; it is 0 when never
            // set.
            triggers.put("DaysUsed", getIntPref("TotalDaysUsed"));
            triggers.put("Csr", csr);
            triggers.put("Photo360", testApps);
            if (metalType != null)
                triggers.put("Metal", metalType);
            triggers.put("LangDirection", isRtlLayout() ? "RTL" : "LTR");
            // Registered super properties go out with every later event, and keys registered
            // earlier are overwritten with these values.
            mixpanel.registerSuperProperties(triggers);
        } catch (Exception ex) {

        }
    }

    private MixpanelAPI mixpanel;
    /**
     * trackAppOpen sets this to true on the first recorded open; nothing in this class sets it
     * back to false.
     */
    public volatile boolean isNewUser = false;
    /**
     * trackAppOpen sets this to true whenever the day of year differs from the stored one; nothing
     * in this class clears it.
     */
    public volatile boolean dayChanged = false;
    /**
     * initialize() fills this with the tier read from preferences, and only that method uses it.
     */
    private String metalType;


    /**
     * Token for MixpanelAPI.getInstance, assigned in the instance initializer, which runs when
     * INSTANCE is constructed and so before initialize() can be called.
     */
    private final String mixpanelToken;

    {
        mixpanelToken = "YOUR_MIXPANEL_TOKEN";
    }

    /**
     * Every activity start reaches trackAppOpen, which does its full work only on the first run or
     * when the day changes.
     */
    public void onStart(Activity a) {
        trackAppOpen(a);
    }

    public void onStop(Activity a) {

    }


    /**
     * Reads, adds one and writes back with commit(), which writes synchronously; a missing key
     * counts as 0, so the first call stores and returns 1.
     */
    private int incrementIntPref(String key) {
        Context context = GarvenoApplication.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int count = prefs.getInt(key, 0);
        count++;
        prefs.edit().putInt(key, count).commit();
        return count;
    }

    /**
     * A missing key reads as 0.
     */
    private int getIntPref(String key) {
        Context context = GarvenoApplication.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, 0);
    }

    private void setIntPref(String key, int value) {
        Context context = GarvenoApplication.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Registers the country code as the CCode super property; trackPhoneVerified calls this before
     * its event so that event already carries it.
     */
    private void trackCCode(String countryCode) {
        JSONObject triggers = new JSONObject();
        try {
            triggers.put("CCode", countryCode);
        } catch (Exception e) {

        }
        mixpanel.registerSuperProperties(triggers);

    }

    public void trackErrorString(String errorString) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("ErrorString", errorString);
    }

    /**
     * Walks MessagingApp in declaration order and appends the short code of each installed app
     * plus a comma. With two installed apps the result is two codes, each followed by a comma,
     * trailing comma included; with none it is the empty string. A lookup that throws skips only
     * that app.
     */
    public String getInstalledMessengers() {
        StringBuilder sb = new StringBuilder();
        for (PackageUtils.MessagingApp app: PackageUtils.MessagingApp.values()) {
            try {
                if (PackageUtils.isAppInstalled(app)) {
                    sb.append(app.getShortCode()).append(",");
                }
            } catch (Exception e) {
                e.getMessage();
            }

        }
        return sb.toString();
    }


    /**
     * Scans every installed application and keeps each package whose lower-cased name contains
     * either of two fixed substrings, followed by a comma. If the package query or the loop
     * throws, the names collected so far are returned, possibly the empty string.
     */
    public String getInstalledTestApps() {
        String installedsmartcam = "";
        try {
            final PackageManager pm = GarvenoApplication.getContext().getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo packageInfo : packages) {

                String pName = packageInfo.packageName;
                // Skipping null names keeps toLowerCase() from throwing.
                if (pName == null) continue;

                if (pName.toLowerCase().contains("theta") || pName.toLowerCase().contains("gear360"))
                    installedsmartcam += pName + ",";

            }
        } catch (Exception e) {

        }
        return installedsmartcam;
    }

    /**
     * Registers the GoogleAd and ShortLink super properties on every call, but sends FreshInstall
     * only once per preference store, guarded by the installOnce counter.
     */
    public void trackFreshInstall() {
        Context context = GarvenoApplication.getContext();
        Map<String, String> referrer = ReferralReceiver.getReferralParams(context);
        new StringBuilder("Tracking fresh install source...").append(referrer);
        JSONObject triggers = new JSONObject();
        // This placeholder is kept if the messenger scan throws.
        String installedCSR = "*";
        try {
            installedCSR = getInstalledMessengers();
        } catch (Exception e) {
            new StringBuilder("Exception ").append(e);
        }
        referrer.put("Additonal", installedCSR);

        JSONObject prop = new JSONObject();
        String clickFrom = "Others";
        try {
            boolean gads = false;
            boolean jkl = false;
            // The referral parameters are read a second time here; each entry is copied into the
            // event properties, and its key decides the click source.
            Map<String, String> searchTerms = ReferralReceiver.getReferralParams(context);
            for (Map.Entry<String, String> entry : searchTerms.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                prop.put(key, value);
                if (key == null)
                    continue;
                // The checks run in this order for every key and later matches overwrite
                // clickFrom, so a key containing both gclid and jkl gives jkl. Across keys, the
                // last matching key in the map's iteration order wins, and with no match clickFrom
                // stays Others.
                if (key.contains("adjust_reftag"))
                    clickFrom = "Cheetah";
                if (key.contains("gclid")) {
                    gads = true;
                    clickFrom = "AdWords";
                }
                if (key.contains("jkl")) {
                    jkl = true;
                    clickFrom = "jkl";
                }
            }
            // Both flags are registered even when false, which replaces any earlier value.
            triggers.put("GoogleAd", gads);
            triggers.put("ShortLink", jkl);
            prop.put("FIComp", installedCSR);
            prop.put("ClickFrom", clickFrom);

        } catch (JSONException e) {

        }
        mixpanel.registerSuperProperties(triggers);
        // The counter is raised to 1 before the event is sent, so any later call, even in a new
        // process, skips the event.
        if (getIntPref("installOnce") == 0) {
            incrementIntPref("installOnce");
            mixpanel.track("FreshInstall", prop);
        }
    }


    /**
     * Any state other than MEDIA_MOUNTED, such as read-only mounted or removed, is reported as
     * SdCardUnAvailable.
     */
    public void checkSdCard() {
        try {
            String ext = Environment.getExternalStorageState();
            boolean avl = ext.equals(Environment.MEDIA_MOUNTED);
            if (!avl)
                trackErrorString("SdCardUnAvailable");
        } catch (Exception ex) {
            new StringBuilder("Exception while checking for SD Card: ").append(ex);
        }
    }

    /**
     * Looks up a fixed package name. NameNotFoundException means the package is absent and is
     * reported as NoMarketFound, while any other failure is only caught.
     */
    public void checkMarket() {
        Context context = GarvenoApplication.getContext();
        try {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo("com.android.vending", 0);
            } catch (PackageManager.NameNotFoundException e) {
                trackErrorString("NoMarketFound");
            }

        } catch (Exception e) {
            new StringBuilder("Exception while checking for market ").append(e);
        }
    }


    /**
     * Resets the counter that trackAppOpen has just read into RegCount, so each SuperProperty
     * event reports the count gathered since the previous day change.
     */
    private void clearRegistration() {
        setIntPref("RegisteredSuccesfully", 0);

    }

    /**
     * Synchronized on INSTANCE so concurrent activity starts run one at a time: the second sees
     * the LastDayOfUse the first committed and does not count the same day twice.
     */
    private synchronized void trackAppOpen(Activity activity) {
        Context context = GarvenoApplication.getContext();
        Calendar calendar = Calendar.getInstance();
        // Day of year runs from 1 to 366 and is stored and compared without the year, so any
        // different value counts as a new day, including the wrap from the last day of a year to
        // day 1.
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks a store that has never recorded a day; no day-of-year value is -1, so the
        // marker cannot collide.
        int lastDayOfUse = prefs.getInt("LastDayOfUse", -1);
        String utype = "Returning";

        // On a first run the install checks happen here, and then the daily block below also fires
        // on this same call, because -1 never equals today.
        if (lastDayOfUse == -1) {

            utype = "New";
            isNewUser = true;
            trackFreshInstall();
            checkSdCard();
            checkMarket();
            try {
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                Prefs.putInt("TalkrayInstallVersionCode", versionCode);
                JSONObject triggers = new JSONObject();
                triggers.put("TalkrayInstallVersion", version);
                triggers.put("TalkrayInstallVersionCode", versionCode);
                // registerSuperPropertiesOnce keeps any existing value, so the install version
                // survives later upgrades.
                mixpanel.registerSuperPropertiesOnce(triggers);
            } catch (Exception ex) {

            }
        }

        new StringBuilder("Last Usage Day: ").append(lastDayOfUse).append(" Current Day:").append(today);
        // On a first run daysUsed becomes 1 and utype stays New; on a returning user's second day
        // it is 2 and utype stays Returning.
        if (today != lastDayOfUse) {

            int daysUsed = incrementIntPref("TotalDaysUsed");
            // The thresholds rise in order, so the last one met wins: 12 days passes the 3 and 10
            // checks and ends as Silver, and 100 or more ends as Diamond.
            if (daysUsed >= 3)
                utype = "Bronze";

            if (daysUsed >= 10)
                utype = "Silver";

            if (daysUsed >= 20)
                utype = "Gold";

            if (daysUsed >= 50)
                utype = "Platinum";

            if (daysUsed >= 100)
                utype = "Diamond";


            dayChanged = true;
            // These are two separate commits with the day written first; initialize() reads the
            // stored tier back on a later start.
            prefs.edit().putInt("LastDayOfUse", today).commit();
            prefs.edit().putString("mymetaltype", utype).commit();
            int clicks = getIntPref("ad_clicked");
            int regCount = getIntPref("RegisteredSuccesfully");
            String locale = Locale.getDefault().getLanguage();
            JSONObject triggers = new JSONObject();
            try {
                triggers.put("UserType", utype);
                triggers.put("DaysUsed", daysUsed);
                triggers.put("LastConnect", 0);
                triggers.put("AdsClicked", clicks);
                triggers.put("RegCount", regCount);
                triggers.put("Locale", locale);
                JSONObject property = new JSONObject();
                property.put("Metal", utype);
                // Only Metal becomes a super property; the other values travel with the
                // SuperProperty event below.
                mixpanel.registerSuperProperties(property);

            } catch (JSONException e) {
            }
            // The event is sent even if a put above failed, carrying whatever properties were
            // added.
            track("SuperProperty", triggers);

            Map<String, String> data = new HashMap<String, String>();
            data.put("UserType", utype);
            data.put("DaysUsed", Integer.toString(daysUsed));

            activity.getClass().getName();

            clearRegistration();
        }

    }


    /**
     * Every event in this class goes through here; callers pass null or an empty object when there
     * are no properties.
     */
    protected void track(String eventName, JSONObject properties) {

        mixpanel.track(eventName, properties);
    }


    /**
     * Asks the Mixpanel client to upload its queued events now instead of waiting for its next
     * scheduled send.
     */
    public void flush() {
        mixpanel.flush();
    }


    public void trackGalleryStarted() {
        track("PhotoGalleryStarted", new JSONObject());
    }

    public void trackGallerySelected() {
        track("PhotoGallerySelected", new JSONObject());
    }

    public void trackPhotoCropped() {
        track("PhotoCropped", new JSONObject());
    }

    public void trackPhotoFiltered(int filterType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Filter", filterType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("PhotoFiltered", properties);
    }

    /**
     * A null fileSizeKb makes JSONObject.put remove the key, so the event is then sent without
     * FileSizeKB.
     */
    public void trackPhotoUploadAttempt(String source, Long fileSizeKb, boolean isRetry) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Source", source);
            properties.put("FileSizeKB", fileSizeKb);
            properties.put("IsRetry", isRetry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("PhotoUploadAttempt", properties);
    }

    public void trackPhotoUploaded(String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("PhotoUploaded", properties);
    }

    public void trackPhotoEdited(String photoId) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ObjectId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("PhotoEdited", properties);
    }

    public void trackPhotoUnpublished(String photoId) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ObjectId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("PhotoUnpublished", properties);
    }

    public void trackApiFailure(String endpoint, int status, boolean hasNetwork, Throwable exception) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Endpoint", endpoint);
            properties.put("ResultCode", status);
            properties.put("NetworkConnected", hasNetwork);
            // The exception is stored as its toString() text, which holds type and message; a null
            // exception leaves the key out.
            if (exception != null) {
                properties.put("Exception", exception.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        track("ApiFailure", properties);
    }

    public void trackWAInvite(String when, int number) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("When", when);
            properties.put("DisplayCount", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("WAInviteEvent", properties);
    }

    /**
     * Passing a null handler makes put drop ChosenHandler from the event.
     */
    public void trackGenericInvite(String when, int number) {
        trackGenericInviteEvent(null, when, number);
    }

    public void trackGenericInviteEvent(String handler, String when, int number) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ChosenHandler", handler);
            properties.put("When", when);
            properties.put("DisplayCount", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("GenericInviteEvent", properties);
    }

    /**
     * Passing a null handler makes put drop ChosenHandler from the event.
     */
    public void trackGenericShare(String photoId) {
        trackGenericPhotoShare(photoId, null);
    }

    public void trackGenericPhotoShare(String photoId, String handler) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ObjectId", photoId);
            properties.put("ChosenHandler", handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("GenericPhotoShareEvent", properties);
    }

    public void trackWAPhotoShare(String photoId) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ObjectId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("WAPhotoShareEvent", properties);
    }

    /**
     * err must not be null; its error code is the only property.
     */
    public void trackFbAdLoadError(AdError err) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("AdErrorCode", err.getErrorCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("FBAdLoadError", properties);
    }

    /**
     * The event is tracked before the counter is raised, so it still carries the previous
     * LikesCount super property and the new total applies from the next event on. For example,
     * after two earlier likes this event carries 2, and the property then becomes 3.
     */
    public void trackPhotoLiked() {
        track("PhotoLiked", null);

        int totalCalls = incrementIntPref("likesTotalCount");

        JSONObject triggers = new JSONObject();
        try {
            triggers.put("LikesCount", totalCalls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(triggers);
    }

    public void trackFollowUser(String where) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Where", where);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("FollowUser", properties);
    }

    public void trackUnfollowUser(String where) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Where", where);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("UnfollowUser", properties);
    }

    public void trackPhotoFlagged() {
        track("PhotoFlagged", null);
    }

    /**
     * These count methods only register a super property; no event is sent.
     */
    public void trackFollowerCount(int count) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("FollowerCount", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(properties);
    }

    public void trackFollowingCount(int count) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("FollowingCount", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(properties);
    }

    public void trackPostedPhotosCount(int count) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("PostedPhotosCount", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(properties);
    }


    /**
     * Lower-cases and trims, so a query of Cats with spaces around it is sent as cats; a null
     * query leaves SearchQuery out.
     */
    public void trackTypedSearch(String query) {
        JSONObject properties = new JSONObject();
        if (query != null)
            query = query.toLowerCase().trim();
        try {
            properties.put("SearchQuery", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("TypedSearch", properties);
    }

    /**
     * Same order as trackPhotoLiked: the CommentPosted event carries the previous CommentsCount,
     * and the raised total is registered afterwards.
     */
    public void trackCommentPosted(String cid) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ContentID", cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("CommentPosted", properties);

        int totalCalls = incrementIntPref("commentsTotalCount");

        JSONObject triggers = new JSONObject();
        try {
            triggers.put("CommentsCount", totalCalls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(triggers);
    }

    public void trackScrollPosition(int position, String screen) {
        new StringBuilder("trackScrollPosition: ").append(position).append(" screen: ").append(screen);
        JSONObject properties = new JSONObject();
        try {
            properties.put("Position", position);
            properties.put("Screen", screen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isRtlLayout() {
        // The SDK check runs first and short-circuits, so getLayoutDirection, added in API 17, is
        // called only on devices that have it.
        return SdkVersionUtil.isAtLeastJellyBeanMr1() &&
                (GarvenoApplication.getContext().getResources()
                .getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Stores a fixed value under TestVersion, then returns what Prefs reads back for that key,
     * with null as the default.
     */
    public String getTestVersion() {
        Prefs.putString("TestVersion", "version_stable");
        return Prefs.getString("TestVersion", null);
    }

    public void trackProfileDone(int errCount, boolean supportedCountry, String authFlow) {
        Map<String, String> installParams = ReferralReceiver.getReferralParams(GarvenoApplication.getContext());
        // The referral entries are copied after the fixed keys and overwrite them on a name clash.
        // SupportedCountry is added to that map as a string here, so with supportedCountry true
        // the event carries the string true rather than the boolean.
        installParams.put("SupportedCountry", Boolean.toString(supportedCountry));
        new StringBuilder("Profile done..install params..").append(installParams);
        String installer = SystemInfo.getInstallerPackageName();
        JSONObject properties = new JSONObject();
        try {
            properties.put("ErrorCount", errCount);
            properties.put("SupportedCountry", supportedCountry);
            properties.put("Installer", installer);
            properties.put("AuthFlow", authFlow);
            for (Map.Entry<String, String> entry : installParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                properties.put(key, value);
            }
        } catch (Exception e) {
            // On failure the message goes into the parameter map, not the event, and the event is
            // still sent with the properties added so far.
            installParams.put("Exception", e.toString());
        }
        track("ProfileDone", properties);
    }

    public void trackVerifyStarted(String authFlow) {
        Map<String, String> data = new HashMap<String, String>();
        JSONObject properties = new JSONObject();
        try {
            properties.put("AuthFlow", authFlow);
        } catch (JSONException e) {
        }
        track("VerifyStarted", properties);
        data.put("AuthFlow", authFlow);
    }

    public void trackVerifyStepOne(String authFlow, String provider)
    {
        Map<String, String> data = new HashMap<String, String>();
        JSONObject properties = new JSONObject();
        try {
            properties.put("AuthFlow", authFlow);
            properties.put("Provider", provider);
        } catch (JSONException e) {
        }
        track("VerifyStepOne", properties);
        data.put("AuthFlow", authFlow);
        data.put("Provider", provider);
    }

    public void trackVerifyCallRequest(String authFlow, String provider)
    {
        Map<String, String> data = new HashMap<String, String>();
        JSONObject properties = new JSONObject();
        try {
            properties.put("AuthFlow", authFlow);
            properties.put("Provider", provider);
        } catch (JSONException e) {
        }
        track("VerifyCallRequest", properties);
        data.put("AuthFlow", authFlow);
        data.put("Provider", provider);
    }

    public void trackReinstall(String userId, int installs, int swaps)
    {
        JSONObject properties = new JSONObject();
        try {
            properties.put("UserID", userId);
            properties.put("InstallCount", installs);
            properties.put("SwapCount", swaps);
        } catch (JSONException e) {
        }
        track("ReinstallEvent", properties);
    }

    public void trackMaxVerify(String phoneInfo)
    {
        try
        {
            JSONObject properties = new JSONObject();
            Map<String, String> data = new HashMap<String, String>();
            properties.put("Info", phoneInfo);
            data.put("Info", phoneInfo);
            track("MaxVerify", properties);
            new StringBuilder("Maximum Verification Exceeded: ").append(data);
        }
        catch(Exception e)
        {
            new StringBuilder("Exception in maxVerifiy ").append(e);
        }
    }

    /**
     * track sits inside the try here, so a failed put means no VerifyFailure event at all; a null
     * Provider is sent as NA.
     */
    public void trackVerifyFailure(String reason, String ctr, String authFlow, String Provider, String libPhoneType)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("Type", reason);
            properties.put("NumCountry", ctr);
            properties.put("AuthFlow", authFlow);
            properties.put("Provider", Provider==null?"NA":Provider);
            properties.put("LibPhoneType", libPhoneType);
            track("VerifyFailure", properties);
        }
        catch(JSONException e)
        {

        }

    }

    public void trackPAResponse(int code, String countryIso)
    {
        new StringBuilder("trackPAResponse code: ").append(code).append(" country: ").append(countryIso);
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("NumCountry", countryIso);
            properties.put("Code", code);
        }
        catch(JSONException e)
        {

        }
        track("PAResponse", properties);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void trackLoopbackSms(String countryIso, String result, String type)
    {
        TelephonyManager telMgr = (TelephonyManager) GarvenoApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String defaultSmsPackage = SystemInfo.getDefaultSmsPackage();
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("NumCountry", countryIso);
            properties.put("Result", result);
            properties.put("Reinstall", AuthBackupManager.INSTANCE.checkReinstall());
            properties.put("DefaultSmsPackage", defaultSmsPackage);
            // The network type is sent as the integer constant TelephonyManager returns.
            properties.put("NetworkType", telMgr.getNetworkType());
            properties.put("NetworkOperator", telMgr.getNetworkOperatorName());
            properties.put("isRoaming", telMgr.isNetworkRoaming());
            properties.put("Type", type);
            // SMSCapable is added only on API 21 and later, where isSmsCapable exists; the other
            // telephony values are read on every version.
            if (SdkVersionUtil.isAtLeastLollipop()) {
                properties.put("SMSCapable", telMgr.isSmsCapable());
            }
        }
        catch(JSONException e)
        {

        }
        track("LoopbackSMSEvent", properties);
    }

    public void trackFlashCallMatch(String countryIso, String detectMethod)
    {
        new StringBuilder("flashCallMatchEvent : ").append(countryIso).append(" method: ").append(detectMethod);
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("NumCountry", countryIso);
            properties.put("DetectMethod", detectMethod);
            properties.put("Reinstall", AuthBackupManager.INSTANCE.checkReinstall());
        }
        catch(JSONException e)
        {

        }
        track("FlashCallMatchEvent", properties);
    }

    public void trackPhoneVerified(String Type, String NumCountry, boolean ReadIncomingSMS, String authFlow, int TransactionTime, int SignupCompletionTime,
                                                  int NumCodeAttempts, int NumTransactions, boolean TxKickedOutMemory, int ResendSMSCount, int ResendCallCount,
                                                  String Provider, String libType)
    {
        // Registering CCode first makes it a super property of the PhoneVerified event sent at the
        // end of this method.
        trackCCode(NumCountry);
        String defaultSmsPackage = SystemInfo.getDefaultSmsPackage();
        // Reports a repeatable AdWords conversion with a zero value before the event is built.
        AdWordsConversionReporter.reportWithConversionId(GarvenoApplication.getContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", true);
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("Type", Type);
            properties.put("NumCountry", NumCountry);
            properties.put("ReadIncomingSMS", ReadIncomingSMS);
            properties.put("AuthFlow", authFlow);
            properties.put("TransactionTime", TransactionTime);
            properties.put("SignupCompletionTime", SignupCompletionTime);
            properties.put("NumCodeAttempts", NumCodeAttempts);
            properties.put("NumTransactions", NumTransactions);
            properties.put("TxKickedOutMemory", TxKickedOutMemory);
            properties.put("ResendSMSCount", ResendSMSCount);
            properties.put("ResendCallCount", ResendCallCount);
            properties.put("Provider", Provider==null?"NA":Provider);
            properties.put("Reinstall", AuthBackupManager.INSTANCE.checkReinstall());
            properties.put("DefaultSmsPackage", defaultSmsPackage);
            properties.put("LibPhoneType", libType);
        }
        catch(JSONException e)
        {

        }
        track("PhoneVerified", properties);
    }

    public void trackTopContactCountry(String contactCountry)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("ContactCountry", contactCountry);
        }
        catch(JSONException e)
        {

        }
        track("TopContactCountry", properties);
    }

    /**
     * Registers ShareLinkInstall as true; nothing in this class sets it back.
     */
    public void trackShareLinkInstall() {
        JSONObject triggers = new JSONObject();
        try {
            triggers.put("ShareLinkInstall", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(triggers);
    }
}

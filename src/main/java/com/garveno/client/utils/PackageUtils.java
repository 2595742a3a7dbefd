/*
 * Reads package information. It returns the version name and code of the app's package, with fixed
 * fallbacks when that lookup fails, and says whether the package of a MessagingApp constant is
 * installed. MessagingApp pairs each package name with a two-letter short code, and
 * AnalyticsTracker.getInstalledMessengers walks its constants and asks isAppInstalled about each
 * one.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garveno.client.GarvenoApplication;

public final class PackageUtils {

    /**
     * Returns 0.2 when the package lookup yields null.
     */
    public static String getVersionName(Context context) {

        PackageInfo info = getOwnPackageInfo(context);
        if (info == null)
            return "0.2";

        return info.versionName;
    }

    /**
     * Returns 1 when the package lookup yields null.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getOwnPackageInfo(context);
        if (info == null)
            return 1;

        return info.versionCode;
    }

    /**
     * Looks up the fixed name "com.garveno.client", not context.getPackageName(). A build under
     * another application id therefore gets the fallback version values.
     */
    private static PackageInfo getOwnPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.garveno.client", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Flag 0 fetches only basic package info. NameNotFoundException means the package is absent,
     * and any other exception also ends in false.
     */
    public static boolean isAppInstalled(MessagingApp app) {
        Context ctx = GarvenoApplication.getContext();

        try {
            PackageManager pm = ctx.getPackageManager();
            try {
                pm.getPackageInfo(app.getPackageName(), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {

            }
        } catch (Exception ex) {
            new StringBuilder("Exception while checking for package ").append(ex);
        }
        return false;
    }

    /**
     * Declaration order sets the order of codes in the string getInstalledMessengers builds, and
     * each constant costs one package lookup per call.
     */
    public enum MessagingApp {
        WA("com.whatsapp", "wa"),
        SK("com.skype.raider", "sk"),
        TG("com.sgiggle.production", "tg"),
        VI("com.viber.voip", "vi"),
        KK("kik.android", "kk"),
        FM("com.facebook.orca", "fm"),
        IN("com.instagram.android", "in"),
        KT("com.kakao.talk", "kt"),
        KS("com.kakao.story", "ks"),
        KG("com.kakao.group", "kg"),
        LI("jp.naver.line.android", "li"),
        LC("jp.naver.linecamera.android", "lc"),
        LB("com.linecorp.b612.android", "lb"),
        GV("com.google.android.apps.googlevoice", "gv"),
        OV("com.oovoo", "ov"),
        PG("com.pinger.ppa", "pg"),
        TP("com.gogii.textplus", "tp"),
        VX("com.rebelvox.voxer", "vx"),
        WC("com.tencent.mm", "wc"),
        YM("com.yahoo.mobile.client.android.im", "ym"),
        MM("com.littleinc.MessageMe", "mm"),
        PT("com.path", "pt"),
        SC("com.snapchat.android", "sc"),
        GT("com.gigato.talk", "gt"),
        HK("com.bsb.hike", "hk"),
        AV("com.aviary.android.feather", "av"),
        TM("org.telegram.messenger", "tm"),
        MO("com.imo.android.imoim", "mo"),
        AL("com.google.android.apps.fireball", "al"),
        DU("com.google.android.apps.tachyon", "du"),
        FB("com.facebook.katana", "fb"),
        FL("com.facebook.lite", "fl");

        MessagingApp(String packageName, String shortCode) {
            this.packageName = packageName;
            this.shortCode = shortCode;
        }

        private final String packageName;
        private final String shortCode;

        public String getPackageName() {
            return packageName;
        }

        public String getShortCode() {
            return shortCode;
        }
    }
}

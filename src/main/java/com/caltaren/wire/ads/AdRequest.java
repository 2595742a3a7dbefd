/*
 * Immutable value object carrying four ad-request inputs: app version code, advertiser id, country
 * code and language. The constructor stores each argument without checks, so null strings reach
 * the getters unchanged.
 */
package com.caltaren.wire.ads;

public class AdRequest
{
    private final int appVersionCode;
    private final String advertiserId;
    private final String countryCode;
    private final String lang;

    public AdRequest(int appVersionCode, String advertiserId, String countryCode, String lang)
    {
        super();
        this.appVersionCode = appVersionCode;
        this.advertiserId = advertiserId;
        this.countryCode = countryCode;
        this.lang = lang;
    }

    public int getAppVersionCode()
    {
        return appVersionCode;
    }

    public String getAdvertiserId()
    {
        return advertiserId;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getLang()
    {
        return lang;
    }
}

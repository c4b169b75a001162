package com.elvovia.oemad;

import java.util.EnumSet;

/**
 * SDKの設定. formats lists the ad formats the app shows; ads are fetched and served only for
 * these.
 */
public class OemFiveAdConfig {
    public final String appId;
    public EnumSet<OemFiveAdFormat> formats = EnumSet.allOf(OemFiveAdFormat.class);
    public boolean isTest = false;

    public OemFiveAdConfig(String appId) {
        this.appId = appId;
    }
}

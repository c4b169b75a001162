/*
 * Keeps one process-wide set of ad client settings. getInstance builds the single Config on first
 * use, reading an access token from the app's manifest meta-data and the device ANDROID_ID as the
 * uuid. Controller and Unit call getInstance to read the token, uuid and User-Agent for each
 * request, and setAdvertisingId can replace the uuid afterwards.
 */
package jp.daldalor.iqon.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class Config
{
    protected static final String AD_SERVER = "api.adserver.example";
    protected static final String VERSION = "1.0.0";
    /**
     * Stored as the uuid when ANDROID_ID comes back null or reading it throws, so a uuid parameter
     * is still sent.
     */
    protected static final String UUID_EMPTRY = "can_not_get_uuid";

    protected static final String USER_AGENT_PREFIX = "iQON AD from Android Mobile iQON AD/" + VERSION + " ";
    protected static final String USER_AGENT_SUFFIX = "OS %s;  SDK %d; BRAND %s; MODEL %s)";

    private static final String ACCESS_TOKEN_KEY = "iqon_ad_access_token";

    private static Config instance;

    private String accessToken;
    private String uuId;


    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static Config getInstance(Context context){
        if(instance == null){
            instance = new Config(context);
        }

        return instance;
    }

    /**
     * The result is USER_AGENT_PREFIX followed by USER_AGENT_SUFFIX filled with OS release,
     * SDK_INT (an int, for %d), brand and model.
     */
    protected String getUserAgent(){
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(USER_AGENT_PREFIX);
        userAgent.append(String.format(USER_AGENT_SUFFIX,Build.VERSION.RELEASE,Build.VERSION.SDK_INT,Build.BRAND,Build.MODEL));

        return userAgent.toString();
    }

    /**
     * Overwrites the ANDROID_ID-based uuid, so later requests send this value as their uuid
     * parameter.
     */
    public void setAdvertisingId(String adverstingId){
       setUuId(adverstingId);
    }

    /**
     * Passing true changes nothing, so logging stays off once it has been turned off.
     */
    public void setLoggingFlag(boolean loggable) {
        if (!loggable) {
            Logger.isEnable = false;
        }
    }
    protected String getAccessToken() {
        return accessToken;
    }

    private void setUuId(String uuId) {
        this.uuId = uuId;
    }

    protected String getUuId() {
        return uuId;
    }

    /**
     * updateUuId sits inside the try, so if the package lookup throws, both accessToken and uuId
     * stay null.
     */
    private Config(Context context){

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appliInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which leaves accessToken
            // null.
            if (appliInfo.metaData != null) {
                accessToken = appliInfo.metaData.getString(ACCESS_TOKEN_KEY);
            }
            updateUuId(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateUuId(Context context) {
        try {
            uuId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if( uuId == null ){
                uuId = UUID_EMPTRY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            uuId = UUID_EMPTRY;
        }
    }
}
